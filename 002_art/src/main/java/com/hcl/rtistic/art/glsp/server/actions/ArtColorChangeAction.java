/*
 * Pairs an element URI with a color value string under kind "artColorChangeAction". Both fields
 * are mutable through setters and stay null when the no-argument constructor is used.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtColorChangeAction extends Action {
	
	public static final String KIND = "artColorChangeAction";
	private String elementUri;
	private String colorValue;
	
	public ArtColorChangeAction() {
		super(KIND);
	}
	
	/**
	 * The second argument, named value, is stored as colorValue.
	 */
	public ArtColorChangeAction(String elementUri, String value) {
		super(KIND);
		this.elementUri = elementUri;
		this.colorValue = value;
	}
	
	public String getElementUri() {
		return elementUri;
	}
	public void setElementUri(String elementUri) {
		this.elementUri = elementUri;
	}
	public String getColorValue() {
		return colorValue;
	}
	public void setColorValue(String value) {
		this.colorValue = value;
	}
}
