/*
 * Wraps a C++ source file name as its base name without extension, from which the .cpp name and
 * the make object-file name are derived.
 */
package com.hcl.rtistic.art.gen.cpp;

import java.nio.file.Path;

public class CPPFile {
	
	public static final String CPP_EXT = ".cpp";
	public static final String H_EXT = ".h";
	
	final String baseName;
	
	public CPPFile (String baseFileName){
		// The name must end with .cpp, because the last four characters are always cut off:
		// "Foo.cpp" gives "Foo".
		this.baseName = baseFileName.substring(0, baseFileName.length() - CPP_EXT.length());
	}
	
	public CPPFile (Path cppFileName){
		String fileNameS = cppFileName.getFileName().toString();
		int pos = fileNameS.lastIndexOf(".");
		// Only the last extension is removed: "a.b.cpp" gives "a.b". A leading dot, as in ".cpp",
		// is kept as part of the base name.
		if(pos > 0) {
			this.baseName = fileNameS.substring(0, pos);
		}
		else {
			this.baseName = fileNameS;
		}
	}
	
	public String getFileName() {
		return this.baseName + CPP_EXT;
	}
	
	public String getBaseName() {
		return this.baseName;
	}
	
	/**
	 * 
	 * @return the file name with an extension that represents the object file the cpp file 
	 * will be compiled to.
	 */
	public String getObjectFileName() {
		// Spaces become underscores and the make variable reference is appended for make to
		// expand: "My Cap" gives "My_Cap$(OBJ_EXT)".
		return (this.baseName.replace(' ', '_') + "$(OBJ_EXT)");
	}
	
	public static boolean isCPPFile(String fn) {
		return fn.endsWith(CPP_EXT);
	}
	
	public static boolean isHFile(String fn) {
		return fn.endsWith(H_EXT);
	}

}
