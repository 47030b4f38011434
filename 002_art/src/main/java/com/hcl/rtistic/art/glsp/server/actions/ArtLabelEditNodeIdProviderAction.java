/*
 * Carries a single node ID under kind "artLabelEditNodeIdProvider". There is no setter, so code
 * sets the ID only through a constructor.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtLabelEditNodeIdProviderAction extends Action {

	public static final String ID = "artLabelEditNodeIdProvider";

	private String nodeId;

	public ArtLabelEditNodeIdProviderAction(String nodeId) {
		super(ID);
		this.nodeId = nodeId;
	}

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Defaults the ID to an empty string, not null.
	 */
	public ArtLabelEditNodeIdProviderAction() {
		this("");
	}
}
