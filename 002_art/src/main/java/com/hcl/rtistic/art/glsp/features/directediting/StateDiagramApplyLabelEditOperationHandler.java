/*
 * Turns an edit of a diagram label into a rename request sent to the language client. The label is
 * looked up by ID in the model index, its semantic element is resolved through the language server
 * from a trace URI, and that element's significant text region in the source file sets where the
 * rename applies. The client is first moved to the element and then sent the rename parameters.
 * Subclasses change two hooks: how the trace URI is chosen and how the edited text is cleaned
 * before sending.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtFileRenameParameters;

import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.features.directediting.ApplyLabelEditOperation;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.operations.AbstractOperationHandler;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

public class StateDiagramApplyLabelEditOperationHandler extends AbstractOperationHandler<ApplyLabelEditOperation> {

	@Inject
	protected GModelState modelState;
	@Inject
	protected ArtLanguageServer languageSever;

	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;
	
	@Override
	protected void executeOperation(ApplyLabelEditOperation operation) {
		// The read-only check applies only when the state is an ArtModelState; other state types
		// are never blocked here.
		if (modelState instanceof ArtModelState && ((ArtModelState) modelState).isDiagramReadOnly()) {
			return; // Ignore edit operations on read-only diagrams
		}
		// An ID that is missing from the index, or that names a non-label element, goes to the
		// exception below rather than being ignored.
		Optional<GModelElement> element = modelState.getIndex().get(operation.getLabelId());
		if (element.isPresent() && element.get() instanceof GLabel) {
			GLabel sLabel = (GLabel) element.get();
			String eObjectURI = getEObjectURI(sLabel);
			EObject selectedElement = languageSever.getElementEObject(eObjectURI);

			// A trace that resolves to no element ends the edit silently, with no error raised.
			if (selectedElement == null) {
				return;
			}
			/*
			 * If any field is changed for any EObject then same will be replaced with new
			 * field value here before updating EObject in resource file.
			 */
			ITextRegion regoin = defaultLocationInFileProvider.getSignificantTextRegion(selectedElement);
			// Only regions that carry line information are used, because line numbers feed both
			// the rename parameters and the navigation range; any other region makes the edit do
			// nothing.
			if (regoin instanceof TextRegionWithLineInformation) {
				String uri = ArtTextUtils.getResourceURI(selectedElement, modelState);
				TextRegionWithLineInformation r = (TextRegionWithLineInformation) regoin;
				
				ArtFileRenameParameters renameParameters = new ArtFileRenameParameters(r.getLineNumber(), r.getOffset(), uri, 
						getOperationText(operation, selectedElement));
				LanguageClient languageClient = ArtLanguageServer.getLangClient();
				// Navigation and the rename request both need the project's own client type, so
				// with any other client nothing is sent.
				if (languageClient instanceof ArtLanguageClient) {
					// The start pairs the start line with the region offset; the end pairs the end
					// line with offset plus length.
					ArtTextUtils.navigateToSelectedElement(modelState, languageSever, new Range(new Position(r.getLineNumber(), r.getOffset()), 
							new Position(r.getEndLineNumber(), r.getOffset()+r.getLength())), selectedElement);
					((ArtLanguageClient) languageClient).sendRenameParameters(renameParameters);	
				}
			}
		} else {
			throw new IllegalArgumentException("Element with provided ID cannot be found or is not a GLabel");
		}
	}

	/**
	 * By default the trace comes from the label's parent element, not from the label itself.
	 */
	protected String getEObjectURI(GLabel sLabel) {
		// eObjectURI calculation for State Diagrams
		return sLabel.getParent().getTrace();
	}

	/**
	 * By default the edited text is passed on unchanged.
	 */
	protected String getOperationText(ApplyLabelEditOperation operation, EObject selectedElement) {
		// Operation Text calculation for State Diagrams
		return operation.getText();
	}
}
