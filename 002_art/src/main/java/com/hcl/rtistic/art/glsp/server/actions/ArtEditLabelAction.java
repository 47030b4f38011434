/*
 * Wraps one label ID under kind "artEditLabel"; getNodeId returns that label ID.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtEditLabelAction extends Action {
	public static final String ID = "artEditLabel";

	private String labelId;

	public ArtEditLabelAction(String labelId) {
		super(ID);
		this.labelId = labelId;
	}

	public String getNodeId() {
		return labelId;
	}

	/**
	 * Defaults the ID to an empty string rather than null.
	 */
	public ArtEditLabelAction() {
		this("");
	}
}
