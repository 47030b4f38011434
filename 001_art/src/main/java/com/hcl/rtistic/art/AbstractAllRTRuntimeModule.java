/*
 * Guice module that wires the AllRT language's Xtext services: parser and lexer, serializer,
 * validator, scoping, naming, resource containers and generator. Xtext's module base class
 * reflectively picks up the bind*, provide* and configure* methods below, so each method's name
 * prefix decides how it becomes a binding. The properties loaded first in configure are shared
 * state that configureFileExtensions reads later.
 */
package com.hcl.rtistic.art;

import com.google.inject.Provider;

import org.eclipse.xtext.service.DefaultRuntimeModule;
import org.eclipse.xtext.service.SingletonBinding;

@SuppressWarnings("all")
public abstract class AbstractAllRTRuntimeModule extends DefaultRuntimeModule {
	
	/**
	 * Holds whatever tryBindProperties returned and stays null until configure runs, so methods
	 * reached before that point see no properties.
	 */
	protected java.util.Properties properties = null; 

	@Override
	public void configure(com.google.inject.Binder binder){
		// Loading must come before super.configure, because the configure* methods such as
		// configureFileExtensions run inside that call and read this field.
		properties = tryBindProperties(binder, "com/hcl/rtistic/art/AllRT.properties");
		super.configure(binder);
	}
	
	public void configureLanguageName(com.google.inject.Binder binder) {
		binder.bind(java.lang.String.class)
			.annotatedWith(com.google.inject.name.Names.named(org.eclipse.xtext.Constants.LANGUAGE_NAME))
			.toInstance("com.hcl.rtistic.art.AllRT");
	}
	
	public void configureFileExtensions(com.google.inject.Binder binder) {
		// When the properties file supplies file.extensions, this method adds no binding and
		// leaves the extension to the properties. Otherwise, including when no properties were
		// loaded, "art" becomes the default extension.
		if (properties == null || properties.getProperty("file.extensions") == null) {
			binder.bind(java.lang.String.class)
				.annotatedWith(com.google.inject.name.Names.named(org.eclipse.xtext.Constants.FILE_EXTENSIONS))
				.toInstance("art");
		}
	}
	
	public java.lang.ClassLoader bindClassLoaderToInstance() {
		return getClass().getClassLoader();
	}
	
	public Class<? extends org.eclipse.xtext.IGrammarAccess> bindIGrammarAccess() {
		return com.hcl.rtistic.art.services.AllRTGrammarAccess.class;
	}
	
	public Class<? extends org.eclipse.xtext.serializer.sequencer.ISemanticSequencer> bindISemanticSequencer() {
		return com.hcl.rtistic.art.serializer.AllRTSemanticSequencer.class;
	}
	
	public Class<? extends org.eclipse.xtext.serializer.sequencer.ISyntacticSequencer> bindISyntacticSequencer() {
		return com.hcl.rtistic.art.serializer.AllRTSyntacticSequencer.class;
	}
	
	public Class<? extends org.eclipse.xtext.serializer.ISerializer> bindISerializer() {
		return org.eclipse.xtext.serializer.impl.Serializer.class;
	}
	
	public Class<? extends org.eclipse.xtext.parser.IParser> bindIParser() {
		return com.hcl.rtistic.art.parser.antlr.AllRTParser.class;
	}
	
	public Class<? extends org.eclipse.xtext.parser.ITokenToStringConverter> bindITokenToStringConverter() {
	 	return org.eclipse.xtext.parser.antlr.AntlrTokenToStringConverter.class;
	}
	
	public Class<? extends org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider> bindIAntlrTokenFileProvider() {
		return com.hcl.rtistic.art.parser.antlr.AllRTAntlrTokenFileProvider.class;
	}
	
	public Class<? extends org.eclipse.xtext.parser.antlr.Lexer> bindLexer() {
		return com.hcl.rtistic.art.parser.antlr.internal.InternalAllRTLexer.class;
	}

	public Class<? extends org.eclipse.xtext.parser.antlr.ITokenDefProvider> bindITokenDefProvider() {
		return org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider.class;
	}

	/**
	 * LexerProvider.create gives a provider that builds a new InternalAllRTLexer on each request.
	 */
	public Provider<? extends com.hcl.rtistic.art.parser.antlr.internal.InternalAllRTLexer> provideInternalAllRTLexer() {
		return org.eclipse.xtext.parser.antlr.LexerProvider.create(com.hcl.rtistic.art.parser.antlr.internal.InternalAllRTLexer.class);
	}

	/**
	 * The same lexer class is also bound under the RUNTIME name, which Xtext looks up separately
	 * from the plain Lexer binding.
	 */
	public void configureRuntimeLexer(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.parser.antlr.Lexer.class)
				.annotatedWith(com.google.inject.name.Names.named("org.eclipse.xtext.parser.antlr.Lexer.RUNTIME"))
				.to(com.hcl.rtistic.art.parser.antlr.internal.InternalAllRTLexer.class);
	}

	public Class<? extends org.eclipse.xtext.parser.antlr.IUnorderedGroupHelper> bindIUnorderedGroupHelper() {
		return org.eclipse.xtext.parser.antlr.UnorderedGroupHelper.class;
	}
	
	/**
	 * An eager singleton, so the validator is built when the injector is created rather than on
	 * first use.
	 */
	@SingletonBinding(eager=true)
	public Class<? extends com.hcl.rtistic.art.validation.AllRTValidator> bindAllRTValidator() {
		return com.hcl.rtistic.art.validation.AllRTValidator.class;
	}
	
	public Class<? extends org.eclipse.xtext.scoping.IScopeProvider> bindIScopeProvider() {
		return com.hcl.rtistic.art.scoping.AllRTScopeProvider.class;
	}
	
	/**
	 * The language scope provider falls back to this named delegate, which resolves names through
	 * import statements and local namespaces.
	 */
	public void configureIScopeProviderDelegate(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.scoping.IScopeProvider.class)
			.annotatedWith(com.google.inject.name.Names.named(org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider.NAMED_DELEGATE)).to(org.eclipse.xtext.scoping.impl.ImportedNamespaceAwareLocalScopeProvider.class);
	}
	
	
	public Class<? extends org.eclipse.xtext.scoping.IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return org.eclipse.xtext.scoping.impl.DefaultGlobalScopeProvider.class;
	}

	
	/**
	 * Linking stays case-sensitive, so a reference must match the declared name's case exactly.
	 */
	public void configureIgnoreCaseLinking(com.google.inject.Binder binder) {
		binder.bindConstant().annotatedWith(org.eclipse.xtext.scoping.IgnoreCaseLinking.class).to(false);
	}
	
	public Class<? extends org.eclipse.xtext.naming.IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider.class;
	}
	
	public Class<? extends org.eclipse.xtext.resource.IContainer.Manager> bindIContainer$Manager() {
		return org.eclipse.xtext.resource.containers.StateBasedContainerManager.class;
	}
	
	public Class<? extends org.eclipse.xtext.resource.containers.IAllContainersState.Provider> bindIAllContainersState$Provider() {
		return org.eclipse.xtext.resource.containers.ResourceSetBasedAllContainersStateProvider.class;
	}
	
	public void configureIResourceDescriptions(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.to(org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions.class);
	}
	
	/**
	 * The persisted descriptions use the same resource-set-based implementation as the unnamed
	 * binding above.
	 */
	public void configureIResourceDescriptionsPersisted(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.annotatedWith(com.google.inject.name.Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
			.to(org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions.class);
	}
	
	public Class<? extends org.eclipse.xtext.generator.IGenerator2> bindIGenerator2() {
		return com.hcl.rtistic.art.generator.AllRTGenerator.class;
	}
}
