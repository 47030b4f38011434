package com.hcl.rtistic.art.glsp.features.directediting;

import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.glsp.graph.GModelElement;

// A command to undo and redo layout changes of diagram elements.
public class LayoutChangeCommand extends CompoundCommand {

	private final ArtModelState artModelState;
	private final ArtLanguageServer languageServer;
	private final List<LayoutChangeData> changeDataList;

	public static class LayoutChangeData {
		private Object elementIdentifier;
		private List<Layout> oldLayouts;
		private List<Layout> newLayouts;

		public LayoutChangeData(Object elementIdentifier, List<Layout> oldLayouts, List<Layout> newLayouts) {
			this.elementIdentifier = elementIdentifier;
			this.oldLayouts = oldLayouts;
			this.newLayouts = newLayouts;
		}

		public Object getElementIdentifier() {
			return elementIdentifier;
		}

		public void setElementIdentifier(Object elementIdentifier) {
			this.elementIdentifier = elementIdentifier;
		}

		public List<Layout> getOldLayouts() {
			return oldLayouts;
		}

		public List<Layout> getNewLayouts() {
			return newLayouts;
		}

		public void setOldLayouts(List<Layout> oldLayouts) {
			this.oldLayouts = oldLayouts;
		}

		public void setNewLayouts(List<Layout> newLayouts) {
			this.newLayouts = newLayouts;
		}
	}

	public List<LayoutChangeData> getChangeDataList() {
		return changeDataList;
	}

	public LayoutChangeCommand(List<LayoutChangeData> changeDataList, ArtModelState artModelState,
			ArtLanguageServer languageServer) {
		// Marking the compound as prepared stops CompoundCommand.canExecute() from calling
		// prepare(), which returns false for a compound with no child commands and would make this
		// command unexecutable.
		this.isExecutable = true;
		this.isPrepared = true;
		this.artModelState = artModelState;
		this.changeDataList = changeDataList;
		this.languageServer = languageServer;
	}

	/**
	 * Executing changes nothing, so redo() is the only path that writes the newLayouts; undo()
	 * writes the oldLayouts.
	 */
	@Override
	public void execute() {
		// Nothing to do; changes are applied by undo() and redo()
	}

	@Override
	public void undo() {
		applyChanges(true);
	}

	@Override
	public void redo() {
		applyChanges(false);
	}

	/**
	 * Applies layout changes for a command (undo | redo).
	 * <p>
	 * <b>Undo:</b> oldLayout of the event.<br>
	 * <b>Redo:</b> newLayout of the event.
	 * <p>
	 * Identifies if the event is a node or an edge. Skips elements that are no
	 * longer in the GModelIndex and applies differential updates.
	 */
	private void applyChanges(boolean isUndo) {
		LayoutSettings settings = artModelState.getLayoutSettings();

		// Entries are applied in list order for both undo and redo; the order is not reversed on
		// undo.
		for (LayoutChangeData data : changeDataList) {
			Object id = data.getElementIdentifier();

			// Skip changes for elements that no longer exist in the diagram
			if (id instanceof String) {
				Optional<GModelElement> existing = artModelState.getIndex().get((String) id);
				if (existing == null || !existing.isPresent()) {
					continue;
				}
			}

			// Identifiers that are not Strings skip the index check above and are always handled
			// as edges.
			boolean isEdge = !(id instanceof String);

			if (!isEdge) {
				// Layouts with source/target positions or bendpoints belong to edges
				List<Layout> checkList = (data.getOldLayouts() != null && !data.getOldLayouts().isEmpty())
						? data.getOldLayouts()
						: data.getNewLayouts();
				// If both lists are null or empty, the element stays classified as a node.
				if (checkList != null && !checkList.isEmpty()) {
					Layout peek = checkList.get(0);
					isEdge = (peek.sourcePosition != null || peek.targetPosition != null || peek.bendpoints != null);
				}
			}

			if (isEdge) {
				// Edges: whole-list replacement of the layouts
				List<Layout> rawLayouts = isUndo ? data.getOldLayouts() : data.getNewLayouts();

				// Clone so the command history snapshots are not shared with the live settings
				List<Layout> clonedLayoutsToApply = LayoutSettings.deepCloneLayouts(rawLayouts);

				settings.replaceManualLayouts(id, clonedLayoutsToApply);
			} else {

				// Nodes: field-by-field update of only the fields that changed
				Layout oldL = (data.getOldLayouts() != null && !data.getOldLayouts().isEmpty())
						? data.getOldLayouts().get(0)
						: null;
				Layout newL = (data.getNewLayouts() != null && !data.getNewLayouts().isEmpty())
						? data.getNewLayouts().get(0)
						: null;
				// If the chosen side has no layout, targetL is null and every field that differs
				// is cleared to null.
				Layout targetL = isUndo ? oldL : newL;

				List<Layout> liveLayouts = settings.getLayouts(id);
				Layout liveL = (liveLayouts != null && !liveLayouts.isEmpty()) ? liveLayouts.get(0) : null;

				// With no live layout there is nothing to patch, so the target snapshot becomes
				// the whole entry.
				if (liveL == null) {
					// No live layout: create one from the target layout snapshot
					if (targetL != null) {
						List<Layout> targetList = new ArrayList<>();
						try {
							targetList.add((Layout) targetL.clone());
						} catch (Exception e) {
						}
						settings.replaceManualLayouts(id, targetList);
					}
					continue;
				}

				// Only fields that differ between the old and new snapshots are written, so live
				// fields changed elsewhere are kept. Example: old x=10,y=20 and new x=30,y=20;
				// undo sets x back to 10 and leaves the live y as it is.
				if (!Objects.equals(oldL != null ? oldL.x : null, newL != null ? newL.x : null)) {
					liveL.x = (targetL != null) ? targetL.x : null;
				}
				if (!Objects.equals(oldL != null ? oldL.y : null, newL != null ? newL.y : null)) {
					liveL.y = (targetL != null) ? targetL.y : null;
				}
				if (!Objects.equals(oldL != null ? oldL.w : null, newL != null ? newL.w : null)) {
					liveL.w = (targetL != null) ? targetL.w : null;
				}
				if (!Objects.equals(oldL != null ? oldL.h : null, newL != null ? newL.h : null)) {
					liveL.h = (targetL != null) ? targetL.h : null;
				}
				if (!Objects.equals(oldL != null ? oldL.expanded_w : null, newL != null ? newL.expanded_w : null)) {
					liveL.expanded_w = (targetL != null) ? targetL.expanded_w : null;
				}
				if (!Objects.equals(oldL != null ? oldL.expanded_h : null, newL != null ? newL.expanded_h : null)) {
					liveL.expanded_h = (targetL != null) ? targetL.expanded_h : null;
				}
				if (!Objects.equals(oldL != null ? oldL.label_x : null, newL != null ? newL.label_x : null)) {
					liveL.label_x = (targetL != null) ? targetL.label_x : null;
				}
				if (!Objects.equals(oldL != null ? oldL.label_y : null, newL != null ? newL.label_y : null)) {
					liveL.label_y = (targetL != null) ? targetL.label_y : null;
				}
				if (!Objects.equals(oldL != null ? oldL.borderPosition : null, newL != null ? newL.borderPosition : null)) {
					liveL.borderPosition = (targetL != null) ? targetL.borderPosition : null;
				}

				// Remove the layout entry if it no longer holds any values
				if (LayoutSettings.isEmptyLayout(liveL)) {
					settings.deleteElement(id);
				}
			}
		}
	}
}
