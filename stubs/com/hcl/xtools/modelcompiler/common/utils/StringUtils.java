/* Stand-in for com.hcl.xtools.modelcompiler.common.utils (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.utils;

import org.eclipse.emf.common.util.URI;

/** String helpers. */
public class StringUtils {

	public static String toForwardSlashes(String s) {
		return s == null ? null : s.replace('\\', '/');
	}

	/**
	 * A file URI (with or without an empty authority, e.g. {@code file:///C:/a%20b/x.art}) as a decoded
	 * file system path with forward slashes; any other URI as its string.
	 */
	public static String fileStringForAuthorityURI(URI uri) {
		if(uri == null) {
			return null;
		}
		if(!uri.isFile() || uri.isRelative()) {
			return uri.toString();
		}
		String path = URI.decode(uri.path());
		if(uri.device() != null) {
			path = uri.device() + path;
		} else if(path.length() > 2 && path.charAt(0) == '/' && path.charAt(2) == ':') {
			path = path.substring(1); // /C:/x -> C:/x
		}
		return toForwardSlashes(path);
	}

	public static String capitalizeFirst(String s) {
		if(s == null || s.isEmpty()) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}
}
