/*
 * Answers each save request with one action that clears the dirty flag, giving "save" as the
 * reason; the handler itself writes no model data.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import java.util.List;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.SaveModelAction;
import org.eclipse.glsp.server.actions.SetDirtyStateAction;

/**
 * Handles save requests by marking the model as no longer dirty.
 *
 */
public class ArtSaveModelActionHandler extends AbstractActionHandler<SaveModelAction>	{

	@Override
	protected List<Action> executeAction(SaveModelAction actualAction) {
		return listOf(new SetDirtyStateAction(false, "save"));
	}

}
