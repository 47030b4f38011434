/*
 * Registers a handler so the server accepts the delete-provider action; the handler changes no
 * state and sends nothing back.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.hcl.rtistic.art.glsp.server.actions.ArtElementDeleteProviderAction;

import java.util.List;

import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;

/**
 * Handler for {@link ArtElementDeleteProviderAction}; produces no actions.
 */
public class ArtElementDeleteHandler 
		extends AbstractActionHandler<ArtElementDeleteProviderAction> {

	@Override
	protected List<Action> executeAction(ArtElementDeleteProviderAction action) {
		return listOf();
	}
}
