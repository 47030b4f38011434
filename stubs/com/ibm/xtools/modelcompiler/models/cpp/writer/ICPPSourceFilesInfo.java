/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.writer (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.writer;

import java.nio.file.Path;

import org.eclipse.emf.ecore.EObject;

/** Receives the places in the generated files where the code of model elements was written. */
public interface ICPPSourceFilesInfo {

	/**
	 * Code generated for the element starts in the file at the line (1-based) and character offset
	 * (0-based); for user code the offset is that of its first character.
	 */
	void addLocation(EObject element, Path file, int lineNumber, int offset);

	/** Called once all files are written. */
	void finalizeSources();
}
