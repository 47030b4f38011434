/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs;

import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.IPathResolver;
import com.hcl.xtools.transform.tcjs.impl.EvalError;
import com.hcl.xtools.transform.tcjs.impl.JSLoader;
import com.hcl.xtools.transform.tcjs.impl.JSTC;
import com.hcl.xtools.transform.tcjs.impl.PathResolver;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/** Evaluates .tcjs files and reads the properties of the resulting TCs (with their defaults). */
public class TCJS {

	private static final String CPP = "com.ibm.xtools.umldt.rt.transform.cpp.";

	private TCJS() {
	}

	// ---- evaluation

	/** Evaluates a TC and its prerequisites: the top TC first. Empty when the TC cannot be evaluated. */
	public static List<IJSTransformConfiguration> evaluate(Path tcjs, Path outputPath, Map<String, Path> wsFolders) {
		return evaluate(tcjs, outputPath, wsFolders, null);
	}

	public static List<IJSTransformConfiguration> evaluate(Path tcjs, Path outputPath, Map<String, Path> wsFolders, Consumer<EvalError> onMessage) {
		return evaluate(tcjs, null, outputPath, new PathResolver(wsFolders), true, onMessage);
	}

	/**
	 * Evaluates a TC ({@code content}, when not null, replaces the file's content). Target folders are resolved
	 * against {@code outputPath} when given. Messages go to {@code onMessage} (may be null).
	 */
	public static List<IJSTransformConfiguration> evaluate(Path tcjs, String content, Path outputPath, IPathResolver resolver,
			boolean withPrerequisites, Consumer<EvalError> onMessage) {
		return new JSLoader(resolver, outputPath, onMessage).evaluate(tcjs, content, withPrerequisites);
	}

	public static List<IJSTransformConfiguration> evaluateContent(Path tcjs, String content, Map<String, Path> wsFolders,
			boolean withPrerequisites, Consumer<EvalError> onMessage) {
		return evaluate(tcjs, content, null, new PathResolver(wsFolders), withPrerequisites, onMessage);
	}

	/** Evaluates a TC without its prerequisites (they are loaded if asked for later); null on failure. */
	public static IJSTransformConfiguration evaluateFast(Path tcjs, Path outputPath, Map<String, Path> wsFolders) {
		List<IJSTransformConfiguration> tcs = evaluate(tcjs, null, outputPath, new PathResolver(wsFolders), false, null);
		return tcs.isEmpty() ? null : tcs.get(0);
	}

	/** The output folder setting as a path; null when not set. */
	public static Path getOutputPath(String setting) {
		if (setting == null || setting.isBlank()) {
			return null;
		}
		try {
			return Path.of(setting.trim());
		} catch (InvalidPathException e) {
			return null;
		}
	}

	// ---- prerequisites

	/** The direct prerequisites that could be loaded. */
	public static List<IJSTransformConfiguration> getPrerequisites(IJSTransformConfiguration tc) {
		return new ArrayList<>(jstc(tc).prerequisiteTCs());
	}

	/** All prerequisites, transitively, each after the ones it depends on. */
	public static List<IJSTransformConfiguration> getAllPrerequisites(IJSTransformConfiguration tc) {
		List<IJSTransformConfiguration> result = new ArrayList<>(JSLoader.postOrder(jstc(tc)));
		result.remove(tc);
		return result;
	}

	// ---- locations

	public static Path getTCJSPath(IJSTransformConfiguration tc) {
		return jstc(tc).tcjsPath();
	}

	/** The base name of the .tcjs file. */
	public static String getTCName(IJSTransformConfiguration tc) {
		return jstc(tc).tcName();
	}

	/**
	 * The target folder: 'targetFolder' (default {@code <tc name>_target}) when absolute, otherwise resolved against
	 * the output path or, without one, against the parent of the TC's folder.
	 */
	public static Path getTargetPath(IJSTransformConfiguration tc) {
		JSTC t = jstc(tc);
		String folder = string(tc, "CONTEXT_TARGET_CONTAINER", t.tcName() + "_target");
		Path base = t.loader().outputPath();
		if (base == null) {
			Path tcDir = t.tcjsPath().getParent();
			base = tcDir.getParent() != null ? tcDir.getParent() : tcDir;
		}
		try {
			return Path.of(t.loader().resolver().resolve(folder, base)).normalize();
		} catch (InvalidPathException e) {
			return base.resolve(t.tcName() + "_target");
		}
	}

	public static String getTargetProjectName(IJSTransformConfiguration tc) {
		return getTargetPath(tc).getFileName().toString();
	}

	/** The folder where the target is built: the target folder's subfolder named by 'targetConfigurationName'. */
	public static Path getTargetBuildPath(IJSTransformConfiguration tc) {
		return getTargetPath(tc).resolve(getTargetConfigurationName(tc));
	}

	/** The folder containing the target folder. */
	public static Path getOutputLocation(IJSTransformConfiguration tc) {
		return getTargetPath(tc).getParent();
	}

	// ---- properties

	public static String getTopCapsule(IJSTransformConfiguration tc) {
		return string(tc, CPP + "TopCapsule", null);
	}

	public static String getUnitName(IJSTransformConfiguration tc) {
		return string(tc, CPP + "UnitName", "UnitName");
	}

	public static String getUnitSubDirectory(IJSTransformConfiguration tc) {
		return string(tc, CPP + "UnitSubdirectory", null);
	}

	public static String getSourceSubDirectory(IJSTransformConfiguration tc) {
		return string(tc, CPP + "SourceSubdirectory", null);
	}

	/** The copyright text without leading and trailing empty lines; null when not set. */
	public static String getCopyrightText(IJSTransformConfiguration tc) {
		String text = string(tc, "com.ibm.xtools.umldt.rt.transform.Copyrighttext", null);
		if (text == null) {
			return null;
		}
		List<String> lines = new ArrayList<>(text.lines().toList());
		while (!lines.isEmpty() && lines.get(0).isBlank()) {
			lines.remove(0);
		}
		while (!lines.isEmpty() && lines.get(lines.size() - 1).isBlank()) {
			lines.remove(lines.size() - 1);
		}
		return String.join("\n", lines);
	}

	public static String getCommonPreface(IJSTransformConfiguration tc) {
		return string(tc, CPP + "CommonPreface", null);
	}

	/** 23, 20, 17, 14, 11 or 98 for the named standards, 9 for "Older than C++ 98", 0 when unset or unknown. */
	public static int getCppCodeStandard(IJSTransformConfiguration tc) {
		String standard = string(tc, CPP + "CppCodeStandard", null);
		if (standard == null) {
			return 0;
		}
		switch (standard) {
		case "C++ 23":
			return 23;
		case "C++ 20":
			return 20;
		case "C++ 17":
			return 17;
		case "C++ 14":
			return 14;
		case "C++ 11":
			return 11;
		case "C++ 98":
			return 98;
		case "Older than C++ 98":
			return 9;
		default:
			return 0;
		}
	}

	public static String getCC(IJSTransformConfiguration tc) {
		return string(tc, CPP + "CompileCommand", "$(CC)");
	}

	public static String getCCFLAGS(IJSTransformConfiguration tc) {
		return string(tc, CPP + "CompileArguments", "");
	}

	public static String getLD(IJSTransformConfiguration tc) {
		return string(tc, CPP + "LinkCommand", "$(LD)");
	}

	public static String getLDFLAGS(IJSTransformConfiguration tc) {
		return string(tc, CPP + "LinkArguments", "");
	}

	public static String getMakeCommand(IJSTransformConfiguration tc) {
		return string(tc, CPP + "CompilationMakeCommand", "$defaultMakeCommand");
	}

	public static String getMakeArguments(IJSTransformConfiguration tc) {
		return string(tc, CPP + "CompilationMakeArguments", "");
	}

	public static String getExecutableName(IJSTransformConfiguration tc) {
		return string(tc, CPP + "ExecutableName", "$(TOP_CAPSULE)$(EXEC_EXT)");
	}

	/** The executable file name with the make variables TOP_CAPSULE, EXEC_EXT and TCONFIG_NAME expanded. */
	public static String getExecutable(IJSTransformConfiguration tc) {
		String topCapsule = getTopCapsule(tc);
		String name = getExecutableName(tc).replace("$(TCONFIG_NAME)", getTCName(tc))
				.replace("$(EXEC_EXT)", getTargetConfiguration(tc).startsWith("Win") ? ".exe" : "");
		return topCapsule != null ? name.replace("$(TOP_CAPSULE)", topCapsule) : name;
	}

	public static String getLibraryName(IJSTransformConfiguration tc) {
		return string(tc, CPP + "LibraryName", "$(LIB_PFX)$(TCONFIG_NAME)$(LIB_EXT)");
	}

	/** The library file name with TCONFIG_NAME expanded to this TC's name (for use in other TCs' makefiles). */
	public static String getLibrary(IJSTransformConfiguration tc) {
		return getLibraryName(tc).replace("$(TCONFIG_NAME)", getTCName(tc));
	}

	public static String getTargetConfiguration(IJSTransformConfiguration tc) {
		return string(tc, CPP + "TargetConfiguration", null);
	}

	public static String getTargetConfigurationName(IJSTransformConfiguration tc) {
		return string(tc, "com.ibm.xtools.umldt.rt.transform.TargetConfigurationName", "default");
	}

	/** The TargetRTS location, or {@code defaultValue} when not set. */
	public static String getTargetRTS(IJSTransformConfiguration tc, String defaultValue) {
		Object v = tc.get(CPP + "TargetServicesLibrary");
		return v instanceof String s ? s : defaultValue;
	}

	public static boolean isVisualStudio(IJSTransformConfiguration tc) {
		return getTargetConfiguration(tc).contains("VisualC++");
	}

	/** Built with a GNU-compatible make (gcc, MinGW, Clang): every configuration but Visual Studio. */
	public static boolean isGNU(IJSTransformConfiguration tc) {
		return !isVisualStudio(tc);
	}

	public static Iterable<Path> getInclusionPaths(IJSTransformConfiguration tc) {
		return getPaths(tc, CPP + "InclusionPaths", Function.identity());
	}

	/**
	 * The paths of a list (or string) property, each passed through {@code normalizer}. Entries with make variables
	 * and options (starting with '-') are kept as written; other relative paths are resolved against the TC folder.
	 */
	public static List<Path> getPaths(IJSTransformConfiguration tc, String propertyId, Function<String, String> normalizer) {
		JSTC t = jstc(tc);
		Path tcDir = t.tcjsPath().getParent();
		List<Path> result = new ArrayList<>();
		for (String s : JSTC.strings(t.valueOrDefault(propertyId))) {
			String n = normalizer != null ? normalizer.apply(s) : s;
			if (n == null || n.isBlank()) {
				continue;
			}
			try {
				if (n.contains("$(") || n.startsWith("-")) {
					result.add(Path.of(n));
				} else {
					result.add(Path.of(t.loader().resolver().resolve(n, tcDir)));
				}
			} catch (InvalidPathException e) {
				// not a path: skipped
			}
		}
		return result;
	}

	/** The 'threads' property, or the default MainThread and TimerThread. */
	public static Object getThreads(IJSTransformConfiguration tc) {
		return jstc(tc).valueOrDefault(CPP + "Threads");
	}

	/** Resource references by JavaScript property name; 'prerequisites' lists one entry per string literal. */
	public static Map<?, ?> getLinkAssignments(IJSTransformConfiguration tc) {
		return jstc(tc).linkAssignments();
	}

	/** Where a property is assigned in the TC file, or null. */
	public static IJSLoader.PropertyAssignmentInfo getPropertyAssignmentInfo(IJSTransformConfiguration tc, String propertyId) {
		return propertyId != null ? jstc(tc).assignmentInfo(propertyId) : null;
	}

	// ---- helpers

	private static JSTC jstc(IJSTransformConfiguration tc) {
		return (JSTC) tc;
	}

	/** A string property: its value, or the TC's default when unset; numbers and booleans as text. */
	private static String string(IJSTransformConfiguration tc, String id, String fallback) {
		Object v = jstc(tc).valueOrDefault(id);
		if (v instanceof String || v instanceof Number || v instanceof Boolean) {
			return v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : String.valueOf(v);
		}
		return fallback;
	}
}
