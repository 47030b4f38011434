/*
 * Groups validation, diagram and build settings into one public-field container.
 */
package com.hcl.rtistic.art.configuration;

public class AllRTSettings {
	public ConfValidation validation;
	public ConfDiagram diagram;
	public ConfBuild build;
}
