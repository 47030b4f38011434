/*
 * Asks for the view to be centered on a list of element IDs under kind "artCenterAction". Three
 * flags control animation, keeping the current zoom, and zooming. Setters let a handler adjust a
 * received action before it uses it.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class ArtCenterAction extends Action { 
	public static final String KIND = "artCenterAction";
	/**
	 * By default, animate is on and retainZoom and zoom are off. The list starts empty rather than
	 * null, so a default action centers on nothing.
	 */
	private List<String> elementIds = new ArrayList<>();
	private boolean animate = true;
	private boolean retainZoom = false;
	private boolean zoom = false;
	public ArtCenterAction() {
		super(KIND);
		elementIds = new ArrayList<>();
	}

	public ArtCenterAction(List<String> elementIDs, boolean animate, boolean retainZoom, boolean zoom) {
		super(KIND);
		this.animate = animate;
		this.retainZoom = retainZoom;
		this.zoom = zoom;
		// The caller's list is kept by reference and is not checked for null.
		elementIds = elementIDs;
	}
	
	public List<String> getElementIds() {
		return elementIds;
	}
	
	public void setElementIds(List<String> elementIds) {
		this.elementIds = elementIds;
	}
	
	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public boolean isRetainZoom() {
		return retainZoom;
	}

	public void setRetainZoom(boolean retainZoom) {
		this.retainZoom = retainZoom;
	}

	public boolean isZoom() {
		return zoom;
	}

	public void setZoom(boolean zoom) {
		this.zoom = zoom;
	}
	
}
