/*
 * Finds the sub types of a type hierarchy item that the client sends as JSON. It opens the item's
 * file, finds the element again at the start of the item's name range, and returns JSON items for
 * the elements that getInheritingElements gives for it, built by createItemInfo from the base
 * class.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.InheritableElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Returns the direct sub types (the classes, capsules or protocols that inherit from it) of a type hierarchy item.
 */
public class GetTypeHierarchy_SubTypes extends GetTypeHierarchyCommon {
	public final String CMD_ID = "art.getTypeHierarchy.subtypes";

	@Override
	protected String execute(ExecuteCommandParams params, final ILanguageServerAccess access) throws Exception {
		// The single argument is an ItemInfo JSON object.
		checkArgumentCount(params, 1, 1);
		JsonObject jsonObject_item = (JsonObject) params.getArguments().get(0);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		ItemInfo item = gson.fromJson(jsonObject_item, ItemInfo.class);
		return access.doRead(item.uri, it -> {
			if (!(it.getResource() instanceof XtextResource)) {
				return error("URI is not a valid .art file");
			}

			Document doc = it.getDocument();
			XtextResource resource = (XtextResource) it.getResource();

			int offset;
			try {
				// The start of the name range is used to find the element again, because the
				// document may have changed since the item was made. An offset outside the text
				// gives an error result instead of an exception.
				offset = doc.getOffSet(item.nameRange.getStart());
			} catch (IndexOutOfBoundsException e) {
				return error("Document position not valid anymore - probably a transient error while typing");
			}
			EObject obj = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
			if (!(obj instanceof InheritableElement)) {
				return error("element is not inheritable");
			}

			List<ItemInfo> result = new ArrayList<>();
			for (InheritableElement subElement : AllRTModelUtils._InheritableElement
					.getInheritingElements((InheritableElement) obj, true)) {
				// These elements are skipped because createItemInfo casts the element's resource
				// to XtextResource and reads its parse result.
				if (subElement.eIsProxy() || !(subElement.eResource() instanceof XtextResource)) {
					continue;
				}
				result.add(createItemInfo(subElement, resource, doc));
			}

			// If no element qualifies, this is an empty JSON array.
			return gson.toJson(result);
		}).get();
	}
}
