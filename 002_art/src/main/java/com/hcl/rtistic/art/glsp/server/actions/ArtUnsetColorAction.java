/*
 * Carries a list of element IDs and one element URI under kind "artUnsetColorAction". Both can be
 * replaced through setters.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class ArtUnsetColorAction extends Action {

	public static final String KIND = "artUnsetColorAction";
	private String elementUri;
	/**
	 * The initializer gives the no-argument constructor an empty list. The two-argument
	 * constructor replaces it with the caller's list, which may be null.
	 */
	private List<String> elementIds = new ArrayList<>();;

	public ArtUnsetColorAction() {
		super(KIND);
	}

	public ArtUnsetColorAction(List<String> elementIds, String elementUri) {
		super(KIND);
		this.elementIds = elementIds;
		this.elementUri = elementUri;
	}

	public String getElementUri() {
		return elementUri;
	}

	public void setElementUri(String elementUri) {
		this.elementUri = elementUri;
	}

	public List<String> getElementIds() {
		return elementIds;
	}

	public void setElementIds(List<String> elementIds) {
		this.elementIds = elementIds;
	}

}
