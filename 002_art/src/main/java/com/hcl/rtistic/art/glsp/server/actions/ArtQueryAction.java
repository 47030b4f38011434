/*
 * Carries one string, either an element URI or an ID, under kind "artQueryAction". It has no
 * setter and is null after the default constructor.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtQueryAction extends Action {
	public static final String KIND = "artQueryAction";
	private String elementUriOrId;
	
	public ArtQueryAction() {
		super(KIND);
	}
	
	public ArtQueryAction(String elementUriOrId) {
		super(KIND);
		this.elementUriOrId = elementUriOrId;
	}

	public String getElementUriOrId() {
		return elementUriOrId;
	}
}
