/*
 * Carries an element URI, a port type string and a boxed Boolean flag under kind
 * "artPortTypeChangeAction". Each of the three fields has a getter and a setter.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtPortTypeChangeProviderAction extends Action {

	public static final String KIND = "artPortTypeChangeAction";
	private String elementUri;
	private String portType;
	/**
	 * The flag is boxed, so it is null after the no-argument constructor, and unboxing it then
	 * throws a NullPointerException.
	 */
	private Boolean isSet;

	public ArtPortTypeChangeProviderAction() {
		super(KIND);
	}

	public ArtPortTypeChangeProviderAction(String elementUri, String portType, Boolean isSet) {
		super(KIND);
		this.elementUri = elementUri;
		this.setPortType(portType);
		this.setIsSet(isSet);
	}

	public String getElementUri() {
		return elementUri;
	}

	public void setElementUri(String elementUri) {
		this.elementUri = elementUri;
	}

	public String getPortType() {
		return portType;
	}

	public void setPortType(String portType) {
		this.portType = portType;
	}

	public Boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}

}
