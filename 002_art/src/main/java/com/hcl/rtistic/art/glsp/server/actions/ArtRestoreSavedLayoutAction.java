/*
 * Carries no data; the kind "artRestoreSavedLayoutAction" alone identifies the request to
 * handlers.
 */
package com.hcl.rtistic.art.glsp.server.actions;

import org.eclipse.glsp.server.actions.Action;

public class ArtRestoreSavedLayoutAction extends Action {
	
	public static final String KIND = "artRestoreSavedLayoutAction";
	
	public ArtRestoreSavedLayoutAction() {
		super(KIND);
	}
}
