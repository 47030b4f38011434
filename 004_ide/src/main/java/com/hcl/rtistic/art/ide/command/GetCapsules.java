/*
 * Handles the art.getCapsules command, whose single argument is the file URI string of a TC. It
 * finds the project of the ART workspace manager that contains that file and asks
 * ArtLanguageAccess for the capsules visible from a resource of that project. It returns their
 * names as a sorted JSON array.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;

/**
 * Get the names of the capsules that are visible in the context of a TC, i.e. the possible values of its
 * 'topCapsule' property. Returns a JSON array of (qualified) capsule names.
 */
public class GetCapsules extends StringResultCommand {

	public final String CMD_ID = "art.getCapsules";

	@Inject
	private ArtLanguageAccess artLanguageAccess;

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		checkArgumentCount(params, 1, 1);

		// The argument is the TC file path
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		// Normalizing collapses "." and ".." segments before the path is turned into the file URI
		// used for the project lookup.
		Path tcPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString()).normalize();

		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		ProjectManager projectManager = languageServer.getArtWorkspaceManager()
				.getProjectManager(URI.createFileURI(tcPath.toString()));
		if (projectManager == null) {
			return error("No workspace folder found that contains TC file: " + tcPath);
		}
		List<String> capsules = new ArrayList<>();
		// If the project yields no resource, the list stays empty and the command answers "[]"
		// rather than an error.
		Resource res = getProjectResource(projectManager);
		if (res != null) {
			capsules.addAll(artLanguageAccess.getAllVisibleCapsules(res));
			// Natural String order is case-sensitive, so "Top" sorts before "a".
			Collections.sort(capsules);
		}
		return new Gson().toJson(capsules);
	}

}
