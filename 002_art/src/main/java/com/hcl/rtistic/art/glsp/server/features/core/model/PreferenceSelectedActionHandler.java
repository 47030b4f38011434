/*
 * Applies a changed diagram preference to the diagram settings held in the model state, then asks
 * the client to update the palette and redraw. The preference key is read from
 * getSelectedElementsIDs and compared against the PreferenceUtills constants. For the "global"
 * preference type the matching setting is set back to null; for any other type it is set to a
 * Boolean parsed from getSelectedElementValue. An unmatched key changes no setting, yet the same
 * three actions are still returned.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.internal.toolpalette.ArtToolPaletteItemProvider;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.PreferenceSelectedAction;
import com.hcl.rtistic.art.glsp.server.actions.UpdateInternalTransitionAction;
import com.hcl.rtistic.art.ide.utils.PreferenceUtills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.toolpalette.PaletteItem;

public class PreferenceSelectedActionHandler extends AbstractActionHandler<PreferenceSelectedAction>
{

	@Inject
	protected ArtModelState modelState;

	@Inject
	protected ArtToolPaletteItemProvider toolPaletteItemProvider;


	@Override
	protected List<Action> executeAction(PreferenceSelectedAction actualAction)
	{
		// The constant is on the left, so a null preference type does not throw and simply takes
		// the non-global branch.
		if("global".equals(actualAction.getPreferenceType()))
		{
			if(PreferenceUtills.PREFERENCE_SHOW_JUNCTION_NAME.equals(actualAction.getSelectedElementsIDs())) {
				// Each global branch only nulls its own setting and leaves the other five as they
				// are.
				modelState.getDiagramSettings().showJunctionNames = null;
			}else if(PreferenceUtills.PREFERENCE_SHOW_CHOICE_NAME.equals(actualAction.getSelectedElementsIDs())) {
				modelState.getDiagramSettings().showChoiceNames = null;
			}else if(PreferenceUtills.PREFERENCE_SHOW_TRANSITION_NAME.equals(actualAction.getSelectedElementsIDs())) {
				modelState.getDiagramSettings().showTransitionNames = null;
			}else if(PreferenceUtills.PREFERENCE_SHOW_ENTRY_EXIT_POINT_NAME.equals(actualAction.getSelectedElementsIDs())) {
				modelState.getDiagramSettings().showEntryExitPointNames = null;
			}else if(PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STATE.equals(actualAction.getSelectedElementsIDs())) {
				modelState.getDiagramSettings().showExcludedElementsInStateDiagram = null;
			}else if(PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STRUCTURE.equals(actualAction.getSelectedElementsIDs())) {
				modelState.getDiagramSettings().showExcludedElementsInStructureDiagram = null;
			}
		} else if (PreferenceUtills.PREFERENCE_SHOW_JUNCTION_NAME.equals(actualAction.getSelectedElementsIDs())) {
			// Boolean.valueOf gives true only for "true" in any letter case; for example "TRUE"
			// gives true, while "yes", "1" or null all give false.
			modelState.getDiagramSettings().showJunctionNames = Boolean.valueOf(actualAction.getSelectedElementValue());
		} else if (PreferenceUtills.PREFERENCE_SHOW_CHOICE_NAME.equals(actualAction.getSelectedElementsIDs())) {
			modelState.getDiagramSettings().showChoiceNames = Boolean.valueOf(actualAction.getSelectedElementValue());
		} else if (PreferenceUtills.PREFERENCE_SHOW_TRANSITION_NAME.equals(actualAction.getSelectedElementsIDs())) {
			modelState.getDiagramSettings().showTransitionNames = Boolean.valueOf(actualAction.getSelectedElementValue());
		} else if (PreferenceUtills.PREFERENCE_SHOW_ENTRY_EXIT_POINT_NAME.equals(actualAction.getSelectedElementsIDs())) {
			modelState.getDiagramSettings().showEntryExitPointNames = Boolean.valueOf(actualAction.getSelectedElementValue());
		} else if (PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STATE.equals(actualAction.getSelectedElementsIDs())) {
			modelState.getDiagramSettings().showExcludedElementsInStateDiagram = Boolean.valueOf(actualAction.getSelectedElementValue());
		} else if (PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STRUCTURE.equals(actualAction.getSelectedElementsIDs())) {
			modelState.getDiagramSettings().showExcludedElementsInStructureDiagram = Boolean.valueOf(actualAction.getSelectedElementValue());
		}
		List<Action> actions = new ArrayList<Action>();
		// Palette items are rebuilt with an empty argument map, so the refreshed palette reflects
		// the new settings.
		List<PaletteItem> items = toolPaletteItemProvider.getItems(new HashMap<String, String>());
		actions.add(new UpdateInternalTransitionAction(items, new ArrayList<>(), new ArrayList<>()));
		// An empty options map makes the refresh handlers skip every option branch and only reload
		// the model, request bounds and recenter as usual.
		actions.add(new RefreshAction(new HashMap<String, String>()));
		// The model state's action from getSetDirtyStateAction is added last, after the palette
		// update and the refresh.
		actions.add(modelState.getSetDirtyStateAction());
		return actions;
	}
}
