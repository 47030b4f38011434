package com.hcl.rtistic.art.ide;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.ide.utils.DocumentUtils;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * A file change listener that is interested in the textual renaming of named elements.
 * Subclasses decide which renames matter to them, and combine and process the changes.
 */
public abstract class ArtNameChangeListener implements IArtFileChangeListener {

	/**
	 * Called when the name of <code>element</code> is being edited into <code>newName</code>.
	 *
	 * @param docOffset the offset of the name in the document before the change
	 * @return the interesting change, or <code>null</code> if the rename does not matter to this listener
	 */
	public abstract InterestingElementChange isRenameInteresting(URI fileURI, String elementURI, NamedElement element,
			String newName, int docOffset);

	@Override
	public InterestingElementChange isElementChangeInteresting(Document document, URI fileUri, String elementUri,
			EObject element, List<TextDocumentContentChangeEvent> contentChanges) {
		if (!(element instanceof NamedElement namedElement))
			return null;

		List<INode> nameNodes = NodeModelUtils.findNodesForFeature(element, ArtlangPackage.Literals.NAMED_ELEMENT__NAME);
		if (nameNodes.isEmpty())
			return null;

		INode nameNode = nameNodes.get(0);
		if (!DocumentUtils.isNodeAffectedByEdit(document, nameNode, contentChanges))
			return null;

		String newName = DocumentUtils.getNameAfterEdits(document, nameNode, contentChanges);
		if (newName == null || newName.equals(namedElement.getName()))
			return null;

		return isRenameInteresting(fileUri, elementUri, namedElement, newName, nameNode.getOffset());
	}

	@Override
	public InterestingGeneralChange isGeneralChangeInteresting(Document document, String uri) {
		return null;
	}

	@Override
	public InterestingDeletion isDeletionInteresting(URI fileUri) {
		return null;
	}
}
