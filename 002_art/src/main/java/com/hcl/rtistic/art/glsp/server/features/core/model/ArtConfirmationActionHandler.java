/*
 * Answers the action by asking the editor to show a "Layout Settings" confirmation warning that
 * diagram layout settings will be lost. The message is sent only when the connected client is an
 * ArtLanguageClient. In every case no actions are returned, and the user's answer is not handled
 * here.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.hcl.rtistic.art.glsp.server.actions.ArtConfirmationProviderAction;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtConfirmationMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.services.LanguageClient;

public class ArtConfirmationActionHandler extends AbstractActionHandler<ArtConfirmationProviderAction> {
	
	@Override
	protected List<Action> executeAction(ArtConfirmationProviderAction actualAction) {
		ArrayList<Action> actions = new ArrayList<>();
		// Just send the notification.
		LanguageClient client = ArtLanguageServer.getLangClient();
		if (client instanceof ArtLanguageClient) {
			ArtConfirmationMessage message = new ArtConfirmationMessage("Layout Settings", "Diagram layout settings will be lost. Continue?");
			((ArtLanguageClient) client).artConfirmationMessage(message);
		}
		return actions;
	}

}
