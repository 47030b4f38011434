/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.cpp2.model.impl.CPPModelImpl;

/** Which of the two files of a source file are generated (both by default). */
public class FileGenerationExtension {

	/** @param generation 0 = no file, 1 = header only, 2 = implementation only */
	public static void set(CPPSourceFile sourceFile, int generation) {
		((CPPModelImpl.SourceFileImpl)sourceFile).setGeneration(generation);
	}

	public static boolean generateHeader(CPPSourceFile sourceFile) {
		int generation = ((CPPModelImpl.SourceFileImpl)sourceFile).getGeneration();
		return generation == 1 || generation == CPPModelImpl.SourceFileImpl.GENERATE_BOTH;
	}

	public static boolean generateImplementation(CPPSourceFile sourceFile) {
		int generation = ((CPPModelImpl.SourceFileImpl)sourceFile).getGeneration();
		return generation == 2 || generation == CPPModelImpl.SourceFileImpl.GENERATE_BOTH;
	}
}
