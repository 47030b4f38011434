/*
 * Holds a list of node IDs under kind "artStateDeleteProvider". The list is kept by reference and
 * has no setter.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.glsp.server.actions.Action;

public class ArtStateDeleteProviderAction extends Action {

	public static final String ID = "artStateDeleteProvider";

	private List<String> nodeIds;

	public ArtStateDeleteProviderAction(List<String> nodeIds) {
		super(ID);
		this.nodeIds = nodeIds;
	}

	public List<String> getNodeIds() {
		return nodeIds;
	}

	/**
	 * Starts with an empty mutable list, so a default action never hands out a null list.
	 */
	public ArtStateDeleteProviderAction() {
		this(new ArrayList<String>());
	}
}
