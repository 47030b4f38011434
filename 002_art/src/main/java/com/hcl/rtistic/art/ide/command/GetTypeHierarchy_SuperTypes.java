/*
 * Answers the supertype-hierarchy command for a single item sent by the client. It resolves the
 * element at the start of the item's name range, walks its bases and returns them to the client as
 * a JSON array of ItemInfo. A base in another file is read through a nested doRead so its ranges
 * are computed against that file's document. Failures are returned as error strings rather than
 * thrown.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.XtextResource;

public class GetTypeHierarchy_SuperTypes extends GetTypeHierarchyCommon {
	public final String CMD_ID = "art.getTypeHierarchy.supertypes";

	@Override
	protected String execute(ExecuteCommandParams params, final ILanguageServerAccess access) throws Exception {
		// Exactly one argument, the item's JSON, is accepted.
		checkArgumentCount(params, 1, 1);
		JsonObject jsonObject_item = (JsonObject)params.getArguments().get(0);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		ItemInfo item = gson.fromJson(jsonObject_item, ItemInfo.class);
		// doRead returns a future, and the trailing get() blocks until the read finishes.
		return access.doRead(item.uri, it -> {
			if(!(it.getResource() instanceof XtextResource)) {
				return error("URI is not a valid .art file");
			}

			Document doc = it.getDocument();
			XtextResource resource = (XtextResource) it.getResource();

			// The start of the name range is used so that the offset lands on the element itself.
			int offset = doc.getOffSet(item.nameRange.getStart());
			EObject obj = eObjectAtOffsetHelper.resolveElementAt(resource, offset);
			if(!(obj instanceof InheritableElement)) {
				return error("element is not inheritable");
			}

			List<ItemInfo> result = new ArrayList<>();
			for(InheritableElement superElement : AllRTModelUtils._InheritableElement.getBases((InheritableElement)obj)) {
				// Bases whose references could not be resolved are skipped rather than reported.
				if(superElement.eIsProxy()) {
					continue;
				}

				XtextResource superElementResource = (XtextResource) superElement.eResource();
				// A base in the same resource reuses the current document, so only bases in other
				// files need a second read.
				Document superElementDoc = doc;
				try {
					if(!superElementResource.equals(resource)) {
						superElementDoc = access.doRead(superElementResource.getURI().toString(), (itSuperElement) -> {
							return itSuperElement.getDocument();
						}).get();
					}
				} catch (Exception e) {
					// A read failure for a single base fails the whole command.
					return error("Failed to read " + superElementResource.getURI().toString());
				}
				
				// Both ranges come from the base's own document, so positions match the file named
				// in the ItemInfo.
				Range rangeObjectFull = getTextRange(superElement, superElementDoc, false);
				Range rangeObjectName = getTextRange(superElement, superElementDoc, true);

				result.add(new ItemInfo(
					((NamedElement)superElement).getName(),
					superElementResource.getURI().lastSegment(),
					documentSymbolKindProvider.getSymbolKind(superElement).getValue(),
					superElementResource.getURI().toString(),
					rangeObjectFull,
					rangeObjectName
				));
			}

			String strResult = gson.toJson(result);
			return strResult;
		}).get();
	}
}
