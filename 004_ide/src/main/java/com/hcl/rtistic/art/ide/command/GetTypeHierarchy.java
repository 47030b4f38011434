package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.artlang.InheritableElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Prepares a type hierarchy: returns the class, capsule or protocol at a position (the element referenced at the
 * position, or else the one containing it) as a list of at most one {@link ItemInfo}. The client then asks for the
 * super and sub types of the item.
 */
public class GetTypeHierarchy extends GetTypeHierarchyCommon {
	public final String CMD_ID = "art.getTypeHierarchy";

	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception {
		checkArgumentCount(params, 2, 2);

		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();

		JsonObject jsonObject = (JsonObject) params.getArguments().get(1);
		int line = ((JsonPrimitive) jsonObject.get("line")).getAsInt();
		int column = ((JsonPrimitive) jsonObject.get("character")).getAsInt();
		Position pos = new Position(line, column);

		return access.doRead(uri, it -> {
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

			EObject obj = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
			InheritableElement element = obj instanceof InheritableElement ? (InheritableElement) obj
					: EcoreUtil2.getContainerOfType(obj, InheritableElement.class);

			List<ItemInfo> result = new ArrayList<>();
			if (element != null && !element.eIsProxy() && element.eResource() instanceof XtextResource) {
				result.add(createItemInfo(element, resource, doc));
			}
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			return gson.toJson(result);
		}).get();
	}
}
