package com.hcl.rtistic.art.ide;

import com.google.inject.Singleton;
import com.hcl.rtistic.art.ide.IArtFileChangeListener.InterestingGeneralChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.UriExtensions;

/**
 * Collects the changes to Art files that are about to happen and keeps, per {@link IArtFileChangeListener}, the
 * changes that the listener is interested in until the listener's changes are fetched for processing.
 * It also tracks the text editors that the client reports as opened.
 */
@Singleton
public class ArtFileChangeManager {

	private final List<IArtFileChangeListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<IArtFileChangeListener, List<InterestingGeneralChange>> pendingChanges = new HashMap<>();
	private final Map<String, CompletableFuture<Void>> editorsOpened = new HashMap<>();
	private final UriExtensions uriExtensions = new UriExtensions();

	public void registerListener(IArtFileChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * The element <code>element</code> of the document is about to be changed by <code>contentChanges</code>.
	 */
	public void fileToBeChangedAtElement(Document document, URI fileUri, String elementUri, EObject element,
			List<TextDocumentContentChangeEvent> contentChanges) {
		for (IArtFileChangeListener listener : listeners) {
			addChange(listener,
					listener.isElementChangeInteresting(document, fileUri, elementUri, element, contentChanges));
		}
	}

	/**
	 * The document with the given URI is about to be changed.
	 */
	public void fileToBeChangedInGeneral(Document document, String uri) {
		for (IArtFileChangeListener listener : listeners) {
			addChange(listener, listener.isGeneralChangeInteresting(document, uri));
		}
	}

	/**
	 * The file with the given URI is about to be deleted.
	 */
	public void fileToBeDeleted(URI fileUri) {
		for (IArtFileChangeListener listener : listeners) {
			addChange(listener, listener.isDeletionInteresting(fileUri));
		}
	}

	/**
	 * Returns and forgets the pending changes of the listener.
	 */
	public synchronized List<InterestingGeneralChange> getInterestingChanges(IArtFileChangeListener listener) {
		List<InterestingGeneralChange> changes = pendingChanges.remove(listener);
		return changes != null ? changes : new ArrayList<>();
	}

	/**
	 * Adds the change to the pending changes of the listener, combined with a pending change where the listener can
	 * combine them.
	 */
	private synchronized void addChange(IArtFileChangeListener listener, InterestingGeneralChange change) {
		if (change == null)
			return;

		List<InterestingGeneralChange> changes = pendingChanges.computeIfAbsent(listener, l -> new ArrayList<>());
		for (int i = changes.size() - 1; i >= 0; i--) {
			InterestingGeneralChange combined = listener.combineChanges(changes.get(i), change);
			if (combined != null && combined != change) {
				changes.set(i, combined);
				return;
			}
		}
		changes.add(change);
	}

	/**
	 * The client reports that the text editor of the document with the given URI is open.
	 */
	public synchronized void textEditorOpened(String uri) {
		String key = toKey(uri);
		CompletableFuture<Void> waiting = editorsOpened.remove(key);
		if (waiting != null && !waiting.isDone()) {
			waiting.complete(null);
		} else {
			// the report came before anybody waits for it
			editorsOpened.put(key, CompletableFuture.completedFuture(null));
		}
	}

	/**
	 * Returns a future that completes when the client reports that the text editor of the document is open.
	 */
	public synchronized CompletableFuture<Void> waitUntilEditorOpened(String uri) {
		String key = toKey(uri);
		CompletableFuture<Void> future = editorsOpened.get(key);
		if (future != null && future.isDone()) {
			editorsOpened.remove(key);
			return future;
		}
		return editorsOpened.computeIfAbsent(key, k -> new CompletableFuture<>());
	}

	private String toKey(String uri) {
		return uriExtensions.toUri(uri).toString();
	}
}
