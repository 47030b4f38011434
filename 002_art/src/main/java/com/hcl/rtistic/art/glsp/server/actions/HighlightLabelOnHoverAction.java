/*
 * Carries a list of element IDs and a boxed Boolean that says whether to highlight, under kind
 * "highlightLabelOnHover". Both can be replaced through setters.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class HighlightLabelOnHoverAction extends Action {

	public static final String ID = "highlightLabelOnHover";

	private List<String> selectedElementsIDs;
	
	private Boolean shouldHighlight;

	/**
	 * Both fields are assigned through the setters, so every constructor uses the same path.
	 */
	public HighlightLabelOnHoverAction(Boolean shouldHighlight, List<String> selectedElementsIDs) {
		super(ID);
		this.setShouldHighlight(shouldHighlight);
		this.setSelectedElementsIDs(selectedElementsIDs);
	}

	/**
	 * Defaults to false with an empty list, so neither field is null on a default action.
	 */
	public HighlightLabelOnHoverAction() {
		this(false, new ArrayList<String>());
	}

	public List<String> getSelectedElementsIDs() {
		return selectedElementsIDs;
	}

	public void setSelectedElementsIDs(List<String> selectedElementsIDs) {
		this.selectedElementsIDs = selectedElementsIDs;
	}

	public Boolean getShouldHighlight() {
		return shouldHighlight;
	}

	public void setShouldHighlight(Boolean shouldHighlight) {
		this.shouldHighlight = shouldHighlight; 
	}

}
