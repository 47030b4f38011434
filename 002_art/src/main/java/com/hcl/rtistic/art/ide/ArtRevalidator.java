/*
 * Collects edits and deletions of .art files and, when the pending change is processed, rebuilds
 * every other indexed file that references an element in any changed file. Each change or deletion
 * record it creates carries an insertion-ordered set of file URIs as its data. combineChanges
 * merges two records into the union of their sets. processChange signals the global scope provider
 * and then schedules a write request: the write step queries the index for referring files and
 * marks them changed, and the build step builds them. Per-element change notifications are
 * ignored.
 */
package com.hcl.rtistic.art.ide;

import com.hcl.rtistic.art.AllRTGlobalScopeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.UriExtensions;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceDescriptions;

/**
 * Revalidates the Art files that refer to elements of an Art file that has been edited or deleted.
 * The changed files are collected in one pending change, which the language server processes once the edits have settled.
 */
public class ArtRevalidator implements IArtFileChangeListener {

	private final ArtLanguageServer languageServer;
	private final UriExtensions uriExtensions = new UriExtensions();

	public ArtRevalidator(ArtLanguageServer languageServer) {
		this.languageServer = languageServer;
	}

	@Override
	public InterestingGeneralChange isGeneralChangeInteresting(Document document, String uri) {
		// The client sends a string URI; it is converted to an EMF URI so that its file extension
		// can be read and it can be compared with index URIs.
		URI fileURI = uriExtensions.toUri(uri);
		// A null result means the change is not of interest. For example, an edit to a .txt file
		// produces no pending revalidation.
		if (!"art".equals(fileURI.fileExtension()))
			return null;
		return new InterestingGeneralChange(this, newFileSet(fileURI));
	}

	@Override
	public InterestingElementChange isElementChangeInteresting(Document document, URI fileUri, String elementUri,
			EObject element, List<TextDocumentContentChangeEvent> contentChanges) {
		// the change of the whole file is reported by isGeneralChangeInteresting
		return null;
	}

	@Override
	public InterestingDeletion isDeletionInteresting(URI fileUri) {
		if (!"art".equals(fileUri.fileExtension()))
			return null;
		return new InterestingDeletion(this, newFileSet(fileUri));
	}

	@Override
	public InterestingGeneralChange combineChanges(InterestingGeneralChange first, InterestingGeneralChange second) {
		// Duplicates collapse and first-seen order is kept: merging {a, b} with {b, c} gives {a,
		// b, c}.
		Set<URI> files = newFileSet();
		files.addAll(changedFiles(first));
		files.addAll(changedFiles(second));
		return new InterestingGeneralChange(this, files);
	}

	@Override
	public void processChange(InterestingGeneralChange change) {
		Set<URI> changedFiles = changedFiles(change);
		// This runs right away on the calling thread, before the queued write request.
		AllRTGlobalScopeProvider.globalScopeMayHaveChanged();
		// The first lambda runs with write access and returns the buildable, or null when nothing
		// refers to the changed files. The second lambda then skips the build in that case.
		languageServer.getRequestManager().runWrite(() -> {
			AllRTWorkspaceManager workspaceManager = languageServer.getArtWorkspaceManager();
			List<URI> referringFiles = getReferringFiles(workspaceManager.getIndex(), changedFiles);
			// The referring files are reported as changed with no deleted files, which causes them
			// to be rebuilt and revalidated.
			return referringFiles.isEmpty() ? null
					: workspaceManager.didChangeFiles(referringFiles, Collections.emptyList());
		}, (cancelIndicator, buildable) -> buildable != null ? buildable.build(cancelIndicator) : null);
	}

	/**
	 * The files (other than the changed ones) that hold a reference to an element of a changed file.
	 */
	private static List<URI> getReferringFiles(IResourceDescriptions index, Set<URI> changedFiles) {
		List<URI> result = new ArrayList<>();
		for (IResourceDescription description : index.getAllResourceDescriptions()) {
			// The changed files themselves are never added to the result.
			if (changedFiles.contains(description.getURI()))
				continue;
			for (IReferenceDescription reference : description.getReferenceDescriptions()) {
				// Reference targets are element URIs; trimFragment drops the fragment after '#',
				// leaving the file URI that the set holds.
				if (changedFiles.contains(reference.getTargetEObjectUri().trimFragment())) {
					result.add(description.getURI());
					// One matching reference is enough, so each referring file is added at most
					// once.
					break;
				}
			}
		}
		return result;
	}

	private static Set<URI> newFileSet(URI... files) {
		Set<URI> result = new LinkedHashSet<>();
		Collections.addAll(result, files);
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Set<URI> changedFiles(InterestingGeneralChange change) {
		// The data of every record this class creates is a Set of URI, so the unchecked cast holds
		// for those records.
		return (Set<URI>) change.data;
	}
}
