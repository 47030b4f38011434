/*
 * Carries two lists of element IDs under the GLSP action kind "applySelection": one list of
 * elements to select and one of elements to deselect. Both lists are stored as passed in, without
 * copying.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class ApplySelectionAction extends Action {
	public static final String KIND = "applySelection";

	private List<String> selectedElementsIDs;

	private List<String> deselectedElementsIDs;
	
	/**
	 * Leaves both lists null, so readers must check for null before iterating.
	 */
	public ApplySelectionAction() {
		super(KIND);
	}

	public ApplySelectionAction(List<String> selectedElementsIDs, List<String> deselectedElementsIDs) {
		super(KIND);
		this.selectedElementsIDs = selectedElementsIDs;
		this.deselectedElementsIDs = deselectedElementsIDs;
	}

	public List<String> getSelectedElementsIDs() {
		return selectedElementsIDs;
	}

	public List<String> getDeselectedElementsIDs() {
		return deselectedElementsIDs;
	}
}
