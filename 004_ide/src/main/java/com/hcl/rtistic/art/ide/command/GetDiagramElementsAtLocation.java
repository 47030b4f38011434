package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.ide.actions.DiagramElementAtLocation;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPDiagramUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Get the elements for which a diagram can be opened from a text location, as a JSON array of
 * {@link DiagramElementAtLocation}.
 * <ul>
 * <li>In an .art file: the C++ types declared in the code snippet at the location (if any), followed by the capsule,
 * class or protocol that contains the location. If the location is outside of these, all capsules, classes and
 * protocols of the file.</li>
 * <li>In a C++ file: the C++ class at the location, or else all C++ classes of the file.</li>
 * </ul>
 */
public class GetDiagramElementsAtLocation extends StringResultCommand {

	public final String CMD_ID = "art.getDiagramElementsAtLocation";

	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception {

		checkArgumentCount(params, 2, 2);

		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();

		JsonObject jsonObject = (JsonObject) params.getArguments().get(1);
		int line = ((JsonPrimitive) jsonObject.get("line")).getAsInt();
		int column = ((JsonPrimitive) jsonObject.get("character")).getAsInt();

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		List<DiagramElementAtLocation> result = new ArrayList<>();

		if (!uri.toLowerCase().endsWith(".art")) {
			// A C++ file
			Path path = AllRTMiscUtils.getPathFromFileURIString(uri);
			for (CPPClassDiagramInfo info : CPPDiagramUtils.getCppClassInfoList(path, line, column)) {
				result.add(new DiagramElementAtLocation(info, info.getURI() != null ? info.getURI() : uri));
			}
			return gson.toJson(result);
		}

		Position pos = new Position(line, column);
		return access.doRead(uri, (it) -> {
			if (!(it.getResource() instanceof XtextResource)) {
				return error("URI is not a valid .art file");
			}
			Document doc = it.getDocument();
			XtextResource resource = (XtextResource) it.getResource();
			int offset;
			try {
				offset = doc.getOffSet(pos);
			} catch (IndexOutOfBoundsException e) {
				return error("Document position not valid anymore - probably a transient error while typing");
			}
			EObject objectAtPosition = AllRTMiscUtils.getArtElementFromPosition(offset, resource, eObjectAtOffsetHelper);

			// C++ types declared in a code snippet
			CodeSnippet snippet = EcoreUtil2.getContainerOfType(objectAtPosition, CodeSnippet.class);
			if (snippet != null && snippet.getCode() != null) {
				String snippetURI = EcoreUtil.getURI(snippet).toString();
				for (CPPClassDiagramInfo info : CPPDiagramUtils.getCppClassInfoList(snippet.getCode())) {
					result.add(new DiagramElementAtLocation(info, snippetURI));
				}
			}

			// The capsule, class or protocol that contains the location
			for (EObject obj = objectAtPosition; obj != null; obj = obj.eContainer()) {
				NamedElement rootElement = AllRTModelUtils._NamedElement.isValidRootElement(obj);
				if (rootElement != null) {
					result.add(new DiagramElementAtLocation(rootElement, EcoreUtil.getURI(rootElement).toString()));
					break;
				}
			}

			// Outside of such an element: all of them in the file
			if (result.isEmpty() && !resource.getContents().isEmpty()
					&& resource.getContents().get(0) instanceof com.hcl.rtistic.art.artlang.Package) {
				for (PackagedElement packagedElement : ((com.hcl.rtistic.art.artlang.Package) resource.getContents().get(0))
						.getPackagedElement()) {
					NamedElement rootElement = AllRTModelUtils._NamedElement.isValidRootElement(packagedElement);
					if (rootElement != null) {
						result.add(new DiagramElementAtLocation(rootElement, EcoreUtil.getURI(rootElement).toString()));
					}
				}
			}
			return gson.toJson(result);
		}).get();
	}

}
