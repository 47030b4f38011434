/*
 * Handles a command that evaluates a TCJS transformation configuration and returns the settings a
 * build needs as JSON. execute reads a folder path, a TCJS file URI and an optional validate flag.
 * getTCInfo then evaluates the file against the saved output folder, finds a project manager, and
 * optionally runs TCChecker, logging each finding. It next requires at least one Art source file
 * and gathers the target folder, build path, top capsule, make command and arguments, executable
 * and target RTS location into a TCConfig. Each failing step returns an error string instead of
 * JSON.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.validation.TCChecker;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.EvalError;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.workspace.IProjectConfig;

public class GetTCConfig extends StringResultCommand {

	@Inject
	private ArtLanguageAccess artLanguageAccess;

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	public final String CMD_ID = "art.getTCConfig";

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		// Two or three arguments are accepted: the folder path, the TCJS file URI and an optional
		// boolean that turns validation on or off.
		checkArgumentCount(params, 2, 3);
		// Get project folder name
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String folderPath = jsonPrimitive.getAsString();
		// Only the last path element is kept; for example "/ws/proj" gives "proj". A null or blank
		// path gives "".
		String folderName = folderPath != null && !folderPath.isBlank() ? new File(folderPath).getName() : "";
		// Get tc to evaluate
		jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
		String tcjsFilePath = jsonPrimitive.getAsString();
		// Validate or not
		boolean shouldValidateTC = true;
		// Validation stays on unless a third argument says otherwise.
		if (params.getArguments().size() == 3) {
			jsonPrimitive = (JsonPrimitive) params.getArguments().get(2);
			shouldValidateTC = jsonPrimitive.getAsBoolean();
		}
		return getTCInfo(folderName, tcjsFilePath, shouldValidateTC);
	}

	/**
	 * Gson serializes this class, so field names become JSON keys; TopCapsule therefore appears
	 * capitalized in the output.
	 */
	public class TCConfig {
		public final String targetFolderPath;
		public final String buildPath;
		public final String TopCapsule;
		public final String makeCommand;
		public final String makeArguments;
		public final String executableName;
		public final String targetRTSLocation;

		public TCConfig(String targetFolderPath, String buildPath, String topCapsule, String makeCommand,
				String makeArguments, String executableName, String targetRTSLocation) {
			super();
			this.targetFolderPath = targetFolderPath;
			this.buildPath = buildPath;
			TopCapsule = topCapsule;
			this.makeCommand = makeCommand;
			this.makeArguments = makeArguments;
			this.executableName = executableName;
			this.targetRTSLocation = targetRTSLocation;
		}
	}

	/**
	 * Returns either the TCConfig JSON or an error string; with shouldValidateTC false, the
	 * TCChecker step is skipped.
	 */
	public String getTCInfo(String folderName, String tcString, boolean shouldValidateTC) {
		Path tcjsPath = AllRTMiscUtils.getPathFromFileURIString(tcString);
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		AllRTWorkspaceManager wsManager = languageServer.getArtWorkspaceManager();
		List<IJSTransformConfiguration> tcs = TCJS.evaluate(tcjsPath,
				TCJS.getOutputPath(
						ConfigurationSettingsManager.getSavedSettings().build.outputFolder),
				wsManager.getFoldersMap(), (msg) -> {
					// Every evaluation message is copied to the build log.
					ArtLogUtils.logBuildMessage(msg.message);
				});
		if (tcs == null || tcs.isEmpty()) {
			ArtLogUtils.logBuildMessage("ERROR : Failed to evaluate active TC");
			return error("Failed to evaluate TC '" + tcjsPath.toString() + "'");
		}
		// Find the project manager
		IJSTransformConfiguration tc = tcs.get(0);
		URI tcPathUri = URI.createFileURI(tcjsPath.toString());
		// The project config is looked up by the path TCJS reports for the configuration, while
		// the manager below is looked up by the given file's URI.
		IProjectConfig projectConfig = wsManager.getProjectConfig(TCJS.getTCJSPath(tc));
		ProjectManager projectManager = null;
		if (projectConfig != null) {
			// If a project is found in the workspace, we use its project manager
			projectManager = wsManager.getProjectManager(tcPathUri);
		} else {
			// If no project is found in the workspace, we use the project manager
			// of the given folder
			projectManager = wsManager.getProjectManager(folderName);
		}
		// Reached when neither lookup found a project manager.
		if (projectManager == null) {
			return error("TC file not found in workspace '" + tcjsPath.toString() + "'");
		}
		// The project resource is used only as context for TCChecker.
		Resource resource = getProjectResource(projectManager);
		if (shouldValidateTC) {
			// Now check tc
			ArtLogUtils.logBuildMessage("INFO : Validating transformation configuration files");
			// An AtomicBoolean lets the callback lambda record an error, since a lambda cannot
			// assign a local variable.
			AtomicBoolean errorDetected = new AtomicBoolean(false);
			TCChecker.check(tc, artLanguageAccess, resource, (property, msg) -> {
				String src = TCJS.getTCJSPath(tc).toString();
				IJSLoader.PropertyAssignmentInfo info = TCJS.getPropertyAssignmentInfo(tc, property);
				if (info != null) {
					src = src.replace("\\", "/") + ":" + info.posStartLine + ":" + info.posEndColumn;
				}
				String checkMsg = msg.kind.toString() + "[" + msg.ruleId + "] : " + src + " : " + msg.message;
				ArtLogUtils.logBuildMessage(checkMsg);
				// Findings of every kind are logged, but only ERROR findings cause the error
				// result.
				if (msg.kind == EvalError.Kind.ERROR) {
					errorDetected.set(true);
				}
			});
			// The check runs to completion first, so all findings are logged before the command
			// fails.
			if (errorDetected.get()) {
				return error("Error(s) found when validating '" + tcjsPath.toString() + "'");
			}
		}

		// The cast relies on the field holding the CodeGenManager singleton, since getAllArtFiles
		// is called on the concrete type.
		List<URI> allArtFiles = ((CodeGenManager) codeGenManager).getAllArtFiles(tc, folderName);
		if (allArtFiles.isEmpty()) {
			ArtLogUtils.logBuildMessage("ERROR : There are no source files to build");
			return error("There are no source files to build");
		}
		Path targetPath = TCJS.getTargetPath(tc);
		String topCapsule = TCJS.getTopCapsule(tc);
		String makeArguments = TCJS.getMakeArguments(tc);
		// A whole-word "$defaultMakeCommand" becomes nmake for Visual Studio configurations and
		// make otherwise; for example "$defaultMakeCommand -j4" becomes "make -j4". The \b keeps
		// longer names such as "$defaultMakeCommandX" unchanged.
		String makeCommand = TCJS.getMakeCommand(tc).replaceAll("\\$defaultMakeCommand\\b",
				TCJS.isVisualStudio(tc) ? "nmake" : "make");
		String executablename = TCJS.getExecutable(tc);
		Path buildPath = TCJS.getTargetBuildPath(tc);
		String targetRTSLocation = ArtTC.getTargetRTSLocation(tc);

		// Target and build paths are made absolute; relative ones resolve against the process
		// working directory.
		TCConfig tcConfig = new TCConfig(targetPath.toFile().getAbsolutePath(), buildPath.toFile().getAbsolutePath(),
				topCapsule, makeCommand, makeArguments, executablename, targetRTSLocation);
		return new Gson().toJson(tcConfig);
	}

}
