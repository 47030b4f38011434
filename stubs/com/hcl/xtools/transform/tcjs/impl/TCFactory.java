/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** The JavaScript global {@code TCF} of one .tcjs file. */
public class TCFactory {

	public final String ART_TO_CPP = TCDescriptor.ART_TO_CPP;
	public final String CPP_TRANSFORM = TCDescriptor.CPP_TRANSFORM;

	private final JSLoader loader;
	private final Path file;
	JSTC defined;

	TCFactory(JSLoader loader, Path file) {
		this.loader = loader;
		this.file = file;
	}

	/** Creates the TC of this file for a transformation id. */
	public JSTC define(String transformId) {
		if (!ART_TO_CPP.equals(transformId) && !CPP_TRANSFORM.equals(transformId)) {
			throw new IllegalArgumentException("Unknown transformation: " + transformId);
		}
		defined = loader.define(transformId, file);
		return defined;
	}

	/** The top TC of the evaluation (the first one defined). */
	public JSTC getTopTC() {
		return loader.topTC;
	}

	/** An object shared by all scripts of the evaluation. */
	public Map<Object, Object> globals() {
		return loader.globals;
	}

	/** The TC and its prerequisites, depth-first, the TC last. */
	public Object[] orderedGraph(JSTC tc) {
		List<JSTC> list = JSLoader.postOrder(tc);
		return list.toArray();
	}

	public String buildVariantsFolder() {
		Path script = BuildVariants.INSTANCE.script;
		return script != null ? script.getParent().toString() : null;
	}

	public String buildVariantsScript() {
		Path script = BuildVariants.INSTANCE.script;
		return script != null ? script.toString() : null;
	}
}
