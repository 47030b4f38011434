package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

/**
 * Asks the server to create a state diagram element (state, choice, junction, entry/exit point,
 * initial or other transition) as text in the .art file. The client may add the mouse position
 * of the request, where the new element is then placed in a manual layout.
 */
public class ArtStateCreateProviderAction extends Action {

	public static final String ID = "artStateCreateProvider";

	private String elementName;
	private String containerElementId;
	private String sourceElementId;
	private String targetElementId;
	private Double mouseX;
	private Double mouseY;

	public ArtStateCreateProviderAction() {
		this("", null, null, null);
	}

	public ArtStateCreateProviderAction(String elementName, String containerElementId, String sourceElementId, String targetElementId) {
		super(ID);
		this.elementName = elementName;
		this.containerElementId = containerElementId;
		this.sourceElementId = sourceElementId;
		this.targetElementId = targetElementId;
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

	public Double getMouseX() {
		return mouseX;
	}

	public void setMouseX(Double mouseX) {
		this.mouseX = mouseX;
	}

	public Double getMouseY() {
		return mouseY;
	}

	public void setMouseY(Double mouseY) {
		this.mouseY = mouseY;
	}
}
