/*
 * Toggles a hover highlight CSS class on a single diagram element and then re-sends the whole
 * model. Labels get a link class, with separate classes for the state entry code and exit code
 * label types, while nodes and edges get the shape link class. The action's shouldHighlight value
 * decides whether the class is added or removed. The model update is returned on every call, even
 * when nothing changed because the action carried other than one ID, the ID is not in the index,
 * or the element is of another kind.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.HighlightLabelOnHoverAction;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;

import java.util.List;
import java.util.Optional;

import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.core.model.UpdateModelAction;

public class HighlightLabelOnHoverHandler extends AbstractActionHandler<HighlightLabelOnHoverAction>
{

	@Inject
	protected ArtModelState modelState;

	@Override
	protected List<Action> executeAction(HighlightLabelOnHoverAction actualAction)
	{
		List<String> selectedElementIDs = actualAction.getSelectedElementsIDs();

		//
		// Highlight the hovered element only when exactly one element is given.
		//
		if (selectedElementIDs.size() == 1)
		{
			// The ID is looked up in the model index; an unknown ID leaves the model untouched.
			Optional<GModelElement> element = modelState.getIndex().get(selectedElementIDs.get(0));
			if (element.isPresent())
			{
				GModelElement ele = element.get();
				if (ele instanceof GLabel)
				{
					String type = ele.getType();
					// Any label type other than the entry and exit code types keeps this default
					// class.
					String cssClassName = ArtCSSTypes.LABEL_LINK;
					//adding special handling for entry/exit code
					if(ArtModelTypes.STATE_ENTRY_CODE_LABEL.equals(type))
					{
						cssClassName = ArtCSSTypes.STATE_ENTRY_CODE_LABEL_LINK;
					}else if(ArtModelTypes.STATE_EXIT_CODE_LABEL.equals(type))
					{
						cssClassName = ArtCSSTypes.STATE_EXIT_CODE_LABEL_LINK;
					}
					addOrRemoveCssClass(ele, cssClassName, actualAction.getShouldHighlight());
				} else if (ele instanceof GNode || ele instanceof GEdge) {
					//
					// Nodes and edges get the shape link style
					//
					addOrRemoveCssClass(ele, ArtCSSTypes.SHAPE_LINK, actualAction.getShouldHighlight());
				}
			}
		}
		// The full root is sent back so the client sees the changed CSS classes.
		return listOf(new UpdateModelAction(modelState.getRoot(),false));
	}

	/**
	 * Adds the class when highlighting and removes it otherwise; the element's CSS class
	 * collection is changed in place.
	 */
	private void addOrRemoveCssClass(GModelElement ele,String cssClassName,boolean shouldHighlight)
	{
		if(shouldHighlight)
		{
			ele.getCssClasses().add(cssClassName);
		}
		else
		{
			ele.getCssClasses().remove(cssClassName);
		}
	}
}
