/*
 * Checks each string pattern of a TC's 'sources' property that does not start with "!". The
 * pattern must end in .art, .cpp, .h or the ".*" wildcard. When the project folder resolves, the
 * pattern must also point at existing files. ".*" patterns are tried with all three extensions, or
 * matched against every source file when the base has wildcards, and wildcard-free patterns get a
 * direct existence test. Finally the project is scanned through FileUtils to require at least one
 * included .art file.
 */
package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.SourcesChecker;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

/** TC sources property checks. */
public class SourcesChecks {

	private static final String ART_EXT  = ".art";
	private static final String CPP_EXT  = ".cpp";
	private static final String H_EXT    = ".h";
	private static final String ANY_SUPPORTED_EXT = ".*";

	/**
	 * The test ignores case, so "Top.ART" passes and "*.c" fails. Any pattern ending in ".*"
	 * passes too.
	 */
	private static boolean hasSupportedExtension(String fileName) {
		String lower = fileName.toLowerCase();
		return lower.endsWith(ART_EXT) || lower.endsWith(CPP_EXT) || lower.endsWith(H_EXT) || lower.endsWith(ANY_SUPPORTED_EXT);
	}

	private static boolean isArtFile(String fileName) {
		return fileName.toLowerCase().endsWith(ART_EXT);
	}

	/**
	 * A pattern is literal when it holds neither '*' nor '?'.
	 */
	private static boolean isLiteralPattern(String pattern) {
		return pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0;
	}

	private static boolean isAnySupportedExtPattern(String pattern) {
		return pattern.toLowerCase().endsWith(".*");
	}

	/**
	 * Strips ".*" and tests the three extensions under the project. For "src/Top.*" it tries
	 * src/Top.art, src/Top.cpp and src/Top.h.
	 */
	private static boolean existsWithAnySupportedExtension(Path project, String patternWithoutBang) {
		String base = patternWithoutBang.substring(0, patternWithoutBang.length() - ".*".length());
		Path artCandidate = project.resolve((base + ART_EXT).replace('/', File.separatorChar));
		Path cppCandidate = project.resolve((base + CPP_EXT).replace('/', File.separatorChar));
		Path hCandidate   = project.resolve((base + H_EXT).replace('/', File.separatorChar));
		return Files.exists(artCandidate) || Files.exists(cppCandidate) || Files.exists(hCandidate);
	}

	/**
	 * Files.walk visits every folder, including hidden folders and the target folder, which
	 * getSourceFiles skips. Any exception during the walk returns false, so the pattern is
	 * reported as matching nothing.
	 */
	private static boolean matchesAnySupportedSourcePattern(Path project, String patternWithoutBang) {
		try (Stream<Path> paths = Files.walk(project)) {
			return paths
					.filter(Files::isRegularFile)
					.map(project::relativize)
					.map(p -> p.toString().replace(File.separatorChar, '/'))
					.filter(file -> {
						// Only .art, .cpp and .h files, whatever their case, are offered to the
						// pattern match.
						String lower = file.toLowerCase();
						return lower.endsWith(ART_EXT)
								|| lower.endsWith(CPP_EXT)
								|| lower.endsWith(H_EXT);
					})
					.anyMatch(file -> SourcesChecker.matchesSourcePattern(file, patternWithoutBang));
		} catch (Exception e) {
			return false;
		}
	}

	/** Checks the patterns of tc.get("sources") and that at least one Art file is included. */
	public static void check(
			IJSTransformConfiguration tc,
			RulesConfiguration rc,
			ReportDiagnosticFunction reporter) {

		RulesConfiguration.Rule rule = rc.getRule(rc.INVALID_SOURCES_PROPERTY.id);
		if (!rule.isEnabled())
			return;

		Object sources = tc.get("sources");
		if (sources == null)
			return;

		// The values of the map are the patterns, and a value that cannot be read as a map ends
		// the check.
		Map<?, ?> m = ArtTC.asMap(sources);
		if (m == null)
			return;

		// File extension checks.
		// Also detect sources patterns that refer to non-existent files in the
		// workspace folder: if the project can be resolved and the pattern
		// targets a concrete path (no wildcards) that does not exist on disk,
		// report it as invalid.
		Path project = null;
		// If the project cannot be resolved, project stays null. Only the extension checks then
		// run.
		try {
			project = FileUtils.getProjectPath(tc);
		} catch (Exception e) {
		}

		for (Object v : m.values()) {
			if (!(v instanceof String)) continue;
			String raw = (String) v;
			// A pattern starting with "!" is skipped entirely, including the extension check.
			if (raw.startsWith("!")) continue;
			String pattern = raw;
			if (pattern.isEmpty()) continue;

			if (!hasSupportedExtension(pattern)) {
				TCDiagnosticMessage.report(
						"sources",
						rule,
						reporter,
						"The pattern \"" + raw + "\" in the 'sources' property targets an unsupported file type. Only .art, .cpp and .h  files are supported as source files.");
				// Skipping the rest means an unsupported pattern gets only this one report.
				continue;
			}

			if (project != null && isAnySupportedExtPattern(pattern)) {
				String base = pattern.substring(0, pattern.length() - ".*".length());
				if (isLiteralPattern(base)) {
					if (!existsWithAnySupportedExtension(project, pattern)) {
						TCDiagnosticMessage.report(
								"sources",
								rule,
								reporter,
								"The pattern \"" + raw + "\" in the 'sources' property refers to files that do not exist in the workspace folder. Expected .art, .cpp or .h file.");
					}
				} else if (!matchesAnySupportedSourcePattern(project, pattern)) {
					TCDiagnosticMessage.report(
							"sources",
							rule,
							reporter,
							"The pattern \"" + raw + "\" in the 'sources' property refers to files that do not exist in the workspace folder. Expected matching .art, .cpp or .h files.");
				}
			} else if (project != null && isLiteralPattern(pattern)) {
				Path target = project.resolve(pattern.replace('/', File.separatorChar));
				if (!Files.exists(target)) {
					TCDiagnosticMessage.report(
							"sources",
							rule,
							reporter,
							"The pattern \"" + raw + "\" in the 'sources' property refers to a file " + target + " that does not exist in the workspace folder.");
				}
			}
		}

		// At least one .art file must be included.
		boolean anyArtIncluded = !FileUtils.getSourceFiles(tc, f -> isArtFile(f)).isEmpty();
		// The result comes from the files on disk that SourcesChecker accepts, not from the
		// pattern text checked above.
		if (!anyArtIncluded) {
			TCDiagnosticMessage.report(
					"sources",
					rule,
					reporter,
					"The 'sources' property must include at least one Art (.art) file.");
		}
	}
}
