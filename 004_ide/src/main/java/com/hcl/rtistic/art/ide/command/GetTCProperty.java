/*
 * Returns the value of one string property of a TCJS transformation configuration. The
 * configuration is evaluated either from the file or from modified content sent by the client.
 * Both getTCPropertyValue overloads evaluate with the workspace folders map and pass the result to
 * extractPropertyValue. It reads the property from the first configuration and returns the plain
 * string, or an error string.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class GetTCProperty extends StringResultCommand {

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	public final String CMD_ID = "art.getTCProperty";

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		// Two or three arguments are accepted: the TC file URI, the property name and optional
		// modified content.
		checkArgumentCount(params, 2, 3);

		// First argument is the TC file path
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String tcjsFilePath = jsonPrimitive.getAsString();

		// Second argument is the property to obtain
		jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
		String tcProperty = jsonPrimitive.getAsString();

		// We can optionally have a content with a modified TC (so we evaluate this
		// modified TC)
		if( params.getArguments().size() > 2) {
			jsonPrimitive = (JsonPrimitive) params.getArguments().get(2);
			String content = jsonPrimitive.getAsString();
			return getTCPropertyValue(tcjsFilePath, tcProperty, content);
		}
		// In case of no modified TC content, give the tc file path as string
		return getTCPropertyValue(tcjsFilePath, tcProperty);
	}

	public String getTCPropertyValue(String tcString, String tcProperty) {
		Path tcjsPath = AllRTMiscUtils.getPathFromFileURIString(tcString);
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		AllRTWorkspaceManager wsManager = languageServer.getArtWorkspaceManager();
		// The saved output folder is passed as the output path, and evaluation messages are
		// discarded.
		List<IJSTransformConfiguration> tcs = TCJS.evaluate(tcjsPath,
				TCJS.getOutputPath(
						ConfigurationSettingsManager.getSavedSettings().build.outputFolder),
				wsManager.getFoldersMap(), (msg) -> {
				});
		return extractPropertyValue(tcs, tcjsPath, tcProperty);
	}
	public String getTCPropertyValue(String tcString, String tcProperty, String content) {
		Path tcjsPath = AllRTMiscUtils.getPathFromFileURIString(tcString);
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		AllRTWorkspaceManager wsManager = languageServer.getArtWorkspaceManager();
		// A modified TCJS content is provided. We use it to get the desired property value
		List<IJSTransformConfiguration> tcs = TCJS.evaluateContent(tcjsPath, content,
				wsManager.getFoldersMap(), true, (msg) -> {
				});
		return extractPropertyValue(tcs, tcjsPath, tcProperty);
	}

	private String extractPropertyValue(List<IJSTransformConfiguration> tcs, Path tcjsPath, String tcProperty) {
		// An evaluation that produced nothing is reported with the TC path in the message.
		if (tcs == null || tcs.isEmpty()) {
			return error("Failed to evaluate TC '" + tcjsPath + "'");
		}
		IJSTransformConfiguration tc = tcs.get(0);
		Object propValue = tc.get(tcProperty);
		// An absent property gives null, and a number or object value is not a String; both cases
		// give this error.
		if ( propValue == null || !(propValue instanceof String) ) {
			return error(tcProperty + " not found or is not of string type");
		}
		else if( propValue != null &&((String)propValue).isBlank() ) {
			return error("MISSING VALUE");
		}
		// The value is a String here, so toString returns it unchanged.
		return propValue.toString();		
	}

}
