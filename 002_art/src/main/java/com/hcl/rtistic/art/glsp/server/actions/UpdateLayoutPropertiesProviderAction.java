/*
 * Carries no data; the kind "updateLayoutPropertiesAction" alone tells handlers which request it
 * is.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class UpdateLayoutPropertiesProviderAction extends Action {
	
	public static final String KIND = "updateLayoutPropertiesAction";
	
	public UpdateLayoutPropertiesProviderAction() {
		super(KIND);
	}
}
