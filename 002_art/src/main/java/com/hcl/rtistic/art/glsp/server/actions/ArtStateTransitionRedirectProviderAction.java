/*
 * Groups a selection option string with a source and a target element ID under kind
 * "artTransitionRedirectProvider". All three have setters, so a handler can fill them in after
 * construction.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtStateTransitionRedirectProviderAction extends Action {

	public static final String ID = "artTransitionRedirectProvider";

	private String selectionOption;
	private String sourceElementId;
	private String targetElementId;

	/**
	 * The default sets the option to an empty string but leaves both element IDs null. Code
	 * testing a default action must check the option for emptiness and the IDs for null.
	 */
	public ArtStateTransitionRedirectProviderAction() {
		this("", null, null);
	}

	/**
	 * Arguments go in the order option, source, target; all are strings, so a swap compiles.
	 */
	public ArtStateTransitionRedirectProviderAction(String selectionOption, String sourceElementId, String targetElementId) {
		super(ID);
		this.selectionOption = selectionOption;
		this.sourceElementId = sourceElementId;
		this.targetElementId = targetElementId;
	}

	public String getSourceElementId() {
		return sourceElementId;
	}

	public void setSourceElementId(String sourceElementId) {
		this.sourceElementId = sourceElementId;
	}

	public String getTargetElementId() {
		return targetElementId;
	}

	public void setTargetElementId(String targetElementId) {
		this.targetElementId = targetElementId;
	}
	
	public String getSelectionOption() {
		return selectionOption;
	}

	public void setSelectionOption(String selectionOption) {
		this.selectionOption = selectionOption;
	}
}
