/*
 * Starts label editing on a diagram node. The node is looked up in the model index by its ID, and
 * the client is asked to edit the node's first label child of the plain label or heading type. A
 * read-only diagram, an unknown node ID or a node without such a label yields no actions.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtEditLabelAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtLabelEditNodeIdProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;

import java.util.List;
import java.util.Optional;

import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;

public class ArtLabelEditHandler extends AbstractActionHandler<ArtLabelEditNodeIdProviderAction> {

	@Inject
	protected ArtModelState modelState;

	@Override
	protected List<Action> executeAction(ArtLabelEditNodeIdProviderAction actualAction) {
		if (modelState.isDiagramReadOnly()) {
			return listOf();
		}
		GModelIndex gModelIndex = modelState.getIndex();
		Optional<GModelElement> node = gModelIndex.get(actualAction.getNodeId());
		if (node.isPresent()) {
			GModelElement actualNode = node.get();
			for (GModelElement child : actualNode.getChildren()) {
				String type = child.getType();
				if (child instanceof GLabel) {
					// Children are checked in order and the first matching label wins; labels of
					// other types are skipped.
					if ("label".equals(type) || ArtModelTypes.LABEL_HEADING.equals(type)) {
						return listOf(new ArtEditLabelAction(child.getId()));
					}
				}
			}
		}
		return listOf();
	}

}
