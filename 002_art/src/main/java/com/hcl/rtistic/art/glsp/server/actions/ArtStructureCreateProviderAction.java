/*
 * Carries a name for an element and the ID of its container under kind
 * "artStructureCreateProvider". Both values can be changed through setters after construction.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtStructureCreateProviderAction extends Action {

	public static final String ID = "artStructureCreateProvider";

	private String elementName;
	private String containerElementId;

	/**
	 * The name defaults to an empty string while the container ID stays null.
	 */
	public ArtStructureCreateProviderAction() {
		this("", null);
	}

	public ArtStructureCreateProviderAction(String elementName, String containerElementId) {
		super(ID);
		this.elementName = elementName;
		this.containerElementId = containerElementId;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getContainerElementId() {
		return containerElementId;
	}

	public void setContainerElementId(String containerElementId) {
		this.containerElementId = containerElementId;
	}
}
