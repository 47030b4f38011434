/*
 * Recognises header paths by extension, ignoring case, where the extension must end the string.
 */
package com.hcl.rtistic.cpp.utils;

public class Utils {

	private static String SUPPORTED_HEADER_FILES = ".*\\.(h|hpp|hh|hxx|hp)$";
	public static boolean isHeaderFile(String uriString) {
		return uriString.toLowerCase().matches(SUPPORTED_HEADER_FILES);
	}
}
