/* Stand-in for com.hcl.xtools.modelcompiler.common.utils (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.utils;

import com.hcl.xtools.modelcompiler.common.messages.MessageList;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The compiler's environment: current working directory and environment variables. */
public class Env {

	private Path cwd = Path.of("").toAbsolutePath();

	public Path getCWD() {
		return cwd;
	}

	/** Sets the directory relative paths are resolved against; null leaves it unchanged. */
	public void setCWD(Path cwd) {
		if(cwd != null) {
			this.cwd = cwd.toAbsolutePath().normalize();
		}
	}

	/** The path for {@code path}, relative ones resolved against the CWD; null and an error if it is not a valid path. */
	public Path getPath(MessageList messages, String path) {
		if(path == null || path.isBlank()) {
			messages.formatError("Missing path");
			return null;
		}
		try {
			return cwd.resolve(path.trim()).normalize();
		} catch(InvalidPathException e) {
			messages.formatError("Invalid path '%s': %s", path, e.getMessage());
			return null;
		}
	}

	/** Value of an environment variable, or null. */
	String getVariable(String name) {
		return System.getenv(name);
	}

	/** Splits a command line at blanks; double quotes group text with blanks and are removed. Null or blank gives an empty array. */
	public static String[] argumentsToArray(String commandLine) {
		List<String> result = new ArrayList<>();
		if(commandLine == null) {
			return new String[0];
		}
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;
		boolean inArgument = false;
		for(int i = 0; i < commandLine.length(); i++) {
			char c = commandLine.charAt(i);
			if(c == '"') {
				inQuotes = !inQuotes;
				inArgument = true;
			} else if(Character.isWhitespace(c) && !inQuotes) {
				if(inArgument) {
					result.add(current.toString());
					current.setLength(0);
					inArgument = false;
				}
			} else {
				current.append(c);
				inArgument = true;
			}
		}
		if(inArgument) {
			result.add(current.toString());
		}
		return result.toArray(new String[0]);
	}

	/** The file name of {@code path} without its last extension. */
	public static String fileNameNoExt(Path path) {
		String name = path.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
