/*
 * Turns a highlight request into client actions that move the view to diagram elements and select
 * them. When the action's flag is set, the current selection from the model state is kept and
 * centered on, or the whole diagram is fitted to the screen if nothing is selected. Otherwise the
 * given URIs are mapped to element IDs, stored in the model state as the new selection and
 * centered on. Every call ends with a SelectAction carrying the new selection and the IDs to
 * deselect.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.HighlightElementAction;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.actions.FitToScreenAction;
import org.eclipse.glsp.server.actions.SelectAction;

public class HighlightElementHandler extends AbstractActionHandler<HighlightElementAction>
{

	@Inject
	protected ArtModelState modelState;

	@Override
	protected List<Action> executeAction(HighlightElementAction actualAction)
	{
		List<String> previouslySelectedElement = modelState.getSelectedElementIds();
		List<String> uris = actualAction.getUris();
		List<String> selectedElementsIDs = new ArrayList<String>();
		List<String> deselectedElementsIDs = new ArrayList<String>();

		// On the flag path the model state is only read, never written, and the deselect list
		// stays empty.
		if(actualAction.getIsInvokedelementHighlightRequireFlag() == true)
		{
			if (!previouslySelectedElement.isEmpty()) {
				selectedElementsIDs.addAll(previouslySelectedElement);
			}
		}
		else if (!uris.isEmpty())
		{
			// The old selection goes into the deselect list so the client drops it before the new
			// IDs are selected.
			if (!previouslySelectedElement.isEmpty())
				deselectedElementsIDs.addAll(previouslySelectedElement);
			// If none of the URIs resolve to element IDs, the stored selection becomes empty.
			selectedElementsIDs.addAll(modelState.getElementIdsforUris(uris));
			modelState.setSelectedElementsIds(selectedElementsIDs);
		}

		List<Action> actions = new ArrayList<Action>();
		List<String> selectedElementsList = selectedElementsIDs.stream().collect(Collectors.toList());
		if(actualAction.getIsInvokedelementHighlightRequireFlag() == true)
		{
			if(selectedElementsList.isEmpty()) {
				// With no selection to center on, fall back to fitting the diagram, using an empty
				// element list.
				actions.add(new FitToScreenAction("fit",new ArrayList<String>(),
						0.0, 1.0, false));
			} else {
				actions.add(new CenterAction(selectedElementsList, false, false));
			}
		}
		else if (!selectedElementsList.isEmpty())
		{
			// If the flag is unset and the URIs are empty, no centering is sent and the
			// SelectAction below carries two empty lists.
			actions.add(new CenterAction(selectedElementsList,true,true));
		}
		actions.add(new SelectAction(selectedElementsList,deselectedElementsIDs.stream().collect(Collectors.toList())));
		return actions;
	}
}
