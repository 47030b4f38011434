/*
 * Builds one compilation database entry for a single C++ source file from a transformation
 * configuration. Its public fields give the working directory, the full argument list and the
 * source file. The constructor fills the arguments in a fixed order: the compiler command, an
 * optional MinGW target flag, the compile flags with a language standard flag, include paths, and
 * finally "-c -o <object> <source>". The clang++ location is looked up at most once per process
 * and cached in a static field shared by all instances.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTMiscUtils.JSONTypeLocation;
import com.hcl.rtistic.art.gen.cpp.CPPFile;
import com.hcl.rtistic.art.ide.codegen.LanguageServerIncludePathResolver.ResolvedIncludePath;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.ArtTC.TargetConfigProperties;
import com.hcl.rtistic.art.tc.TargetRTSSettingsUtil;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"nls", "javadoc"})
public class CompileCommandsJSON {
	// (required): the working directory of the compilation.
    public String directory; 
    // (required): the compile command executed.
    public List<String> arguments = new ArrayList<>();
    // (required): The main translation unit source processed by this compilation
    // step. This is used by tools as the key into the compilation database.
    // There can be multiple command objects for the same file, for example if
    // the same source file is compiled with different configurations.
    public String file;

    // Stays null until getClangBinPath first runs; after that the found or default path is reused
    // without running the lookup again.
    private static String clangBinPath = null;

    private static String getClangBinPath() {
    	if (clangBinPath != null) {
    		return clangBinPath;
    	}

    	// did not calculates this before...
	    String osName = System.getProperty("os.name");
	    // The OS name prefix picks both the lookup command and the default path.
	    String cmd = osName.startsWith("Windows") ? "where" : "which"; //$NON-NLS-1$ //$NON-NLS-2$
	    // The default is set before the lookup, so it is what gets returned when the process fails
	    // or prints nothing.
	    clangBinPath = osName.startsWith("Windows") ? "C:/Program Files/LLVM/bin/clang++" : "/usr/bin/clang++";
		try {
			Process process = Runtime.getRuntime().exec(cmd + " clang++");
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    // Only the first output line is used, so when several matches are printed the first
		    // one wins.
		    String line = in.readLine();
		    if(line != null) {
		    	File exePath = new File(line);
		    	// For example "C:\LLVM\bin\clang++.exe" becomes "C:/LLVM/bin/clang++.exe".
		    	clangBinPath = AllRTMiscUtils.toForwardSlashes(exePath.getPath());
		    }
		} catch (Exception e) {
			// ignore
		}
		return clangBinPath;
    }

    // True only on Windows when the libset contains "mingw" in any letter case, for example
    // "MinGW-x64".
    private static boolean requiresClangdMinGWTarget(IJSTransformConfiguration tc) {
        if (!System.getProperty("os.name").startsWith("Windows")) {
            return false;
        }

        String libset = ArtTC.getTargetConfigProperties(tc).libset;
        if (libset != null && libset.toLowerCase(Locale.ROOT).contains("mingw")) {
            return true;
        }

        return false;
    }

    private static final String CLANGD_MINGW_TARGET = "--target=x86_64-w64-mingw32";

    private static List<String> getCompileArguments(IJSTransformConfiguration tc, Map<String, String> targetRTSSettings) {
    	// The compile flags come with their TargetRTS macros expanded; a null result is treated as
    	// no flags.
    	String compileArguments = TargetRTSSettingsUtil.expandTargetRTSMacroSettings(targetRTSSettings, TCJS.getCCFLAGS(tc));
    	if (compileArguments == null) {
    		compileArguments = "";
    	}
    	
        String std = ICPPEnums.getStdNumberString(TCJS.getCppCodeStandard(tc));
        // A standard flag is added only when the standard is known and the flags carry no -std= or
        // /std: already. For example, flags "-O2" with standard "17" on a non-Visual Studio
        // configuration give "-O2 -std=c++17"; blank flags give just "-std=c++17".
        if (std != null && !compileArguments.contains("-std=") && !compileArguments.contains("/std:")) {
            String stdFlag = TCJS.isVisualStudio(tc) ? "/std:c++" : "-std=c++";
            compileArguments += (compileArguments.isBlank() ? "" : " ") + stdFlag + std;
        }
        
        return Arrays.asList(Env.argumentsToArray(compileArguments));
    }
    
    private static List<String> getCommandArguments(String command) {
        // Only commands containing "$(" or "${" get the clang++ path, so only they trigger the
        // process lookup.
        if (command == null || (!command.contains("$(") && !command.contains("${"))) {
            return LanguageServerCompilerCommandResolver.getCompilerCommandArguments(command);
        }
        
        return LanguageServerCompilerCommandResolver.getCompilerCommandArguments(command, getClangBinPath());
    }
    
    private static String getObjectFilePath(String sourceFilePath) {
    	// The extension is replaced only when the last dot comes after the last slash or
    	// backslash. "src/main.cpp" gives "src/main.o", while "src/a.b/file" gives
    	// "src/a.b/file.o".
    	int lastSeparator = Math.max(sourceFilePath.lastIndexOf('/'), sourceFilePath.lastIndexOf('\\'));
    	int lastDot = sourceFilePath.lastIndexOf('.');
    	
    	return lastDot > lastSeparator ? sourceFilePath.substring(0, lastDot) + ".o" : sourceFilePath + ".o";
    }
    
    // Duplicates are skipped by exact string match after slash normalization; "-I" arguments added
    // directly elsewhere in the constructor skip this check.
    private void addIncludePath(String path) {
    	String includeArgument = "-I" + AllRTMiscUtils.toForwardSlashes(path);
    	if (!arguments.contains(includeArgument)) {
    		arguments.add(includeArgument);
    	}
    }
    
	public CompileCommandsJSON(
			IJSTransformConfiguration tc, Path targetFolder, String sourceFilePath,
			JSONTypeLocation type, Map<String, Path> workspaceFolders, Map<String, String> targetRTSSettings) {
    	// The project is the folder that contains the configuration file.
    	Path project = TCJS.getTCJSPath(tc).getParent();

    	String normalizedSourceFilePath = AllRTMiscUtils.toForwardSlashes(sourceFilePath);
    	// The compiler command goes in first, so every later flag and path follows it.
    	arguments.addAll(getCommandArguments(LanguageServerCompilerCommandResolver.getCompilerCommand(tc, targetRTSSettings)));
        if (requiresClangdMinGWTarget(tc)) {
            arguments.add(CLANGD_MINGW_TARGET);
        }
    	arguments.addAll(getCompileArguments(tc, targetRTSSettings));

    	String targetFolderLocation = AllRTMiscUtils.toForwardSlashes(targetFolder.toString());
        // PROJECT_FOLDER runs the compilation from the project folder; any other type runs it from
        // the target folder.
        if (type == JSONTypeLocation.PROJECT_FOLDER) {
        	directory = AllRTMiscUtils.toForwardSlashes(project.toString());
        } else {
        	directory = targetFolderLocation;
        }
        // The target folder is the first include path for every type.
        addIncludePath(targetFolderLocation);
        // For TARGET_FOLDER the project comes right after the target folder; for PROJECT_FOLDER it
        // comes only after the configuration's include paths, so the search order differs.
        if (type == JSONTypeLocation.TARGET_FOLDER) {
        	addIncludePath(project.toString());
        }
        
        for (Path path: ArtTC.getIncludePaths(tc)) {
        	// A null entry stands for the project itself; relative paths are resolved against the
        	// project, and absolute ones stay unchanged under Path.resolve.
        	path = path != null ? project.resolve(path) : project;
        	addIncludePath(path.toString());
        }
        
        if (type == JSONTypeLocation.PROJECT_FOLDER) {
        	addIncludePath(project.toString());   	
        }

        String targetConfigName = TCJS.getTargetConfigurationName(tc);
        String targetRTSLocation = ArtTC.getTargetRTSLocation(tc);
        try {
        	// If Paths.get throws InvalidPathException, the catch below skips every remaining
        	// inclusion path.
        	Path makefileLocation = Paths.get(targetFolder.toString(), targetConfigName);
        	String makefileFolder = "-I" +  AllRTMiscUtils.toForwardSlashes(makefileLocation.toString());
        	String makefileLocationStr = AllRTMiscUtils.toForwardSlashes(makefileLocation.toString());
        	for (String path : LanguageServerTCJSInclusionPaths.get(tc)) {
	        	if (path == null) {
	        		continue;
	        	}
	        	// The makefile folder is added once, and only for TARGET_FOLDER when at least one
	        	// non-null inclusion path exists.
	        	if (type == JSONTypeLocation.TARGET_FOLDER) {
	        		if (!arguments.contains(makefileFolder)) {
	        			arguments.add(makefileFolder);
	        		}
	        	}
	        	ResolvedIncludePath resolvedPath = LanguageServerIncludePathResolver.resolve(path, project, targetRTSLocation, workspaceFolders);
	        	// Paths that are still relative after expansion are prefixed with the makefile
	        	// location; for example "../inc" becomes "<target>/<config>/../inc".
	        	String includePath = resolvedPath.absoluteAfterExpansion
	        			? resolvedPath.compileCommandsPath : makefileLocationStr + "/" + resolvedPath.compileCommandsPath;
	        	arguments.add("-I" + AllRTMiscUtils.toForwardSlashes(includePath));
        	}
        } catch(InvalidPathException e) {
	        // This would be from Paths.get().
        }

        // For each prerequisite, every source folder holding header files is added, followed by
        // its target path resolved against the project.
        TCJS.getAllPrerequisites(tc).forEach(p -> {
    		FileUtils.getSourceFolders(p, fileName -> CPPFile.isHFile(fileName))
    			.forEach(includeFolder -> addIncludePath(includeFolder.toString()));
    		
    		Path path = TCJS.getTargetPath(p);
    		path = path != null ? project.resolve(path) : project;
    		addIncludePath(path.toString());
        });
            
    	arguments.add("-I" + targetRTSLocation + "/include");

        TargetConfigProperties targetConfigProperties = ArtTC.getTargetConfigProperties(tc);
    	// Platform and threaded are joined with no separator, so platform "linux" and threaded "T"
    	// give "/target/linuxT".
    	arguments.add("-I" + targetRTSLocation + "/target/" + targetConfigProperties.platform + targetConfigProperties.threaded);

    	// Without an "-o" the object path would default elsewhere; here it sits beside the source
    	// file.
    	String[] args = {
    			"-c",
    			"-o", getObjectFilePath(normalizedSourceFilePath),
    			normalizedSourceFilePath
        };
        arguments.addAll(Arrays.asList(args));
        
        // This is the same normalized string that is passed as the last argument.
        file = normalizedSourceFilePath;
	}        
}
