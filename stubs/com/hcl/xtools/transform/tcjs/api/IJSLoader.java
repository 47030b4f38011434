/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import com.hcl.xtools.transform.tcjs.impl.EvalError;

import java.nio.file.Path;
import java.util.List;

/** Loads .tcjs files into transformation configurations. */
public interface IJSLoader {

	void setPathResolver(IPathResolver resolver);

	void addPath(Path tcjs);

	/** Loads the added paths (and, if asked, their prerequisites, and applies pending build variants). */
	void execute(boolean withPrerequisites, boolean applyBuildVariants, boolean stopOnError);

	List<EvalError> getMessages();

	IJSTransformConfiguration getTC(Path tcjs);

	/** 1-based position of a {@code tc.<property> = ...} statement. */
	public static class PropertyAssignmentInfo {
		public long posStartLine;
		public long posStartColumn;
		public long posEndLine;
		public long posEndColumn;
	}

	/** 1-based position of a string literal naming a resource (e.g. a prerequisite) and its resolved path. */
	public static class ResourceAssignmentInfo {
		public String resolvedSrc;
		public long posStartLine;
		public long posStartColumn;
		public long posEndLine;
		public long posEndColumn;
	}
}
