package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtOpenDiagramAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtOpenDiagramParameters;
import com.hcl.rtistic.art.ide.actions.DiagramElementAtLocation;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Asks the client to open a diagram of the requested type for the selected
 * element, or for the packaged element that contains it.
 */
public class ArtOpenDiagramActionHandler extends AbstractActionHandler<ArtOpenDiagramAction> {

	/**
	 * An instance of the ArtLanguageServer class, which provides support for the Art Language.
	 */
	@Inject
	protected ArtLanguageServer artLanguageServer;
	
	/**
	 * An instance of the ArtModelState class, which provides access to the current state of the ART model.
	 */
	@Inject
	protected ArtModelState artModelState;

	/**
	 * Nothing happens unless the client is an ArtLanguageClient. The open request goes to the
	 * client directly, so the returned action list is always empty.
	 */
	@Override
	protected List<Action> executeAction(ArtOpenDiagramAction actualAction) {
		LanguageClient client = ArtLanguageServer.getLangClient();
		if (client instanceof ArtLanguageClient) {
			ArtLanguageClient artLanguageClient = (ArtLanguageClient)client;
			
			/*
			 * Based on the diagram type send the appropriate resource uri and element uris
			 */
			EObject element = artLanguageServer.getElementEObject(actualAction.getElementUri());
			// A packaged element is opened as itself, with the current diagram's element URI and
			// resource URI.
			if (element instanceof PackagedElement) {
				/*
				 * The element itself is a packaged element
				 */
				DiagramElementAtLocation elementAtLocation = new DiagramElementAtLocation((NamedElement)element, artModelState.getElementURI());
				ArtOpenDiagramParameters artOpenDiagramParameters = new ArtOpenDiagramParameters(actualAction.getDiagramType(), artModelState.getResourceURI().toString(), elementAtLocation, false);
				artLanguageClient.sendOpenDiagramParameters(artOpenDiagramParameters);
			}
			else {
				/*
				 * Use the packaged element that contains the selected element
				 */
				PackagedElement packagedElement = EcoreUtil2.getContainerOfType(element , PackagedElement.class);
				// With no enclosing packaged element, no request is sent.
				if (packagedElement != null) {
					DiagramElementAtLocation elementAtLocation = new DiagramElementAtLocation((NamedElement)packagedElement, actualAction.getElementUri());
					ArtOpenDiagramParameters artOpenDiagramParameters = new ArtOpenDiagramParameters(actualAction.getDiagramType(), ArtTextUtils.getResourceURI(element, artModelState), elementAtLocation, false);
					artLanguageClient.sendOpenDiagramParameters(artOpenDiagramParameters);
				}
			}
		}		
		
		return listOf();
	}

}
