/*
 * Carries no data; the kind string "artConfirmationAction" alone tells handlers what is requested.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtConfirmationProviderAction extends Action{
	
	public static final String KIND = "artConfirmationAction";
	
	public ArtConfirmationProviderAction() {
		super(KIND);
	}

}
