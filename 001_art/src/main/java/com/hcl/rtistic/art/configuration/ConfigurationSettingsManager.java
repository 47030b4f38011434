/*
 * Keeps the last saved RT and editor settings in static fields, so all callers in the process see
 * one shared pair. Both values stay null until setSavedSettings is called, and the getters return
 * the stored references directly.
 */
package com.hcl.rtistic.art.configuration;

public class ConfigurationSettingsManager {

	// this holds the settings as saved
	static AllRTSettings savedSettings = null;
	static CommonEditorSettings savedEditorSettings = null;

	public static AllRTSettings getSavedSettings() {
		return savedSettings;
	}

	public static CommonEditorSettings getSavedEditorSettings() {
		return savedEditorSettings;
	}

	/**
	 * Replaces both saved values together, so they are always stored as a pair; passing null
	 * clears the matching value.
	 */
	public static void setSavedSettings(AllRTSettings allRTSettings, CommonEditorSettings commonEditSettings) {
		ConfigurationSettingsManager.savedSettings = allRTSettings;
		ConfigurationSettingsManager.savedEditorSettings = commonEditSettings;
	}

}
