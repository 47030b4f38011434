package com.hcl.rtistic.art.ide;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.hcl.rtistic.art.AllRTMiscUtils;

import java.nio.file.Path;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.resource.IExternalContentSupport;
import org.eclipse.xtext.resource.impl.ProjectDescription;
import org.eclipse.xtext.resource.impl.ResourceDescriptionsData;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.Issue;
import org.eclipse.xtext.workspace.IProjectConfig;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * A project manager whose project depends on the projects of the prerequisites of its active TC.
 */
@SuppressWarnings("restriction")
public class ArtProjectManager extends ProjectManager {

	@Inject
	private ArtLanguageServer languageServer;

	@Override
	public void initialize(ProjectDescription description, IProjectConfig projectConfig,
			Procedures.Procedure2<? super URI, ? super Iterable<Issue>> acceptor,
			IExternalContentSupport.IExternalContentProvider openedDocumentsContentProvider,
			Provider<Map<String, ResourceDescriptionsData>> indexProvider, CancelIndicator cancelIndicator) {
		super.initialize(description, projectConfig, acceptor, openedDocumentsContentProvider, indexProvider,
				cancelIndicator);
		addDependencies();
	}

	/**
	 * Sets the dependencies of this project to the projects that hold the prerequisites of the active TC.
	 */
	public void addDependencies() {
		URI baseDir = getBaseDir();
		if (baseDir == null)
			return;

		Path projectFolder = AllRTMiscUtils.getPathFromFileURIString(baseDir.toString());
		getProjectDescription().setDependencies(languageServer.getArtWorkspaceManager().getDependencies(projectFolder));
	}
}
