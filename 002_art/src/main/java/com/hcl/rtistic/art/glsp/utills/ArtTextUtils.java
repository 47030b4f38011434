/*
 * Links diagram nodes to the text of their elements in the model files behind the language server.
 * Graph ids are resolved through the model index and each node's trace to EObjects, which are
 * grouped by resource URI. Their full text regions become DeletePositionInfo entries, and
 * deleteFromArtFile sends those to the client as one workspace edit of empty replacements.
 * Navigation turns a text region into an LSP Range and asks the client to open an editor there.
 * The client comes from the static ArtLanguageServer.getLangClient(); editor requests go out only
 * when it is an ArtLanguageClient.
 */
package com.hcl.rtistic.art.glsp.utills;

import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.OpenTextEditorMessage;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

@SuppressWarnings("restriction")
public class ArtTextUtils {

	/**
	 * Appends the element behind each id to the list for its file URI, reusing lists already in
	 * the map. Ids missing from the index, nodes without a trace, and elements with a null URI are
	 * skipped; a repeated id adds its element again.
	 */
	public static void populateURIToElementsMap(List<String> nodeIds, Map<String, List<EObject>> uriToElementsMap,
			ArtModelState modelState, ArtLanguageServer artLanguageServer) {

		GModelIndex gModelIndex = modelState.getIndex();

		for (String nodeId : nodeIds) {
			Optional<GModelElement> node = gModelIndex.get(nodeId);
			if (node.isPresent()) {
				GModelElement actualNode = node.get();
				if (actualNode.getTrace() == null) {
					continue;
				}
				EObject element = artLanguageServer.getElementEObject(actualNode.getTrace());
				String uri = ArtTextUtils.getResourceURI(element, modelState);
				if (uri == null) {
					continue;
				}
				List<EObject> elements = uriToElementsMap.get(uri);
				if (elements == null) {
					elements = new ArrayList<EObject>();
					uriToElementsMap.put(uri, elements);
				}
				elements.add(element);
			}
		}
	}

	/**
	 * Files the element's full text region under its resource URI; the list is created before the
	 * check, so a region without line information leaves an empty list behind. The end offset is
	 * exclusive: offset 120 with length 30 records 120 to 150.
	 */
	public static void addDeleteElementInfo(Map<String, List<DeletePositionInfo>> positionInfosMap, EObject element,
			DefaultLocationInFileProvider defaultLocationInFileProvider) {
		String uriString = element.eResource().getURI().toString();
		List<DeletePositionInfo> posInfos = positionInfosMap.get(uriString);
		if (posInfos == null) {
			posInfos = new ArrayList<DeletePositionInfo>();
			positionInfosMap.put(uriString, posInfos);
		}
		ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(element);
		if (textRegion instanceof TextRegionWithLineInformation) {
			TextRegionWithLineInformation tRWLI = (TextRegionWithLineInformation) textRegion;
			posInfos.add(new DeletePositionInfo(tRWLI.getLineNumber(), tRWLI.getEndLineNumber(), tRWLI.getOffset(),
					tRWLI.getOffset() + tRWLI.getLength()));
		}
	}

	/**
	 * Turns every recorded region into a deletion and applies all of them to uri in a single
	 * workspace edit. The context's document is used only to measure lines and offsets. An entry
	 * whose start or end line is at or past the line count is skipped.
	 */
	public static void deleteFromArtFile(String uri, List<DeletePositionInfo> positionInfos,
			ILanguageServerAccess.Context context) {

		Document document = context.getDocument();
		int lineCount = document.getLineCount();
		List<TextEdit> listOfChanges = new ArrayList<TextEdit>();

		for (DeletePositionInfo positionInfo : positionInfos) {
			int startLineNumber = positionInfo.getStartLineNumber();
			int endLineNumber = positionInfo.getEndLineNumber();
			int endOffset = positionInfo.getEndOffset();
			int startOffset = positionInfo.getStartOffset();

			if (startLineNumber >= lineCount || endLineNumber >= lineCount) {
				continue;
			}

			// Convert absolute offsets to columns relative to the start of their lines
			int effectiveStartOffset = startOffset - document.getOffSet(new Position(startLineNumber, 0));
			int effectiveEndOffset = endOffset - document.getOffSet(new Position(endLineNumber, 0));
			if (effectiveStartOffset > -1 && effectiveEndOffset > -1) {

				TextEdit textEdit = new TextEdit();
				textEdit.setRange(new Range(new Position(startLineNumber, effectiveStartOffset),
						new Position(endLineNumber, effectiveEndOffset)));
				textEdit.setNewText("");
				listOfChanges.add(textEdit);
			}
		}
		// Edits are keyed by the uri argument, so every positionInfo must come from that one file;
		// an empty list is still sent.
		Map<String, List<TextEdit>> changes = new HashMap<>();
		changes.put(uri, listOfChanges);
		WorkspaceEdit edit = new WorkspaceEdit();
		edit.setChanges(changes);
		try {
			// get() blocks until the client answers; interruption or failure is only logged and
			// the reply's result is not examined.
			ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Deleting Element")).get();
		} catch (InterruptedException e) {
			LogFileManager.getInstance().printError(e);
		} catch (ExecutionException e) {
			LogFileManager.getInstance().printError(e);
		}
	}

	/**
	 * Asks the client to open the file that holds element at range, with the URI taken from
	 * getResourceURI. Nothing is sent unless the client is an ArtLanguageClient.
	 */
	public static void navigateToSelectedElement(GModelState modelState, ArtLanguageServer languageSever, Range range,
			EObject element) {
		OpenTextEditorMessage message = new OpenTextEditorMessage(
				new Location(getResourceURI(element, modelState), range), true);

		ArtLanguageClient artLanguageClient = getArtLanguageClient();
		if (artLanguageClient != null) {
			artLanguageClient.openTextEditor(message);
		}
	}

	/**
	 * Navigates only when the region carries line information; otherwise nothing happens.
	 */
	public static void navigateToSelectedElement(DefaultLocationInFileProvider defaultLocationInFileProvider,
			GModelState modelState, ArtLanguageServer languageSever, EObject element) {
		ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(element);
		if (textRegion instanceof TextRegionWithLineInformation) {
			navigateToSelectedElement(modelState, languageSever,
					getRange((TextRegionWithLineInformation) textRegion), element);
		}
	}

	/**
	 * Resolves a graph id through the index and the node's trace, then delegates; an id not in the
	 * index does nothing.
	 */
	public static void navigateToSelectedElement(DefaultLocationInFileProvider defaultLocationInFileProvider,
			GModelState modelState, ArtLanguageServer languageSever, String nodeToNavigate) {

		GModelIndex gModelIndex = modelState.getIndex();
		Optional<GModelElement> node = gModelIndex.get(nodeToNavigate);
		if (node.isPresent()) {
			GModelElement actualNode = node.get();
			EObject element = languageSever.getElementEObject(actualNode.getTrace());
			ArtTextUtils.navigateToSelectedElement(defaultLocationInFileProvider, modelState, languageSever, element);
		}
	}

	private static Range getRange(TextRegionWithLineInformation textRegionWithLineInfo) {
		int startLineNumber = textRegionWithLineInfo.getLineNumber();
		int endLineNumber = textRegionWithLineInfo.getEndLineNumber();
		int offset = textRegionWithLineInfo.getOffset();
		Range range = new Range(new Position(startLineNumber, offset),
				new Position(endLineNumber, offset + textRegionWithLineInfo.getLength()));
		return range;
	}

	/**
	 * Uses the URI of the Xtext resource holding eObj. For any other resource, including none, it
	 * falls back to the client option "sourceUri", which can be null when the option is absent.
	 */
	public static String getResourceURI(EObject eObj, GModelState modelState) {
		String uriString = null;
		Resource resource = eObj.eResource();
		if (resource instanceof XtextResource) {
			URI uri = resource.getURI();
			uriString = uri.toString();
		} else {
			uriString = modelState.getClientOptions().get("sourceUri");
		}
		return uriString;
	}

	/**
	 * Returns null when there is no client or it is some other LanguageClient.
	 */
	private static ArtLanguageClient getArtLanguageClient() {
		ArtLanguageClient artLanguageClient = null;
		LanguageClient languageClient = ArtLanguageServer.getLangClient();
		if (languageClient instanceof ArtLanguageClient) {
			artLanguageClient = (ArtLanguageClient) languageClient;
		}
		return artLanguageClient;
	}

	public static CompletableFuture<Void> openTextEditor(String uri) {
		Position pos = new Position(0, 0);
		Range range = new Range(pos, pos);
		Location location = new Location(uri, range);
		OpenTextEditorMessage message = new OpenTextEditorMessage(location, true);
		ArtLanguageClient client = getArtLanguageClient();
		if (client != null) {
			client.openTextEditor(message);
		}
		return CompletableFuture.completedFuture(null);

	}

	/**
	 * Checks the whole parsed text from the root node, not just this node, and decides by its
	 * first line break. "a\nb" gives true, while "a\r\nb" gives false because the CR is seen
	 * first. A null node, text with no break, or any exception also gives false.
	 */
	public static boolean hasLinuxStyleLineFeed(INode node) {
		Scanner scanner = null;
		try {

			if (node == null)
				return false;

			INode rootNode = node.getRootNode();
			String str;
			String text = rootNode.getText();

			scanner = new Scanner(text);
			// An empty delimiter makes each next() return one character.
			scanner.useDelimiter("");
			while (scanner.hasNext()) {
				str = scanner.next();
				if (str.equals("\r"))
					return false;
				else if (str.equals("\n"))
					return true;
			}

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * Region to delete. Line numbers are checked against the document's line count and used
	 * directly as LSP line positions. The offsets are absolute character offsets in the file, with
	 * the end exclusive.
	 */
	public static class DeletePositionInfo {
		private int startLineNumber;
		private int endLineNumber;
		private int startOffset;
		private int endOffset;

		public DeletePositionInfo(int startLineNumber, int endLineNumber, int startOffset, int endOffset) {
			this.startLineNumber = startLineNumber;
			this.endLineNumber = endLineNumber;
			this.startOffset = startOffset;
			this.endOffset = endOffset;
		}

		public int getStartLineNumber() {
			return startLineNumber;
		}

		public int getEndLineNumber() {
			return endLineNumber;
		}

		public int getStartOffset() {
			return startOffset;
		}

		public int getEndOffset() {
			return endOffset;
		}
	}

}
