package com.hcl.rtistic.art.tc;

import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.util.Map;

/**
 * Decides whether a project-relative file name is selected by the "sources" patterns of a
 * transform configuration.
 */
public class SourcesChecker {

	
	/**
	 * Checks if the name matches the pattern
	 *
	 * @param fileName The name to check
	 * @param pattern The pattern string
	 * @return True if name matches pattern, false otherwise
	 */
	public static boolean matchesSourcePattern(String fileName, String pattern) {

		String postfix = null;
		// Only the first '*' splits the pattern. Further '*' in the rest are handled by the
		// recursive call. '?' matches any one character, and all comparisons ignore case.
		int pos = pattern.indexOf('*');
		if (pos != -1) {
			postfix = pattern.substring(pos + 1);
			pattern = pattern.substring(0, pos);
		}

		if (pattern.length() > fileName.length()) {
			return false;
		}

		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) == '?')
				continue;
			if (!pattern.substring(i, i + 1).equalsIgnoreCase(fileName.substring(i, i + 1)))
				return false;
		}

		if (postfix == null) {
			// No wildcard, full match required
			return (pattern.length() == fileName.length());
		}

		// The bound includes fileName.length(), so '*' may match nothing: "abc*" matches "abc".
		// '*' also spans '/'. For "*.h", "src/a.h" matches.
		for (int i = pattern.length(); i <= fileName.length(); i++) {
			if (matchesSourcePattern(fileName.substring(i), postfix))
				return true;
		}

		return false;
	}

	/**
	 * Checks if the passed fileName is defined as sourcePattern in the passed transform configuration.
	 *
	 * @param tc current transform configuration
	 * @param fileName name of element for which to check for source pattern match.
	 * @return True if the passed fileName is a source, False otherwise.
	 */
	public static boolean isSourceFile(IJSTransformConfiguration tc, String fileName) {

		Object sources = tc.get("sources"); //$NON-NLS-1$
		Map<?, ?> m = ArtTC.asMap(sources);
		// With no "sources" map, every file counts as a source.
		if (m == null) {
			return true;
		}

		boolean isAccepted = false;
		boolean hasPattern = false;
		boolean isRejected = false;

		for (Object s : m.values()) {
			if (!(s instanceof String)) {
				continue;
			}
			String pattern = (String) s;
			if (pattern.startsWith("!")) { //$NON-NLS-1$
				isRejected |= matchesSourcePattern(fileName, pattern.substring(1));
				continue;
			}
			hasPattern = true;
			isAccepted |= matchesSourcePattern(fileName, pattern);
		}

		// A match on any "!" pattern always excludes. With only "!" patterns present, everything
		// else is accepted.
		if ((hasPattern && !isAccepted) || isRejected) {
			return false;
		}
		return true;
	}

}
