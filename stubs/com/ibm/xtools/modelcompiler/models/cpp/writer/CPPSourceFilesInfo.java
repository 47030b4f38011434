/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.writer (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.writer;

import com.hcl.xtools.transform.tcjs.server.DeclLocation;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/** Collects the generated code locations per model element and file; subclasses use them in {@link #finalizeSources()}. */
public class CPPSourceFilesInfo implements ICPPSourceFilesInfo {

	protected final Map<EObject, Map<Path, Set<DeclLocation>>> locations = new LinkedHashMap<>();

	@Override
	public synchronized void addLocation(EObject element, Path file, int lineNumber, int offset) {
		locations.computeIfAbsent(element, e -> new LinkedHashMap<>())
				.computeIfAbsent(file, f -> new LinkedHashSet<>())
				.add(new DeclLocation(lineNumber, offset));
	}

	@Override
	public void finalizeSources() {
	}
}
