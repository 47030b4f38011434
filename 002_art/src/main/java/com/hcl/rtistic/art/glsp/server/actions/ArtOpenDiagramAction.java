/*
 * Names a diagram type and an element URI under kind "artOpenDiagramAction". Both are mutable
 * strings that stay null when the no-argument constructor is used.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtOpenDiagramAction extends Action {
	public static final String KIND = "artOpenDiagramAction";
	
	private String diagramType;
	private String elementUri;
	
	public ArtOpenDiagramAction() {
		super(KIND);
	}
	
	/**
	 * The type comes first and the URI second; both are strings, so swapped arguments still
	 * compile.
	 */
	public ArtOpenDiagramAction(String diagramType, String elementUri) {
		super(KIND);
		this.diagramType = diagramType;
		this.elementUri = elementUri;
	}

	public String getDiagramType() {
		return diagramType;
	}

	public void setDiagramType(String diagramType) {
		this.diagramType = diagramType;
	}

	public String getElementUri() {
		return elementUri;
	}

	public void setElementUri(String elementUri) {
		this.elementUri = elementUri;
	}
}
