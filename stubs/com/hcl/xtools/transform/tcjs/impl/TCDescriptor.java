/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.ITCDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The property table of the Art to C++ transformation: canonical ids, JavaScript names, aliases and defaults. */
public class TCDescriptor implements ITCDescriptor {

	public static final String ART_TO_CPP = "com.ibm.xtools.umldt.rt.transform.cpp.ArtToCppTransform";
	public static final String CPP_TRANSFORM = "com.ibm.xtools.umldt.rt.transform.cpp.CppTransform";

	private static final String T = "com.ibm.xtools.umldt.rt.transform.";
	private static final String CPP = "com.ibm.xtools.umldt.rt.transform.cpp.";

	public static final String TOP_CAPSULE = CPP + "TopCapsule";
	public static final String TARGET_FOLDER = "CONTEXT_TARGET_CONTAINER";
	public static final String TARGET_RTS = CPP + "TargetServicesLibrary";
	public static final String TARGET_CONFIGURATION = CPP + "TargetConfiguration";
	public static final String TARGET_CONFIGURATION_NAME = T + "TargetConfigurationName";
	public static final String PREREQUISITES = T + "Prerequisites";
	public static final String THREADS = CPP + "Threads";

	public static final TCDescriptor INSTANCE = new TCDescriptor();

	/** canonical id -> JavaScript name (the first spelling) */
	private final Map<String, String> shortNames = new LinkedHashMap<>();
	/** JavaScript name or alias -> canonical id */
	private final Map<String, String> ids = new HashMap<>();
	/** short name -> alias */
	private final Map<String, String> aliases = new HashMap<>();
	private final Map<String, Object> defaults = new HashMap<>();

	private TCDescriptor() {
		add(TOP_CAPSULE, "topCapsule", null, null);
		add(TARGET_FOLDER, "targetProject", "targetFolder", null); // default depends on the TC name
		add(TARGET_RTS, "targetServicesLibrary", "targetRTSLocation", null);
		add(TARGET_CONFIGURATION, "targetConfiguration", null, null); // default depends on the OS
		add(TARGET_CONFIGURATION_NAME, "targetConfigurationName", null, "default");
		add("sources", "sources", null, List.of("*.art"));
		add(PREREQUISITES, "prerequisites", null, List.of());
		add(CPP + "CppCodeStandard", "cppCodeStandard", null, null);
		add(CPP + "CompileCommand", "compileCommand", null, "$(CC)");
		add(CPP + "CompileArguments", "compileArguments", null, "");
		add(CPP + "LinkCommand", "linkCommand", null, "$(LD)");
		add(CPP + "LinkArguments", "linkArguments", null, "");
		add(CPP + "CompilationMakeCommand", "compilationMakeCommand", "makeCommand", "$defaultMakeCommand");
		add(CPP + "CompilationMakeArguments", "compilationMakeArguments", "makeArguments", "");
		add(CPP + "ExecutableName", "executableName", null, "$(TOP_CAPSULE)$(EXEC_EXT)");
		add(CPP + "LibraryName", "libraryName", null, "$(LIB_PFX)$(TCONFIG_NAME)$(LIB_EXT)");
		add(CPP + "UnitName", "unitName", null, "UnitName");
		add(CPP + "UnitSubdirectory", "unitSubdirectory", null, null);
		add(CPP + "SourceSubdirectory", "sourceSubdirectory", null, null);
		add(T + "Copyrighttext", "copyrightText", null, null);
		add(CPP + "CommonPreface", "commonPreface", null, null);
		add(CPP + "CapsuleFactory", "capsuleFactory", null, null);
		add(CPP + "InclusionPaths", "inclusionPaths", null, List.of());
		add(CPP + "UserLibraries", "userLibraries", null, List.of());
		add(CPP + "UserObjectFiles", "userObjectFiles", null, List.of());
		add(CPP + "PrecompiledLibrary", "precompiledLibrary", null, null);
		add(CPP + "Libraries", "libraries", null, List.of());
		add(THREADS, "threads", null, List.of(
				thread("MainThread", "RTPeerController", "DEFAULT_MAIN_PRIORITY"),
				thread("TimerThread", "RTTimerController", "DEFAULT_TIMER_PRIORITY")));
		add("codert.guardExpressions", "guardExpressions", null, null);
		// Model RealTime properties (recognized, not used by Art TCs)
		add(CPP + "CompilationMakeType", "compilationMakeType", null, null);
		add(T + "Environment", "environment", null, null);
		add(T + "DocCommentStyle", "docCommentStyle", null, null);
		add(T + "Type", "type", null, null);
		add(T + "CreateTargetProject", "createTargetProject", null, null);
	}

	private static Map<String, Object> thread(String name, String implClass, String priority) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("implClass", implClass);
		m.put("stackSize", "20000");
		m.put("priority", priority);
		m.put("logical", List.of());
		return Collections.unmodifiableMap(m);
	}

	private void add(String id, String shortName, String alias, Object defaultValue) {
		shortNames.put(id, shortName);
		ids.put(shortName, id);
		if (alias != null) {
			aliases.put(shortName, alias);
			ids.put(alias, id);
		}
		if (defaultValue != null) {
			defaults.put(id, defaultValue);
		}
	}

	/** The canonical id for a canonical id, JavaScript name or alias; other names are returned unchanged. */
	public String canonicalId(String name) {
		if (shortNames.containsKey(name)) {
			return name;
		}
		String id = ids.get(name);
		return id != null ? id : name;
	}

	@Override
	public Set<String> getAllProperties() {
		return Collections.unmodifiableSet(shortNames.keySet());
	}

	@Override
	public Object getDefaultValue(String id) {
		return defaults.get(canonicalId(id));
	}

	@Override
	public void setDefaultValue(String id, Object value) {
		defaults.put(canonicalId(id), value);
	}

	@Override
	public String shortName(String id) {
		String name = shortNames.get(canonicalId(id));
		return name != null ? name : id;
	}

	@Override
	public String translatePropertyAlias(String shortName) {
		String alias = aliases.get(shortName);
		return alias != null ? alias : shortName;
	}
}
