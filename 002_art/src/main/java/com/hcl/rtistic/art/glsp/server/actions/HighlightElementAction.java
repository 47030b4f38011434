/*
 * Carries a list of URIs and one boolean flag under kind "highlightSelectedElement". The list is
 * stored by reference and, like the flag, can be replaced through a setter.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class HighlightElementAction extends Action {
	
	public static final String ID = "highlightSelectedElement";

	private List<String> uris;
	
	private boolean isInvokedelementHighlightRequired;

	public HighlightElementAction(boolean flag, List<String> uris) {
		super(ID);
		isInvokedelementHighlightRequired = flag;
		this.uris = uris;
	}

	/**
	 * The default sets the flag to true, not false, and supplies an empty mutable list instead of
	 * null.
	 */
	public HighlightElementAction() {
		this(true, new ArrayList<>());
	}

	public List<String> getUris() {
		return uris;
	}

	public void setUris(List<String> uris) {
		this.uris = uris;
	}

	public boolean getIsInvokedelementHighlightRequireFlag() {
		return isInvokedelementHighlightRequired;
	}

	public void setIsInvokedelementHighlightRequireFlag(boolean flag) {
		this.isInvokedelementHighlightRequired = flag;
	}

}
