/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import java.nio.file.Path;

/** Resolves paths written in TC files, including ${workspaceFolder:Name} and ${ws:Name} references. */
public interface IPathResolver {

	/** The absolute, normalized form of a path. */
	Path convertToPlatform(Path path);

	/**
	 * Resolves a reference relative to {@code baseDir}: workspace folder references are expanded, file URIs converted.
	 * Returns the absolute path string, or the reference verbatim when it cannot be resolved.
	 */
	String resolve(String ref, Path baseDir);
}
