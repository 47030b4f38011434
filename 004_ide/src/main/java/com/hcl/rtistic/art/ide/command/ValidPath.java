/*
 * Checks whether the first argument parses as a path on the default file system, answering
 * "Success", "Failed" or "Invalid argument".
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;

import java.nio.file.Paths;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Validate if a string is a valid path
 */
public class ValidPath extends StringResultCommand {
	public final String CMD_ID = "art.isValidPath";

	public String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
		if (params.getArguments().size() == 0) {
			return "Invalid argument";
		}
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String path = jsonPrimitive.getAsString();
		try {
			 // Only parsing is tested; the path need not exist.
			 Paths.get(path);
		} catch (Exception e) {
			return "Failed";
		}
	    return "Success";
	}
}
