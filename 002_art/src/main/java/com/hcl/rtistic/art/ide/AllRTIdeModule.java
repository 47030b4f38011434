/*
 * Guice module for the IDE side of the language. Xtext's module base class finds the bind and
 * configure methods here by their name prefixes and installs each one. Each bind method maps an
 * Xtext or language service interface to its Art implementation. The code-generation manager is
 * bound so that the interface and the concrete class share one instance.
 */
package com.hcl.rtistic.art.ide;

import com.google.inject.Binder;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.ICrossReferenceUtil;
import com.hcl.rtistic.art.configuration.IConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.codeaction.AllRTCodeActionService;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.ide.codelens.ArtCodeLensService;
import com.hcl.rtistic.art.ide.command.AllRTCommandService;
import com.hcl.rtistic.art.ide.configuration.ConfigurationSettingsManagerImpl;
import com.hcl.rtistic.art.ide.contentassist.AllRTIdeContentProposalProvider;
import com.hcl.rtistic.art.ide.folding.AllRTFoldingRangeProvider;
import com.hcl.rtistic.art.ide.outline.ArtDocumentSymbolDetailsProvider;
import com.hcl.rtistic.art.ide.outline.ArtDocumentSymbolKindProvider;
import com.hcl.rtistic.art.ide.outline.ArtDocumentSymbolNameProvider;
import com.hcl.rtistic.art.ide.outline.ArtDocumentSymbolRangeProvider;
import com.hcl.rtistic.art.ide.query.ArtQueryService;
import com.hcl.rtistic.art.ide.query.IArtQueryService;

import org.eclipse.xtext.generator.IShouldGenerate;
import org.eclipse.xtext.ide.editor.contentassist.IdeContentProposalProvider;
import org.eclipse.xtext.ide.editor.folding.IFoldingRangeProvider;
import org.eclipse.xtext.ide.server.codeActions.ICodeActionService2;
import org.eclipse.xtext.ide.server.codelens.ICodeLensResolver;
import org.eclipse.xtext.ide.server.codelens.ICodeLensService;
import org.eclipse.xtext.ide.server.commands.IExecutableCommandService;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;

/**
 * Use this class to register IDE components.
 * The content-assist parser and lexer are bound by {@link AbstractAllRTIdeModule}.
 */
public class AllRTIdeModule extends AbstractAllRTIdeModule {

	public Class<? extends IdeContentProposalProvider> bindIdeContentProposalProvider() {
		return AllRTIdeContentProposalProvider.class;
	}

	public Class<? extends IExecutableCommandService> bindIExecutableCommandService() {
		return AllRTCommandService.class;
	}

	/**
	 * ArtCodeLensService also serves as the resolver below. Unless that class is scoped itself,
	 * Guice creates a separate instance for each of the two bindings.
	 */
	public Class<? extends ICodeLensService> bindICodeLensService() {
		return ArtCodeLensService.class;
	}

	public Class<? extends ICodeLensResolver> bindICodeLensResolver() {
		return ArtCodeLensService.class;
	}

	public Class<? extends ICodeActionService2> bindICodeActionService2() {
		return AllRTCodeActionService.class;
	}

	public Class<? extends IFoldingRangeProvider> bindIFoldingRangeProvider() {
		return AllRTFoldingRangeProvider.class;
	}

	/**
	 * This and the next three bindings customise how the document-symbol mapper computes the name,
	 * kind, details and range of each outline entry.
	 */
	public Class<? extends DocumentSymbolMapper.DocumentSymbolNameProvider> bindDocumentSymbolNameProvider() {
		return ArtDocumentSymbolNameProvider.class;
	}

	public Class<? extends DocumentSymbolMapper.DocumentSymbolKindProvider> bindDocumentSymbolKindProvider() {
		return ArtDocumentSymbolKindProvider.class;
	}

	public Class<? extends DocumentSymbolMapper.DocumentSymbolDetailsProvider> bindDocumentSymbolDetailsProvider() {
		return ArtDocumentSymbolDetailsProvider.class;
	}

	public Class<? extends DocumentSymbolMapper.DocumentSymbolRangeProvider> bindDocumentSymbolRangeProvider() {
		return ArtDocumentSymbolRangeProvider.class;
	}

	public Class<? extends ICrossReferenceUtil> bindICrossReferenceUtil() {
		return ArtIdeCrossReferenceUtilImpl.class;
	}

	public Class<? extends IArtQueryService> bindIArtQueryService() {
		return ArtQueryService.class;
	}

	public Class<? extends IConfigurationSettingsManager> bindIConfigurationSettingsManager() {
		return ConfigurationSettingsManagerImpl.class;
	}

	/**
	 * Xtext's builder asks IShouldGenerate for each resource whether to run the generator;
	 * NoXtextCodeGen makes that decision.
	 */
	public Class<? extends IShouldGenerate> bindIShouldGenerate() {
		return NoXtextCodeGen.class;
	}

	/**
	 * One code generation manager: the interface and the concrete type give the same instance.
	 */
	public void configureCodeGenManager(Binder binder) {
		// Without the singleton scope on the concrete class, each injection point would get a
		// fresh manager.
		binder.bind(CodeGenManager.class).in(Singleton.class);
		// A linked binding, so requests for the interface resolve through the singleton binding
		// above instead of creating another instance.
		binder.bind(ICodeGenManager.class).to(CodeGenManager.class);
	}
}
