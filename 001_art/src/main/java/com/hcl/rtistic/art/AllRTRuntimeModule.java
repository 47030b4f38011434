/*
 * Configures the Guice bindings of the Art language runtime: each bind method returns the class
 * the injector creates wherever the interface in its return type is asked for. Xtext finds these
 * methods by their bind prefix and return type, so methods without @Override take effect the same
 * way as those that replace an inherited binding.
 */
package com.hcl.rtistic.art;

import com.hcl.rtistic.art.formatting.AllRTFormatter;
import com.hcl.rtistic.art.ide.ArtIdeCrossReferenceUtilImpl;

import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.formatting2.IFormatter2;
import org.eclipse.xtext.linking.ILinker;
import org.eclipse.xtext.linking.ILinkingDiagnosticMessageProvider;
import org.eclipse.xtext.parser.IAstFactory;
import org.eclipse.xtext.parser.antlr.ISyntaxErrorMessageProvider;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;
import org.eclipse.xtext.validation.IDiagnosticConverter;

/**
 * Use this class to register components to be used at runtime / without the Equinox extension registry.
 */
public class AllRTRuntimeModule extends AbstractAllRTRuntimeModule {

	/**
	 * Keep this binding and ArtLanguageAccess in step: ArtLanguageAccess casts the injected global
	 * scope provider to AllRTGlobalScopeProvider, so binding another class here makes that cast
	 * fail.
	 */
	@Override
	public Class<? extends IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return AllRTGlobalScopeProvider.class;
	}

	@Override
	public Class<? extends ILinker> bindILinker() {
		return AllRTLinker.class;
	}

	@Override
	public Class<? extends IAstFactory> bindIAstFactory() {
		return AllRTAstFactory.class;
	}

	public Class<? extends ILinkingDiagnosticMessageProvider> bindILinkingDiagnosticMessageProvider() {
		return AllRTLinkingDiagnosticMessageProvider.class;
	}

	public Class<? extends IFormatter2> bindIFormatter2() {
		return AllRTFormatter.class;
	}

	public Class<? extends IDiagnosticConverter> bindIDiagnosticConverter() {
		return AllRTDiagnosticConverter.class;
	}

	@Override
	public Class<? extends IValueConverterService> bindIValueConverterService() {
		return AllRTValueConverter.class;
	}

	public Class<? extends ISyntaxErrorMessageProvider> bindISyntaxErrorMessageProvider() {
		return AllRTSyntaxErrorMessageProvider.class;
	}

	public Class<? extends ICrossReferenceUtil> bindICrossReferenceUtil() {
		return ArtIdeCrossReferenceUtilImpl.class;
	}
}
