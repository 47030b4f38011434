/*
 * Gives refresh handlers a common base that reads refresh options and works on the shared model
 * state. Selection and centring are queued on the dispatcher to run after the next model update.
 * Layout settings are reset to a copy of those loaded with the diagram, and an element found at a
 * location is highlighted only when this diagram shows it.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.HighlightElementAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.lsp4j.services.LanguageClient;

public abstract class ArtDiagramRefreshActionHandler extends AbstractActionHandler<RefreshAction> {

	@Inject
	protected ArtModelState modelState;

	@Inject
	protected ActionDispatcher actionDispatcher;

	/**
	 * Validation is needed only for an empty options map; a null map returns false.
	 */
	protected boolean isDiagramValidationNeeded(final Map<String, String> options) {
		if (options != null && options.isEmpty())
			return true;
		return false;
	}

	protected void sendCenterAndSelectActionForElementUri(final String elementUri) {
		GModelElement element = modelState.findFirstElementForUri(elementUri);
		if (element != null) {
			ArrayList<String> arrayList = new ArrayList<String>();
			ArrayList<String> labelList = new ArrayList<String>();
			String id = element.getId();
			arrayList.add(id);
			// Centring targets the first label child and falls back to the element itself when
			// there is none, while selection always uses the element's own ID.
			for (GModelElement child : element.getChildren()) {
				if (child instanceof GLabel) {
					labelList.add(child.getId());
					break;
				}
			}
			if (labelList.isEmpty()) {
				labelList.add(id);
			}
			// The ID is also recorded in the model state's selection, and both actions wait for
			// the next update so they apply to the refreshed diagram.
			modelState.getSelectedElementIds().add(id);
			actionDispatcher.dispatchAfterNextUpdate(new CenterAction(labelList, true, true));
			actionDispatcher.dispatchAfterNextUpdate(new SelectAction(arrayList));
		}
	}

	protected void restoreSavedLayoutSettings() {
		try {
			LayoutSettings loadedLayoutSettings = modelState.getLoadedLayoutSettings();
			LayoutSettings layoutSettings = null;
			if (loadedLayoutSettings != null) {
				// A clone is stored rather than the loaded object itself; when nothing was loaded,
				// the settings are cleared to null.
				layoutSettings = (LayoutSettings) loadedLayoutSettings.clone();
			}
			modelState.setLayoutSettings(layoutSettings);
			// Just to clear the undo and redo layout settings changes
			modelState.getCommandStack().flush();
			// Save the layout settings before doing any updates on the diagram
			LanguageClient client = ArtLanguageServer.getLangClient();
			// The client is asked to save the diagram for this client ID only when the diagram
			// settings are unmodified and the client is an ArtLanguageClient.
			if (!modelState.hasModifiedDiagramSettings() && client instanceof ArtLanguageClient) {
				((ArtLanguageClient) client).artSaveDiagram(modelState.getClientId());
			}
		} catch (CloneNotSupportedException e) {
			LogFileManager.getInstance().error("Failed to restore saved layout settings.");
		}
	}

	/**
	 * options must not be null; the highlight is dispatched at once, and only when the URI maps to
	 * at least one element ID in this diagram.
	 */
	protected void highlightElementInStructureOrClassDiagram(final Map<String, String> options) {
		String elementUriAtLocation = options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION);
		if(!modelState.getElementIdsforUris(Arrays.asList(elementUriAtLocation)).isEmpty()) {
			actionDispatcher.dispatch(new HighlightElementAction(false, Arrays.asList(elementUriAtLocation)));
		}
	}
}
