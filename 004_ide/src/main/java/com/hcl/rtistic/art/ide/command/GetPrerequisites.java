/*
 * Evaluates a TCJS transformation configuration and returns, as a JSON array, the ids of the
 * prerequisites of the first configuration produced. The configuration comes either from the file
 * at the given URI or from replacement content sent by the client.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class GetPrerequisites extends StringResultCommand {

	public final String CMD_ID = "art.getPrerequisites";

	/**
	 * The singleton is used only to reach the language server and its workspace folders map.
	 */
	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		// One or two arguments are accepted: the TCJS file URI, and optionally replacement content
		// for that file.
		checkArgumentCount(params, 1, 2);

		// We have the path of the TCJS
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		Path tcjsPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
		
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();

		List<IJSTransformConfiguration> tcs;
		if (params.getArguments().size() == 1) {
			// With a single argument, the file on disk is evaluated, with the workspace folders
			// map passed along.
			tcs = TCJS.evaluate(tcjsPath, null, languageServer.getArtWorkspaceManager().getFoldersMap()); 
		} else {
			// A modified TCJS content is provided, parse it instead of target file!
			jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
			String content = jsonPrimitive.getAsString();
			// The file path is still passed with the content. The error callback discards every
			// evaluation error it receives.
			tcs = TCJS.evaluateContent(tcjsPath, content, languageServer.getArtWorkspaceManager().getFoldersMap(), true,
					(evalError) -> {
					});
		}
		// A null or empty list is reported as an error; otherwise only the first configuration is
		// used below.
		if (tcs == null || tcs.isEmpty()) {
			return error("Failed to evaluate TC");
		}
		// We get the prerequisites
		List<IJSTransformConfiguration> prerequisites = TCJS.getPrerequisites(tcs.get(0));
		// We add their "id"s into a list of strings
		List<String> prereqs = new ArrayList<>();
		// Ids are added in the order TCJS.getPrerequisites returns the configurations.
		prerequisites.forEach(t -> prereqs.add(t.getId()));
		// We return the parsable result
		return new Gson().toJson(prereqs);
	}

}
