/*
 * Extends the Xtext language-server workspace manager so that builds of .art models follow the
 * build settings of each workspace folder and the active TC named in them. On initialize it
 * registers itself as the source-location provider and starts a watcher on every non-generated
 * workspace folder and its .vscode folder. Settings and TC changes then schedule a workspace
 * rebuild, regenerate code for the active TC and notify the client. didChangeFiles sorts incoming
 * files by type before the base class runs: .art files flag the global scope, C++ files refresh
 * language-server JSON files, and layout or diagram-settings JSON is parsed with Gson and pushed
 * to the diagram server. After each build, the index container of every changed project is copied
 * into the other projects' resource sets.
 */
package com.hcl.rtistic.art.ide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ISourceLocationProvider;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.diagrams.LayoutSettingsJsonDeserializer;
import com.hcl.rtistic.art.gen.cpp.CPPFile;
import com.hcl.rtistic.art.ide.actions.AddWorkspaceFoldersMessage;
import com.hcl.rtistic.art.ide.actions.BuildSettingsChangedMessage;
import com.hcl.rtistic.art.ide.codegen.AllRTBuildSettings;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;
import com.hcl.rtistic.art.ide.utils.LayoutFileNameWrapper;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.ide.server.BuildManager;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.ide.server.UriExtensions;
import org.eclipse.xtext.ide.server.WorkspaceManager;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.IResourceDescriptionsProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.resource.impl.ChunkedResourceDescriptions;
import org.eclipse.xtext.resource.impl.ResourceDescriptionsData;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.IFileSystemScanner;
import org.eclipse.xtext.validation.Issue;
import org.eclipse.xtext.workspace.IProjectConfig;
import org.eclipse.xtext.workspace.ISourceFolder;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Acts as the source-location provider for the global scope and as the listener for the settings
 * watcher, so one instance answers scope queries and reacts to file-system changes.
 */
@SuppressWarnings("restriction")
public class AllRTWorkspaceManager extends WorkspaceManager implements ISourceLocationProvider, IBuildSettingsListener {
	@Inject
	UriExtensions uriExtensions;

	/**
	 * Used by both rebuild methods to list every resource in a project's source folders.
	 */
	@Inject
    private IFileSystemScanner fileSystemScanner;
    
    /**
     * Watches workspace folders and their .vscode folders, and calls back into this object once
     * initialize has registered it as a listener.
     */
    @Inject
    private BuildSettingsWatcher settingsWatcher;
    
    @Inject
    private ArtLanguageAccess artLanguageAccess;
    
    /**
     * Supplies the active TC name for a path, the diagram server, the client message manager and
     * the scheduling of workspace rebuilds.
     */
    @Inject
    private ArtLanguageServer languageServer;

    /**
     * Gives the index visible from a project's resource set, which is used to resolve capsule
     * names to .art files.
     */
    @Inject
    private IResourceDescriptionsProvider resourceDescriptionsProvider;
    
    public enum LayoutFileNameElements {
        ART_FILE_NAME, ELEMENT_NAME, LAYOUT_TYPE
    }
    
    /**
     * Regenerates the language-server JSON files of every configuration that the active TC of the
     * changed file's workspace folder evaluates to. It returns silently when there is no active
     * TC, no build settings, or no evaluated configuration.
     */
    private void updateLanguageServerJSONFiles(Path affectedPath) {
        // The name is resolved against the build settings folder below, so it is read as a path
        // relative to that .vscode folder.
        String activeTC = languageServer.getActiveTC(affectedPath);
        if (activeTC == null)
            return;
        
        BuildSettingsInfo bsi = getBuildSettingsForFile(affectedPath);
        if ((bsi == null) || (bsi.buildSettings == null))
            return;
        
        // normalize removes relative segments, so an active TC of "../lib/x" under "/w/p/.vscode"
        // becomes "/w/lib/x".
        Path activeTCPath = bsi.buildSettingsFolder.resolve(activeTC).normalize();
        // The output path comes from the saved configuration settings, and the folder map covers
        // only non-generated workspace folders; every configuration returned is handled separately
        // below.
        List<IJSTransformConfiguration> tcs = TCJS.evaluate(activeTCPath, TCJS.getOutputPath(ConfigurationSettingsManager.getSavedSettings().build.outputFolder), getFoldersMap());
        if ((tcs == null) || (tcs.isEmpty()))
            return;
        
        for (IJSTransformConfiguration tc : tcs) {
            // The key is removed from the configuration object before JSON files are written from
            // it.
            tc.remove("headerIncludePaths");
            Path project = FileUtils.getProjectPath(tc);
            List<CPPFile> cppFiles = new ArrayList<CPPFile>();
            List<Path> cppSourceFiles = FileUtils.getSourceFiles(tc, fileName -> CPPFile.isCPPFile(fileName));
            for (Path filePath : cppSourceFiles) {
                if (CPPFile.isCPPFile(filePath.getFileName().toString())) {
                    // C++ paths are stored relative to the project folder; for GNU configurations
                    // backslashes become forward slashes, so "src\a.cpp" is stored as "src/a.cpp".
                    Path cppPath = project.relativize(filePath);
                    String cppPathStr = TCJS.isGNU(tc) ? cppPath.toString().replace("\\", "/") : cppPath.toString();
                    cppFiles.add(new CPPFile(cppPathStr));
                }
            }
            // Each configuration has its own try block, so a failure for one is logged and the
            // remaining configurations are still written.
            try {
                CodeGenManager.writeFilesForLanguageServers(TCJS.getTargetPath(tc), project, tc, null, cppFiles,
                        AllRTMiscUtils.JSONTypeLocation.PROJECT_FOLDER, getFoldersMap());
            } catch (Exception e) {
                ArtLogUtils.logArtServerMessage("Error: Failed to create language server JSON files: " + e.getMessage());
            }
        }
    }

	/**
	 * Appends to the caller's list rather than returning a new one. A generated folder is skipped
	 * along with its .vscode folder.
	 */
	private void getFoldersToWatch(List<Path> foldersToWatch, List<WorkspaceFolder> workspaceFolders) {
		for (WorkspaceFolder wf : workspaceFolders) {
			Path wfPath = AllRTMiscUtils.getPathFromFileURIString(wf.getUri());
			if (isGeneratedFolder(wfPath))
				continue;
			
			foldersToWatch.add(wfPath);
			// The .vscode folder is added as a separate entry, and only when it exists on disk.
			Path wf_vscode_folder = wfPath.resolve(".vscode");
			if (Files.exists(wf_vscode_folder))
				foldersToWatch.add(wf_vscode_folder);
		}
	}
	
	/**
	 * A folder counts as generated when it holds the marker file .vscode/art_generated.json; such
	 * folders are left out of watching, folder maps and C++ JSON updates.
	 */
	public static boolean isGeneratedFolder(Path folder) {
		return Files.exists(folder.resolve(".vscode/art_generated.json"));
	}
	
	/**
	 * Unlike getFoldersMap, this keeps only the folders that carry the generated marker.
	 */
	public List<Path> getAllGeneratedWorkspaceFolders() {
		List<Path> result = new ArrayList<>();
		for (WorkspaceFolder wf : getWorkspaceFolders()) {
			Path wfPath = AllRTMiscUtils.getPathFromFileURIString(wf.getUri());
			if (isGeneratedFolder(wfPath))
				result.add(wfPath);
		}
		return result;
	}
 
	/*
	 * Returns a map containing the workspace folder names along with their paths.
	 * e.g.,
	 * 	{"all-rt-sdk": "C:/All-RT-SDK", "rt-distributed-tracer": "C:/rt-distributed-tracer"}
	 */
	public Map<String, Path> getFoldersMap() {
		// Generated folders are left out. When two folders share a name, the HashMap keeps the one
		// listed later.
		Map<String, Path> wsFolders = new HashMap<String, Path> ();
		for (WorkspaceFolder wf : getWorkspaceFolders()) {
			Path wsFolder = AllRTMiscUtils.getPathFromFileURIString(wf.getUri());
			if (!isGeneratedFolder(wsFolder))
				wsFolders.put(wf.getName(), wsFolder);
		}
		
		return wsFolders;
	}

	@Override
	public void initialize(List<WorkspaceFolder> workspaceFolders, Procedures.Procedure2<? super URI, ? super Iterable<Issue>> issueAcceptor, CancelIndicator cancelIndicator) {
    	// Registered before the base initialization loads the workspace, so scope lookups during
    	// that first build can already reach getSourceLocations.
    	AllRTGlobalScopeProvider.setSourceLocationProvider(this);
		
		List<Path> foldersToWatch = new ArrayList<Path>();
		getFoldersToWatch(foldersToWatch, workspaceFolders);
		// Folders are added only when some exist, but the watcher is started in every case.
		if (!foldersToWatch.isEmpty()) {
		    settingsWatcher.addWatchFolders(foldersToWatch);
		}
		settingsWatcher.start();
		
		// From here on, watcher events reach buildSettingsChanged, buildSettingsDeleted and
		// transformationConfigurationChanged on this object.
		settingsWatcher.addBuildSettingsListener(this);
		
    	// Set before the base initialization so the model utilities have language access during
    	// the first build.
    	AllRTModelUtils.setArtLanguageAccess(artLanguageAccess);
    	// the new issues of a file replace its validation diagnostics, for the client and the diagram markers
    	super.initialize(workspaceFolders, (uri, issues) -> {
    		languageServer.getClientMessageManager().clearDiagnostics(uri, ClientMessageManager.DiagnosticSource.VALIDATION);
    		issueAcceptor.apply(uri, issues);
    	}, cancelIndicator);
    }
	
	/**
	 * The project folder of a configuration is the folder that holds its TC file; the result is
	 * null when the configuration has no TC path.
	 */
	public static Path getProjectFolder(IJSTransformConfiguration tc) {
	    Path tcPath = TCJS.getTCJSPath(tc);
	    if (tcPath == null)
	        return null;
	    
	    return tcPath.getParent();
	}

    /**
     * Returns the folder names of the projects that the active TC of the given project pulls in.
     * The list is empty when there is no active TC file or evaluation yields nothing.
     */
    public List<String> getDependencies(Path projectFolder) {
        List<String> dependencies = new ArrayList<>();
        Path activeTCPath = getActiveTC(projectFolder);
        if (activeTCPath == null)
            return dependencies;

        // Evaluated with a null output path, because only the project structure is needed here.
        List<IJSTransformConfiguration> tcs = TCJS.evaluate(activeTCPath, null, getFoldersMap());
        if ((tcs == null) || tcs.isEmpty())
            return dependencies;

        Set<Path> tcPaths = new HashSet<>();
        Set<Path> folders = new HashSet<>();
        // The first evaluated configuration is taken as the project's own: its TC path and the
        // project folder are recorded and never reported.
        tcPaths.add(TCJS.getTCJSPath(tcs.get(0)));
        folders.add(projectFolder);
        for (int i = 1; i < tcs.size(); i++) {
            IJSTransformConfiguration tc = tcs.get(i);
            Path folder = getProjectFolder(tc);
            // A folder is reported the first time it is seen. When a folder repeats, its TC path
            // is recorded if new, and otherwise the folder is reported again.
            if ((folder != null) && ( folders.add(folder) || !tcPaths.add(TCJS.getTCJSPath(tc)))) {
                dependencies.add(folder.getFileName().toString());
            }
        }
        return dependencies;
    }
	
    /**
     * Rebuilds every .art file of every project. Dependencies are refreshed first so the build
     * sees the current project links, and the client is asked to validate TCs afterwards.
     */
    public void rebuildWorkspace(CancelIndicator cancelIndicator) {
        AllRTGlobalScopeProvider.globalScopeMayHaveChanged();
        List<URI> dirtyFiles = new ArrayList<URI>();
        
        List<ProjectManager> pms = getProjectManagers();
        for (ProjectManager projectManager : pms) {
            if (projectManager instanceof ArtProjectManager) {
                ((ArtProjectManager)projectManager).addDependencies();
            }
        }
        
        for (IProjectConfig projectConfig : getWorkspaceConfig().getProjects()) {
            for (ISourceFolder sourceFolder : projectConfig.getSourceFolders()) {
                for (URI file : sourceFolder.getAllResources(fileSystemScanner)) {
                    if (file.fileExtension() != null) {
                        // Only .art files are collected, and the predefined library file under
                        // art-lib is never marked dirty.
                        if (file.fileExtension().equals("art") && (!file.toString().endsWith("art-lib/RTPredefined.art")))
                            dirtyFiles.add(file);
                    }
                }
            }
        }

        // Calls the base didChangeFiles directly, so this class's layout, diagram and C++ handling
        // is skipped; the global scope was already flagged at the start. A null indicator is
        // replaced by the non-cancelling one.
        super.didChangeFiles(dirtyFiles, java.util.Collections.emptyList()).build(cancelIndicator != null ? cancelIndicator : CancelIndicator.NullImpl);
        
        // TC validation is requested only when the client is an ArtLanguageClient.
        LanguageClient languageClient = ArtLanguageServer.getLangClient();
        if (languageClient instanceof ArtLanguageClient) {
            ((ArtLanguageClient)languageClient).validateTCs();
        }
    }
	
	/**
	 * Paths with fewer than three segments are ignored. For "/w/proj/.vscode/settings.json", two
	 * getParent calls reach "proj", which is used as the project name.
	 */
	public void rebuildProject(Path buildSettingsFilePath) {
	    if (buildSettingsFilePath.getNameCount() < 3)
	        return;
	    
	    AllRTGlobalScopeProvider.globalScopeMayHaveChanged();
        String projectName = buildSettingsFilePath.getParent().getParent().getFileName().toString();
	    rebuildProject(projectName);
	}
	
	/**
	 * The build settings folder is the workspace folder's .vscode folder, so its parent's name is
	 * used as the project name. The lookup finds a project only when the two names match.
	 */
	public IProjectConfig getProjectConfig(Path filePath) {
	    BuildSettingsInfo bsi = getBuildSettingsForFile(filePath);
	    if ((bsi == null) || (bsi.buildSettingsFolder == null))
	        return null;
        
	    String projectName = bsi.buildSettingsFolder.getParent().getFileName().toString();
        return getWorkspaceConfig().findProjectByName(projectName);
	}

    /**
     * Returns without building when no project has that name.
     */
    public void rebuildProject(String projectName) {
        IProjectConfig projectConfig = getWorkspaceConfig().findProjectByName(projectName); 
        if (projectConfig == null)
            return;

        ProjectManager projectManager = getProjectManager(projectName);
        if (projectManager instanceof ArtProjectManager) {
            ((ArtProjectManager)projectManager).addDependencies();
        }
                
        List<URI> dirtyFiles = new ArrayList<URI>();
        for (ISourceFolder sourceFolder : projectConfig.getSourceFolders()) {
            for (URI file : sourceFolder.getAllResources(fileSystemScanner)) {
                if (file.fileExtension() != null) {
                    if (file.fileExtension().equals("art") && (!file.toString().endsWith("art-lib/RTPredefined.art"))) {
                        dirtyFiles.add(file);
                    }
                }
            }
        }
        // Builds through doBuild with the non-cancelling indicator, so a project rebuild cannot be
        // cancelled.
        doBuild(dirtyFiles, java.util.Collections.emptyList(), CancelIndicator.NullImpl);
    }
    
    /**
     * Rebuilds the owning project only when the given file is the active TC of its workspace
     * folder. Both sides are normalized paths, so an active TC written with ".." still matches.
     */
    public void rebuildTC(Path tcjsPath) {
        BuildSettingsInfo bsi = getBuildSettingsForFile(tcjsPath);
        if ((bsi == null) || (bsi.buildSettings == null) || (bsi.buildSettings.activeTC == null))
            return;
        
        Path activeTCPath = bsi.buildSettingsFolder.resolve(bsi.buildSettings.activeTC).normalize();
        if (!tcjsPath.equals(activeTCPath))
            return;
        
        String projectName = bsi.buildSettingsFolder.getParent().getFileName().toString();
        rebuildProject(projectName);
    }
	
    /**
     * Schedules a full rebuild, regenerates code for the active TC and then tells the client what
     * changed.
     */
    public void buildSettingsChanged(Path bsPath, AllRTBuildSettings buildSettings) {
        languageServer.scheduleRebuildWorkspace();
        
        // The settings are read again from disk through getBuildSettingsForFile, not taken from
        // the buildSettings argument.
        BuildSettingsInfo bsi = getBuildSettingsForFile(bsPath);
        if ((bsi != null) && (bsi.buildSettings != null) && (bsi.buildSettings.activeTC != null)) {
            Path activeTCPath = bsi.buildSettingsFolder.resolve(bsi.buildSettings.activeTC).normalize();
            ICodeGenManager codeGenManager = CodeGenManager.getInstance();
            // A code generation failure is only logged, and the client notification below is still
            // sent.
            try {
                codeGenManager.generateCodeForTC(activeTCPath, false, null);
            } catch (Exception e) {
                LogFileManager.getInstance().printError(e);
            }
        }
        
        notifyBuildSettingsChanged(bsPath, "buildSettingsChanged");
    }
	
	/**
	 * A deletion needs no code generation; it only schedules a rebuild and informs the client.
	 */
	public void buildSettingsDeleted(Path bsPath) {
        languageServer.scheduleRebuildWorkspace();
        notifyBuildSettingsChanged(bsPath, "buildSettingsDeleted");
    }
	
    public void transformationConfigurationChanged(Path tcFile) {
        languageServer.scheduleRebuildWorkspace();

        // Code is regenerated only when the changed file is the active TC of its workspace folder.
        if (isActiveOrBuiltTC(tcFile)) {
            ICodeGenManager codeGenManager = CodeGenManager.getInstance();
            try {
                codeGenManager.generateCodeForTC(tcFile, false, null);
            } catch (Exception e) {
                LogFileManager.getInstance().printError(e);
            }
        }
        notifyBuildSettingsChanged(tcFile, "transformationConfigurationChanged");
    }

    /**
     * changeType is the string the client receives, one of the three callback names; nothing is
     * sent to other client types.
     */
    private void notifyBuildSettingsChanged(Path changedFile, String changeType) {
        LanguageClient languageClient = ArtLanguageServer.getLangClient();
        if (languageClient instanceof ArtLanguageClient) {
            ((ArtLanguageClient)languageClient).buildSettingsChanged(new BuildSettingsChangedMessage(changedFile.toString(), changeType));
        }
    }

    /**
     * Stores the document and passes empty dirty and deleted lists to didChangeFiles, so none of
     * the file-type handling there runs for the opened document.
     */
    public BuildManager.Buildable didOpen(URI uri, Integer version, String contents) {
        this.getOpenDocuments().put(uri, new Document(version, contents));
        return didChangeFiles(java.util.Collections.emptyList(), java.util.Collections.emptyList());
    }
    
    /**
     * Drops the document and, as didOpen does, calls didChangeFiles with empty lists.
     */
    public BuildManager.Buildable didClose(URI uri) {
        this.getOpenDocuments().remove(uri);
        return didChangeFiles(java.util.Collections.emptyList(), java.util.Collections.emptyList());
    }
    
    /**
     * Handles changed and deleted files by type before the base class processes them. Each branch
     * is chosen by extension or by a path pattern, so a file falls into at most one branch.
     */
    @Override
    public BuildManager.Buildable didChangeFiles(List<URI> dirtyFiles, List<URI> deletedFiles) {
        // Set by any changed .art file, and later by any deleted one, so the global scope is
        // flagged at most once per call.
        boolean globalScopeAffected = false;
        for (URI changedFile : dirtyFiles) {
            if ("art".equals(changedFile.fileExtension())) {
                globalScopeAffected = true;
            } else if ("cpp".equals(changedFile.fileExtension()) || "h".equals(changedFile.fileExtension())) {
                // Files outside every project are skipped; C++ files in generated folders never
                // trigger a JSON update.
                URI workspaceFolder = getProjectBaseDir(changedFile);
                if (workspaceFolder == null)
                    continue;
                
                Path wsFolderPath = AllRTMiscUtils.getPathFromFileURIString(workspaceFolder.toString());
                Path changedFilePath = AllRTMiscUtils.getPathFromFileURIString(changedFile.toString());
                if (!isGeneratedFolder(wsFolderPath)) {
                    updateLanguageServerJSONFiles(changedFilePath);
                }
            } else if (changedFile.toString().matches(".*/layouts/.*\\.json")) {
                ProjectManager pm = getProjectManager(changedFile);
                if (pm != null) {
                    URI projDir = pm.getBaseDir();
                    if (projDir != null)
                    {
                        String fileName = changedFile.lastSegment();
                        String projectPath = (projDir.toString().endsWith("/")) ? projDir.trimSegments(1).path() : projDir.path();
                        String filePath = changedFile.path();
                        
                        // Only layout files inside the owning project's folder are forwarded.
                        if (filePath.startsWith(projectPath)) {
                            List<LayoutSettings> layoutSettings = getAllLayoutSettingsFromChangedFile(changedFile);
                            // Only the first entry of the parsed list is passed to the diagram
                            // server.
                            if ((layoutSettings != null) && (layoutSettings.size() > 0)) {
                                try
                                {
                                    if (languageServer != null) {
                                        // splitLayoutFileName throws when the name has fewer than
                                        // two hyphens; the catch below turns that into the
                                        // naming-format message.
                                        LayoutFileNameWrapper layoutSplits = splitLayoutFileName(changedFile);
                                        IDiagramServer diagramServer = languageServer.getDiagramServer();
                                        if (diagramServer != null) {
                                            diagramServer.onLayoutSettingsFileUpdated(changedFile.toString(), layoutSplits.artFileName, layoutSettings.get(0));
                                        }
                                    }
                                }
                                catch (Exception e) {
                                    // Every exception from this try block gets this message,
                                    // including any thrown by the diagram server itself.
                                    String errorMessage = "Unexpected layout JSON filename '" + fileName + "'. Please ensure the layout JSON filename follows the expected '[artFileName]-[capsuleName]-[diagramType].json' format.";
                                    Exception exception = new Exception(errorMessage);
                                    LogFileManager.getInstance().printError(exception);
                                }
                            }
                        }
                    }
                }
            } else if (changedFile.toString().matches(".*/.vscode/art_diagram_settings\\.json")) {
                ProjectManager pm = getProjectManager(changedFile);
                if (pm != null) {
                    URI projDir = pm.getBaseDir();
                    if (projDir != null) {
                        // Get the file name of the changed file
                        String fileName = changedFile.lastSegment();
                        
                        // Construct the expected URI path
                        URI constructedURI = (projDir.toString().endsWith("/")) ? projDir.trimSegments(1).appendSegment(".vscode").appendSegment(fileName) : projDir.appendSegment(".vscode").appendSegment(fileName);
                        
                        // Compare the constructed URI with the changedFile URI
                        if (constructedURI.equals(changedFile)) {
                            // Gets all the DiagramSettings from the .vscode folder's "art_diagram_settings.json" file
                            List<DiagramSettings> diagramSettingsList = getAllDiagramSettingsFromChangedFile(changedFile);
                            // The parsed list can be null, for example when the file is empty, so
                            // null is checked along with size.
                            if ((diagramSettingsList != null) && (diagramSettingsList.size() > 0)) {
                                if (languageServer != null) {
                                    IDiagramServer diagramServer = languageServer.getDiagramServer();
                                    if (diagramServer != null) {
                                        for (DiagramSettings diagramSetting : diagramSettingsList) {
                                            try {
                                                String element = diagramSetting.element;
                                                // The thrown exception is caught just below, so only
                                                // this entry is skipped and later entries are still
                                                // handled.
                                                if (element == null || element.isEmpty()) {
                                                    throw new IllegalArgumentException("Missing 'element' property");
                                                }
                                                
                                                // Extract the context element name from the fully qualified name
                                                String contextElementName = element.contains("::") ? element.substring(element.lastIndexOf("::") + 2) : element;
                                                
                                                // Find the Art file URI using an Xtext index lookup
                                                URI artURI = findArtFileURIForCapsule(pm, contextElementName);
                                                // A null name is still passed on when no .art file
                                                // exports the element.
                                                String artFileName = (artURI != null) ? artURI.toString() : null;
                                                
                                                // Update the diagram server with the resolved Art file URI
                                                diagramServer.onDiagramSettingsFileUpdated(changedFile.toString(), artFileName, diagramSetting);
                                            } catch (Exception e) {
                                                // The original exception is kept as the cause, and
                                                // the loop moves on to the next setting.
                                                String errorMessage = "Error processing DiagramSettings for file: " + changedFile.toString();
                                                Exception exception = new Exception(errorMessage, e);
                                                LogFileManager.getInstance().printError(exception);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Deleted .art files mark the global scope too, and the language server is told before the
        // base class removes them.
        boolean artFileDeleted = false;
        for (URI deletedFile : deletedFiles) {
            if ("art".equals(deletedFile.fileExtension())) {
                // Called once for each deleted .art file, before any index update for that file.
                languageServer.fileAboutToBeDeleted(deletedFile);
                artFileDeleted = true;
            } else if ("cpp".equals(deletedFile.fileExtension()) || "h".equals(deletedFile.fileExtension())) {
                URI workspaceFolder = getProjectBaseDir(deletedFile);
                if (workspaceFolder == null)
                    continue;
                
                Path wsFolderPath = AllRTMiscUtils.getPathFromFileURIString(workspaceFolder.toString());
                if (!isGeneratedFolder(wsFolderPath)) {
                    Path deletedFilePath = AllRTMiscUtils.getPathFromFileURIString(deletedFile.toString());
                    updateLanguageServerJSONFiles(deletedFilePath);
                }
            }
        }
        
        // Merges the flag so that a change and a deletion in one call flag the scope only once.
        globalScopeAffected |= artFileDeleted; 
        
        if (globalScopeAffected) {
            // Flagged before the base call, which may resolve scopes while it works.
            AllRTGlobalScopeProvider.globalScopeMayHaveChanged();
        }
        return super.didChangeFiles(dirtyFiles, deletedFiles);
    }
    
    /**
     * Looks up the element by its simple name in the index of the project's resource set and
     * returns the .art file that exports it, or null. Lookup errors are logged and give null.
     */
    private URI findArtFileURIForCapsule(ProjectManager pm, String contextElementName) {
        if (pm == null || contextElementName == null || contextElementName.isEmpty())
            return null;

        ResourceSet rs = pm.getResourceSet();
        if (rs == null)
            return null;

        try {
            IResourceDescriptions index = resourceDescriptionsProvider.getResourceDescriptions(rs);
            // A one-segment name matches only elements exported under that bare name, with
            // case-sensitive matching.
            QualifiedName qName = QualifiedName.create(contextElementName);
            
            // Search for a named element with the given qualified name.
            Iterable<IEObjectDescription> exported = index.getExportedObjects(
                    ArtlangPackage.eINSTANCE.getNamedElement(), qName, false);
            for (IEObjectDescription desc : exported) {
                URI uri = desc.getEObjectURI();
                if (uri != null && "art".equalsIgnoreCase(uri.fileExtension())) {
                    return uri.trimFragment();
                }
            }
        } catch (Exception e) {
            String msg = "Failed to resolve Art file URI for capsule: " + contextElementName;
            LogFileManager.getInstance().printError(new Exception(msg, e));
        }
        return null;
    }
    
    /**
     * Reads the file as a JSON array of DiagramSettings. A missing file, or any other failure,
     * gives an empty list, since the result is assigned only after parsing succeeds.
     */
    private List<DiagramSettings> getAllDiagramSettingsFromChangedFile(URI uri) {
        String diagramSettingsFilePath = AllRTMiscUtils.getPathFromFileURIString(uri.toString()).toString();
        List<DiagramSettings> diagramSettings = new ArrayList<DiagramSettings>();
        if (diagramSettingsFilePath != null) {
            try {
                FileReader fileReader = new FileReader(diagramSettingsFilePath);
                Gson g = new Gson();
                JsonReader jsonReader = new JsonReader(fileReader);
                java.lang.reflect.Type listType = new TypeToken<ArrayList<DiagramSettings>>(){}.getType();
                
                diagramSettings = g.fromJson(jsonReader, listType);
                fileReader.close();
            } catch (FileNotFoundException e) {
                // A missing settings file is ignored.
            } catch (Exception e) {
                // Other errors, such as malformed JSON, are logged and the empty list set at the
                // start is returned.
                LogFileManager.getInstance().printError(e);
            }
        }
        return diagramSettings;
    }
    
    /**
     * Reads a layout file as a JSON array of LayoutSettings; failures give an empty list, and an
     * empty file can give null.
     */
    private List<LayoutSettings> getAllLayoutSettingsFromChangedFile(URI uri) {
        String layoutPreferenceFilePath = AllRTMiscUtils.getPathFromFileURIString(uri.toString()).toString();
        List<LayoutSettings> layoutSettings = new ArrayList<LayoutSettings>();
        if (layoutPreferenceFilePath != null) {
            try {
                FileReader fileReader = new FileReader(layoutPreferenceFilePath);
                // Layout values are built by LayoutSettingsJsonDeserializer instead of plain
                // reflection.
                Gson g = new GsonBuilder().registerTypeAdapter(Layout.class, new LayoutSettingsJsonDeserializer()).create();
                JsonReader jsonReader = new JsonReader(fileReader);
                java.lang.reflect.Type listType = new TypeToken<ArrayList<LayoutSettings>>(){}.getType();
                
                layoutSettings = g.fromJson(jsonReader, listType);
                fileReader.close();
            } catch (FileNotFoundException e) {
                // A missing layout file is ignored.
            } catch (Exception e) {
                LogFileManager.getInstance().printError(e);
            }
        }
        return layoutSettings;
    }
    
    /**
     * Copies the index container of each affected project into the resource sets of all other projects.
     */
    @Override
    protected void afterBuild(List<IResourceDescription.Delta> deltas) {
        // A set is used so that many deltas from one project copy its container only once.
        Set<ProjectManager> affectedProjects = new HashSet<ProjectManager>();
        List<ProjectManager> projectManagers = getProjectManagers();
        for (IResourceDescription.Delta delta : deltas) {
            URI uri = delta.getUri();
            ProjectManager pm = getProjectManager(uri);
            affectedProjects.add(pm);
        }
        for (ProjectManager affectedProject: affectedProjects) {
            for (ProjectManager projManager: projectManagers) {
                if (affectedProject.equals(projManager)) {
                    continue;
                }
                XtextResourceSet resourceSet = projManager.getResourceSet();
                if (resourceSet == null) 
                    continue;
                // Each project keeps its own index inside its resource set; this copies the
                // workspace index entry of the affected project into it.
                ChunkedResourceDescriptions resDescs = ChunkedResourceDescriptions.findInEmfObject(resourceSet);
                ChunkedResourceDescriptions resDecs = (ChunkedResourceDescriptions) getIndex();
                ResourceDescriptionsData newData = resDecs.getContainer(affectedProject.getProjectDescription().getName());
                resDescs.setContainer(affectedProject.getProjectDescription().getName(), newData);
            }
        }
        // The base afterBuild runs only after every copy is done.
        super.afterBuild(deltas);
    }

    @Override
    public void didChangeWorkspaceFolders(DidChangeWorkspaceFoldersParams params, CancelIndicator cancelIndicator) {
		// The base handles the folder change first, so getWorkspaceFolders and the folder maps
		// reflect the new folders.
		super.didChangeWorkspaceFolders(params, cancelIndicator);

    	List<Path> addedWorkspaceFolders = new ArrayList<Path>();
    	getFoldersToWatch(addedWorkspaceFolders, params.getEvent().getAdded());
    	List<Path> removedWorkspaceFolders = new ArrayList<Path>();
    	// Removed folders go through the same filter; a folder no longer on disk has no marker
    	// file, so it is treated as non-generated and its .vscode folder is not listed.
    	getFoldersToWatch(removedWorkspaceFolders, params.getEvent().getRemoved());
    	
    	if (!addedWorkspaceFolders.isEmpty())
    		settingsWatcher.addWatchFolders(addedWorkspaceFolders);
    	if (!removedWorkspaceFolders.isEmpty())
    		settingsWatcher.removeWatchFolders(removedWorkspaceFolders);
    		
		// A rebuild is scheduled in every case, even when no watched folders changed.
		languageServer.scheduleRebuildWorkspace();
    }

    /**
     * Asks the client to add the folder only when no existing workspace folder has the same path.
     */
    public void addWorkspaceFolder(String folder, ArtLanguageClient lc) {
        for (WorkspaceFolder wkspFolder : getWorkspaceFolders()) {
            String decodedURI = URI.decode(wkspFolder.getUri());
            URI uri = URI.createURI(decodedURI);
            if (folder.equals((uri.device() != null ? uri.device() : "") + uri.path()))
                return;
        }
        AddWorkspaceFoldersMessage message = new AddWorkspaceFoldersMessage(new String[] {folder});
        lc.addWorkspaceFolder(message);
    }

    /**
     * Pairs parsed settings with the .vscode folder they came from. buildSettings can be null
     * while the folder is still set.
     */
    public static class BuildSettingsInfo {
        public AllRTBuildSettings buildSettings;
        public Path buildSettingsFolder;
        
        public BuildSettingsInfo(AllRTBuildSettings buildSettings, Path buildSettingsFolder) {
            this.buildSettings = buildSettings;
            this.buildSettingsFolder = buildSettingsFolder;
        }
    }
    
    /**
     * Listeners are held by the watcher, not by this class.
     */
    public void addBuildSettingsListener(IBuildSettingsListener listener) {
        settingsWatcher.addBuildSettingsListener(listener);
    }
    
    /**
     * Converts the file URI to a path and uses the path-based lookup.
     */
    public BuildSettingsInfo getBuildSettingsForFile(URI fileURI) {
        return getBuildSettingsForFile(AllRTMiscUtils.getPathFromFileURIString(fileURI.toString()));
    }
    
    /*
     *  The resources in the given file could be located in more than one folder (when dependencies are used). However, we will always need its workspace folder
     *  in order to get the BuildSettings and the active TC. This method will find the first workspace folder who is an ancestor of the given file.
     */
    public BuildSettingsInfo getBuildSettingsForFile(Path filePath) {
        // Returns null when no workspace folder contains the path.
        for (WorkspaceFolder folder : getWorkspaceFolders()) {
            Path wsFolder = AllRTMiscUtils.getPathFromFileURIString(folder.getUri());
            if (filePath.startsWith(wsFolder)) {
                return getBuildSettingsForFolder(wsFolder);
            }
        }
        return null;
    }
    
    //Parse the build settings file in the .vscode folder of the workspace folder
    public static BuildSettingsInfo getBuildSettingsForFolder(WorkspaceFolder folder) {
        // Same as the path overload, after converting the folder URI.
        Path wsFolder = AllRTMiscUtils.getPathFromFileURIString(folder.getUri());
        return getBuildSettingsForFolder(wsFolder);
    }
    
    //Parse the build settings file in the .vscode folder of the workspace folder
    public static BuildSettingsInfo getBuildSettingsForFolder(Path wsFolder) {
        // Never returns null. buildSettingsFolder is always wsFolder/.vscode, and buildSettings is
        // null when the file is missing, unreadable or invalid JSON.
        Path vscodeFolder = wsFolder.resolve(".vscode");
        Path BSFile = vscodeFolder.resolve(BuildSettingsWatcher.build_settings_file);
        if (!Files.exists(BSFile))
            return new BuildSettingsInfo(null, vscodeFolder);
        
        String content;
        try {
            content = Files.readString(BSFile);
        } catch (Exception e) {
            LogFileManager.getInstance().printError(e);
            return new BuildSettingsInfo(null, vscodeFolder);
        }
        
        try {
            Gson g = new Gson();
            AllRTBuildSettings buildSettings = g.fromJson(content, AllRTBuildSettings.class);
            return new BuildSettingsInfo(buildSettings, vscodeFolder);
        } catch (com.google.gson.JsonSyntaxException e) {
            // Only JSON syntax errors are caught here; any other runtime exception from Gson
            // reaches the caller.
            LogFileManager.getInstance().error("Failed to parse build settings file '" + BSFile + "': invalid JSON.");
            return new BuildSettingsInfo(null, vscodeFolder);
        }
    }
    
    /**
     * Returns the normalized active TC path of a workspace folder, or null when there are no
     * settings, no activeTC entry or no such file.
     */
    public static Path getActiveTC(Path workspaceFolder) {
        BuildSettingsInfo bsi = getBuildSettingsForFolder(workspaceFolder);
        if ((bsi == null) || (bsi.buildSettings == null) || (bsi.buildSettings.activeTC == null))
            return null;

        Path activeTC = bsi.buildSettingsFolder.resolve(bsi.buildSettings.activeTC).normalize();
        // A TC named in the settings but absent on disk counts as no active TC.
        if (!Files.exists(activeTC))
            return null;
        
        return activeTC;
    }
    
    /**
     * Without a configuration, all .art files under the path are listed; with one, only its source
     * files ending in ".art".
     */
    public List<URI> getProjectSourceFiles(Path projectPath, IJSTransformConfiguration tc) {
        List<URI> result = new ArrayList<URI>();
        if (tc == null) {
            for (URI uri : AllRTMiscUtils.getArtFilesInPath(projectPath))
                result.add(uri);
            return result;
        }
        
        List<Path> artSourceFiles = FileUtils.getSourceFiles(tc, f -> f.endsWith(".art"));
        for (Path f : artSourceFiles) 
            result.add(URI.createURI(f.toUri().toString()));
        
        return result;
    }
    
    @Override
    public Path getWorkspaceFolderOrActiveTC(Resource resource) {
        // Resources outside every project, or in a project without a base dir, give null.
        ProjectManager pm = getProjectManager(resource.getURI());
        if (pm == null)
            return null;
        URI projDir = pm.getBaseDir();
        if (projDir == null)
            return null;
        
        Path projectFolder = AllRTMiscUtils.getPathFromFileURIString(projDir.toString());
        Path activeTCPath = getActiveTC(projectFolder);
        // Gives the active TC when there is one on disk, and otherwise the project folder.
        return (activeTCPath != null) ? activeTCPath : projectFolder;
    }
    
    @Override
    public List<URI> getSourceLocations(URI uri) {
        // The .art files next to the predefined library file are always listed first, so they are
        // present even for resources outside any project.
        List<URI> result = new ArrayList<>();
        
        URI predefinedUri = URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation());
        // The parent of the predefined file is the folder that is scanned.
        result.addAll(getProjectSourceFiles(Paths.get(predefinedUri.toFileString()).getParent(), null));

        ProjectManager pm = getProjectManager(uri);
        if (pm == null)
            return result;
        URI projDir = pm.getBaseDir();
        if (projDir == null)
            return result;
        
        Path projectFolder = AllRTMiscUtils.getPathFromFileURIString(projDir.toString());
        Path activeTCPath = getActiveTC(projectFolder);
        // Without an active TC, every .art file in the project folder is a source location.
        if (activeTCPath == null) {
            // No active TC, so just add all art files in project directory
            result.addAll(getProjectSourceFiles(projectFolder, null));
            return result;
        }
        
        // When evaluation fails or yields nothing, only the predefined library files are returned.
        List<IJSTransformConfiguration> tcs = TCJS.evaluate(activeTCPath, null, getFoldersMap());
        if ((tcs == null) || tcs.isEmpty()) 
            return result;
            
        // Each evaluated configuration adds the .art sources of its own project folder, so
        // dependent projects contribute their files too.
        tcs.forEach(tc -> {
            Path projectPath = getProjectFolder(tc);
            if (projectPath != null) {
                result.addAll(getProjectSourceFiles(projectPath, tc));
            }
        });

        return result;
    }
    
    @Override
    public Resource getResource(URI uri) {    
        // Resources are looked up in the resource set of their own project, never in a shared one.
        ProjectManager projectManager = this.getProjectManager(uri);
        if (projectManager == null)
            return null;

        XtextResourceSet resSet = projectManager.getResourceSet();
        if (resSet == null)
            return null;
        
        // The second argument loads the resource on demand when it is not yet in the set.
        return resSet.getResource(uri, true);
    }
    
    @Override
    public boolean isAvailableInContext_ActiveTC() {
        // Returns true unconditionally.
        return true;
    }
    
    @Override
    public boolean hasActiveTC(Path path) {
        // True whenever the language server reports an active TC name for the path.
        if (languageServer.getActiveTC(path) != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isActiveOrBuiltTC(Path tcPath) {
        // Returns false when the language server has no active TC for the path.
        String activeTCStr = languageServer.getActiveTC(tcPath);
        if (activeTCStr == null)
            return false;
        
        // The name is resolved against the .vscode folder of the workspace folder that holds the
        // path, and both sides are normalized before comparing.
        Path activeTC = getBuildSettingsForFile(tcPath).buildSettingsFolder.resolve(activeTCStr);
        return tcPath.normalize().equals(activeTC.normalize());
    }

    /**
     * Splits a layout file name of the form model-element-type.json. For
     * "/w/p/layouts/my-model-Cap-sm.json" the model is "my-model", the element "Cap" and the type
     * "sm", and the .art URI becomes "/w/p/my-model.art".
     */
    public static LayoutFileNameWrapper splitLayoutFileName(URI layoutFile) throws Exception {
        String fileName = layoutFile.lastSegment();

        // Everything from the last ".json" on is cut off, leaving "my-model-Cap-sm".
        String baseNameWithDetails = fileName.substring(0, fileName.lastIndexOf(".json"));

        // The last hyphen separates the layout type, and the hyphen before it separates the
        // element, so hyphens are allowed only in the model part.
        int lastHyphen = baseNameWithDetails.lastIndexOf('-');
        String baseNameAndElement = baseNameWithDetails.substring(0, lastHyphen);        
        int secondToLastHyphen = baseNameAndElement.lastIndexOf('-');
        String modelFileName = baseNameAndElement.substring(0, secondToLastHyphen);
        String elementName = baseNameAndElement.substring(modelFileName.length() + 1);
        String layoutType = baseNameWithDetails.substring(lastHyphen + 1);
        String artFileName = modelFileName + ".art";

        // Removing the layouts folder and the file name puts the .art file in the folder that
        // holds the layouts folder.
        URI modifiedURI = layoutFile.trimSegments(2).appendSegment(artFileName);
        LayoutFileNameWrapper result = new LayoutFileNameWrapper(modifiedURI.toString(), elementName, layoutType);

        // The reassembled name is compared with the original before the result is returned.
        if (!baseNameWithDetails.equals(modelFileName + "-" + elementName + "-" + layoutType)) {
            throw new IllegalArgumentException("Layout file name doesn't conform the naming conventions: " + layoutFile.toString());
        }

        return result;
    }

}
