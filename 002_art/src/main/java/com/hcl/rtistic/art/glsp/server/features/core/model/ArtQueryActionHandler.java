/*
 * Forwards a query about an element to the language client. The action's value is first resolved
 * as a model element URI; if no model element matches, it is looked up as a diagram element id
 * instead. The query is sent only when the client is an ArtLanguageClient and a URI was found, and
 * the handler returns no actions.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtQueryAction;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtQueryParameters;

import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.services.LanguageClient;

public class ArtQueryActionHandler extends AbstractActionHandler<ArtQueryAction> {

	@Inject
	protected ArtLanguageServer artLanguageServer;
	
	@Inject
	protected ArtModelState artModelState;

	
	@Override
	protected List<Action> executeAction(ArtQueryAction actualAction) {
		LanguageClient client = ArtLanguageServer.getLangClient();
		if (client instanceof ArtLanguageClient) {
			ArtLanguageClient artLanguageClient = (ArtLanguageClient)client;

			String elementURI = actualAction.getElementUriOrId();
			/*
			 * Find the EObject element related to this; otherwise treat the value as a diagram element id
			 */
			EObject element = artLanguageServer.getElementEObject(elementURI);
			// When no model element matches, the value is tried as an id in the diagram's graph
			// index; a found node's trace replaces it, and otherwise nothing is sent.
			if (element == null) {
				GModelIndex gModelIndex = artModelState.getIndex();
				Optional<GModelElement> node = gModelIndex.get(actualAction.getElementUriOrId());
				if (node.isPresent()) {
					elementURI = node.get().getTrace();
				}
				else {
					elementURI = null;
				}
			}
			if (elementURI != null) {
				artLanguageClient.artQuery(new ArtQueryParameters(elementURI));
			}
				
		}
		
		return listOf();
	}

}
