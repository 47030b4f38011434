/*
 * Builds a C/C++ editor properties document with a format version, an env map of variables and a
 * list of configurations. The constructor puts a targetrts_home variable into env. It then builds
 * the single Configuration and passes that same env map in, so variables found while resolving
 * inclusion paths are merged into the document's env. Include paths are written with
 * ${workspaceFolder}, ${workspaceFolder:name} and ${targetrts_home} variables instead of absolute
 * paths, and compile_commands.json is referenced only when the caller says it exists.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTMiscUtils.JSONTypeLocation;
import com.hcl.rtistic.art.gen.cpp.CPPFile;
import com.hcl.rtistic.art.ide.codegen.LanguageServerIncludePathResolver.ResolvedIncludePath;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.ArtTC.TargetConfigProperties;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"nls", "javadoc"})
public class CppPropertiesJSON {

	public int version = 4;
	// This is needed to allow include paths to be relative.
	public Map<String, String> env = new LinkedHashMap<>();

	public static class Configuration {
		public String name;
		// all include paths of the tc
		public List<String>  includePath= new ArrayList<>();
		// ${workspaceFolder}/compile_commands.json
		public String compileCommands;
		// c++11 c++14 c++17 ...
		public String cppStandard;
		public String compilerPath;
		public String windowsSdkVersion;
		public String intelliSenseMode;

		// scheme is one of:
		// - projectname/tc file name
		// - tc file name
		// - tc id
		private static String getConfigurationName(IJSTransformConfiguration tc) {
			// For a configuration file at /ws/proj/app.tcjs this gives "proj/app.tcjs". With no
			// path or no file name it gives the configuration id, and when the parent has no file
			// name it gives the file name alone.
			Path tcPath = TCJS.getTCJSPath(tc);
			if (tcPath == null) {
				return tc.getId();
			}
			
			Path project = tcPath.getParent();
			Path tcFileName = tcPath.getFileName();
			if (tcFileName == null) {
				return tc.getId();
			}
			
			if (project == null || project.getFileName() == null) {
				return tcFileName.toString();
			} else {
				return project.getFileName().toString() + "/" + tcFileName.toString();
			}
		}
		

		public Configuration(IJSTransformConfiguration tc, Path targetFolder,
				JSONTypeLocation type, boolean hasCompileCommands,
				Map<String, String> envVariables, Map<String, Path> workspaceFolders) {
			name = getConfigurationName(tc);
			// A known standard such as "17" gives "c++17"; otherwise the editor default is
			// requested.
			String std = ICPPEnums.getStdNumberString(TCJS.getCppCodeStandard(tc));
			if (std != null) {
				cppStandard = "c++" + std;
			} else {
				cppStandard = "${default}";
			}
		
			includePath.add("${workspaceFolder}");
		
			if (hasCompileCommands) {
				compileCommands = "${workspaceFolder}/compile_commands.json";
			}

			Path project = TCJS.getTCJSPath(tc).getParent();
			// For a project folder named "proj" this gives "${workspaceFolder:proj}".
			String wsFolder = "${workspaceFolder:" + project.getFileName() + "}";
			// A null entry maps to the project folder itself, and backslashes become forward
			// slashes.
			for (Path path: ArtTC.getIncludePaths(tc)) {
			    if (path != null) {
	                includePath.add(wsFolder + "/" + path.toString().replace("\\" , "/"));
			    } else {
	                includePath.add(wsFolder);
			    }
			}

			// Each folder holding a .cpp source, taken relative to the project, is added once; a
			// file directly in the project adds wsFolder.
			for (Path cppFilePath: FileUtils.getSourceFiles(tc, fileName -> CPPFile.isCPPFile(fileName))) {
				if (cppFilePath == null){
					continue;
				}
				
				Path relCppPath = project.relativize(cppFilePath);
				Path cppFolder = relCppPath.getParent();
				String cppInclude = cppFolder == null
						? wsFolder : wsFolder + "/" + cppFolder.toString().replace("\\", "/");
				if (!includePath.contains(cppInclude)) {
				    includePath.add(cppInclude);
				}
			}

			// Only TARGET_FOLDER adds the project folder here; PROJECT_FOLDER adds the target
			// project folder just below.
			if (type == JSONTypeLocation.TARGET_FOLDER) {
				if (!includePath.contains(wsFolder)) {
				    includePath.add(wsFolder);
				}
			}
		
			String targeFolderInclude = "${workspaceFolder:" + TCJS.getTargetProjectName(tc) + "}";
			if (type == JSONTypeLocation.PROJECT_FOLDER) {
			    if (!includePath.contains(targeFolderInclude)) {
			        includePath.add(targeFolderInclude);
			    }
			}

			String targetConfigName = TCJS.getTargetConfigurationName(tc);
            String targetRTSLocation = ArtTC.getTargetRTSLocation(tc);
            try {
                // This mirrors the makefile folder used for compile commands, but through the
                // target project's workspace variable.
                String makefileFolder = "${workspaceFolder:" + TCJS.getTargetProjectName(tc) + "}/" + targetConfigName;
                for (String path : LanguageServerTCJSInclusionPaths.get(tc)) {
                	if (path == null) {
                		continue;
                	}
                	
                    if (type == JSONTypeLocation.TARGET_FOLDER && !includePath.contains(makefileFolder)) {
                        includePath.add(makefileFolder);
                    }
                    ResolvedIncludePath resolvedPath = LanguageServerIncludePathResolver.resolve(path, project, targetRTSLocation, workspaceFolders);
                    // envVariables is the document's env map, so the variables resolved here
                    // become part of the written env.
                    LanguageServerIncludePathResolver.mergeEnvVariables(envVariables, resolvedPath.envVariables);
                    // Paths that are still relative after expansion are prefixed with the makefile
                    // folder.
                    String include = resolvedPath.absoluteAfterExpansion
                    		? resolvedPath.cppPropertiesPath
                    		: makefileFolder + "/" + resolvedPath.cppPropertiesPath;
                    include = AllRTMiscUtils.toForwardSlashes(include);
                    includePath.add(include);
                }
            } catch(InvalidPathException e) {
            }
            
			// Each prerequisite is named by the last segment of its target path; these entries are
			// not checked for duplicates.
			TCJS.getAllPrerequisites(tc).forEach(p -> {
				Path prereqTargetPath = TCJS.getTargetPath(p);
				if (prereqTargetPath != null) {
					includePath.add("${workspaceFolder:" + prereqTargetPath.getFileName().toString() + "}");
				}
			});
				
			// This relies on the targetrts_home entry the outer constructor puts into env.
			includePath.add("${targetrts_home}/include");

            TargetConfigProperties targetConfigProperties = ArtTC.getTargetConfigProperties(tc);
            includePath.add("${targetrts_home}/target/" + targetConfigProperties.platform + targetConfigProperties.threaded);
			
			// The SDK version is fixed, and the IntelliSense mode is left to the editor default.
			windowsSdkVersion = "10.0.19041.0";
			intelliSenseMode = "${default}";
		}
		
	}
	public List<Configuration> configurations = new ArrayList<>();
	
    public CppPropertiesJSON(IJSTransformConfiguration tc, Path targetFolder,
			JSONTypeLocation type, boolean hasCompileCommands, Map<String, Path> workspaceFolders) {
		// Provide a ${targetrts_home} environment variable
		String targetRTSLocation = ArtTC.getTargetRTSLocation(tc);
    	// A null TargetRTS location is stored as an empty string, so the variable is still
    	// defined.
    	env.put("targetrts_home", targetRTSLocation == null ? "" : AllRTMiscUtils.toForwardSlashes(targetRTSLocation));
    	// env is filled before the configuration is built, so the configuration's merges add to it
    	// rather than replace it.
    	Configuration configuration = new Configuration(tc, targetFolder,
				type, hasCompileCommands, env, workspaceFolders);
		configurations.add(configuration);
	}
	
}
