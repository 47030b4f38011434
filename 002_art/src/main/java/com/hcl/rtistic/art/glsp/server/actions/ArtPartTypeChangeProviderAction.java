/*
 * Pairs an element URI with a part type string under kind "artPartTypeChangeAction". Both can be
 * replaced through setters, and both are null after the no-argument constructor.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtPartTypeChangeProviderAction extends Action {

	public static final String KIND = "artPartTypeChangeAction";
	private String elementUri;
	private String partType;

	public ArtPartTypeChangeProviderAction() {
		super(KIND);
	}

	/**
	 * The URI is assigned directly while the part type goes through setPartType; either way each
	 * ends up as a plain field value.
	 */
	public ArtPartTypeChangeProviderAction(String elementUri, String partType, Boolean isSet) {
		super(KIND);
		this.elementUri = elementUri;
		this.setPartType(partType);
	}

	public String getElementUri() {
		return elementUri;
	}

	public void setElementUri(String elementUri) {
		this.elementUri = elementUri;
	}

	public String getPartType() {
		return partType;
	}

	public void setPartType(String partType) {
		this.partType = partType;
	}


}
