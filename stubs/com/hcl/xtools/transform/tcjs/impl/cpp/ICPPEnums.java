/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl.cpp;

/** Literals of the enumerated TC properties of the C++ transformation. */
public interface ICPPEnums {

	String[] CppCodeStandard = { "C++ 23", "C++ 20", "C++ 17", "C++ 14", "C++ 11", "C++ 98", "Older than C++ 98" };

	String[] MakeType = { "GNU_make", "MS_nmake", "Unix_make" };

	String[] CppEnvironment = { "TargetRTS", "None" };

	String[] CppDocCommentStyle = { "Doxygen", "Plain", "None" };

	String[] CppTransformType = { "Executable", "Library", "ExternalLibrary" };

	/**
	 * The number used in a compiler flag (-std=c++NN) for a code standard number as returned by
	 * TCJS.getCppCodeStandard, or null when no flag applies.
	 */
	static String getStdNumberString(int standard) {
		switch (standard) {
		case 98:
		case 11:
		case 14:
		case 17:
		case 20:
		case 23:
			return String.valueOf(standard);
		default:
			return null;
		}
	}
}
