/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.IPathResolver;

import java.net.URI;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Resolves TC paths; workspace folder references are looked up in a map of folder name to folder path. */
public class PathResolver implements IPathResolver {

	private static final Pattern WS_REF = Pattern.compile("\\$\\{(workspaceFolder|ws):([^}]*)\\}");

	private final Map<String, Path> folders;

	public PathResolver(Map<String, Path> folders) {
		this.folders = folders != null ? new HashMap<>(folders) : new HashMap<>();
	}

	@Override
	public Path convertToPlatform(Path path) {
		return path.toAbsolutePath().normalize();
	}

	@Override
	public String resolve(String ref, Path baseDir) {
		Matcher m = WS_REF.matcher(ref.trim());
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			Path folder = folders.get(m.group(2));
			if (folder == null) {
				return ref;
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(folder.toString().replace('\\', '/')));
		}
		m.appendTail(sb);
		String s = sb.toString();
		if (s.contains("${")) {
			return ref;
		}
		try {
			Path p = s.startsWith("file:") ? Path.of(URI.create(s)) : Path.of(s);
			if (!p.isAbsolute() && baseDir != null) {
				p = baseDir.resolve(p);
			}
			return p.toAbsolutePath().normalize().toString();
		} catch (RuntimeException e) {
			return ref;
		}
	}
}
