/*
 * Declares one accessor that supplies the complete AllRTSettings object.
 */
package com.hcl.rtistic.art.configuration;

public interface IConfigurationSettingsManager {
  AllRTSettings getSettings();
}
