/*
 * Holds a list of node IDs under kind "artStructureDeleteProvider". The list is kept by reference
 * and has no setter.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class ArtStructureDeleteProviderAction extends Action {

	public static final String ID = "artStructureDeleteProvider";

	private List<String> nodeIds;

	public ArtStructureDeleteProviderAction(List<String> nodeIds) {
		super(ID);
		this.nodeIds = nodeIds;
	}

	public List<String> getNodeIds() {
		return nodeIds;
	}

	/**
	 * Starts with an empty mutable list, so getNodeIds on a default action returns a list rather
	 * than null.
	 */
	public ArtStructureDeleteProviderAction() {
		this(new ArrayList<String>());
	}
}
