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
import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Returns as JSON the link assignments of the first TC evaluated from unsaved content.
 */
public class GetTCResourceLocations extends StringResultCommand {

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	public final String CMD_ID = "art.getTCResourceLocations";

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		// Exactly two arguments. Unlike the other TC commands, the content is required and the
		// file on disk is never read.
		checkArgumentCount(params, 2, 2);
		
		// First argument is the TC file path
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		Path tcPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
		
		// Second argument is a content with a modified TC (so we evaluate this
		// modified TC, not the physical TC file)
		jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
		String content = jsonPrimitive.getAsString();
		Gson g = new Gson();
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		Map<?, ?> AllElements = null;
		// A modified TCJS content is provided, parse it instead of target file!
		List<IJSTransformConfiguration> tcs = TCJS.evaluateContent(tcPath, content,
				languageServer.getArtWorkspaceManager().getFoldersMap(), false, (evalError) -> {
				});
		
		if (tcs == null || tcs.isEmpty()) {
			 return error("Failed to evaluate TC " + tcPath.toAbsolutePath());
		}
		// Gson writes the returned map as a JSON object.
		AllElements = TCJS.getLinkAssignments(tcs.get(0));
		return g.toJson(AllElements);
	}
	
}
