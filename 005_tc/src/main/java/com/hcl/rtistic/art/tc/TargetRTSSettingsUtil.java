/*
 * Collects make macro values for a targetRTS configuration in two ways. It scans name=value lines
 * from up to four makefiles under the targetRTS location. It also writes a temporary makefile that
 * includes the platform make rules, runs make on it and reads back the prefixed values that make
 * echoes. getTargetRTSMacroSettings merges both sources, keeping only names in the two public
 * lists, and evaluated values replace scanned ones. expandTargetRTSMacroSettings then substitutes
 * $(NAME) and ${NAME} references from such a map.
 */
package com.hcl.rtistic.art.tc;

import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses makefiles associated with a target configuration and extracts settings defined as macros.
 */
public final class TargetRTSSettingsUtil {
	/**
	 * Group 1 is the name and group 2 is everything after the first '=', trimmed by callers: "  CC
	 * = gcc " yields CC and "gcc". Only whitespace may sit between the name and '=', so "A += b"
	 * and "A := b" do not match.
	 */
	public static final Pattern VAR_DEF_PATTERN = Pattern.compile("^\\s*([\\w]+)\\s*=(.*)"); //$NON-NLS-1$
	// Prefix to output to stdout so that we can easily identify these variable def lines
	private static final String OUTPUT_PREFIX = "CODERT_MACRO:"; //$NON-NLS-1$

	/**
	 * Exactly one of group 1 ($(NAME) form) or group 2 (${NAME} form) is non-null for each match.
	 */
	private static final Pattern MACRO_REFERENCE_PATTERN = Pattern.compile("\\$\\((\\w+)\\)|\\$\\{(\\w+)\\}"); //$NON-NLS-1$


	/**
	 * These names are taken only from the scanned makefiles and are never evaluated by make.
	 */
	public static final String[] targetRTSMacros_Scan = {"EXEC_EXT", "LIB_PFX", "LIB_EXT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"CPP_EXT", "OBJ_EXT", "DEP_EXT", "SHLIB_PFX", "SHLIB_EXT" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	/**
	 * These names are scanned first and then replaced by make's evaluated values; the generated
	 * makefile echoes exactly this list.
	 */
	public static final String[] targetRTSMacros_Evaluate = {"CC", "DEBUG_TAG", "DEPEND_TAG", "DEFINE_TAG", "INCLUDE_TAG", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"LIBSETCCEXTRA", "LIBSETCCFLAGS", "OBJECT_OPT", "OBJOUT_OPT", "OBJOUT_TAG", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"SHLIBCCFLAGS", "TARGETCCFLAGS" //$NON-NLS-1$ //$NON-NLS-2$
	};

	private TargetRTSSettingsUtil() {
		// Utility class
	}

	/**
	 * A null configuration yields an empty map; files that do not exist are skipped.
	 */
	public static Map<String, String> scanTargetRTSMacroSettings(IJSTransformConfiguration tc) {
		Map<String, String> targetRTSMacroSettings = new LinkedHashMap<>();

		if (tc == null) {
			return targetRTSMacroSettings;
		}

		// Files are read in general-to-specific order, and put overwrites, so a name defined in
		// config.mk wins over the same name in default.mk.
		for (Path mkFile : getTargetRTSMakefiles(tc)) {
			readTargetRTSMacros(mkFile, targetRTSMacroSettings);
		}

		return targetRTSMacroSettings;
	}

	/**
	 * settings must be non-null because its size bounds the number of passes. Each pass replaces
	 * every known reference once. For example, with {CC=$(X) -g, X=gcc}, "$(CC) -c" becomes "$(X)
	 * -g -c" and then "gcc -g -c", and the third pass finds no change and stops. Unknown
	 * references are kept verbatim, and a self-referencing value such as A=$(A)x stops after
	 * size+1 passes.
	 */
	public static String expandTargetRTSMacroSettings(Map<String, String> settings, String value) {

		if (value == null || value.isEmpty()) {
			return value;
		}

		String expanded = value;
		for (int i = 0; i <= settings.size(); ++i) {
			Matcher matcher = MACRO_REFERENCE_PATTERN.matcher(expanded);
			StringBuilder result = new StringBuilder();
			boolean changed = false;
			while (matcher.find()) {
				String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
				String replacement = settings.get(name);
				if (replacement == null) {
					// quoteReplacement keeps the '$' in the kept reference and in values from
					// being read as group references by appendReplacement.
					matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
				} else {
					matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
					changed = true;
				}
			}
			matcher.appendTail(result);
			expanded = result.toString();
			// changed is set only when a known name was substituted, so a pass that leaves the
			// text unchanged ends the loop.
			if (!changed) {
				break;
			}
		}

		return expanded;

	}

	/**
	 * A null folder skips running make, leaving only scanned values.
	 */
	public static Map<String, String> getTargetRTSMacroSettings(IJSTransformConfiguration tc, Path folder) {
		Map<String, String> scanned = scanTargetRTSMacroSettings(tc);

		Map<String, String> settings = new LinkedHashMap<>();
		addSettings(settings, scanned, targetRTSMacros_Scan);
		addSettings(settings, scanned, targetRTSMacros_Evaluate);

		if (folder != null) {
			Map<String, String> makeSettings = evaluateTargetRTSMacroSettings(tc, folder);
			addSettings(settings, makeSettings, targetRTSMacros_Evaluate);
		}
		return settings;
	}

	/**
	 * Names missing from source leave any earlier value in target untouched, so a failed make run
	 * keeps the scanned values.
	 */
	private static void addSettings(Map<String, String> target, Map<String, String> source, String[] names) {
		for (String name : names) {
			String value = source.get(name);
			if (value != null) {
				target.put(name, value);
			}
		}
	}

	/**
	 * Invokes make with a special makefile to extract targetRTS configuration settings.
	 *
	 * @param tc the transform configuration
	 * @param folder folder in which the temporary makefile is written
	 * @return the evaluated macro settings
	 */
	public static Map<String, String> evaluateTargetRTSMacroSettings(IJSTransformConfiguration tc, Path folder) {
		Map<String, String> targetRTSMacroSettings = new LinkedHashMap<>();
		if (tc != null && folder != null) {
			Path makefile = folder.resolve(".tsl.mk"); //$NON-NLS-1$

			try {
				// Create directory
				Files.createDirectories(folder);
				// Write makefile
				Files.writeString(makefile, createEvaluationMakefile(tc), StandardCharsets.UTF_8);
				// Invoke make
				List<String> arguments = new ArrayList<>(List.of(Env.argumentsToArray(getMakeCommand(tc))));
				// If the configured command yields no arguments, this falls back to nmake for
				// Visual Studio or make otherwise.
				if (arguments.isEmpty()) {
					arguments.add(TCJS.isVisualStudio(tc) ? "nmake" : "make"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// nmake takes its makefile with /f, while make uses -f.
				arguments.add(TCJS.isVisualStudio(tc) ? "/f" : "-f"); //$NON-NLS-1$ //$NON-NLS-2$
				arguments.add(makefile.toString());
				arguments.add("print_settings"); //$NON-NLS-1$

				// stderr is merged into stdout, so error lines shaped like name=value are recorded
				// too. Output is read to the end before waitFor, so the child never blocks on a
				// full pipe.
				Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				// Extract outputs
				readTargetRTSMacros(new InputStreamReader(process.getInputStream()), targetRTSMacroSettings);
				// Wait to complete
				process.waitFor();
			} catch (Exception e) {
				// Ignore error
				return targetRTSMacroSettings;
			} finally {
				// Delete generated makefile
				try {
					// This runs on success and on failure, so the temporary makefile does not
					// outlive the call.
					Files.deleteIfExists(makefile);
				} catch (IOException e) {
					// Ignore error
				}
			}

		}
		return targetRTSMacroSettings;
	}

	/**
	 * OUTPUT_PREFIX is stripped when present, but lines without it are still matched. The reader
	 * is closed when done. An IOException stops reading and keeps the entries already stored.
	 */
	public static void readTargetRTSMacros(Reader reader, Map<String, String> targetRTSMacroSettings) {
		try (BufferedReader br = new BufferedReader(reader)) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith(OUTPUT_PREFIX)) {
					line = line.substring(OUTPUT_PREFIX.length());
				}
				Matcher matcher = VAR_DEF_PATTERN.matcher(line);
				if (matcher.matches()) {
					targetRTSMacroSettings.put(matcher.group(1), matcher.group(2).trim());
				}
			}

		} catch (IOException e) {
			// Return
		}
	}

	/**
	 * A missing file is skipped silently; read errors keep whatever was stored before them.
	 */
	private static void readTargetRTSMacros(Path mkFile, Map<String, String> targetRTSMacroSettings) {
		if (mkFile == null || !Files.exists(mkFile)) {
			return;
		}

		try (BufferedReader br = Files.newBufferedReader(mkFile, StandardCharsets.UTF_8)) {
			String line;
			while ((line = br.readLine()) != null) {
				Matcher matcher = VAR_DEF_PATTERN.matcher(line);
				if (matcher.matches()) {
					targetRTSMacroSettings.put(matcher.group(1), matcher.group(2).trim());
				}
			}

		} catch (IOException e) {
			// Return
		}
	}

	/**
	 * The result is empty when the location or the configuration name is blank. The target folder
	 * name is the platform directly followed by the threaded value.
	 */
	private static List<Path> getTargetRTSMakefiles(IJSTransformConfiguration tc) {
		ArtTC.TargetConfigProperties config = ArtTC.getTargetConfigProperties(tc);
		String targetRTSLocation = ArtTC.getTargetRTSLocation(tc);
		String targetConfiguration = TCJS.getTargetConfiguration(tc);

		if (targetRTSLocation == null || targetRTSLocation.isBlank()
				|| targetConfiguration == null || targetConfiguration.isBlank()) {
			return List.of();
		}

		Path targetRTSHome = Path.of(targetRTSLocation);
		return List.of(
				targetRTSHome.resolve("libset").resolve("default.mk"), //$NON-NLS-1$ //$NON-NLS-2$
				targetRTSHome.resolve("libset").resolve(config.libset).resolve("libset.mk"), //$NON-NLS-1$ //$NON-NLS-2$
				targetRTSHome.resolve("target").resolve(config.platform + config.threaded).resolve("target.mk"), //$NON-NLS-1$ //$NON-NLS-2$
				targetRTSHome.resolve("config").resolve(targetConfiguration).resolve("config.mk") //$NON-NLS-1$ //$NON-NLS-2$
		);
	}

	/**
	 * Returns the contents of a makefile for extracting targetRTS settings.
	 *
	 * @param tc the transform configuration
	 * @return the makefile contents
	 */
	private static String createEvaluationMakefile(IJSTransformConfiguration tc) {
		ArtTC.TargetConfigProperties config = ArtTC.getTargetConfigProperties(tc);
		// Backslashes become forward slashes so make accepts Windows paths.
		String targetRTSLocation = ArtTC.getTargetRTSLocation(tc).replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder builder = new StringBuilder();
		builder.append("RTS_HOME = ").append(targetRTSLocation).append(System.lineSeparator()); //$NON-NLS-1$
		builder.append("PLATFORM = ").append(config.platform).append(System.lineSeparator()); //$NON-NLS-1$
		builder.append("THREADED = ").append(config.threaded).append(System.lineSeparator()); //$NON-NLS-1$
		builder.append("LIBRARY_SET = ").append(config.libset).append(System.lineSeparator()); //$NON-NLS-1$

		builder.append(System.lineSeparator());
		if (TCJS.isVisualStudio(tc)) {
			// Uses the nmake include syntax, with the quoted path inside angle brackets.
			builder.append("include <\"$(RTS_HOME)/codegen/ms_nmake.mk\">").append(System.lineSeparator()); //$NON-NLS-1$
		} else {
			// RTspace expands to a single space, and RTS_MKHOME escapes each space in the path
			// with a backslash so GNU make's include can handle paths that contain spaces.
			builder.append("RTempty =").append(System.lineSeparator()); //$NON-NLS-1$
			builder.append("RTspace = $(RTempty) $(RTempty)").append(System.lineSeparator()); //$NON-NLS-1$
			builder.append("RTS_MKHOME = $(subst $(RTspace),\\$(RTspace),$(RTS_HOME))").append(System.lineSeparator()); //$NON-NLS-1$
			builder.append("include $(RTS_MKHOME)/codegen/gnu_make.mk").append(System.lineSeparator()); //$NON-NLS-1$
		}
		builder.append(System.lineSeparator());
		builder.append("print_settings :").append(System.lineSeparator()); //$NON-NLS-1$
		// Each recipe line must start with a tab, and '@' stops make from echoing the command. For
		// CC the recipe line is "@echo CODERT_MACRO:CC=$(CC)", which prints the prefix, the name,
		// '=' and the expanded value.
		for (String macroName : targetRTSMacros_Evaluate) {
			builder.append("\t@echo ").append(OUTPUT_PREFIX).append(macroName).append("=$(").append(macroName) //$NON-NLS-1$//$NON-NLS-2$
					.append(")").append(System.lineSeparator()); //$NON-NLS-1$
		}

		return builder.toString();
	}

	/**
	 * Returns the make command defined IJSTransformConfiguration tc
	 *
	 * @param tc IJSTransformConfiguration
	 * @return String representing make command
	 */
	private static String getMakeCommand(IJSTransformConfiguration tc) {
		String makeCommand = TCJS.getMakeCommand(tc);
		if (makeCommand == null)
			return ""; //$NON-NLS-1$
		// \b limits the match to the whole $defaultMakeCommand token, so a longer name that starts
		// with it is left alone.
		return makeCommand.replaceAll("\\$defaultMakeCommand\\b", TCJS.isVisualStudio(tc) ? "nmake" : "make");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
