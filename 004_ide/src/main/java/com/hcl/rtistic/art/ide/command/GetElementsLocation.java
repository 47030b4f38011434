package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.ide.command.ResolveRefInTCContext.ResolvedTargetElement;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Get the locations of named elements (for example the top capsule) that are visible in the context of a TC, so the
 * TC editor can navigate to them. Arguments: the TC file path and a JSON array of element names. Returns a JSON object
 * that maps each name to its {@link ResolvedTargetElement} (uri and pos, or errorMsg if it was not found).
 */
public class GetElementsLocation extends StringResultCommand {

	public final String CMD_ID = "art.getElementsLocation";

	@Inject
	private ArtLanguageAccess artLanguageAccess;

	private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

		checkArgumentCount(params, 2, 2);

		// First argument is the TC file path
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		Path tcPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString()).normalize();

		// Second argument is the list of element names
		JsonArray namesArr = (JsonArray) params.getArguments().get(1);

		ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
		ProjectManager projectManager = languageServer.getArtWorkspaceManager()
				.getProjectManager(URI.createFileURI(tcPath.toString()));
		if (projectManager == null) {
			return error("No workspace folder found that contains TC file: " + tcPath);
		}
		Resource res = getProjectResource(projectManager);

		// The visible elements by name (both the name and the qualified name, the first one found wins)
		Map<String, IEObjectDescription> visibleElements = new HashMap<>();
		if (res != null) {
			for (IEObjectDescription desc : artLanguageAccess.getAllVisibleTypes(res, ArtlangPackage.eINSTANCE.getNamedElement())) {
				visibleElements.putIfAbsent(desc.getName().toString(), desc);
				visibleElements.putIfAbsent(desc.getQualifiedName().toString(), desc);
			}
		}

		Map<String, ResolvedTargetElement> result = new LinkedHashMap<>();
		for (JsonElement el : namesArr) {
			if (el == null || el.isJsonNull()) {
				continue;
			}
			String name = el.getAsString();
			IEObjectDescription desc = visibleElements.get(name);
			EObject obj = desc != null ? languageServer.getElementEObject(desc.getEObjectURI().toString()) : null;
			if (obj instanceof NamedElement) {
				result.put(name, new ResolvedTargetElement((NamedElement) obj));
			} else {
				result.put(name, new ResolvedTargetElement("The element '" + name + "' was not found in the context of the TC file '" + tcPath + "'."));
			}
		}
		return new Gson().toJson(result);
	}

}
