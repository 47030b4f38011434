package com.hcl.rtistic.art.ide;

import com.hcl.rtistic.art.ide.codegen.AllRTBuildSettings;

import java.nio.file.Path;

/**
 * An interface that notifies a class of changes to the ART build settings file.
 */
public interface IBuildSettingsListener {

	/**
	 * Called once the build settings file has been read and parsed.
	 *
	 * @param buildSettingsFile the file path to the file containing the build settings.
	 * @param buildSettings the parsed contents of the build settings file.
	 */
	public void buildSettingsChanged(Path buildSettingsFile, AllRTBuildSettings buildSettings);

	/**
	 * Called if the build settings file has been deleted. This method is only called if no other notification has
	 * been generated for the same batch of changes.
	 *
	 * @param buildSettingsFile the file path to the deleted build settings file.
	 */
	public void buildSettingsDeleted(Path buildSettingsFile);

	/**
	 * Called if the contents of a transformation configuration file change.
	 *
	 * @param modifiedFile the transformation configuration file that has been modified.
	 */
	public void transformationConfigurationChanged(Path modifiedFile);
}
