/*
 * Holds build settings; currently only the output folder path.
 */
package com.hcl.rtistic.art.configuration;

public class ConfBuild {
	public String outputFolder;
}
