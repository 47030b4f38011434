package com.hcl.rtistic.art.ide;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.ide.server.Document;

/**
 * An interface that notifies a class of changes to the ART artifacts.
 */
public interface IArtFileChangeListener {

	/**
	 * General class for all interesting changes.
	 */
	public static class InterestingGeneralChange {
		/**
		 * The listener that produced this change; processChange is declared on that listener.
		 */
		public IArtFileChangeListener listener;
		/**
		 * Holds whatever the listener attached; only its own implementation reads it.
		 */
		public Object data;

		public InterestingGeneralChange(IArtFileChangeListener listener, Object data) {
			this.listener = listener;
			this.data = data;
		}
	}

	/**
	 * The class to keep track of an interesting change to an element that may require a processing of the listener.
	 */
	public static class InterestingElementChange extends InterestingGeneralChange {

		// The URI to the element that is interesting
		public String elementURI;

		// The offset to the node that is interesting
		public int nodeOffset;

		// The URI to the file that is interesting
		public URI fileURI;

		/**
		 * The parameter order puts fileURI before nodeOffset, which differs from the field order.
		 */
		public InterestingElementChange(IArtFileChangeListener listener, Object data, String elementURI, URI fileURI,
				int nodeOffset) {

			super(listener, data);

			this.elementURI = elementURI;
			this.nodeOffset = nodeOffset;
			this.fileURI = fileURI;
		}
	};

	/**
	 * Class to keep track of an interesting deletion that may require a processing of the listener.
	 */
	public static class InterestingDeletion extends InterestingGeneralChange {

		/**
		 * A deletion carries no URI of its own, so anything the listener needs later must be put
		 * in data.
		 */
		public InterestingDeletion(IArtFileChangeListener listener, Object data) {
			super(listener, data);
		}
	}

	/**
	 * Called to inspect whether this listener is interested by a change to the given ART document before we can
	 * determine the element that has been changed.
	 *
	 * @param document the changed document
	 * @param uri the URI of the changed document.
	 *
	 * @return the interesting change data or <code>null</code> if there is no interest in this change.
	 */
	public InterestingGeneralChange isGeneralChangeInteresting(Document document, String uri);

	/**
	 * Called to inspect whether this listener is interested by a change to an element of the given ART document.
	 *
	 * @param document the changed document
	 * @param fileUri the URI of the changed model file
	 * @param elementUri the URI of the changed element in the file
	 * @param element the element in the file that has been changed
	 * @param contentChanges the list of changes we are interested in.
	 *
	 * @return the interesting change data or <code>null</code> if there is no interest in this change.
	 */
	public InterestingElementChange isElementChangeInteresting(Document document, URI fileUri, String elementUri,
			EObject element, List<TextDocumentContentChangeEvent> contentChanges);

	/**
	 * Called to inspect whether this listener is interested in the deletion of the file with the given
	 * <code>fileUri</code>.
	 *
	 * @param fileUri the URI of the deleted file.
	 *
	 * @return the interesting deletion data or <code>null</code> if the listener is not interested in the deletion.
	 */
	public InterestingDeletion isDeletionInteresting(URI fileUri);

	/**
	 * Combines two changes of the same listener into one.
	 *
	 * @param first the first item. This item will be updated if possible.
	 * @param second the second item. If it cannot be combined with <code>first</code>, this item will be returned.
	 *
	 * @return the resulting combination of the <code>first</code> and <code>second</code> elements. If they cannot be
	 *         combined, this will be the value of <code>second</code>.
	 */
	public InterestingGeneralChange combineChanges(InterestingGeneralChange first, InterestingGeneralChange second);

	/**
	 * Called to inform the listener that a change it was interested in is to be processed.
	 *
	 * @param data the change as previously returned by this listener.
	 */
	public void processChange(InterestingGeneralChange data);
}
