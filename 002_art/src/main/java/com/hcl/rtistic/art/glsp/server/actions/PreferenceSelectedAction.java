/*
 * Carries three strings, a preference ID, its value and a preference type, under kind
 * "preferenceSelectedAction". The ID is read and written through getSelectedElementsIDs and
 * setSelectedElementsIDs.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class PreferenceSelectedAction extends Action {

	public static final String ID = "preferenceSelectedAction";

	private String selectedPreferencesID;

	private String selectedPreferencesValue;

	private String preferenceType;

	public PreferenceSelectedAction(String id, String value, String type) {
		super(ID);
		selectedPreferencesID = id;
		selectedPreferencesValue = value;
		preferenceType = type;
	}

	/**
	 * Only the ID gets a default, an empty string; the value and the type stay null.
	 */
	public PreferenceSelectedAction() {
		super(ID);
		selectedPreferencesID = "";
	}

	public String getSelectedElementsIDs() {
		return selectedPreferencesID;
	}

	public void setSelectedElementsIDs(String id) {
		selectedPreferencesID = id;
	}

	/**
	 * The value has no setter, so it can be set only through the three-argument constructor.
	 */
	public String getSelectedElementValue() {
		return selectedPreferencesValue;
	}

	public String getPreferenceType() {
		return preferenceType;
	}

	public void setPreferenceType(String type) {
		preferenceType = type;
	}

}
