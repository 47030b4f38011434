package com.hcl.rtistic.art.ide.command;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.Range;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;

/**
 * Common part of the type hierarchy commands (the element at a position, its super types and its sub types)
 * for classes, capsules and protocols. Items are exchanged with the client as {@link ItemInfo} JSON objects.
 */
public abstract class GetTypeHierarchyCommon extends StringResultCommand {

	@Inject
	public EObjectAtOffsetHelper eObjectAtOffsetHelper;

	@Inject
	public ILocationInFileProvider locationInFileProvider;

	@Inject
	public DocumentSymbolMapper.DocumentSymbolKindProvider documentSymbolKindProvider;

	/** An element of a type hierarchy, as sent to and received from the client */
	public static class ItemInfo {
		public String name;
		/** the name of the file that contains the element */
		public String detail;
		/** the LSP symbol kind */
		public int kind;
		/** the URI of the file that contains the element */
		public String uri;
		/** the range of the whole element */
		public Range range;
		/** the range of the element's name */
		public Range nameRange;

		/** for Gson */
		private ItemInfo() {
		}

		public ItemInfo(String name, String detail, int kind, String uri, Range range, Range nameRange) {
			this.name = name;
			this.detail = detail;
			this.kind = kind;
			this.uri = uri;
			this.range = range;
			this.nameRange = nameRange;
		}
	}

	/**
	 * @return the range of the element's text (or only of its name) in the given document of the element's file
	 */
	public Range getTextRange(EObject obj, Document doc, boolean nameOnly) {
		ITextRegion region = nameOnly ? locationInFileProvider.getSignificantTextRegion(obj)
				: locationInFileProvider.getFullTextRegion(obj);
		return new Range(doc.getPosition(region.getOffset()), doc.getPosition(region.getOffset() + region.getLength()));
	}

	/**
	 * @return the item for an element of the type hierarchy.
	 *      doc is the document of the resource the request was made for; elements of other resources are located
	 *      in the text their resource was parsed from.
	 */
	protected ItemInfo createItemInfo(InheritableElement element, XtextResource resource, Document doc) {
		XtextResource elementResource = (XtextResource) element.eResource();
		Document elementDoc = doc;
		if (!elementResource.equals(resource)) {
			elementDoc = new Document(1, elementResource.getParseResult().getRootNode().getText());
		}
		return new ItemInfo(
				((NamedElement) element).getName(),
				elementResource.getURI().lastSegment(),
				documentSymbolKindProvider.getSymbolKind(element).getValue(),
				elementResource.getURI().toString(),
				getTextRange(element, elementDoc, false),
				getTextRange(element, elementDoc, true));
	}
}
