/*
 * Cleans up the computed bounds sent by the client before the standard handling applies them.
 * Bounds, alignments and routes whose element ID is no longer in the diagram's model index are
 * removed in place. After the base handler has run, a diagram with manual layout is also passed
 * through the layout engine when one is bound.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;

import java.util.List;
import java.util.Optional;

import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.core.model.ComputedBoundsAction;
import org.eclipse.glsp.server.features.core.model.ComputedBoundsActionHandler;
import org.eclipse.glsp.server.layout.LayoutEngine;
import org.eclipse.glsp.server.layout.ServerLayoutKind;

public class ArtComputedBoundsActionHandler extends ComputedBoundsActionHandler {

	@Inject
	protected Optional<LayoutEngine> layoutEngine;

	@Inject
	protected DiagramConfiguration diagramConfiguration;

	@Inject
	protected ArtModelState artModelState;

	@Override
	public List<Action> executeAction(final ComputedBoundsAction action) {		
		// Drop bounds, alignments and routes of elements that are no longer
		// present in the diagram model index
		action.getBounds().removeIf(b -> modelState.getIndex().get(b.getElementId()).isEmpty());
		action.getAlignments().removeIf(a -> modelState.getIndex().get(a.getElementId()).isEmpty());
		action.getRoutes().removeIf(r -> modelState.getIndex().get(r.getElementId()).isEmpty());
		
		List<Action> actions = super.executeAction(action);
		
		// The layout runs after the base handler, so it works on the bounds just applied; both
		// injected fields are checked because either may be missing.
		if (diagramConfiguration != null && diagramConfiguration.getLayoutKind() == ServerLayoutKind.MANUAL) {
			if (layoutEngine != null && layoutEngine.isPresent()) {
				layoutEngine.get().layout();
			}
		}

		
		return actions;
	}

}
