package com.hcl.rtistic.art.ide;

import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.util.Modules;

import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.xtext.common.TerminalsStandaloneSetup;
import org.eclipse.xtext.ide.server.LanguageServerImpl;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.ide.server.ServerModule;
import org.eclipse.xtext.ide.server.WorkspaceManager;
import org.eclipse.xtext.resource.FileExtensionProvider;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.impl.ResourceServiceProviderRegistryImpl;

/**
 * The Xtext language server module of the Art server. It replaces the language server, the workspace manager
 * and the project manager, and registers the Art language from the injector this module is part of (instead of
 * the service-loader registration, which would create a second injector).
 */
public class AllRTServerModule extends ServerModule {

	@Override
	protected void configure() {
		install(Modules.override(new ServerModule()).with(new AbstractModule() {
			@Override
			protected void configure() {
				bind(ArtLanguageServer.class).in(Singleton.class);
				bind(LanguageServer.class).to(ArtLanguageServer.class);
				bind(LanguageServerImpl.class).to(ArtLanguageServer.class);
				bind(WorkspaceManager.class).to(AllRTWorkspaceManager.class);
				bind(ProjectManager.class).to(ArtProjectManager.class);
				bind(IResourceServiceProvider.Registry.class).toProvider(ArtLanguageRegistryProvider.class)
						.in(Singleton.class);
			}
		}));
	}

	/**
	 * Registers the Art language with the services of the injector that created this provider.
	 */
	public static class ArtLanguageRegistryProvider implements Provider<IResourceServiceProvider.Registry> {

		@Inject
		private Injector injector;

		@Override
		public IResourceServiceProvider.Registry get() {
			// the EMF registration of AllRTIdeSetup.createInjectorAndDoEMFRegistration(), with this injector
			TerminalsStandaloneSetup.doSetup();
			new AllRTIdeSetup().register(injector);

			IResourceServiceProvider serviceProvider = injector.getInstance(IResourceServiceProvider.class);
			IResourceServiceProvider.Registry registry = new ResourceServiceProviderRegistryImpl();
			for (String extension : injector.getInstance(FileExtensionProvider.class).getFileExtensions()) {
				registry.getExtensionToFactoryMap().put(extension, serviceProvider);
			}
			return registry;
		}
	}
}
