package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ClassDiagramModelLoader;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.core.model.RequestBoundsAction;

/**
 * This class handles class diagram getting refreshed. Refresh action for Class
 * Diagram is done by "COLLAPSE ALL", "Restore Saved Layout", "EXPAND ALL"
 * actions. This specific functionality handlers is
 * separated from the main
 * {@link com.hcl.rtistic.art.glsp.server.features.core.model.ArtDiagramRefreshActionHandler
 * ArtDiagramRefreshActionHandler} class. Using
 * {@link com.hcl.rtistic.art.glsp.model.ClassDiagramModelLoader
 * ClassDiagramModelLoader} class, source model is updated. Ultimately
 * {@link org.eclipse.glsp.server.features.core.model.RequestBoundsAction
 * RequestBoundsAction} is added to result list which is returned.
 *
 */
public class ClassDiagramRefreshActionHandler extends ArtDiagramRefreshActionHandler {
	/**
	 * Loader used to reload the class diagram from the source model.
	 */
	@Inject
	protected ClassDiagramModelLoader sourceModelLoader;

	@Override
	protected List<Action> executeAction(RefreshAction actualAction) {
		List<Action> result = new ArrayList<>();
		// While the model waits to be reopened, a refresh does nothing and sends no bounds
		// request.
		if (modelState.isPendingForReopen()) {
			return result;
		}
		Map<String, String> options = actualAction.getOptions();
		boolean loadSourceModel = false;
		if (options != null && !options.isEmpty()) {
			// Only the first true flag in this chain is applied.
			if (Boolean.parseBoolean(options.get("collapseAllFlag"))) {
				this.modelState.getDiagramSettings().collapsedAllClasses = true;
				loadSourceModel = true;
				// Collapse all always forces a reload and marks the diagram dirty.
				result.add(this.modelState.getSetDirtyStateAction());
			} else if (Boolean.parseBoolean(options.get("expandAllFlag"))) {
				this.modelState.getDiagramSettings().collapsedAllClasses = false;
				// Expand all forces a reload and marks the diagram dirty only when some classes
				// were collapsed one by one.
				if (!modelState.getDiagramSettings().collapsedClasses.isEmpty()) {
					loadSourceModel = true;
					this.modelState.getDiagramSettings().collapsedClasses.clear();
					result.add(this.modelState.getSetDirtyStateAction());
				}
			} else if (Boolean.parseBoolean(options.get("restoreSavedLayoutFlag"))) {
				// Restoring the saved layout does not force a reload by itself; that depends on
				// the validation check below.
				restoreSavedLayoutSettings();
			} else if (options.get("qualifiedName") != null
					&& options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION) != null) {
				// Highlight requests return early, with no reload and no bounds request.
				highlightElementInStructureOrClassDiagram(options);
				return result;
			}
		}
		boolean diagramValidationNeeded = isDiagramValidationNeeded(options);
		// Every other path reloads here. The flag is true when validation is needed or a collapse
		// or expand changed the settings.
		this.sourceModelLoader.loadSourceModelForCustomModelState(this.modelState,
				(diagramValidationNeeded || loadSourceModel));
		// Bounds are requested for the root after the reload.
		result.add(new RequestBoundsAction(this.modelState.getRoot()));
		return result;
	}

}
