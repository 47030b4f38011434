/*
 * Adapts label editing for class and structure diagrams by overriding the two hooks based on the
 * diagram type. For port and protocol compartment labels, and for structure-diagram port nodes,
 * the label's own trace is used. The edited text is cut down to the leading name so that type or
 * multiplicity suffixes are not sent. Other diagram types fall back to the inherited behaviour.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.features.directediting.ApplyLabelEditOperation;

public class StructureAndClassDiagramApplyLabelEditOperationHandler
		extends StateDiagramApplyLabelEditOperationHandler {

	protected GModelElement getParentOfLabel(GLabel sLabel) {
		return sLabel.getParent();
	}

	@Override
	protected String getEObjectURI(GLabel sLabel) {
		// The cast assumes the injected state is an ArtModelState; any other type throws
		// ClassCastException.
		ArtDiagramType diagramType = ((ArtModelState) modelState).getDiagramType();

		// In class diagrams, labels whose parent is a port or protocol compartment resolve through
		// their own trace.
		if (diagramType == ArtDiagramType.CLASS_DIAGRAM) {
			String labelParentType = sLabel.getParent().getType();
			if (labelParentType != null && (labelParentType.equals(ArtModelTypes.PORT_COMPARTMENT)
					|| labelParentType.equals(ArtModelTypes.PROTOCOL_COMPARTMENT))) {
				return sLabel.getTrace();
			}
		}

		if (diagramType == ArtDiagramType.STRUCTURE_DIAGRAM) {
			String labelParentType = sLabel.getParent().getType();
			if (labelParentType != null && labelParentType.equals(ArtModelTypes.PORT_NODE)) {
				return sLabel.getTrace();
			}
		}
		// Default case
		return super.getEObjectURI(sLabel);
	}

	@Override
	protected String getOperationText(ApplyLabelEditOperation operation, EObject selectedElement) {
		ArtDiagramType diagramType = ((ArtModelState) modelState).getDiagramType();
		String text = operation.getText();

		// Parts keep the text before "[", so "p [2]" becomes "p". Ports cut at "~" before trying
		// ":", so "pt~ : P" becomes "pt". Text for other elements is returned unchanged.
		if (diagramType == ArtDiagramType.CLASS_DIAGRAM) {
			if (selectedElement instanceof Part) {
				if (text.contains("["))
					text = text.substring(0, text.indexOf("[")).trim();
			} else if (selectedElement instanceof Port) {
				if (text.contains("~"))
					text = text.substring(0, text.indexOf("~")).trim();
				else if (text.contains(":"))
					text = text.substring(0, text.indexOf(":")).trim();
			}
			return text;
		}

		// Parts cut at ":", so "p : Cap" becomes "p". Every non-part element is treated like a
		// port.
		if (diagramType == ArtDiagramType.STRUCTURE_DIAGRAM) {
			if ((selectedElement instanceof Part)) {
				if (text.contains(":"))
					text = text.substring(0, text.indexOf(":")).trim();
				return text;
			} else {
				if (text.contains("~"))
					text = text.substring(0, text.indexOf("~")).trim();
				else if (text.contains(":"))
					text = text.substring(0, text.indexOf(":")).trim();
				return text;
			}
		}

		// Default case
		return super.getOperationText(operation, selectedElement);
	}
}
