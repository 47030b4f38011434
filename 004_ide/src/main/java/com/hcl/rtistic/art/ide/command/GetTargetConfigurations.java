package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Get the target configurations that the TargetRTS of a TC provides, i.e. the possible values of its
 * 'targetConfiguration' property. Returns a JSON array of configuration names (folders of the TargetRTS lib folder).
 */
public class GetTargetConfigurations extends StringResultCommand {

	public final String CMD_ID = "art.getTargetConfigurations";

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		checkArgumentCount(params, 1, 2);

		// First argument is the TC file path
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		Path tcjsPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());

		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		List<IJSTransformConfiguration> tcs;
		if (params.getArguments().size() == 1) {
			tcs = TCJS.evaluate(tcjsPath, null, languageServer.getArtWorkspaceManager().getFoldersMap());
		} else {
			// A modified TCJS content is provided (its targetRTSLocation may have been edited), use it instead of the TC file
			jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
			String content = jsonPrimitive.getAsString();
			tcs = TCJS.evaluateContent(tcjsPath, content, languageServer.getArtWorkspaceManager().getFoldersMap(), true,
					(msg) -> {
					});
		}
		if (tcs == null || tcs.isEmpty()) {
			return error("Failed to evaluate TC '" + tcjsPath + "'");
		}

		String targetRTSLocation = ArtTC.getTargetRTSLocation(tcs.get(0));
		List<String> configurations = ArtTC.getTargetConfigurations(targetRTSLocation);
		Collections.sort(configurations);
		return new Gson().toJson(configurations);
	}

}
