/*
 * Extends the Xtext language server for the art language with several additions. Document edits
 * are grouped and mapped to the model elements they touch, then reported to a file change manager.
 * They also trigger incremental code generation and a delayed revalidation. Configuration changes
 * that touch compiler, validation, output or listed preference settings lead to a cancellable
 * workspace rebuild. Diagnostics gain a documentation link and related locations. The client is
 * stored statically once initialized runs, and the revalidator is created then, so scheduled
 * revalidations depend on initialized having run first.
 */
package com.hcl.rtistic.art.ide;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.CommonEditorSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.ide.actions.TextEditorOpenedNotification;
import com.hcl.rtistic.art.ide.codegen.AllRTBuildSettings;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsManager;
import com.hcl.rtistic.art.ide.layoutsettings.LayoutSettingsManager;
import com.hcl.rtistic.art.ide.outline.ArtDocumentSymbolService;
import com.hcl.rtistic.art.ide.utils.JsonUtils;
import com.hcl.rtistic.art.ide.utils.PreferenceUtills;
import com.hcl.rtistic.art.message.ILogFileManager;
import com.hcl.rtistic.art.message.IMessageObserver;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.message.LogMessage;
import com.hcl.rtistic.art.message.MessageObserver;
import com.hcl.rtistic.art.validation.RelatedElementData;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.cpp.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticCodeDescription;
import org.eclipse.lsp4j.DiagnosticRelatedInformation;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SetTraceParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.LanguageServerImpl;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.ide.server.symbol.IDocumentSymbolService;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.validation.Issue;

/**
 * Our extension of LanguageServerImpl to support:
 * - code generation
 * - code revalidation
 * 
 */
@Singleton
@SuppressWarnings("restriction")
public class ArtLanguageServer extends LanguageServerImpl implements ILogFileManager.IInformInternalError {
	
	/**
	 * Shared by all instances. It is written only through setLangClient from initialized, and read
	 * by getLangClient and setActiveTC; it stays null until initialized has run.
	 */
	static LanguageClient languageClient = null;
	
	/**
	 * Synchronized on the class so that threads reading through getLangClient see the client
	 * stored during initialized.
	 */
	static synchronized void setLangClient(LanguageClient client) {
		languageClient = client;
	}
	
	/**
	 * This is how non-LSP access to the language client session can be obtained.
	 */
	public static synchronized LanguageClient getLangClient() {
		return languageClient;
	}
	
	@Inject
	private CodeGenManager codeGenManager;

	@Inject
	private ClientMessageManager clientMessageManager;

	@Inject
	private EObjectAtOffsetHelper eObjectAtOffsetHelper;

	@Inject
	public ILocationInFileProvider locationInFileProvider;

	@Inject
	private ArtLanguageAccess artLanguageAccess;

	@Inject
	private ArtFileChangeManager fileChangeManager;  

	/**
	 * Set once through setDiagramServer. Its build listener is registered only if it is already
	 * set when the initialize future completes.
	 */
	private IDiagramServer diagramServer = null;
	private DiagramSettingsManager diagramSettingsManager = null;
	private LayoutSettingsManager layoutSettingsManager = null;
	/**
	 * Created in initialized. Timer tasks scheduled by scheduleArtRevalidation dereference it on
	 * the timer thread, so they need initialized to have run first.
	 */
	private ArtRevalidator artRevalidator = null;
	/**
	 * Replaced on every scheduling call; cancelling the old timer also drops its pending task.
	 */
	private Timer fileChangeTimer;
	/**
	 * Keeps the last rebuild request so a newer one can cancel it before starting.
	 */
	private CompletableFuture<ArtLanguageServer> currentRebuildWorkspaceRequest = null;
	
	/**
	 * The URL prefix for the documentation web site pages
	 */
	final public static String DOC_SERVER = "https://docs.example/rt-docs";
	
	public IDiagramServer getDiagramServer() {
		return diagramServer;
	}

	/**
	 * Custom JSON-RPC notification from the client, passed on so the file change manager learns
	 * which file was opened in a text editor.
	 */
	@JsonNotification("art/textEditorOpened")
	void textEditorOpened(TextEditorOpenedNotification message) {
		fileChangeManager.textEditorOpened(message.getUri());
	}

	public void setDiagramServer(IDiagramServer diagramServer) {
		// Only checked when assertions are enabled; the diagram server is expected to be set once.
		assert this.diagramServer == null;
		this.diagramServer = diagramServer;
	}

	/**
	 * Besides storing the manager, this gives it language access and subscribes it to the file
	 * change events raised by didChange and fileAboutToBeDeleted.
	 */
	public void setDiagramSettingsManager(DiagramSettingsManager diagramSettingsManager) {
		this.diagramSettingsManager = diagramSettingsManager;
		diagramSettingsManager.setArtLanguageAccess(artLanguageAccess);
		fileChangeManager.registerListener(diagramSettingsManager);
	}
	
	public DiagramSettingsManager getDiagramSettingsManager() {
		return diagramSettingsManager;
	}

	/**
	 * Same wiring as the diagram settings manager: language access plus a file change
	 * subscription.
	 */
	public void setLayoutSettingsManager(LayoutSettingsManager layoutSettingsManager) {
		this.layoutSettingsManager = layoutSettingsManager;
		layoutSettingsManager.setArtLanguageAccess(artLanguageAccess);
		fileChangeManager.registerListener(layoutSettingsManager);
	}
	
	public LayoutSettingsManager getLayoutSettingsManager() {
		return layoutSettingsManager;
	}

	public ArtFileChangeManager getFileChangeManager() {
		return fileChangeManager;
	}
	
	/**
	 * Debounces revalidation. Each call cancels the previous timer and starts a new daemon timer,
	 * which does not keep the JVM alive, so the task runs 3000 ms after the latest call only.
	 */
	private void scheduleArtRevalidation() {
		if( fileChangeTimer != null ) {
			fileChangeTimer.cancel();
		}
		fileChangeTimer = new Timer("Revalidate after change", true); // daemon
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Fetches the changes collected for the revalidator. Only the first one is
				// processed because of the break, and an empty list does nothing.
				List<IArtFileChangeListener.InterestingGeneralChange> fileChanges = fileChangeManager.getInterestingChanges(artRevalidator);
				for( IArtFileChangeListener.InterestingGeneralChange ic: fileChanges ) {
					artRevalidator.processChange(ic);
					break;
				}
			}
		};
		// Example: edits at t=0 s and t=2 s. The first timer is cancelled at 2 s, and revalidation
		// runs once, at 5 s.
		fileChangeTimer.schedule(timerTask, 3000 ); // 3 seconds
	}

	/**
	 * super.didChange runs in the finally block, after everything here. Element lookups therefore
	 * see the text before the edit, and the document is still updated if this processing throws.
	 */
	@Override
	public void didChange(DidChangeTextDocumentParams params) {
		try {
			String fileURI = params.getTextDocument().getUri();
			ILanguageServerAccess access = getArtLanguageServerAccess();
			ILanguageServerAccess.Context context = getContextAtLocation( access, fileURI );
			// Null when the file is not an Xtext resource or the read failed, so nothing but
			// super.didChange runs.
			if( context == null ) return;
			Document doc = context.getDocument();
			if( doc == null ) return;
			Map<Integer, List<TextDocumentContentChangeEvent>> changesGroupedByLine = new HashMap<>();
			for( TextDocumentContentChangeEvent textEditEvent: params.getContentChanges() ) {
				Range textEditRange = textEditEvent.getRange();
				// Full-document replacements carry no range and are skipped here; super.didChange
				// still applies them.
				if( textEditRange == null ) continue;
				List<TextDocumentContentChangeEvent> group = changesGroupedByLine.computeIfAbsent(textEditRange.getStart().getLine(), 
						k -> new ArrayList<>());
				group.add(textEditEvent);
			}
			boolean insideCodeSnippet = false;
			for( Map.Entry<Integer, List<TextDocumentContentChangeEvent>> entry: changesGroupedByLine.entrySet() ) {
				List<TextDocumentContentChangeEvent> changes = entry.getValue();
				Range textEditRange = changes.get(0).getRange();
				// The offset is taken in the old text, since the edits are not applied yet.
				int offset = doc.getOffSet(textEditRange.getStart());
				EObject oldEObject = AllRTMiscUtils.getArtElementFromPosition(offset, (XtextResource)context.getResource(), eObjectAtOffsetHelper);
				if( oldEObject == null ) continue;
				ITextRegion regCode = AllRTMiscUtils.getCodeSnippetTextRegion(oldEObject, locationInFileProvider);
				// One edit inside a code snippet sets the flag for the whole notification, so
				// revalidation is skipped even if other edits fall outside snippets.
				if( regCode != null && regCode.contains(offset) ) {
					insideCodeSnippet = true;
				}
				Resource resource = oldEObject.eResource();
				org.eclipse.emf.common.util.URI uri = resource != null ? resource.getURI() : null;
				// Elements with no resource or resource URI cannot be reported and are skipped.
				if( uri == null ) continue;
				String elementURI = AllRTMiscUtils.getElementURI(oldEObject);
				if( elementURI == null ) continue;
				fileChangeManager.fileToBeChangedAtElement(doc, uri, elementURI, oldEObject, changes);
			}
			// Called once per notification, whether or not any element group was reported.
			fileChangeManager.fileToBeChangedInGeneral(doc, fileURI);
			codeGenManager.incrementalCodeGen(context.getResource(), insideCodeSnippet);
			
			// Skip the revalidation if we're changing inside a code snippet
			if( !insideCodeSnippet ) {
				scheduleArtRevalidation();
			}
		}
		catch( Exception e ) {
			// Errors are logged, not passed to the client; the finally block still updates the
			// document.
			LogFileManager.getInstance().printError(e);
		}
		finally {
			// Now we call the super after changes to the source file
			super.didChange(params);
		}
	}
	
	/**
	 * Reports the deletion to listeners while the file still exists, then schedules revalidation
	 * the same way an edit does.
	 */
	public void fileAboutToBeDeleted(org.eclipse.emf.common.util.URI file) {
		fileChangeManager.fileToBeDeleted(file);
		scheduleArtRevalidation();
	}
	
	/**
	 * Blocks on the read future and returns the context only for Xtext resources. Any failure,
	 * including an interrupted wait, is logged and yields null.
	 */
	private ILanguageServerAccess.Context getContextAtLocation( ILanguageServerAccess access, String fileURI) {
		if( access == null || fileURI == null ) return null;
		try {
			return access.doRead(fileURI, (ctx) -> {
				if( !(ctx.getResource() instanceof XtextResource) ) return null;
				return ctx;
			}).get();
		}
		catch( Exception ex ) {
			LogFileManager.getInstance().printError(ex);
			return null;
		}
	}
	
	/**
	 * Null when no project manager owns the URI.
	 */
	public XtextResourceSet getXtextResourceSet(org.eclipse.emf.common.util.URI uri) {
		XtextResourceSet resourceSet = null;
		ProjectManager projectManager = getWorkspaceManager().getProjectManager(uri);
		if( projectManager != null ) {
			resourceSet = projectManager.getResourceSet();
		}
		return resourceSet;
	}
		
	/**
	 * super.initialized runs first, so the client exists before it is stored. The revalidator is
	 * then created and registered as a file change listener.
	 */
	@Override
	public void initialized(InitializedParams params) {
		super.initialized(params);
		setLangClient(getLanguageClient());
		artRevalidator = new ArtRevalidator(this);
		fileChangeManager.registerListener(artRevalidator);
	}

	/**
	 * Reads the "code-rt" and "editor" sections, saves them, and diffs the new settings against
	 * the previously saved ones as JSON.
	 */
	public void didChangeConfiguration(DidChangeConfigurationParams params) {
		if (!(params.getSettings() instanceof JsonObject)) {
			// Nothing to do
			return;
		}
		JsonObject settings = (JsonObject) params.getSettings();
		Gson g = new Gson();
		AllRTSettings confSettingsNew = g.fromJson(settings.get("code-rt"),
				AllRTSettings.class);
		CommonEditorSettings commonEditorSettingsNew = g.fromJson(settings.get("editor"), CommonEditorSettings.class);
		AllRTSettings confSettingsOld = ConfigurationSettingsManager.getSavedSettings();
		ConfigurationSettingsManager.setSavedSettings(confSettingsNew, commonEditorSettingsNew);
		// Records whether the rules were enabled in this call, so they are not reset right
		// afterwards.
		boolean enabledValidationRules = false;

		String confSettingsOldJson = null;
		// On the first configuration nothing is saved yet. The old side is compared as "{}", so
		// every field set in the new settings counts as modified, and validation rules are
		// enabled.
		if (confSettingsOld == null) {
			confSettingsOldJson = "{}";

			RulesConfiguration.enableValidationRules();
			enabledValidationRules = true;
		} else {
			confSettingsOldJson = g.toJson(confSettingsOld);
		}
		boolean needRebuild = false;
		// Stops at the first changed path that needs a rebuild. For example, a change only to
		// "/build/outputFolder" schedules a rebuild, while a changed path matching none of these
		// checks does not.
		for (String modifiedSetting : JsonUtils.compare(g.toJson(confSettingsNew), confSettingsOldJson)) {
			if (modifiedSetting.startsWith("/artCompiler/") ||
					"/validation/ruleConfiguration".equals(modifiedSetting)
					|| "/build/outputFolder".equals(modifiedSetting)
					|| PreferenceUtills.PREFERENCE_LIST.contains(modifiedSetting)) {
				needRebuild = true;
				if ("/validation/ruleConfiguration".equals(modifiedSetting) && !enabledValidationRules) {
					RulesConfiguration.reset();
				}
				break;
			}
		}
		if( needRebuild ) {
			scheduleRebuildWorkspace();
		}
	}
	
	/**
	 * Cancels any pending rebuild, then runs a new one as a read request. The rebuild receives
	 * that request's cancel indicator.
	 */
	public void scheduleRebuildWorkspace() {
		if (currentRebuildWorkspaceRequest != null) {
			currentRebuildWorkspaceRequest.cancel(true);
		}
		this.currentRebuildWorkspaceRequest = getRequestManager().runRead((cancelIndicator) -> {
			getArtWorkspaceManager().rebuildWorkspace(cancelIndicator);
			return this;
		});
	}

	/**
	 * Reads an optional "log4JPath" string from the initialization options. It sets the log file
	 * location and registers this server to receive internal error reports.
	 */
	public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
        // The cast throws if the options arrive as something other than a JsonElement.
        JsonElement initializationOptions = (JsonElement)params.getInitializationOptions();
        if( initializationOptions != null && initializationOptions.isJsonObject() ) {
        	JsonObject optionsObject = initializationOptions.getAsJsonObject();
        	if( optionsObject.has("log4JPath")) {
        		String log4JPath = optionsObject.get("log4JPath").getAsString(); 
        		ILogFileManager logFileManager = LogFileManager.getInstance();
        		logFileManager.setLogFileLocation(log4JPath);
        		logFileManager.setInformInternalError(this);
        	}
       	}
        // Build listeners are added in the continuation, after base initialization has produced
        // its result.
        return super.initialize(params).thenApply((result) -> {
			getLanguageServerAccess().addBuildListener(codeGenManager);
			if( diagramServer != null ) {
				getLanguageServerAccess().addBuildListener(diagramServer.getBuildListener());
			}
			return result;
		});
	}

	/**
	 * A NullPointerException raised in ProjectManager.getResource is answered with empty tokens.
	 * Other runtime errors are rethrown unwrapped, and checked ones are wrapped in a
	 * CompletionException.
	 */
	@Override
	public CompletableFuture<SemanticTokens> semanticTokensFull(SemanticTokensParams params) {
		return super.semanticTokensFull(params).exceptionally(error -> {
			Throwable cause = unwrapCompletionException(error);
			if (isMissingSemanticTokenResource(cause)) {
				return new SemanticTokens(Collections.emptyList());
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new CompletionException(cause);
		});
	}

	/**
	 * Peels off nested CompletionException wrappers until it reaches a non-wrapper or a wrapper
	 * with no cause.
	 */
	private Throwable unwrapCompletionException(Throwable error) {
		while (error instanceof CompletionException && error.getCause() != null) {
			error = error.getCause();
		}
		return error;
	}

	/**
	 * Recognizes the case by a stack frame of ProjectManager.getResource in a
	 * NullPointerException, not by any message.
	 */
	private boolean isMissingSemanticTokenResource(Throwable error) {
		if (!(error instanceof NullPointerException)) {
			return false;
		}
		return Arrays.stream(error.getStackTrace())
				.anyMatch(frame -> ProjectManager.class.getName().equals(frame.getClassName())
								&& "getResource".equals(frame.getMethodName()));
	}

	/**
	 * The diagnostic is also forwarded to the client message manager, but only when the issue
	 * names a problem URI.
	 */
	@Override
	protected Diagnostic toDiagnostic(Issue issue) {
		Diagnostic diag = convertIssueToLSPDiagnostic(issue);
		org.eclipse.emf.common.util.URI problemURI = issue.getUriToProblem();
		if( problemURI != null ) {
			getClientMessageManager().diagnosticMessage(diag, problemURI);
		}
		return diag;
	}
	
	/**
	 * The documentation anchor is the lowercased issue code; code "Ab_C" links to DOC_SERVER +
	 * "/validation/#ab_c".
	 */
	public Diagnostic convertIssueToLSPDiagnostic(Issue issue) {
		Diagnostic diag = super.toDiagnostic(issue);
		diag.setCodeDescription(new DiagnosticCodeDescription(
				DOC_SERVER + "/validation/#" + issue.getCode().toLowerCase()));
		RelatedElementData relatedElements[] = new RelatedElementData[0];
		// Related elements are read only when the issue has exactly one data string, parsed as a
		// JSON array of RelatedElementData.
		if (issue.getData() != null && issue.getData().length == 1) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			relatedElements = gson.fromJson(issue.getData()[0], RelatedElementData[].class);
		}
		if (relatedElements.length > 0) {
			List<DiagnosticRelatedInformation> related = new ArrayList<>();
			for (RelatedElementData relatedElement : relatedElements) {
				// Converts one-based line and column to LSP zero-based positions; startLine 5,
				// startCol 1 becomes Position(4, 0).
				Location loc = new Location(relatedElement.uri,
						new Range(new Position(relatedElement.startLine - 1, relatedElement.startCol - 1),
								new Position(relatedElement.endLine - 1, relatedElement.endCol - 1)));
				related.add(new DiagnosticRelatedInformation(loc, relatedElement.message));
			}
			diag.setRelatedInformation(related);
		}
		return diag;
	}
	
	/**
	 * The cast throws unless the bound workspace manager is an AllRTWorkspaceManager.
	 */
	public AllRTWorkspaceManager getArtWorkspaceManager() {
		return (AllRTWorkspaceManager) getWorkspaceManager();
	}

	public ILanguageServerAccess getArtLanguageServerAccess() {
		return getLanguageServerAccess();
	}
	
	/**
	 * Gives <project base dir>/.vscode/art_diagram_settings.json, or null when no project owns the
	 * element.
	 */
	public java.nio.file.Path getDiagramPreferenceFilePath(String elementUri ) {
		java.nio.file.Path diagramPreferenceFileDir = getDiagramPreferenceFileDirectory( elementUri );
		if( diagramPreferenceFileDir == null ) return null;
		return diagramPreferenceFileDir.resolve( "art_diagram_settings.json" );
	}
	
	public java.nio.file.Path getDiagramPreferenceFileDirectory(String elementUri) {
		org.eclipse.emf.common.util.URI projectURI = getWorkspaceManager().getProjectBaseDir(URI.createURI(elementUri));
		if( projectURI == null ) return null;
		java.nio.file.Path path = AllRTMiscUtils.getPathFromFileURIString(projectURI.toString());
		return path.resolve( ".vscode" );
	}
	
	/**
	 * A malformed string makes URI creation throw. Any exception here yields null.
	 */
	public EObject getElementEObject( String uriString ) {
		try {
			URI uri = URI.createURI(uriString);
			return getElementEObject(uri );
		}
		catch( Exception ex ) {
			return null;
		}
	}
	
	/**
	 * getEObject loads the resource on demand. The result is null when no project resource set
	 * exists or resolution throws.
	 */
	public EObject getElementEObject(org.eclipse.emf.common.util.URI uri) {
		XtextResourceSet resourceSet = getXtextResourceSet(uri);
		EObject eObj = null;
		if( resourceSet != null ) {
			try {
				eObj = resourceSet.getEObject(uri, true);
			}
			catch( Exception ex ) {
				eObj = null;
			}
		}
		return eObj;
	}
	
	/**
	 * Null when no build settings, or no settings object, is found for the path.
	 */
	public String getActiveTC(java.nio.file.Path path) {
		AllRTWorkspaceManager.BuildSettingsInfo bsi = getArtWorkspaceManager().getBuildSettingsForFile(path);
		if( bsi != null && bsi.buildSettings != null ) {
			return bsi.buildSettings.activeTC;
		}
		return null;
	}

	/**
	 * Writes a fresh build settings file holding only the active toolchain, as a path relative to
	 * the settings folder. For folder /w/p and file /w/p/sub/x, it stores "sub/x".
	 */
	public void setActiveTC(String tcFile) throws Exception {
		Path tcFilePath = AllRTMiscUtils.getPathFromFileURIString(tcFile);
		AllRTWorkspaceManager.BuildSettingsInfo bsi = getArtWorkspaceManager().getBuildSettingsForFile(tcFilePath);
		if (bsi == null || bsi.buildSettingsFolder == null) {
			throw new Exception("Build settings location couldn't be determined for the TC file: "
					+ tcFilePath.toString());
		}
		// Need to write a new active TC choice to the build settings file
		AllRTBuildSettings buildSettings = new AllRTBuildSettings();
		// Backslashes become forward slashes, so Windows paths are stored in the same form as
		// others.
		buildSettings.activeTC = bsi.buildSettingsFolder.relativize(tcFilePath).toString().replace("\\", "/");

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String json = gson.toJson(buildSettings);

		String buildSettingsFolderPath = bsi.buildSettingsFolder.toString();
		File folder = new File(buildSettingsFolderPath);
		// mkdir creates only the last folder level.
		if (!folder.exists()) {
			folder.mkdir();
		}

		// Overwrites the whole file. Fields of the new settings object other than activeTC keep
		// their defaults.
		File buildSettingsFile = new File(folder,  BuildSettingsWatcher.build_settings_file);
		try {
			FileWriter output = new FileWriter(buildSettingsFile);
			output.write(json);
			output.close();
		} catch (IOException e) {
			throw new Exception("Failed to write art_build_settings.json : " + e.getMessage());
		}
		// Ask the client to revalidate the toolchains
		if (languageClient instanceof ArtLanguageClient) {
			((ArtLanguageClient) languageClient).validateTCs();
		}
	}
	
	@Override
	public void setTrace(SetTraceParams params) {
		// Trace settings are ignored
	}
	
	public ClientMessageManager getClientMessageManager() {
		return clientMessageManager;
	}

	/**
	 * Callback registered in initialize. It passes the log file message as an ERROR LogMessage to
	 * the message observer, if one exists.
	 */
	@Override
	public void informAboutInternalError(String logFileMessage) {
		IMessageObserver messageObserver = MessageObserver.getInstance();
		if( messageObserver != null ) {
			LogMessage message = new LogMessage(LogMessage.ERROR, null, logFileMessage);
			messageObserver.artServerMessage(message);
		}
	}

	public java.nio.file.Path getLayoutPreferenceFilePath(EObject elementEObject, String elementUri, ArtDiagramType diagramType, boolean checkExists) {
		if( diagramType == null ) return null;
		Resource resource = elementEObject.eResource();
		URI uri = resource.getURI();
		String filename = uri.lastSegment();
		int indexOf = filename.lastIndexOf('.');
		// A file name without a dot has no extension, so there is no layout file.
		if( indexOf == -1 ) return null;
		String extension  = filename.substring(indexOf).toLowerCase();
		if( !extension.equals(".art") && !Utils.isHeaderFile(filename)) return null;
		String lastSegment = filename.substring( 0, indexOf );

		try {
			java.nio.file.Path layoutPreferenceFileDir = getLayoutPreferenceFileDirectory(elementUri);
			if( layoutPreferenceFileDir == null ) return null;
			String elementName = "";
			EObject eContainer = EcoreUtil3.getContainerOfTypes(elementEObject, 
					Arrays.asList(Capsule.class, com.hcl.rtistic.art.artlang.Class.class, Protocol.class));
			if( eContainer instanceof NamedElement ) {
				elementName = ((NamedElement)eContainer).getName();
			}
			// Example: an element in /m/Top.art inside capsule Top, with short diagram name D,
			// gives /m/layouts/Top-Top-D.json.
			java.nio.file.Path layoutSettingsFile = layoutPreferenceFileDir.resolve( lastSegment + "-" + elementName + "-" + diagramType.getShortDiagramName() + ".json");
			// With checkExists false the path is returned even when the file is missing, so
			// callers can create it.
			if( !checkExists ) return layoutSettingsFile;
			File layoutSettingsFileObj = new File(layoutSettingsFile.toString());
			if( layoutSettingsFileObj.exists() ) {
				return layoutSettingsFile;
			}
			return null;
		} catch (IOException e) {
			LogFileManager.getInstance().printError(e);
			return null;
		}
	}

	/**
	 * Resolves "layouts" beside the element's file. It throws IOException when the file path has
	 * no parent.
	 */
	public java.nio.file.Path getLayoutPreferenceFileDirectory(String elementUri) throws IOException {
		URI uri = URI.createURI(elementUri);
		// The fragment is removed so the element part of the URI does not become part of the file
		// path.
		URI trimmedURI = uri.trimFragment();
		java.nio.file.Path path = AllRTMiscUtils.getPathFromFileURIString(trimmedURI.toString());
		java.nio.file.Path folderPath = path.getParent();
		if( folderPath == null ) throw new IOException("Cannot determine parent folder for URI: " + path );
		java.nio.file.Path layoutPath = folderPath.resolve("layouts");
		return layoutPath;
	}

	@Override
	protected IDocumentSymbolService getIDocumentSymbolService(IResourceServiceProvider serviceProvider) {
		// ArtDocumentSymbolService is used only when the client supports hierarchical symbols;
		// otherwise the default service applies.
		if( serviceProvider != null && isHierarchicalDocumentSymbolSupport() ) {
			return serviceProvider.get(ArtDocumentSymbolService.class);
		}
		return super.getIDocumentSymbolService(serviceProvider);
	}

	@Override
	protected List<DocumentSymbol> documentSymbol(DocumentSymbolParams params, CancelIndicator cancelIndicator) {
		// Synchronized on this so that only one symbol request runs at a time. There are up to 10
		// attempts, with a 100 ms sleep before each retry, and after 10 failures the result is
		// empty.
		synchronized (this) {
			// Try a few times and return when there is a success.
			for (int i = 0; i < 10; i++) {
				try {
				    if( i > 0 ) {
				    	// An interrupted sleep falls into the generic Exception branch: it is
				    	// logged and an empty list is returned.
				    	Thread.sleep(100);
				    }
                    return super.documentSymbol(params, cancelIndicator);
                } catch (ConcurrentModificationException e) {
                    // Concurrent writes to the EList by the deserializer -> keep trying
                } catch (NullPointerException e) {
                    // A NullPointerException from ProjectManager.getResource is retried like a
                    // concurrent modification. Any other one is logged and ends with an empty
                    // list.
                    if( !isMissingXtextResource(e) ) {
						LogFileManager.getInstance().printError(e);
						return Collections.emptyList();
                    }
                } catch (Exception e) {
					LogFileManager.getInstance().printError(e);
					return Collections.emptyList();
				}
			}
			return Collections.emptyList();
		}
	
	}

	/**
	 * Same stack frame test as isMissingSemanticTokenResource, written as a loop over the frames.
	 */
	private boolean isMissingXtextResource(NullPointerException e) {
		for(StackTraceElement frame: e.getStackTrace()) {
			if( ProjectManager.class.getName().equals(frame.getClassName()) && "getResource".equals(frame.getMethodName())) {
				return true;
			}
		}
		return false;
	}
	
}
