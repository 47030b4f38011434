/*
 * Xtext generator hook for the language. Its doGenerate writes nothing for a resource, and the
 * configuration settings manager is only injected as a field.
 */
package com.hcl.rtistic.art.generator;

import com.google.inject.Inject;
import com.hcl.rtistic.art.configuration.IConfigurationSettingsManager;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.generator.AbstractGenerator;
import org.eclipse.xtext.generator.IFileSystemAccess2;
import org.eclipse.xtext.generator.IGeneratorContext;

public class AllRTGenerator extends AbstractGenerator {
	@Inject IConfigurationSettingsManager settingsManager;

	@Override
	public void doGenerate(Resource resource, IFileSystemAccess2 fsa, IGeneratorContext context) {
	}
}
