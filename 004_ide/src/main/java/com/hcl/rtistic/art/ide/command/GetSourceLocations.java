package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;

/**
 * Returns a JSON array of .art file URIs belonging to a workspace folder or to a TC.
 */
public class GetSourceLocations extends StringResultCommand {

	public final String CMD_ID = "art.getSourceLocations";

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		// Exactly two arguments: a TC path and a folder name.
		checkArgumentCount(params, 2, 2);

		// We have the path of the TC that is actively selected (in the UI)
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		// Read as a plain filesystem path, not a file URI. Because it is never null here, execute
		// always takes the TC branch of getSourceLocations.
		Path tcPath = Paths.get(jsonPrimitive.getAsString());
		// We have the name of the desired folder
		jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
		String folderName = jsonPrimitive.getAsString();
		List<String> uris = new ArrayList<>();
		uris = getSourceLocations(folderName, tcPath);
		return new Gson().toJson(uris);
		
	}
	
	/**
	 * We return a list of art files inside a project found at the desired folder.
	 * If a tc path is provided, we only return the art files which are the source files
	 * for this tc.
	 * If no tc path is provided, we return the source files of the project.
	 * @param folderName
	 * @param activeTCPath
	 * @return list of artfiles
	 */
	public List<String> getSourceLocations(String folderName, Path activeTCPath) {
		List<String> result = new ArrayList<>();
		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		AllRTWorkspaceManager wrkSpaceManager = languageServer.getArtWorkspaceManager();
		ProjectManager pm = languageServer.getArtWorkspaceManager().getProjectManager(folderName);
		// An unknown folder or one with no base directory gives an empty list, not an error.
		if( pm == null ) {
			return result;
		}
		URI projDir = pm.getBaseDir();
		if( projDir == null ) {
			return result;
		}
		Path projectFolder = AllRTMiscUtils.getPathFromFileURIString(projDir.toString());
		if (activeTCPath == null) {
			// 1) No active TC specified = we just return all files inside the project directory
			result.addAll(wrkSpaceManager.getProjectSourceFiles(projectFolder, null).stream()
					.map(uri -> uri.toString()).collect(Collectors.toList()));
		} else {

			// 2) There is an active TC!
			// We build the list of all TCs, since we need the active TC locations
			List<IJSTransformConfiguration> tcs = TCJS.evaluate(activeTCPath, null,
					wrkSpaceManager.getFoldersMap());
			// A TC that fails to evaluate also gives an empty list.
			if (tcs == null || tcs.isEmpty()) {
				return result;
			}
			// Each TC adds the files of the folder holding its own TCJS. Results are appended
			// without removing repeats, so a file shared by two TCs appears twice.
			tcs.forEach(tc -> {
				// For each TC, we get the project folder and build list of source files
				Path projectPath = TCJS.getTCJSPath(tc).getParent();
				// getParent is null for a path with no parent; such a TC adds nothing.
				if( projectPath != null) {
					result.addAll(wrkSpaceManager.getProjectSourceFiles(projectPath, tc).stream()
							.map(uri -> uri.toString()).collect(Collectors.toList()));
				}
			});
		}
		return result;
	}

}
