package com.hcl.rtistic.art.tc;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.modelcompiler.common.utils.VarReplacer;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.TCJSFacade;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.ITCDescriptor;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static access point for the ArtToCppTransform settings: its descriptor, the declared type of
 * each property, and the replacer that expands ${code_rt_home}. All public methods go through the
 * single instance built at class load.
 */
@SuppressWarnings("nls")
public class ArtTC {

	// Name for the TC variable that contains location of TargetRTS
	public static final String code_rt_home = "code_rt_home";

	// The singleton ArtTC
	private static ArtTC instance = new ArtTC();

	// The ITCDescriptor
	private ITCDescriptor descriptor;

	// The variable replacer
	private VarReplacer varReplacer;

	// The types of properties defined by the ArtToCppTransform
	private final Map<String, String> propertyTypes = new HashMap<>();

	/**
	 * Runs once, when the class loads. The descriptor has to be fetched before the defaults below
	 * are set on it.
	 */
	private ArtTC() {
		descriptor = TCJSFacade.getDescriptor("com.ibm.xtools.umldt.rt.transform.cpp.ArtToCppTransform"); //$NON-NLS-1$

		// Specify data types of the properties of the ArtToCppTransform
		setPropertyType("Boolean", "codert.guardExpressions"); //$NON-NLS-1$ //$NON-NLS-2$
		// These lists only record a type name per property. Defaults are set separately, on the
		// descriptor.
		setPropertyType("String", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CommonPreface", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CompileArguments", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CompileCommand", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.Copyrighttext", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.LinkArguments", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.LinkCommand", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CompilationMakeArguments", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CompilationMakeCommand", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.TargetConfiguration", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.TargetConfigurationName", //$NON-NLS-1$
				"CONTEXT_TARGET_CONTAINER", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.TargetServicesLibrary", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.TopCapsule", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.UnitName", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.CapsuleFactory", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.ExecutableName", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.LibraryName", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.SourceSubdirectory", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.UnitSubdirectory", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.PrecompiledLibrary"); //$NON-NLS-1$
		setPropertyType("StringList", "sources", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.xtools.umldt.rt.transform.Prerequisites", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.UserLibraries", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.InclusionPaths", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.UserObjectFiles", //$NON-NLS-1$
				"com.ibm.xtools.umldt.rt.transform.cpp.Libraries"); //$NON-NLS-1$
		// Only CppCodeStandard is registered as "Enum" here, though getEnumLiterals also knows
		// CompilationMakeType, Environment, DocCommentStyle and Type. getPropertyType returns null
		// for those.
		setPropertyType("Enum", "com.ibm.xtools.umldt.rt.transform.cpp.CppCodeStandard"); //$NON-NLS-1$ //$NON-NLS-2$

		setPropertyType("objectArray", "com.ibm.xtools.umldt.rt.transform.cpp.Threads"); //$NON-NLS-1$ //$NON-NLS-2$

		// Default value for the TargetServicesLibrary property of the ArtToCppTransform
		descriptor.setDefaultValue("com.ibm.xtools.umldt.rt.transform.cpp.TargetServicesLibrary", //$NON-NLS-1$
				"${" + code_rt_home + "}/TargetRTS"); //$NON-NLS-1$ //$NON-NLS-2$

		// Gives getBooleanProperty a non-null fallback for guardExpressions. Boolean properties
		// without a default fall back to null.
		descriptor.setDefaultValue("codert.guardExpressions", Boolean.TRUE); //$NON-NLS-1$

		// Construct the variable replacer
		varReplacer = new VarReplacer(new Env());

		// Define the variables
		varReplacer.map(code_rt_home, AllRTLibraryUtils.code_rt_home);

	}

	// Adds properties having the passed type
	private void setPropertyType(String type, String... properties) {
		// Add each property and type
		for (String p : properties) {
			// If a property is listed under two types, the later call wins.
			propertyTypes.put(p, type);
		}
	}

	/**
	 * Returns a boolean property in the passed transform configuration. If the key is not defined in the configuration
	 * or has an invalid value, returns the default value from the ArtToCppTransform
	 *
	 * @param tcjs the IJSTransformConfiguration
	 * @param property The property name.
	 * @return a Boolean representing the property value. It may be <code>null</code>
	 */
	public static Boolean getBooleanProperty(IJSTransformConfiguration tcjs, String property) {
		// The default is read first so the same value serves both when the key is absent and when
		// the stored value is not a Boolean.
		Boolean defaultValue = (Boolean) getDefaultValue(property);
		if (!tcjs.containsKey(property)) {
			return defaultValue;
		}

		// A stored value of any other type, for example the String "true", is not converted. It
		// yields the default instead.
		try {
			return (Boolean) tcjs.get(property);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * If the passed property identifies an Enum property of the ArtToCppTransform, returns its possible literal values.
	 * Otherwise, returns null.
	 *
	 * @param prop: the property's ID
	 * @return the possible literals for the Enum property
	 */
	public static String[] getEnumLiterals(String prop) {
		if (prop == null) {
			return null;
		}
		// Matching is exact and case-sensitive. Any other ID, registered or not, gets null.
		switch (prop) {
		case "com.ibm.xtools.umldt.rt.transform.cpp.CppCodeStandard": //$NON-NLS-1$
			return ICPPEnums.CppCodeStandard;
		case "com.ibm.xtools.umldt.rt.transform.cpp.CompilationMakeType": //$NON-NLS-1$
			return ICPPEnums.MakeType;
		case "com.ibm.xtools.umldt.rt.transform.Environment": //$NON-NLS-1$
			return ICPPEnums.CppEnvironment;
		case "com.ibm.xtools.umldt.rt.transform.DocCommentStyle": //$NON-NLS-1$
			return ICPPEnums.CppDocCommentStyle;
		case "com.ibm.xtools.umldt.rt.transform.Type": //$NON-NLS-1$
			return ICPPEnums.CppTransformType;
		default:
			return null;
		}
	}

	/**
	 * Returns the singleton descriptor for the ArtToCppTransform
	 *
	 * @return the ITCDescriptor for the ArtToCppTransform
	 */
	public static ITCDescriptor getDescriptor() {
		return instance.descriptor;
	}

	/**
	 * Returns a string identifying the type (i.e., "String", "StringList", etc.) of the passed property.
	 *
	 * @param property: the ID of the property.
	 * @return the property's type
	 */
	public static String getPropertyType(String property) {
		// Returns null for any property not registered in the constructor.
		return instance.propertyTypes.get(property);
	}

	/**
	 * Returns the default value for the passed property as defined in the TC descriptor for the ArtToCppTransform
	 *
	 * @param property: the ID of a property.
	 * @return The default value for the passed property.
	 */
	public static Object getDefaultValue(String property) {
		return instance.descriptor.getDefaultValue(property);
	}

	/**
	 * Returns the expanded value for the TargetRTS property in a TC for the passed TC.<br>
	 *
	 * @param tc An IJSTransformConfiguration
	 *
	 * @return The expanded value of the TargetRTS property value for the passed tc.
	 */
	public static String getTargetRTSLocation(IJSTransformConfiguration tc) {
		// The descriptor default is "${code_rt_home}/TargetRTS". It is used when the configuration
		// gives no location, and expanded like any configured value.
		String propValue = TCJS.getTargetRTS(tc,
				asString(getDefaultValue("com.ibm.xtools.umldt.rt.transform.cpp.TargetServicesLibrary"))); //$NON-NLS-1$
		return expandVariablesInTargetRTSLocation(propValue);

	}

	/**
	 * Uses the ArtTC's varReplacer to expand variables in passed string
	 *
	 * @param targetRTSLocation string that may contain variables.
	 * @return string where variables have been expanded
	 */
	public static String expandVariablesInTargetRTSLocation(String targetRTSLocation) {
		// Only code_rt_home is mapped on this replacer, so that is the variable the shown code
		// defines for it.
		return instance.varReplacer.replace(targetRTSLocation);
	}

	/**
	 * Holds the settings for the current target configuration. Fields are extracted from the target configuration name:
	 * &lt;platform&gt;&lt;threaded&gt;.&lt;libset&gt;, where threaded is S or T
	 */
	public static class TargetConfigProperties {
		/**
		 * Fields stay empty when the configuration name does not match ConfigPattern.
		 */
		public String platform = ""; //$NON-NLS-1$
		public String threaded = ""; //$NON-NLS-1$
		public String libset = ""; //$NON-NLS-1$
	}

	// <platform><threaded>.<libset>
	public static final Pattern ConfigPattern = Pattern.compile("([^\\s\\.]+)([ST])\\.(\\S+)"); //$NON-NLS-1$

	/**
	 * Returns the TargetConfigProperties for the passed tc.
	 *
	 * @param tc IJSTransformConfiguration
	 * @return TargetConfigProperties
	 */
	public static TargetConfigProperties getTargetConfigProperties(IJSTransformConfiguration tc) {
		String targetRTSConfig = TCJS.getTargetConfiguration(tc);
		TargetConfigProperties targetConfigProperties = new TargetConfigProperties();
		Matcher matcher = ConfigPattern.matcher(targetRTSConfig);
		if (matcher.matches()) {
			matcher.group();
			targetConfigProperties.platform = matcher.group(1);
			targetConfigProperties.threaded = matcher.group(2);
			targetConfigProperties.libset = matcher.group(3);
		}
		return targetConfigProperties;
	}

	/**
	 * Returns the names of the target configurations found in the lib folder of the passed TargetRTS location.
	 *
	 * @param targetRTSLocation location of the TargetRTS
	 * @return list of target configuration names, never null
	 */
	public static List<String> getTargetConfigurations(String targetRTSLocation) {
		// The result is empty when the location is null, when lib is missing or not a directory
		// (list() returns null), or when access is denied.
		List<String> result = null;
		if (targetRTSLocation != null) {
			File directoryPath = new File(targetRTSLocation + "/lib"); //$NON-NLS-1$
			try {
				String[] targetConfigs = directoryPath.list();
				if (targetConfigs != null) {
					result = new ArrayList<>(Arrays.asList(targetConfigs));
					validateTargetConfigurations(result, directoryPath);
				}
			} catch (SecurityException e) {
				// Ignore error
			}
		}
		return result != null ? result : new ArrayList<>();
	}

	// Removes entries that are not directories named like <platform>T.<libset>
	private static void validateTargetConfigurations(List<String> configs, File directoryPath) {
		Iterator<String> iterator = configs.iterator();
		while (iterator.hasNext()) {
			String config = iterator.next();
			File subDir = new File(directoryPath, config);
			int index = config.indexOf("T."); //$NON-NLS-1$
			boolean isValidConfig = subDir.isDirectory() && index > 0 && index + 2 < config.length();
			if (!isValidConfig) {
				iterator.remove();
			}
		}
	}

	public static final String H_EXT = ".h"; //$NON-NLS-1$
	public static final String INCLUDE_PATHS = "headerIncludePaths";  //$NON-NLS-1$

	/**
	 * Scans the project for headers that are sources and returns a list of the folders containing them. The result is
	 * cached in the transform configuration.
	 *
	 * @param tc A transform configuration
	 * @return List of paths to folders containing source headers
	 */
	public static List<Path> getIncludePaths(IJSTransformConfiguration tc) {
		// The first call's result is stored in tc and returned from then on, so headers added
		// later are not seen for this configuration.
		if (tc.containsKey(INCLUDE_PATHS)) {
			return (List<Path>) tc.get(INCLUDE_PATHS);
		}

		List<Path> includePaths = new ArrayList<>();
		// Breadth-first walk from the folder that holds the TCJS file. Results are relative to
		// that folder.
		Path project = TCJS.getTCJSPath(tc).getParent();
		Path targetProject = TCJS.getTargetPath(tc);
		Queue<File> dirs = new ArrayDeque<>();

		dirs.add(project.toFile());
		while (!dirs.isEmpty()) {
			File dir = dirs.poll();

			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					// Skips dot-folders and the target project, so generated output never adds
					// include paths.
					if (file.getName().startsWith(".") || file.toPath().equals(targetProject)) {
						// Hidden directory or target directory
						// Skip
						continue;
					}
					// Queue for processing
					dirs.add(file);
				} else if (file.getName().endsWith(H_EXT)) {
					// Found a header
					Path filePath = file.toPath();
					Path hPath = project.relativize(filePath);
					// Separators are normalized to "/" so that sources patterns written with
					// forward slashes match on Windows too. Each folder is added once, however
					// many headers it holds.
					if (!includePaths.contains(hPath.getParent())
							&& SourcesChecker.isSourceFile(tc, hPath.toString().replace("\\", "/"))) { //$NON-NLS-1$ //$NON-NLS-2$
						// Source header
						includePaths.add(hPath.getParent());
					}
				}
			}

		}
		tc.put(INCLUDE_PATHS, includePaths);
		return includePaths;
	}

	public static Map<?, ?> asMap(Object object) {
		return object instanceof Map ? (Map<?, ?>) object : null;
	}

	public static String asString(Object object) {
		return object instanceof String ? (String) object : null;
	}

	/**
	 * Returns true if the target project is defined as being precompiled.
	 *
	 * @param tc the TransformConfiguration
	 * @return true if project is defined as precompiled.
	 */
	public static boolean isPrecompiledLibrary(IJSTransformConfiguration tc) {
		// Any non-null value counts as precompiled, whatever its content.
		if (tc.get("com.ibm.xtools.umldt.rt.transform.cpp.PrecompiledLibrary") != null) {
			return true;
		}
		return false;
	}

}
