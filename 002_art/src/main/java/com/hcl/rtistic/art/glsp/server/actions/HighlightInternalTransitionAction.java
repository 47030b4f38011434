/*
 * Carries a single internal-transition URI under kind "highlightInternalTransition". The URI can
 * be set at construction or later through its setter.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class HighlightInternalTransitionAction extends Action {

	public static final String ID = "highlightInternalTransition";

	private String internalTransitionUri;

	/**
	 * Leaves the URI null, so readers must handle a missing value.
	 */
	public HighlightInternalTransitionAction() {
		super(ID);
	}

	public HighlightInternalTransitionAction(String internalTransitionUri) {
		super(ID);
		this.internalTransitionUri = internalTransitionUri;
	}

	public String getInternalTransitionUri() {
		return internalTransitionUri;
	}

	public void setInternalTransitionUri(String internalTransitionUri) {
		this.internalTransitionUri = internalTransitionUri;
	}

}
