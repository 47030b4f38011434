package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtRestoreSavedLayoutAction;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtConfirmationMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * The action handler that would invoke client side component (ArtLanguageClient) to prompt the user with confirmation 
 * to restore saved layout in diagram
 * 
 */
public class ArtRestoreSavedLayoutActionHandler extends AbstractActionHandler<ArtRestoreSavedLayoutAction> {

	/**
	 * An instance of the ArtModelState class, which provides access to the current state of the ART model.
	 */
	@Inject
	protected ArtModelState modelState;

	/**
	 * Returns no actions; the answer reaches the user through client calls. Does nothing unless
	 * the client is an ArtLanguageClient.
	 */
	@Override
	protected List<Action> executeAction(ArtRestoreSavedLayoutAction actualAction) {		
		List<Action> actions= new ArrayList<>();
		LanguageClient client = ArtLanguageServer.getLangClient();
		if (client instanceof ArtLanguageClient) {
			ArtLanguageClient artLanguageClient = (ArtLanguageClient)client;
			LayoutSettings loadedLayoutSettings = modelState.getLoadedLayoutSettings();
			LayoutSettings layoutSettings = modelState.getLayoutSettings();
			// With no loaded layout, the current layout counts as matching. A loaded layout
			// against a null current layout prompts the user.
			if (loadedLayoutSettings != null && !loadedLayoutSettings.equals(layoutSettings)) {
				// current diagram layout doesn't match last loaded/saved layout
				artLanguageClient.artRestoreSavedLayoutConfirmationMessage(new ArtConfirmationMessage("Restore Saved Layout Settings", "Your current layout changes will be discarded, and revert to the saved layout. Continue?"));
			}
			else {
				// current layout matches; no need to restore saved layout
				artLanguageClient.artCurrentLayoutMatchesSavedLayout();
			}
		}
		return actions;
	}

}
