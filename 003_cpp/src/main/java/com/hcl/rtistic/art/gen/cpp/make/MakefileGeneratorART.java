package com.hcl.rtistic.art.gen.cpp.make;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.gen.cpp.CPPFile;
import com.hcl.rtistic.art.gen.cpp.utils.MiscUtils;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.modelcompiler.common.io.IncrementalFileWriter;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.modelcompiler.common.utils.VarReplacer;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.FileGenerationExtension;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class generates a ART Makefile from a TCJS Object.
 */
public class MakefileGeneratorART {
	public static final String RSA_RT_HOME = "RSA_RT_HOME";
	public static final String code_rt_home = "code_rt_home";
	public static final String code_rt_homeRef = "${" + code_rt_home + "}";
	public static final String gnuSpaces =  "Handle possible spaces in RTS_HOME for GNU make";
	
	public static final Pattern ConfigPattern = Pattern.compile("([^\\s\\.]+)([ST])\\.(\\S+)");
	public static final String RTS_HOME = "RTS_HOME";
	public static final String PLATFORM = "PLATFORM";
	public static final String THREADED = "THREADED";
	public static final String LIBRARY_SET = "LIBRARY_SET";
	public static final String BUILD_TARGETS = "BUILD_TARGETS";

	public static final String target_all = "all";
	public static final String target_prerequisites = "prerequisites";
	public static final String target_clean = "clean";

	static final String TCONFIG_NAME = "TCONFIG_NAME";
	static final String TOP_CAPSULE = "TOP_CAPSULE";

	static final String TC_CC = "TC_CC";
	static final String CC = "CC";
	static final String CC_HEAD = "CC_HEAD";
	static final String CC_TAIL = "CC_TAIL";
	static final String CCFLAGS = "CCFLAGS";
	static final String DEL = "del -f";

	static final String INCPATHS = "INCPATHS";
	static final String INCLUDE_TAG = "INCLUDE_TAG";
	static final String TC_LD = "TC_LD";
	static final String MAKE = "MAKE";

	static final String MKLIB = "MKLIB";
	static final String MKLIBARGS = "MKLIBARGS";
	static final String AR_HEAD = "AR_HEAD";
	static final String LD = "LD";
	static final String LD_HEAD = "LD_HEAD";
	static final String LD_TAIL = "LD_TAIL";
	static final String LDFLAGS = "LDFLAGS";
	static final String LIBS = "LIBS";

	static final String LIBS_DEPS = "LIBS_DEPS";
	static final String OBJS = "OBJS";
	static final String OBJS_LISTFILE = "OBJS_LISTFILE";
	static final String OBJS_LIST = "OBJS_LIST";

	static final String RMF = "RMF";
	static final String RM = "rm -f";

	static final String USER_LIBS = "USER_LIBS";
	static final String USER_OBJS = "USER_OBJS";
	static final String USER_OBJS_LIST = "USER_OBJS_LIST";

	public static Set<Path> getIncludeFolders(IJSTransformConfiguration tcjs) {
		return FileUtils.getSourceFolders(tcjs, fileName -> CPPFile.isHFile(fileName));
	}

	final IJSTransformConfiguration tcjs;
	final List<IJSTransformConfiguration> prerequisites;
	final List<IJSTransformConfiguration> allPrerequisites;
	final boolean hasPrerequisites;

	final MessageList messages;
	final VarReplacer varReplacer;
	final Path project;
	final Path targetProject;
	final Path buildPath;
	final Set<Path> buildFolders = new HashSet<>();
	final boolean isGNU;
	final String topCapsule;
	final String tcName;
	final String relPath;
	final String relPath2;
	final String unitName;
	final String relUnitNameH;
	final boolean isExecutable;
	final List<CPPSourceFile> sourceFiles;
	final List<CPPFile> cppFiles = new ArrayList<>();
	final Set<Path> includePaths;

	Writer writer = null;

	public MakefileGeneratorART(final IJSTransformConfiguration tcjs, 
								final List<CPPSourceFile> sourceFiles, 
								final MessageList messages, 
								final Env env) {
		this.tcjs = tcjs;

		this.prerequisites = TCJS.getPrerequisites(tcjs);

		this.allPrerequisites = TCJS.getAllPrerequisites(tcjs);

		this.hasPrerequisites = !prerequisites.isEmpty();

		sourceFiles.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
		this.sourceFiles = sourceFiles;

		this.messages = messages;
		this.varReplacer = new VarReplacer(env).map(code_rt_home, 
				AllRTLibraryUtils.expandPathVariables(code_rt_homeRef));

		this.targetProject = TCJS.getTargetPath(tcjs);
		this.buildPath = TCJS.getTargetBuildPath(tcjs);
		buildFolders.add(buildPath);
		this.isGNU = TCJS.isGNU(tcjs);
		this.topCapsule = TCJS.getTopCapsule(tcjs);

		this.tcName = TCJS.getTCName(tcjs);

		this.isExecutable = topCapsule != null;

		this.includePaths = new LinkedHashSet<>();

		// initialize include paths. This is the targetProject target
		final Path targetRelPath = MakeGenUtils.makeRelative(buildPath, targetProject);
		includePaths.add(targetRelPath);

		// configured inclusion paths
		includePaths.addAll(new LinkedHashSet<Path>(getPaths(tcjs, "com.ibm.xtools.umldt.rt.transform.cpp.InclusionPaths")));

		/////////////////Prerequisites INCLUDE PATHS///////////////////////////
		/////Computing path from every prereq target
		allPrerequisites.forEach(tc -> {
			final Set<Path> includeFolders = getIncludeFolders(tc);
			for (Path p :includeFolders) {
				includePaths.add(MakeGenUtils.makeRelative(buildPath, p));
			}
			includePaths.add(MakeGenUtils.makeRelative(buildPath, TCJS.getTargetPath(tc)));
		});

		this.relPath = updatePathString(targetRelPath.toString()) + (isGNU ? "/" : "\\");		
		this.unitName = TCJS.getUnitName(tcjs);
		this.relUnitNameH = relPath + unitName + ".h";

		final String unitSubDirectory = TCJS.getUnitSubDirectory(tcjs);
		if (unitSubDirectory != null && !unitSubDirectory.isBlank()) {
			buildFolders.add(buildPath.resolve(unitSubDirectory));
		}
		final String sourceSubDirectory = TCJS.getSourceSubDirectory(tcjs);
		if (sourceSubDirectory != null && !sourceSubDirectory.isBlank()) {
			buildFolders.add(buildPath.resolve(sourceSubDirectory));
		}

		this.project = FileUtils.getProjectPath(tcjs);
		final Path projectRelPath = MakeGenUtils.makeRelative(buildPath, project);
		this.relPath2 = updatePathString(projectRelPath.toString()) + (isGNU ? "/" : "\\");

		///////Generated and Extended CPP///////////////////////
		FileUtils.getSourceFiles(tcjs, fileName -> {
			return CPPFile.isCPPFile(fileName) || CPPFile.isHFile(fileName);
		}).forEach(path -> {
			if (CPPFile.isCPPFile(path.getFileName().toString())) { // if you get a cpp file, add to cppFiles
				final Path cppPath = project.relativize(path);
				if (cppPath.getNameCount() > 1) { // not just filename
					String subfolders = cppPath.getParent().toString().replace(' ','_');
					buildFolders.add(buildPath.resolve(subfolders));
				}
				cppFiles.add(new CPPFile(updatePathString(cppPath.toString())));
			} else { // header file: add its folder and the project folder to the include paths
				final Path sourceFilePath = MakeGenUtils.makeRelative(buildPath, path.getParent());
				includePaths.add(sourceFilePath);
				includePaths.add(projectRelPath);
			}
		});
	}

	public void generateMakefile() throws IOException {
		try {
			generateMakefileInternal();
		} 
		finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private static String quoteExecutableCommand(String command) {
		if (command == null || command.isBlank()) {
			return command;
		}
		try {
			final Path commandPath = Paths.get(command);
			if (!commandPath.isAbsolute()) {
				return command;
			}
			if (!Files.exists(commandPath) || !command.contains(" ")) {
				return command;
			}
			return "\"" + MakeGenUtils.toUnixSlashes(commandPath.toString()) + "\"";
		} catch (InvalidPathException e) {
			return command;
		}
	}

	protected void generateMakefileInternal() throws IOException {
		for (final Path buildFolder : buildFolders) {
			Files.createDirectories(buildFolder);
		}
		final OutputStream stream =	new IncrementalFileWriter(buildPath.resolve("Makefile"),
				IncrementalFileWriter.Mode.Incremental);
		writer = new OutputStreamWriter(stream);

		MakeGenUtils.writeCommentNL(writer, "Automatically-generated file. Do not edit!");
		MakeGenUtils.writeCommentNL(writer, TCJS.getTCJSPath(tcjs).toUri().toString());
		MakeGenUtils.writeNewline(writer);

		MakeGenUtils.writeMacro(writer, RTS_HOME, varReplacer.replace(TCJS.getTargetRTS(tcjs, code_rt_homeRef + "/TargetRTS")));

		final Matcher matcher = ConfigPattern.matcher(TCJS.getTargetConfiguration(tcjs));

		if (matcher.matches()) {
			MakeGenUtils.writeMacro(writer, PLATFORM, matcher.group(1));
			MakeGenUtils.writeMacro(writer, THREADED, matcher.group(2));
			MakeGenUtils.writeMacro(writer, LIBRARY_SET, matcher.group(3));
		}
		MakeGenUtils.writeNewline(writer);

		if (isGNU) {
			// To handle possible spaces in RTS_HOME for GNU
			MakeGenUtils.writeCommentNL(writer, gnuSpaces);
			MakeGenUtils.writeMacro(writer, "RTempty", null);
			MakeGenUtils.writeMacro(writer, "RTspace", "$(RTempty) $(RTempty)");
			MakeGenUtils.writeMacro(writer, "RTS_MKHOME", "$(subst $(RTspace),\\$(RTspace),$(RTS_HOME))");
			MakeGenUtils.writeNewline(writer);	
			MakeGenUtils.writeInclude(writer, "$(RTS_MKHOME)/codegen/gnu_make.mk");
		} else {
			MakeGenUtils.writeInclude(writer, "<$(RTS_HOME)\\codegen\\ms_nmake.mk>");
		}

		MakeGenUtils.writeNewline(writer);
		MakeGenUtils.writeMacro(writer, TCONFIG_NAME, tcName);

		if (isExecutable) {
			MakeGenUtils.writeMacro(writer, TOP_CAPSULE, topCapsule);
		}

		final String mainTarget;
		if (isExecutable) {
			mainTarget = TCJS.getExecutableName(tcjs);
		} else {
			final List<Path> libPaths = getPaths(tcjs, "com.ibm.xtools.umldt.rt.transform.cpp.PrecompiledLibrary");			
			if (libPaths.size() == 1) { 
				mainTarget = updatePathString(libPaths.get(0).toString());				
			} else {
				mainTarget = TCJS.getLibraryName(tcjs);
			}
		}

		MakeGenUtils.writeMacro(writer, BUILD_TARGETS, mainTarget);

		// all
		MakeGenUtils.writeRuleStart(writer, target_all);

		if (hasPrerequisites) {
			writer.write(target_prerequisites);
			MakeGenUtils.writeSpace(writer);
		}

		MakeGenUtils.writeMacroRef(writer, BUILD_TARGETS);
		MakeGenUtils.writeNewline(writer);

		// prereqs
		if (hasPrerequisites) {

			MakeGenUtils.writeRuleStart(writer, target_prerequisites);
			MakeGenUtils.writeNewline(writer);

			for (final IJSTransformConfiguration tc : prerequisites) {
				if (ArtTC.isPrecompiledLibrary(tc)) {
					continue;
				}
				final Path relPath = MakeGenUtils.makeRelative(buildPath, TCJS.getTargetBuildPath(tc));
				if (isGNU) {
					MakeGenUtils.writeStep(writer,  new StringJoiner(" ").add(MakeGenUtils.mRef(MAKE)).add("-C")
							.add(updatePathString(relPath.toString())).add("all").toString());
				} 
				// "cd <path> && $(MAKE) all"
				else {
					MakeGenUtils.writeStep(writer,  new StringJoiner(" ").add("cd").add(updatePathString(relPath.toString())).add("&&")
							.add(MakeGenUtils.mRef(MAKE)).add("all").toString());
				}
			}
		}

		MakeGenUtils.writeNewline(writer);

		MakeGenUtils.writeMacro(writer, TC_CC, quoteExecutableCommand(TCJS.getCC(tcjs)));
		String ccFlags = TCJS.getCCFLAGS(tcjs);
		final int cppStd = TCJS.getCppCodeStandard(tcjs);
		final String std = (cppStd == 9) ? null : ICPPEnums.getStdNumberString(cppStd);
		if (std != null) {
			String stdFlag = null;
			if (TCJS.isVisualStudio(tcjs))
				stdFlag = "/std:c++";
			if (TCJS.isGNU(tcjs))
				stdFlag = "-std=c++";
			if (stdFlag != null && !ccFlags.contains(stdFlag))
				ccFlags += (ccFlags.isBlank() ? "" : " ") + stdFlag + std;
		}
		MakeGenUtils.writeMacro(writer, CCFLAGS, ccFlags);

		// include paths
		MakeGenUtils.writeMacroStart(writer, INCPATHS);
		writeAllIncludePaths(writer);
		MakeGenUtils.writeNewline(writer);

		if (isExecutable) {
			// linker
			MakeGenUtils.writeMacro(writer, TC_LD, quoteExecutableCommand(TCJS.getLD(tcjs)));
			MakeGenUtils.writeMacro(writer, LDFLAGS, TCJS.getLDFLAGS(tcjs));

			// libs
			MakeGenUtils.writeMacroStart(writer, LIBS);

			for (int i = allPrerequisites.size()-1; i >= 0; i--) {
				final IJSTransformConfiguration tc = allPrerequisites.get(i);
				if (ArtTC.isPrecompiledLibrary(tc)) {
					for (final Path p : getPaths(tc, "com.ibm.xtools.umldt.rt.transform.cpp.PrecompiledLibrary")) {
						final Path libpath;
						if (p.isAbsolute()) {
							libpath = MakeGenUtils.makeRelative(buildPath, p);
						} else {
							libpath = p;
						}
						MakeGenUtils.writeMacroNewline(writer);
						writer.write(updatePathString(libpath.toString()));
					}

					for (final Path p : getPaths(tc, "com.ibm.xtools.umldt.rt.transform.cpp.Libraries")) {
						final Path libpath;
						if (p.isAbsolute()) {
							libpath = MakeGenUtils.makeRelative(buildPath, p);
						} else {
							libpath = p;
						}
						MakeGenUtils.writeMacroNewline(writer);
						writer.write(updatePathString(libpath.toString()));
					}
				} else {
					final Path libpath = MakeGenUtils.makeRelative(buildPath, TCJS.getTargetBuildPath(tc))
							.resolve(TCJS.getLibrary(tc));
					MakeGenUtils.writeMacroNewline(writer);
					writer.write(updatePathString(libpath.toString()));
				}
			}
			MakeGenUtils.writeNewline(writer);
		} else {
			MakeGenUtils.writeMacro(writer, MKLIB, "$(ARCHIVE)");
			MakeGenUtils.writeMacro(writer, MKLIBARGS, "");
		}

		// objects
		MakeGenUtils.writeMacroStart(writer, OBJS);

		for (CPPSourceFile sourceFile : sourceFiles) {
			if (!FileGenerationExtension.generateImplementation(sourceFile)) {
				continue;
			}
			MakeGenUtils.writeMacroNewline(writer);
			final String sourceFilePath = getSourceFilePath(sourceFile);
			writer.write(sourceFilePath + "$(OBJ_EXT)");
		}
		for (CPPFile cppFile : cppFiles) {
			MakeGenUtils.writeMacroNewline(writer);
			writer.write(cppFile.getObjectFileName());
		}
		MakeGenUtils.writeNewline(writer);
		MakeGenUtils.writeMacroStart(writer, OBJS_LIST);
		MakeGenUtils.writeMacroRef(writer, OBJS);
		MakeGenUtils.writeNewline(writer);

		// user libs
		MakeGenUtils.writeMacroStart(writer, USER_LIBS);
		writeUserPaths(writer, getPaths(tcjs, "com.ibm.xtools.umldt.rt.transform.cpp.UserLibraries"), true);
		MakeGenUtils.writeNewline(writer);

		// user objs
		MakeGenUtils.writeMacroStart(writer, USER_OBJS);
		writeUserPaths(writer, getPaths(tcjs, "com.ibm.xtools.umldt.rt.transform.cpp.UserObjectFiles"), false);
		MakeGenUtils.writeNewline(writer);

		MakeGenUtils.writeMacroStart(writer, USER_OBJS_LIST);
		MakeGenUtils.writeMacroRef(writer, USER_OBJS);
		MakeGenUtils.writeNewline(writer);

		// clean command
		final StringJoiner cleanCommand = new StringJoiner(" ");
		cleanCommand.add(isGNU ? RM : DEL);
		cleanCommand.add(mainTarget);

		///////////////////////////
		// executable link rule
		if (isExecutable && hasPrerequisites) {
			MakeGenUtils.writeRule(writer, MakeGenUtils.mRef(LIBS), target_prerequisites);
		}

		MakeGenUtils.writeRule(writer, mainTarget, new StringJoiner(" ")
				.add(MakeGenUtils.mRef(OBJS))
				.add(MakeGenUtils.mRef(USER_OBJS))
				.add(MakeGenUtils.mRef(LIBS))
				.toString());

		if (isExecutable) {
			MakeGenUtils.writeStep(writer, new StringJoiner(" ")
					.add(MakeGenUtils.mRef(TC_LD))
					.add(MakeGenUtils.mRef(LD_HEAD))
					.add(MakeGenUtils.mRef(LDFLAGS))
					.add(MakeGenUtils.mRef(OBJS_LIST))
					.add(MakeGenUtils.mRef(USER_OBJS_LIST))
					.add(MakeGenUtils.mRef(LIBS))
					.add(MakeGenUtils.mRef(USER_LIBS))
					.add(MakeGenUtils.mRef(LD_TAIL)).toString());

		} else {
			MakeGenUtils.writeStep(writer, new StringJoiner(" ")
					.add(MakeGenUtils.mRef(MKLIB))
					.add(MakeGenUtils.mRef(AR_HEAD))
					.add(MakeGenUtils.mRef(MKLIBARGS))
					.add(MakeGenUtils.mRef(OBJS_LIST)).toString());
		}

		///////cpp compile rules
		for (final CPPSourceFile sourceFile : sourceFiles) {

			// don't build files without method bodies
			if (!FileGenerationExtension.generateImplementation(sourceFile)) {
				continue;
			}
			final String fName = getSourceFilePath(sourceFile);

			final String cppFile = relPath + fName + "." + sourceFile.getBodyExtension();

			final StringJoiner depFiles = new StringJoiner(" ");
			depFiles.add(cppFile);

			if (FileGenerationExtension.generateHeader(sourceFile)) {
				depFiles.add(relPath + fName + "." + sourceFile.getHeaderExtension());
			}
			if (!fName.equals(unitName)) {
				depFiles.add(updatePathString(relPath + MiscUtils.getTransformUnitPath(tcjs) + ".h"));
			}
			cleanCommand.add(fName + "$(OBJ_EXT)");
			MakeGenUtils.writeRule(writer, fName + "$(OBJ_EXT)", depFiles.toString());
			MakeGenUtils.writeStep(writer, new StringJoiner(" ")
					.add(MakeGenUtils.mRef(TC_CC))
					.add(MakeGenUtils.mRef(CC_HEAD))
					.add(MakeGenUtils.mRef(CCFLAGS))
					.add(MakeGenUtils.mRef(INCPATHS))
					.add(cppFile)
					.add(MakeGenUtils.mRef(CC_TAIL)).toString());
		}

		for (final CPPFile cppFile : cppFiles) {
			final String objFileName = cppFile.getObjectFileName();
			final String cppRelPath = relPath2 + updatePathString(cppFile.getFileName());
			cleanCommand.add(objFileName);
			MakeGenUtils.writeRule(writer, objFileName, updateMakefilePathString(cppRelPath));
			MakeGenUtils.writeStep(writer, new StringJoiner(" ")
					.add(MakeGenUtils.mRef(TC_CC))
					.add(MakeGenUtils.mRef(CC_HEAD))
					.add(MakeGenUtils.mRef(CCFLAGS))
					.add(MakeGenUtils.mRef(INCPATHS))
					.add(quotePathString(cppRelPath))
					.add(MakeGenUtils.mRef(CC_TAIL)).toString());
		}

		MakeGenUtils.writeRule(writer, "clean", null);
		MakeGenUtils.writeStep(writer, cleanCommand.toString());
	}

	private String getSourceFilePath(final CPPSourceFile sourceFile) {
		final String fullyQualifiedName = sourceFile.getFullyQualifiedName();
		final Path fqnPath = Paths.get(targetProject.getParent().toString(), fullyQualifiedName);
		final Path relativePath = fqnPath.subpath(targetProject.getNameCount(), fqnPath.getNameCount());
		return updatePathString(relativePath.toString()) ;
	}

	protected void writeAllIncludePaths(final Writer writer) throws IOException {
		for (final Path path : includePaths) {
			MakeGenUtils.writeMacroNewline(writer);
			MakeGenUtils.writeMacroRef(writer, INCLUDE_TAG);
			writer.write(quotePathString(updatePathString(path.toString())));
		}
	}

	protected String updatePathString(String pathString) {
		if (isGNU) {
			// For GNU make, convert backslashes to forward slashes
			return MakeGenUtils.toUnixSlashes(pathString);
		} else {
			// For MS Make, do nothing
			return pathString;
		}
	}

	/**
	 * For gnu make with filenames that have spaces replace " " with "\ "
	 * For ms_nmake put substituted filenames with spaces in quotes.
	 */
	protected String updateMakefilePathString(String pathString) {
		if(pathString.contains(" ")) {
			if (isGNU) {
				return pathString.replace(" ", "\\ ");
			} else {
				return "\"" + pathString + "\"";
			}
		}
		return pathString;
	}

	protected static String quotePathString(String pathString) {
		if (!pathString.contains(" ") && !pathString.contains("$")) {
			return pathString;
		}
		return "\"" + pathString + "\"";
	}

	public void writeUserPaths(final Writer writer,
							   final List<Path> l, 
							   boolean quote) throws IOException {
		for (final Path lib : l) {
			MakeGenUtils.writeMacroNewline(writer);
			if (quote) {
				writer.write("\"");
			}
			writer.write(updatePathString(lib.toString()));
			if (quote) {
				writer.write("\"");
			}
		}
	}

	public static List<Path> getPaths(final IJSTransformConfiguration tcjs, 
									  final String propertyId) {
		return TCJS.getPaths(tcjs, propertyId, str -> VarReplacer.normalize(str.trim()));
	}
}
