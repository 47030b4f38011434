/*
 * Reports a selection change under kind "customElementSelected". It holds four string lists
 * (selected IDs, deselected IDs, selected URIs and selected types) plus two flags: whether
 * diagram-to-code navigation is wanted and whether Ctrl was held. Every field has a getter and a
 * setter, and all lists are stored by reference, so changes a caller makes to a list it passed in
 * show through the action. The no-argument constructor delegates to the full one with four fresh
 * empty lists and both flags false, so a default action has no null lists.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class CustomSelectElementAction extends Action {
	public static final String ID = "customElementSelected";

	private List<String> selectedElementsIDs;

	private List<String> deselectedElementsIDs;

	private List<String> selectedElementsURIs;

	private List<String> selectedTypes;

	private boolean diagramToCodeNavigationNeeded;

	private boolean isCtrlPressed;

	public CustomSelectElementAction() {
		this(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), false,
				false);
	}

	/**
	 * Four List<String> parameters come in a row, so a swapped argument compiles. The order is
	 * selected IDs, deselected IDs, selected URIs, selected types, then the navigation flag and
	 * the Ctrl flag.
	 */
	public CustomSelectElementAction(List<String> selectedElementsIDs, List<String> deselectedElementsIDs,
			List<String> selectedElementsURIs, List<String> selectedTypes, boolean diagramToCodeNavigationNeeded,
			boolean isCtrlPressed) {
		super(ID);
		this.selectedElementsIDs = selectedElementsIDs;
		this.deselectedElementsIDs = deselectedElementsIDs;
		this.selectedElementsURIs = selectedElementsURIs;
		this.diagramToCodeNavigationNeeded = diagramToCodeNavigationNeeded;
		this.selectedTypes = selectedTypes;
		this.isCtrlPressed = isCtrlPressed;
	}

	public List<String> getSelectedElementsIDs() {
		return selectedElementsIDs;
	}

	public void setSelectedElementsIDs(List<String> selectedElementsIDs) {
		this.selectedElementsIDs = selectedElementsIDs;
	}

	public List<String> getDeselectedElementsIDs() {
		return deselectedElementsIDs;
	}

	public void setDeselectedElementsIDs(List<String> deselectedElementsIDs) {
		this.deselectedElementsIDs = deselectedElementsIDs;
	}

	public List<String> getselectedElementsURIs() {
		return selectedElementsURIs;
	}

	public void setselectedElementsURIs(List<String> selectedElementsURIs) {
		this.selectedElementsURIs = selectedElementsURIs;
	}

	public boolean isDiagramToCodeNavigationNeeded() {
		return diagramToCodeNavigationNeeded;
	}

	public void setDiagramToCodeNavigationNeeded(boolean b) {
		this.diagramToCodeNavigationNeeded = b;
	}

	public List<String> getSelectedTypes() {
		return selectedTypes;
	}

	public void setSelectedTypes(List<String> selectedTypes) {
		this.selectedTypes = selectedTypes;
	}

	public void setCtrlPressed(boolean isCtrlPressed) {
		this.isCtrlPressed = isCtrlPressed;
	}

	public boolean isCtrlPressed() {
		return isCtrlPressed;
	}

}
