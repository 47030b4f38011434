/*
 * Queues art files changed by builds, waits briefly after each build, then generates C++ code for
 * the active transformation configuration (TC) of each affected project, writes the outputs and
 * editor JSON files, and records where each model element landed in the generated code.
 * incrementalCodeGen adds URIs to a pending set under `lock`; afterBuild restarts a timer whose
 * task drains that set, maps the files to TCs with evaluateAndMapTCs and calls generate.
 * immediateCodeGen and generateCodeForTC bypass the timer. generate fills `codeGenMap` (guarded by
 * `lockCodeGenMap`) through the finalizeSources callback, and getGeneratedFileLocations reads it
 * back for navigation.
 */
package com.hcl.rtistic.art.ide.codegen;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ICrossReferenceUtil;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.gen.cpp.CPPFile;
import com.hcl.rtistic.art.gen.cpp.CPPGeneratorART;
import com.hcl.rtistic.art.gen.cpp.ParserUtils;
import com.hcl.rtistic.art.gen.cpp.TypeDescriptorGenerator;
import com.hcl.rtistic.art.gen.cpp.utils.MiscUtils;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.ClientMessageManager;
import com.hcl.rtistic.art.ide.actions.AddWorkspaceFoldersMessage;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.tc.SourcesChecker;
import com.hcl.rtistic.art.tc.TargetRTSSettingsUtil;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.EvalError;
import com.hcl.xtools.transform.tcjs.impl.PathResolver;
import com.hcl.xtools.transform.tcjs.server.DeclLocation;
import com.ibm.xtools.cpp2.model.CPPContainer;
import com.ibm.xtools.cpp2.model.CPPProject;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;
import com.ibm.xtools.modelcompiler.models.cpp.writer.CPPSourceFilesInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.script.ScriptException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.IFileSystemScanner;
import org.eclipse.xtext.workspace.IProjectConfig;
import org.eclipse.xtext.workspace.ISourceFolder;

/**
 * A single managed instance is also exposed statically via getInstance; the constructor sets
 * `instance`, so the most recently constructed object wins.
 */
@Singleton 
public class CodeGenManager implements ICodeGenManager, ILanguageServerAccess.IBuildListener {

	/**
	 * Used when any pending change since the last drain was more than a code-snippet edit;
	 * SHORT_DELAY applies only when every queued change was snippet-only.
	 */
	public static final int NORMAL_DELAY = 1200; /* Delay (in ms) for code generation */
	public static final int SHORT_DELAY  = 500;  /* Delay (in ms) for code generation where only code snippets are changed*/
	
	@Inject
	private IFileSystemScanner fileSystemScanner;

	@Inject
	private ArtLanguageServer languageServer;
	
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	@Inject
	private ArtLanguageAccess artLanguageAccess;
	
	@Inject
	private ICrossReferenceUtil crossReferenceUtil;
	
	/**
	 * Keys are EcoreUtil URI strings of model elements; values are the generated-code locations
	 * for that element, in the order finalizeSources registered them.
	 */
	private ListMultimap<String, FileLocation> codeGenMap = ArrayListMultimap.create();
	/**
	 * Guards only `codeGenMap`; the pending-file state uses the separate `lock`, so navigation
	 * lookups never wait on build queuing.
	 */
	private final Object lockCodeGenMap = new Object(); 
	
	/**
	 * Guards `filesToBeGenerated` and `filesToBeGenerated_codeSnippetChangeOnly` together, so a
	 * drain sees a consistent file set and flag.
	 */
	private final Object lock = new Object(); 
	private Set<URI> filesToBeGenerated = new HashSet<>();
	/**
	 * Combined with AND across queued batches: it stays true only while every batch was
	 * snippet-only, and is reset to true when the queue is drained.
	 */
	private boolean filesToBeGenerated_codeSnippetChangeOnly = true;
	/**
	 * Replaced on every afterBuild call, so only the most recently scheduled task can run.
	 */
	private Timer codeGenTimer;
	private static ICodeGenManager instance = null;

	public  CodeGenManager() {
		instance = this;
	}
	
	public  static ICodeGenManager getInstance() {
		return instance;
	}
	
	/**
	 * Set all the art files that might require code generation
	 *  
	 * @param changedURIs     a set of changed art files in a workspace, which may require code generation.
	 * @param codeSnippetChangeOnly true if only code snippets were changed
	 * @return if the set contains new files
	 */
	private boolean setFilesToBeGenerated(Set<URI> changedURIs, boolean codeSnippetChangeOnly) {
		// `|=` keeps the result true once any URI was new. Example: with {a} pending, adding {a,
		// b} returns true because b was added.
		boolean modified = false;
		synchronized (lock) {
			for(URI uri : changedURIs) 
				modified |= filesToBeGenerated.add(uri);
			// A single full change makes the whole pending batch a full generation until
			// getFilesToBeGenerated resets the flag.
			filesToBeGenerated_codeSnippetChangeOnly &= codeSnippetChangeOnly;
			return modified;
		}
	}
	
	/**
	 *  A class that manages the files to be generated
	 */
	private static class FilesToBeGenerated {
		/**
		 * Copies the pending URIs into an insertion-ordered set because the shared set is cleared
		 * right after the snapshot is taken.
		 */
		Set<URI> result = new LinkedHashSet<URI>();
		boolean codeSnippetChangeOnly;

		public FilesToBeGenerated(Set<URI> files, boolean codeSnippetChangeOnly) {
			for(URI uri: files)
				result.add(uri);
			this.codeSnippetChangeOnly = codeSnippetChangeOnly;
		}
	}
	
	private FilesToBeGenerated getFilesToBeGenerated() {
		FilesToBeGenerated toBeGenerated;
		synchronized (lock) {
			// Snapshot and reset happen under one lock, so URIs queued while generation runs go
			// into the next batch instead of being lost.
			toBeGenerated = new FilesToBeGenerated(filesToBeGenerated, filesToBeGenerated_codeSnippetChangeOnly);
			filesToBeGenerated.clear();
			filesToBeGenerated_codeSnippetChangeOnly = true;
			return toBeGenerated;
		}
	}
	
	/**
	 * Remove file from the list of files to be generated
	 * @return true if file exists in the list of files to be generated for code gen
	 */
	private boolean skipGenerationForFile(URI file) {
		synchronized (lock) {
			// Returns true only if the URI was still pending; the queued timer run will then no
			// longer include it.
			return filesToBeGenerated.remove(file);
		}
	}
	
	/**
	 * Evaluates the active transformation configuration of the project of each given art file
	 * and maps it to the art files it includes
	 * 
	 * @param artFiles art files whose active TCs are evaluated
	 * @return Map of active TCs and their art files
	 */
	protected Map<IJSTransformConfiguration, List<URI>> evaluateAndMapTCs(Set<URI> artFiles) {
		// For each changed art file, finds its project's active TC, evaluates it once, and maps it
		// to all art files that TC covers, not just the changed ones; generate later uses the
		// changed set to decide which files actually get code.
		Map<IJSTransformConfiguration, List<URI>> tc2Art = new LinkedHashMap<IJSTransformConfiguration, List<URI>>();
		Set<Path> tcs = new LinkedHashSet<Path>();
		
		for (URI artFile : artFiles) {
		    URI projBaseDir;
            ProjectManager pm = this.languageServer.getArtWorkspaceManager().getProjectManager(artFile);
            // Files whose project has no base directory are skipped and contribute no TC.
            if ((projBaseDir = pm.getBaseDir()) == null) {
                continue;
            }
            
            Path projectFolder = AllRTMiscUtils.getPathFromFileURIString(projBaseDir.toString());
            Path activeTCPath = AllRTWorkspaceManager.getActiveTC(projectFolder);
            
		    // `tcs.add` returns false for a TC path already seen, so projects sharing one active
		    // TC evaluate it only once.
		    if (activeTCPath != null && tcs.add(activeTCPath)) {
		        IJSTransformConfiguration tc;
                // Falls back to an empty output folder when no configuration settings have been
                // saved.
                String outputLocation = ConfigurationSettingsManager.getSavedSettings() != null ? ConfigurationSettingsManager.getSavedSettings().build.outputFolder : "";
                tc = TCJS.evaluateFast(activeTCPath, TCJS.getOutputPath(outputLocation), this.languageServer.getArtWorkspaceManager().getFoldersMap());
                
		        if (tc == null) {
		            continue;
		        }

		        // With a null folder, getAllArtFiles returns an empty list when no project config
		        // matches the TC file, and such a TC is left out of the map.
		        List<URI> files = getAllArtFiles(tc, null);
				if (!files.isEmpty())
					tc2Art.computeIfAbsent(tc, x -> new ArrayList<>()).addAll(files);
			}
		}
		return tc2Art;
	}
	
	@Override
	public void incrementalCodeGen(Resource artFile, boolean codeSnippetChangeOnly) {
		if (artFile == null)
			return;
		
		final Set<URI> toGenerateCodeFor;
		// A snippet-only change regenerates just the edited file; otherwise the cross-reference
		// utility also supplies the resources whose code depends on it.
		if (codeSnippetChangeOnly) 
			toGenerateCodeFor = new HashSet<URI>();
		else 
			toGenerateCodeFor = crossReferenceUtil.getCodeGenerationDependentResources(artFile);
			
		toGenerateCodeFor.add(artFile.getURI());
		// Only queues the files; afterBuild's timer task performs the generation.
		setFilesToBeGenerated(toGenerateCodeFor, codeSnippetChangeOnly);
	}
	
	
	@Override
	public void registerGeneratedElement(EObject obj, FileLocation fileLoc, boolean isFirstLocation) {
		// Elements not contained in a resource are ignored.
		final Resource res = obj.eResource();
		if (res == null)
			return;

		String elementUri = EcoreUtil.getURI(obj).toString();
		
		synchronized (lockCodeGenMap) {
			// The first location reported for an element replaces all earlier ones, so
			// regenerating does not accumulate stale locations.
			if (isFirstLocation)
				codeGenMap.removeAll(elementUri);
			codeGenMap.put(elementUri, fileLoc);
		}
	}

	@Override
	public void unregisterGeneratedElement(EObject obj) {
		final Resource res = obj.eResource();
		if (res == null)
			return;

		String elementUri = EcoreUtil.getURI(obj).toString();
		
		synchronized (lockCodeGenMap) {
			codeGenMap.removeAll(elementUri);
		}
	}

	@Override
	public List<FileLocation> getGeneratedFileLocations(EObject obj, int offset) {
		// On a miss, the element's resource is generated synchronously and the lookup is retried
		// once; the result can still be empty.
		List<FileLocation> locations = Collections.emptyList();
		locations = getFileLocationsForObject(obj, offset);
		
		if (locations.isEmpty()) {
			immediateCodeGen(obj.eResource().getURI());
			locations = getFileLocationsForObject(obj, offset);
		}
		return locations;
	}

	/**
	 * Looks up the element, then each container in turn, returning the first non-empty location
	 * list found, and shifts it by the caller's offset only when the element itself matched.
	 */
	private List<FileLocation> getFileLocationsForObject(EObject obj, int offset) {
		List<FileLocation> locations = Collections.emptyList();
		final Resource resource = obj.eResource();
		if (resource == null) {
			return locations;
		}
		// The walk ends at the root container; if no ancestor has locations the list stays empty.
		while (obj != null) {
			String elementUri = EcoreUtil.getURI(obj).toString();
			synchronized (lockCodeGenMap) {
				locations = codeGenMap.get(elementUri);
			}
			if (!locations.isEmpty()) {
				break;
			}
			obj = obj.eContainer();
			// The offset is relative to the original element, so it no longer applies once a
			// container's locations are used.
			offset = 0;
		}
		
		if (offset != 0) {
			final int elementOffset = offset;
			// Example: offset 5 with a stored location at offset 100 yields a new FileLocation at
			// offset 105 with the same file and description.
			return locations.stream().map(fl -> new FileLocation(fl.file, fl.offset + elementOffset, fl.description)).collect(Collectors.toList());
		}
		return locations;
	}
	
	/**
	 * Deletes depth-first so directory contents go before the directory itself, recording problems
	 * in `errors` instead of throwing and continuing with the remaining entries.
	 */
	private void deletePathItem(Path path, List<String> errors) {
		// NOFOLLOW_LINKS keeps a symbolic link to a directory from being descended; only the link
		// itself is deleted below.
		if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			try (DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
				for (final Path entry : entries) 
					deletePathItem(entry, errors);
			} catch (IOException e) {
				errors.add("Failed to access the contents of the directory " + path + ". " + e.getMessage());
			}
		}
		
		if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
		    // Unwritable entries are reported and left in place; their parent directory will then
		    // fail with a not-empty error.
		    if (!Files.isWritable(path)) {
		        errors.add("Skipped " + path + " as it's not writable");
		    }
		    else {
                try {
                    Files.delete(path);
                } catch (final AccessDeniedException e) {
                    errors.add("Failed to delete " + path + ". Access is denied.");
                } catch (final DirectoryNotEmptyException e) {
                    errors.add(e.getFile() + " cannot be deleted as it's not empty.");
                } catch (final FileSystemException e) {
                    errors.add("Failed to delete " + e.getFile() + ". " + e.getReason());
                } catch (final IOException e) {
                    errors.add("Failed to delete " + path + ". (" + e.getMessage() + ")");
                }
		    }
		}
	}
	
	@Override
	public boolean deleteAllGeneratedCode(Path path, List<String> errors) {
		// Returns false only when there is nothing to delete; true does not mean everything was
		// removed, so callers must also inspect `errors`.
		if (path == null || !Files.exists(path, LinkOption.NOFOLLOW_LINKS)) 
			return false;
		
		deletePathItem(path, errors);
		return true;
	}

	@Override
	public void createTargetFolder(Path folder, IJSTransformConfiguration tc) throws IOException {
		Files.createDirectories(folder);
	}

	/**
	 * Example: with target folder /w/out/T and a fully qualified name "T/src/Top" resolved against
	 * /w/out, relativizing gives "src/Top" and the result is "src/Top.cpp" for a "cpp" body
	 * extension.
	 */
	private static String getGeneratedSourceFilePath(Path targetFolder, CPPSourceFile sourceFile) {
		Path targetParent = targetFolder.getParent();
		// A target folder with no parent falls back to the bare file name plus its body extension.
		if (targetParent == null)
			return AllRTMiscUtils.toForwardSlashes(sourceFile.getName() + "." + sourceFile.getBodyExtension());
		Path fullyQualifiedPath = targetParent.resolve(sourceFile.getFullyQualifiedName());
		Path relativePath = targetFolder.relativize(fullyQualifiedPath);
		return AllRTMiscUtils.toForwardSlashes(relativePath.toString() + "." + sourceFile.getBodyExtension());
	}

	/**
	 * Reads the TC's target RTS macro settings and delegates to the private overload that writes
	 * the JSON files.
	 */
	public static void writeFilesForLanguageServers(Path targetFolder, Path projectFolder, IJSTransformConfiguration tc, List<CPPSourceFile> sourceFiles, List<CPPFile> cppFiles, AllRTMiscUtils.JSONTypeLocation type, Map<String, Path> workspaceFolders) throws IOException {		
		Map<String, String> targetRTSSettings = TargetRTSSettingsUtil.getTargetRTSMacroSettings(tc, targetFolder);
		writeFilesForLanguageServers(targetFolder, projectFolder, tc, sourceFiles, cppFiles, type, workspaceFolders, targetRTSSettings);
	}
	
	
	private static void writeFilesForLanguageServers(Path targetFolder, Path projectFolder, IJSTransformConfiguration tc, List<CPPSourceFile> sourceFiles, List<CPPFile> cppFiles, AllRTMiscUtils.JSONTypeLocation type, Map<String, Path> workspaceFolders, Map<String, String> targetRTSSettings) throws IOException {		
		// The JSON files go under the project folder when one is given, otherwise under the target
		// folder.
		final Path vscodeFolderPath = (projectFolder == null ? targetFolder : projectFolder).resolve(".vscode");
		Files.createDirectories(vscodeFolderPath);
		
		final List<CompileCommandsJSON> compileCommands = new ArrayList<CompileCommandsJSON>();

		// A null `sourceFiles` selects the hand-written C++ files in `cppFiles`; otherwise the
		// generated sources are listed with paths relative to the target folder.
		if (sourceFiles == null) {
			for (CPPFile cppFile : cppFiles) {
				CompileCommandsJSON compileCommand = new CompileCommandsJSON(tc, targetFolder, cppFile.getFileName(), type, workspaceFolders, targetRTSSettings);
				compileCommands.add(compileCommand);
			}
		}
		else {
			for (CPPSourceFile sourceFile : sourceFiles) {
				CompileCommandsJSON compileCommand = new CompileCommandsJSON(tc, targetFolder, getGeneratedSourceFilePath(targetFolder, sourceFile), type, workspaceFolders, targetRTSSettings);
				compileCommands.add(compileCommand);
			}
		}
		
		final Path cppPropertiesFilePath = vscodeFolderPath.resolve("c_cpp_properties.json");
		// The properties file is told whether compile commands will be written, since
		// compile_commands.json is omitted when the list is empty.
		final CppPropertiesJSON cppProperties = new CppPropertiesJSON(tc, targetFolder, type, !compileCommands.isEmpty(), workspaceFolders);
		// HTML escaping is disabled so characters such as <, > and = in paths and flags are
		// written literally in the JSON.
		final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		String json = gson.toJson(cppProperties);
		FileWriter output = new FileWriter(cppPropertiesFilePath.toFile(), false);
		output.write(json);
		output.close();
		
		// Only the target-folder variant writes art_generated.json, holding a timestamp and the
		// path of the TC that produced the folder.
		if (type == AllRTMiscUtils.JSONTypeLocation.TARGET_FOLDER) {
			final Path artGeneratedFilePath = vscodeFolderPath.resolve("art_generated.json");		
			final ArtGeneratedProperties artGenProps = new ArtGeneratedProperties();
			artGenProps.timeStamp = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").format(new Date());
			try {
				// Path.relativize throws when the two paths cannot be related, for example on
				// different roots, so the absolute TC path is used instead.
				artGenProps.tc = vscodeFolderPath.relativize(TCJS.getTCJSPath(tc)).toString().replace("\\", "/");
			} catch (Exception e) {
			    artGenProps.tc = TCJS.getTCJSPath(tc).toAbsolutePath().toString().replace("\\", "/");
			}
			json = gson.toJson(artGenProps);
			output = new FileWriter(artGeneratedFilePath.toFile(), false);
			output.write(json);
			output.close();
		}
		
		final Path compileCommandsFilePath = (projectFolder == null ? targetFolder : projectFolder).resolve("compile_commands.json");
		// With no files to list, any earlier compile_commands.json is deleted so stale entries do
		// not remain.
		if (compileCommands.isEmpty()) {
			Files.deleteIfExists(compileCommandsFilePath);
			return;
		}

		json = gson.toJson(compileCommands);		
		output = new FileWriter(compileCommandsFilePath.toFile(), false);
		output.write(json);
		output.close();
	}

	@Override
	public ArtLanguageServer getArtLanguageServer() {
		return languageServer;
	}
	
	/**
	 * Finds the art files a TC builds: if the workspace knows the project holding the TC file, its
	 * source files ending in .art are used; otherwise the source folders of `folder`'s project are
	 * scanned, keeping only art files that SourcesChecker accepts.
	 */
	public List<URI> getAllArtFiles(IJSTransformConfiguration tc, String folder) {
		List<URI> artFiles = new ArrayList<URI>();
		IProjectConfig projectConfig =
				languageServer.getArtWorkspaceManager().getProjectConfig(TCJS.getTCJSPath(tc));
		
		if (projectConfig == null) {
			if(folder == null)
    			return artFiles;

    		ProjectManager pm = languageServer.getArtWorkspaceManager().getProjectManager(folder);
            if (pm == null) {
                return artFiles;
            }

            projectConfig = pm.getProjectConfig();
            for(ISourceFolder sourceFolder : projectConfig.getSourceFolders()) {
				for(URI file : sourceFolder.getAllResources(fileSystemScanner)) {
					if (!"art".equals(file.fileExtension())) 
						continue;
					// The predefined library model is never treated as a user source.
					if (file.toString().endsWith("art-lib/RTPredefined.art"))
						continue;
					if (!SourcesChecker.isSourceFile(tc, file.lastSegment()))
						continue;
					artFiles.add(file);
				}
            }
			return artFiles;
		}

		List<Path> artSourceFiles = FileUtils.getSourceFiles(tc,
				x -> {
					return x.endsWith(".art");
				});
		
		for(Path f : artSourceFiles)
			artFiles.add(URI.createURI(f.toUri().toString()));
				
		return artFiles;
	}
	
	/**
	 * Routes TC evaluation messages: script and invalid-path exceptions with a message go to the
	 * build log as errors, other exceptions go to the log file, and plain messages are logged with
	 * their kind as prefix.
	 */
	protected void onEvalMessage(EvalError mess) {
		if(mess.exception != null) {
			if(mess.message != null && (mess.exception instanceof ScriptException || mess.exception instanceof InvalidPathException)) {
				ArtLogUtils.logBuildMessage("ERROR : " +mess.message);
			}else {
				// log it
				LogFileManager.getInstance().error(mess.toString(), mess.exception);
			}
		}else if(mess.message != null) {
			if(mess.kind == EvalError.Kind.ERROR) {
				ArtLogUtils.logBuildMessage("ERROR : " +mess.message);
			}
			else if(mess.kind == EvalError.Kind.WARNING) {
				ArtLogUtils.logBuildMessage("WARNING : " +mess.message);
			}else {
				ArtLogUtils.logBuildMessage("INFO : " +mess.message);
			}
		}
	}
	
	@Override
	public boolean generateCodeForTC(Path tcjs, boolean generateForPrerequisites, String folder) throws Exception {
		try {
			// Files.size throws for a missing file, which the catch below wraps with the TC path.
			long fileSize = Files.size(tcjs);
			if (fileSize == 0) {
    			ArtLogUtils.logBuildMessage("TC file is empty.");
    			return false;
			}
			List<IJSTransformConfiguration> tcs;
			String outputLocation = ConfigurationSettingsManager.getSavedSettings() != null ? ConfigurationSettingsManager.getSavedSettings().build.outputFolder : "";
			// Without prerequisites only the given TC is evaluated; with them TCJS.evaluate
			// returns the TC and its prerequisites, reporting problems through onEvalMessage.
			if(!generateForPrerequisites) {
				tcs = new ArrayList<IJSTransformConfiguration>();
				IJSTransformConfiguration tc;
				// don't evaluate pre-reqs
				tc = TCJS.evaluateFast(tcjs, TCJS.getOutputPath(outputLocation), languageServer.getArtWorkspaceManager().getFoldersMap());
				if(tc != null)
					tcs.add(tc);
			}else {
				// evaluate prereqs and find input files for each tc
				tcs = TCJS.evaluate(tcjs, null, TCJS.getOutputPath(outputLocation),
						new PathResolver(languageServer.getArtWorkspaceManager().getFoldersMap()), true, e -> onEvalMessage(e));
			}
			if(tcs == null || tcs.isEmpty()) {
				return false;
			}
			final Map<IJSTransformConfiguration, List<URI>> tc2Art = new LinkedHashMap<IJSTransformConfiguration, List<URI>>();
			for(IJSTransformConfiguration tc : tcs) {
				if (tc == null)
					continue;
				List<URI> artFiles = getAllArtFiles(tc, folder);
				// TCs with no art files are dropped and produce no output.
				if (!artFiles.isEmpty())
					tc2Art.computeIfAbsent(tc, x -> new ArrayList<>()).addAll(artFiles);
			}
			ParserUtils.clearCache();
			// A null file set means every art file of each TC gets code, and auxiliary files (unit
			// file, type descriptors, editor JSON) are produced.
			return generate(tc2Art, null, true, false);		
		} catch(Exception e) {
	        // Any failure is rethrown with the TC path in the message and the original exception
	        // as its cause.
	        throw new Exception("Failed to build TC '" + tcjs.toString() + "'. " + e.getMessage(), e);
		}
	}
	
	/**
	 * Generates code per TC. Files outside `generateFiles` are still transformed with code writing
	 * off and their sources kept apart. Returns false only when an exception escapes, and the
	 * finally block always tells the client which folders were generated and that generation
	 * ended.
	 */
	private boolean generate(final Map<IJSTransformConfiguration, List<URI>> tc2ArtFiles, Set<URI> generateFiles, boolean generateAuxiliaryFiles, boolean codeSnippetChangeOnly) {
		boolean success = true;
		List<String> generatedFolders = new ArrayList<String>(tc2ArtFiles.keySet().size());
		ArtLanguageClient languageClient =
				(ArtLanguageServer.getLangClient() instanceof ArtLanguageClient) ?
						(ArtLanguageClient)ArtLanguageServer.getLangClient() : null;
						
		try {
			if (languageClient != null)
				languageClient.artCodeGenerationStarted();
			
			// Initialized once before the TC loop, which creates a CPPGeneratorART per TC.
			CPPGeneratorART.init();
			
			for (IJSTransformConfiguration tc : tc2ArtFiles.keySet()) {
				Path targetPath = TCJS.getTargetPath(tc);
				ArtLogUtils.logBuildMessage("INFO : Processing transformation configuration: " + TCJS.getTCJSPath(tc).toString().replace("\\", "/"));
				
				try {
					createTargetFolder(targetPath, tc);
				} catch (IOException e) { // probably could not get write access to file or directory
					ArtLogUtils.logArtServerMessage("Error: The target folder or a file in it could not be created: " + e.getMessage());
					continue;
				}
				
				final CPPProject cppProject = CppModelUtil.newProject(TCJS.getTargetProjectName(tc));
				final CPPContainer sourceContainer = MiscUtils.createSourceSubDirectory(tc, cppProject);
				final CPPContainer unitContainer = generateAuxiliaryFiles ? MiscUtils.createUnitSubDirectory(tc, cppProject): null;			

				List<CPPSourceFile> sourceFiles = new ArrayList<CPPSourceFile>();
				// Shared by the per-file transforms and cppGenerator, which later turns the
				// collected descriptor generators into type-descriptor sources.
				final List<TypeDescriptorGenerator> descriptorGeneratorList = Collections.synchronizedList(new ArrayList<>());
				final CPPGeneratorART cppGenerator = new CPPGeneratorART(tc, artLanguageAccess, descriptorGeneratorList);
				
				Map<String, String> targetRTSSettings = TargetRTSSettingsUtil.getTargetRTSMacroSettings(tc, targetPath);
				Map<String, String> definedPreprocessorSymbols = ParserUtils.getDefinedSymbols(tc, targetRTSSettings);
				CPPSourceFile unitFile = null;
				
				// The unit file is produced only in full builds that include auxiliary files.
				if (generateAuxiliaryFiles && !codeSnippetChangeOnly) {
					unitFile = cppGenerator.transformUnit(definedPreprocessorSymbols);
					unitContainer.getResources().add(unitFile);
				}

				Set<List<CPPSourceFile>> allSourceFilesGeneratedFromArtFiles = new HashSet<>();
				Set<List<CPPSourceFile>> sourceFilesNotToBeGenerated = new HashSet<List<CPPSourceFile>>();
				ILanguageServerAccess access = getArtLanguageServer().getArtLanguageServerAccess();
				for (URI artFile : tc2ArtFiles.get(tc)) {
					boolean doGenerateCode = generateFiles == null || generateFiles.contains(artFile);

					// In snippet-only mode only files in `generateFiles` are transformed; in full
					// mode every art file of the TC is transformed, with code writing turned off
					// for those not requested.
					if ((!codeSnippetChangeOnly)
							|| (codeSnippetChangeOnly && generateFiles.contains(artFile))) {
						if (doGenerateCode) {
							final ClientMessageManager clientMessageManager =
									languageServer.getClientMessageManager();

							// Earlier code-generation diagnostics are cleared only for files whose
							// code is regenerated, so diagnostics for other files stay.
							clientMessageManager.clearDiagnostics(artFile,
									ClientMessageManager.DiagnosticSource.CODE_GENERATION);
						}
						
						// The resource is read under the language server's read access; non-Xtext
						// resources yield no sources.
						final List<CPPSourceFile> sourceFilesGeneratedFromArtFile = access.doSyncRead(artFile.toString(), it -> {
							if (it.getResource() instanceof XtextResource) {
								return CPPGeneratorART.transform(tc,
										definedPreprocessorSymbols, artLanguageAccess, it.getResource(),
										doGenerateCode, descriptorGeneratorList);
							}
							return Collections.emptyList();
	
						});
						
						allSourceFilesGeneratedFromArtFiles.add(sourceFilesGeneratedFromArtFile);
						if (!doGenerateCode) 
							sourceFilesNotToBeGenerated.add(sourceFilesGeneratedFromArtFile);
					}
					
				}

				// Runs after the art-file loop has filled `descriptorGeneratorList`, and is
				// skipped for snippet-only changes.
				if (!codeSnippetChangeOnly) {
					sourceFiles.addAll(cppGenerator.transformTypeDescriptors(definedPreprocessorSymbols));
					cppGenerator.generateTypeDescriptors();
				}
				
				List<CPPSourceFile> otherSourceFiles = new ArrayList<>();

				// Sources from files not requested go to `otherSourceFiles`, which writeFiles
				// receives separately from the files it is asked to generate.
				for (List<CPPSourceFile> sourceFile: allSourceFilesGeneratedFromArtFiles) {
					try {
						(sourceFilesNotToBeGenerated.contains(sourceFile) ? otherSourceFiles : sourceFiles)
								.addAll(sourceFile);
					} catch (Exception e) {
						LogFileManager.getInstance().printError(e);
					}
				}
				
				List<CPPSourceFile> allFiles = Stream.concat(sourceFiles.stream(), otherSourceFiles.stream())
						.collect(Collectors.toCollection(ArrayList::new));
				
				if (unitFile != null)
					allFiles.add(unitFile);
				
				// Sorting by name gives the compile commands a stable order; the containers
				// receive the unsorted lists.
				Collections.sort(allFiles, new Comparator<CPPSourceFile>() {
					@Override
					public int compare(CPPSourceFile o1, CPPSourceFile o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});

				// in their folder before the compile commands take their paths
				sourceContainer.getResources().addAll(sourceFiles);
				sourceContainer.getResources().addAll(otherSourceFiles);

				if (generateAuxiliaryFiles && !codeSnippetChangeOnly) {
					try {
						Map<String, Path> workspaceFolders = languageServer.getArtWorkspaceManager().getFoldersMap();
						// Two sets of editor files are written: generated sources listed from the
						// target folder, then the project's own C++ sources listed from the
						// project folder.
						writeFilesForLanguageServers(targetPath, null, tc, allFiles, null, AllRTMiscUtils.JSONTypeLocation.TARGET_FOLDER, workspaceFolders, targetRTSSettings);
						
						Path project = FileUtils.getProjectPath(tc);
						List<CPPFile> cppFiles = new ArrayList<CPPFile>();
						List<Path> cppSourceFiles = FileUtils.getSourceFiles(tc, fileName -> CPPFile.isCPPFile(fileName));
						for (Path filePath : cppSourceFiles) {
							if (CPPFile.isCPPFile(filePath.getFileName().toString())) {
								Path cppPath = project.relativize(filePath);
								// GNU TCs get forward slashes in the relative source paths.
								final String cppPathStr = TCJS.isGNU(tc) ? cppPath.toString().replaceAll("\\\\", "/") : cppPath.toString();
								cppFiles.add(new CPPFile(cppPathStr));
							}
						}
						
						writeFilesForLanguageServers(TCJS.getTargetPath(tc), project, tc, null, cppFiles, AllRTMiscUtils.JSONTypeLocation.PROJECT_FOLDER, workspaceFolders, targetRTSSettings);
					} catch (IOException e) {
						ArtLogUtils.logArtServerMessage("Error: Failed to create language server JSON files: " + e.getMessage());
					}
				}

				final ClientMessageManager diagnosticManager = languageServer.getClientMessageManager();
				// Diagnostics are published after each TC, including ones raised during
				// transformation.
				diagnosticManager.publishDiagnostics(access.getLanguageClient());
				
				List<CPPSourceFile> sourceFileList = new ArrayList<CPPSourceFile>();
				sourceFileList.addAll(sourceFiles);
				if (unitFile != null)
					sourceFileList.add(unitFile);
				
				// finalizeSources receives, per element, the files and declaration locations
				// written; the first location of each element clears its old entries, and a line
				// number of -1 means the location gets no "line" description.
				CPPGeneratorART.writeFiles(tc, sourceFileList, otherSourceFiles, new CPPSourceFilesInfo() {
					@Override
					public synchronized void finalizeSources() {
						for (EObject eObject : this.locations.keySet()) {
							final Map<Path, Set<DeclLocation>> paths = this.locations.get(eObject);
							boolean isFirst = true;
							for (Path path : paths.keySet()) {
								for (DeclLocation declLocation : paths.get(path)) {
									int lineNumber = declLocation.lineNumber;
									registerGeneratedElement(eObject, lineNumber == -1 ?
											new FileLocation(path.toFile().getPath(), declLocation.offset):
											new FileLocation(path.toFile().getPath(), declLocation.offset, "line " + lineNumber)
											,isFirst);
								    isFirst = false;
								}
							}
						}
					}		
				}, generateAuxiliaryFiles, !codeSnippetChangeOnly);
				
				// Targets under the system temp directory are not offered to the client as
				// workspace folders.
				String strTmp = System.getProperty("java.io.tmpdir");				
				if (!targetPath.toFile().getAbsolutePath().startsWith(strTmp))
					generatedFolders.add(AllRTMiscUtils.toCodeURIString(targetPath));
			}
			return success;
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
			ArtLogUtils.logBuildMessage("ERROR : Build failed due to an internal error. ");
			success = false;
			return success;
		} finally {
			if (languageClient != null) {
				languageClient.addWorkspaceFolder(
						new AddWorkspaceFoldersMessage(generatedFolders.toArray(new String[0])));
				languageClient.artCodeGenerationCompleted();
			}
		}
	}

	@Override
	public boolean immediateCodeGen(URI uri) {
		// Dropping the URI from the pending set keeps the timer from regenerating it; this run
		// skips the unit file and editor JSON but still produces type descriptors.
		skipGenerationForFile(uri);
		Set<URI> changedURIs = new HashSet<>();
		changedURIs.add(uri);
		Map<IJSTransformConfiguration, List<URI>> tc2ArtFiles = evaluateAndMapTCs(changedURIs);
		if (!tc2ArtFiles.isEmpty())
			return generate(tc2ArtFiles, changedURIs, false, false);
		return false;
	}
	
	/**
	 * Once an incremental build is completed, this method schedules the code generation process
	 */
	@Override
	public void afterBuild(List<IResourceDescription.Delta> deltas) {
		// Cancelling the earlier timer means a burst of builds triggers a single generation, a
		// delay after the last build; the new timer thread is a daemon.
		if (this.codeGenTimer != null)
			this.codeGenTimer.cancel();
		
		this.codeGenTimer = new Timer("Generate code", true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The queue is drained when the task runs, so files queued during the delay are
				// included.
				FilesToBeGenerated generateFiles = getFilesToBeGenerated();
				Map<IJSTransformConfiguration, List<URI>> tc2ArtFiles = evaluateAndMapTCs(generateFiles.result);
    			if (!tc2ArtFiles.isEmpty()) {
    				generate(tc2ArtFiles, generateFiles.result, true, generateFiles.codeSnippetChangeOnly);
                }
    			else {
    	            final ILanguageServerAccess access = getArtLanguageServer().getArtLanguageServerAccess();
    				final ClientMessageManager diagnosticManager = languageServer.getClientMessageManager();
    				diagnosticManager.publishDiagnostics(access.getLanguageClient());
    			}
			}
		};
		// The delay follows the flag at scheduling time: 500 ms if every queued change was
		// snippet-only, otherwise 1200 ms.
		this.codeGenTimer.schedule(timerTask, filesToBeGenerated_codeSnippetChangeOnly ? SHORT_DELAY : NORMAL_DELAY);
	}
}
