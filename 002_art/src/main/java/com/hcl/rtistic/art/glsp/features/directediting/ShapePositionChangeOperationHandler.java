/*
 * Turns a batch of move and resize requests from the diagram client into stored manual layout
 * changes and an undoable command. createCommand first applies each change to the graphical model,
 * then hands the element to a port, label or node handler. That handler edits a working copy of
 * the element's stored layouts and reports whether the change is acceptable. Moved nodes record
 * deltas that later shift the bendpoints of edges whose two ends both moved, and label drags on
 * ports become port moves. All entries are merged per element, written into the live
 * LayoutSettings and wrapped in a LayoutChangeCommand; outside manual layout mode nothing is
 * recorded and only a refresh is sent.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import static com.hcl.rtistic.art.AllRTMiscUtils.getFullyQualifiedName;
import static com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils.areChildrenInBoundsAfterResizing;
import static com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils.isChangeRequired;
import static com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils.isInBounds;
import static com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils.isValidChange;
import static com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils.round;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.features.directediting.LayoutChangeCommand.LayoutChangeData;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.features.core.model.RefreshAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.graph.impl.GLabelImpl;
import org.eclipse.glsp.graph.impl.GPortImpl;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.gmodel.GModelChangeBoundsOperationHandler;
import org.eclipse.glsp.server.operations.ChangeBoundsOperation;
import org.eclipse.glsp.server.types.ElementAndBounds;

/**
 * Overrides createCommand of the GLSP change-bounds handler so accepted moves and resizes end up
 * as Layout entries keyed by element name or edge identifier.
 */
public class ShapePositionChangeOperationHandler extends GModelChangeBoundsOperationHandler {

	/**
	 * Resolves element traces and the diagram URI to model objects, which are needed to compute
	 * the names that key stored layouts.
	 */
	@Inject
	private ArtLanguageServer languageServer;

	/**
	 * Source of the element index, the live LayoutSettings that this handler mutates, the diagram
	 * type and settings, and the manual-layout flag.
	 */
	@Inject
	protected ArtModelState modelState;

	/**
	 * Used only to send a RefreshAction, when manual layout is off or when a change is refused.
	 */
	@Inject
	protected ActionDispatcher actionDispatcher;

	// Define which parents allow label movement
	private static final List<String> MOVABLE_LABEL_PARENTS = Arrays.asList("edge", ArtModelTypes.COMPOSITION, // composition
			ArtModelTypes.COMPOSITION_PLUGIN, // compositionPlugin
			ArtModelTypes.ENTRY_POINT_PORT, // entryPointPort
			ArtModelTypes.EXIT_POINT_PORT, // exitPointPort
			"port", ArtModelTypes.PORT_NODE, // portNode
			ArtModelTypes.DECISION_NODE, // decisionNode (choice point)
			ArtModelTypes.JUNCTION_NODE, // junctionNode
			"routing-point" // routing-point (section label)
	);

	/**
	 * Returns an empty Optional when manual layout is off or no element produced an entry;
	 * otherwise the live settings are already updated when the command is returned, and the
	 * command carries the old and new layouts of each element.
	 */
	@Override
	public Optional<Command> createCommand(ChangeBoundsOperation operation) {
		if (!modelState.isManualLayout()) {
			actionDispatcher.dispatch(new RefreshAction(new HashMap<>()));
			return Optional.empty();
		}

		// Shared accumulator: the handlers, the parent auto-resize helper and the edge bendpoint
		// pass all receive or append to this list, and several entries may target the same
		// element.
		List<LayoutChangeData> changeDataList = new ArrayList<>();
		LayoutSettings settings = modelState.getLayoutSettings();
		// Node id mapped to {dx, dy} of its rounded position change, filled only for valid node
		// moves and read by the bendpoint pass after the loop.
		Map<String, double[]> movedNodeDeltaById = new HashMap<>();
		Set<String> movedElementIds = new HashSet<>();
		Set<String> movedElementTraces = new HashSet<>();
		// Holds ports already handled earlier in this loop; labels processed later use these sets
		// to tell whether their port moves too, so a port listed after its label in the request is
		// not yet seen.
		Set<String> changedPortIds = new HashSet<>();
		Set<String> changedPortTraces = new HashSet<>();
		// Ports already persisted from a dragged label, so a second label of the same port in one
		// request does not move the port again.
		Set<String> parentPortsPersistedFromLabelMove = new HashSet<>();
		for (ElementAndBounds change : operation.getNewBounds()) {
			if (change != null && change.getElementId() != null) {
				movedElementIds.add(change.getElementId());
				Optional<GModelElement> movedElementOpt = modelState.getIndex().get(change.getElementId());
				if (movedElementOpt.isPresent()) {
					GModelElement movedElement = movedElementOpt.get();
					if (movedElement.getTrace() != null) {
						movedElementTraces.add(movedElement.getTrace());
					}
				}
			}
		}

		// Fill in the layout context when no layouts exist yet
		if (settings.layouts.isEmpty()) {
			// With no stored layouts yet, the settings get a context and the diagram type's short
			// name before the first entry is written. The context is the fully qualified name of a
			// capsule, class or protocol owner, and null otherwise.
			String elementURI = modelState.getElementURI();
			EObject container = languageServer.getElementEObject(elementURI);
			String name = null;

			if (container instanceof Capsule || container instanceof com.hcl.rtistic.art.artlang.Class
					|| container instanceof Protocol) {
				name = getFullyQualifiedName(container);
			}

			settings.context = name;
			ArtDiagramType dt = modelState.getDiagramType();
			settings.diagramType = (dt != null) ? dt.getShortDiagramName() : null;
		}

		for (ElementAndBounds change : operation.getNewBounds()) {
			if (!isValidChange(change))
				continue;

			// Only shape elements carry a position and size; any other element in the request is
			// ignored.
			Optional<GModelElement> optionalElement = modelState.getIndex().get(change.getElementId());
			if (!optionalElement.isPresent() || !(optionalElement.get() instanceof GShapeElement))
				continue;

			GShapeElement element = (GShapeElement) optionalElement.get();
			EObject eObject = languageServer.getElementEObject(element.getTrace());
			String elementName = ArtDiagramUtils.getElementName(element, eObject, modelState.getDiagramType(),
					languageServer);

			// The name is the key under which layouts are stored, so an element without one cannot
			// be persisted.
			if (elementName == null || elementName.isBlank()) {
				continue;
			}

			// Expanded nodes keep their size in expanded_w/expanded_h instead of w/h; without
			// diagram settings the node counts as collapsed.
			boolean isExpanded = (modelState.getDiagramSettings() != null)
					? modelState.getDiagramSettings().isNodeExpanded(elementName)
					: false;

			if (element.getPosition() == null) {
				continue;
			}

			// round values before comparing with change and before storing layout
			double oldX = (element.getPosition() != null) ? round(element.getPosition().getX()) : 0.0;
			// These pre-change values are captured before the element is overwritten below; the
			// handlers compare them with the element's new bounds to see what actually changed.
			double oldY = (element.getPosition() != null) ? round(element.getPosition().getY()) : 0.0;
			double oldW = (element.getSize() != null) ? round(element.getSize().getWidth()) : 0.0;
			double oldH = (element.getSize() != null) ? round(element.getSize().getHeight()) : 0.0;

			// IMPORTANT: skip layout creation/update when the operation change is a no-op
			// this prevents saving unchanged elements
			if (!isChangeRequired(oldX, oldY, oldW, oldH, change)) {
				continue;
			}

			// Recording the port here, before its labels are visited, lets a later label in the
			// same request defer to the port move.
			if (element instanceof GPort) {
				changedPortIds.add(element.getId());
				if (element.getTrace() != null) {
					changedPortTraces.add(element.getTrace());
				}
			}

			// A label whose parent is a port acts as a handle for that port. When the port layout
			// is persisted from the label's delta, the label gets no entry of its own and its
			// model element is not updated.
			if (element instanceof GLabelImpl) {
				boolean persistedParentPort = persistParentPortMoveFromLabelDelta((GLabel) element, change, oldX, oldY,
						changedPortIds, changedPortTraces, parentPortsPersistedFromLabelMove, changeDataList, settings);
				if (persistedParentPort) {
					continue;
				}
			}

			// Update GModel coordinates before layout calculation (round handled in methods)
			if (change.getNewPosition().getX() != -1.0 && change.getNewPosition().getY() != -1.0) {
				// Handlers read the new bounds from the element, not from the request, so the
				// GModel is updated first; a request with -1 in either coordinate leaves the
				// element's bounds unchanged.
				element.setPosition(change.getNewPosition());

				// Port size is never taken from the request.
				if (!element.getType().equals("port")) {
					element.setSize(change.getNewSize());
				}

				// Nodes, and ports whose parent is a port-node, are passed to the parent
				// auto-resize helper together with the shared change list and model state.
				if (element instanceof GNode
						|| (element instanceof GPort && element.getParent().getType().equals("port-node"))) {
					ArtDiagramUtils.handleParentAutoResize(element, changeDataList, modelState, languageServer);
				}
			}

			// Handlers edit only newLayouts, while oldLayouts is kept as the command's
			// before-state.
			List<Layout> oldLayouts = LayoutSettings.deepCloneLayouts(settings.getLayouts(elementName));
			List<Layout> newLayouts = LayoutSettings.deepCloneLayouts(oldLayouts);
			boolean isValid = false;

			// Assign layout changes based on element type
			if (element instanceof GPortImpl) {
				// Port and label routing uses the implementation classes, so any other
				// GShapeElement, including other GPort or GLabel implementations, falls through to
				// handleNode.
				isValid = handlePort(newLayouts, (GPort) element, elementName, change);
			} else if (element instanceof GLabelImpl) {
				isValid = handleLabel(newLayouts, (GLabel) element, elementName, change, oldX, oldY, changedPortIds,
						changedPortTraces);
			} else {
				isValid = handleNode(newLayouts, element, elementName, change, isExpanded, oldX, oldY, oldW, oldH);
			}

			// If the element moved, propagate movement delta to connected edge
			// bendpoints.
			if (isValid && element instanceof GNode) {
				// Delta from the rounded pre-change position: a node moved from (40, 20) to (55,
				// 20) records {15, 0}, and a pure resize records nothing.
				double newX = round(element.getPosition().getX());
				double newY = round(element.getPosition().getY());
				double deltaX = newX - oldX;
				double deltaY = newY - oldY;
				if (deltaX != 0.0 || deltaY != 0.0) {
					movedNodeDeltaById.put(element.getId(), new double[] { deltaX, deltaY });
				}
			}

			// A refused change sends a refresh and adds no entry; the element's GModel bounds set
			// above are not reverted here.
			if (!isValid) {
				actionDispatcher.dispatch(new RefreshAction(new HashMap<>()));
				continue;
			}

			changeDataList.add(new LayoutChangeData(elementName, oldLayouts, newLayouts));
		}

		// Runs after every element has been handled, so an edge can see whether both of its ends
		// moved in this request.
		applyMovedNodeDeltasToConnectedEdgeBendpoints(changeDataList, settings, movedNodeDeltaById);

		// Consolidate changes at command-creation time
		List<LayoutChangeData> consolidatedChangeDataList = consolidateLayoutChanges(changeDataList);

		// The merged new layouts are written into the live settings here, so they are already in
		// place when the command is returned.
		if (!consolidatedChangeDataList.isEmpty()) {
			for (LayoutChangeData data : consolidatedChangeDataList) {
				List<Layout> clonedLiveLayouts = LayoutSettings.deepCloneLayouts(data.getNewLayouts());
				settings.replaceManualLayouts(data.getElementIdentifier(), clonedLiveLayouts);
			}
			return Optional.of(new LayoutChangeCommand(consolidatedChangeDataList, modelState, languageServer));
		}

		return Optional.empty();
	}

	/**
	 * Consolidate only movement changes. - For edge changes (manual edge layout) ->
	 * replace newLayouts with the latest incoming list to preserve intermediate
	 * behaviour - For symbol changes -> merge incoming symbol fields into the
	 * accumulated layout so only changed symbol properties are updated (prevents
	 * purging other properties like label_x).
	 */
	private List<LayoutChangeData> consolidateLayoutChanges(List<LayoutChangeData> changeDataList) {
		// Keyed by element identifier in first-seen order, and the first entry for a key keeps its
		// old layouts, so the before-state is the state before the earliest change. Two entries
		// for "A", one changing x from 10 to 20 and one changing w from 100 to 120, become one
		// entry with old x 10, w 100 and new x 20, w 120.
		Map<Object, LayoutChangeData> consolidated = new LinkedHashMap<>();

		for (LayoutChangeData data : changeDataList) {
			if (data == null || data.getElementIdentifier() == null) {
				continue;
			}

			Object key = data.getElementIdentifier();
			LayoutChangeData existing = consolidated.get(key);

			if (existing == null) {
				// clone to avoid later mutation side-effects
				List<Layout> oldSnapshot = LayoutSettings.deepCloneLayouts(data.getOldLayouts());
				List<Layout> newSnapshot = LayoutSettings.deepCloneLayouts(data.getNewLayouts());
				consolidated.put(key, new LayoutChangeData(key, oldSnapshot, newSnapshot));
				continue;
			}

			// Decide behaviour by type:
			if (isEdgeLayoutChange(data) || isEdgeLayoutChange(existing)) {
				// For edges: preserve previous behaviour (replace newLayouts with incoming
				// newLayouts)
				existing.setNewLayouts(LayoutSettings.deepCloneLayouts(data.getNewLayouts()));
			} else {
				// For symbol changes: merge only actual property differences
				mergeSymbolLayoutChange(existing, data);
			}
		}

		return new ArrayList<>(consolidated.values());
	}

	/**
	 * Treats an entry as an edge change if its identifier is not a String, or if the first layout
	 * (new, or old when new is empty) has a source position, target position or bendpoints. Null
	 * or layout-less entries count as symbol changes.
	 */
	private boolean isEdgeLayoutChange(LayoutChangeData data) {
		if (data == null || data.getElementIdentifier() == null) {
			return false;
		}

		// If identifier explicitly not a String treat as edge (preserve previous
		// behavior)
		if (!(data.getElementIdentifier() instanceof String)) {
			return true;
		}

		List<Layout> probe = data.getNewLayouts();
		if (probe == null || probe.isEmpty()) {
			probe = data.getOldLayouts();
		}
		if (probe == null || probe.isEmpty()) {
			return false;
		}

		// Only the first layout is inspected, so an edge list is recognized by the layout at index
		// 0.
		Layout first = probe.get(0);
		if (first != null && (first.sourcePosition != null || first.targetPosition != null || first.bendpoints != null)) {
			return true;
		}

		return false;
	}

	/**
	 * Merge incoming symbol layout change into accumulated change. Only change
	 * fields that were actually modified in the incoming operation (compare
	 * incoming old -> incoming new). If no incoming newLayout exists, nothing is
	 * applied. If accumulated newLayout or incoming oldLayout is missing, incoming
	 * newLayout is copied in full.
	 */
	private void mergeSymbolLayoutChange(LayoutChangeData accumulated, LayoutChangeData incoming) {
		if (accumulated == null || incoming == null) {
			return;
		}

		// Only the first layout of each list takes part. A field changed by the incoming step
		// overwrites the accumulated value, while untouched fields keep what earlier steps set, so
		// an earlier label_x survives a later pure move.
		Layout accumulatedNew = getFirstLayout(accumulated.getNewLayouts());
		Layout incomingOld = getFirstLayout(incoming.getOldLayouts());
		Layout incomingNew = getFirstLayout(incoming.getNewLayouts());

		// If incoming doesn't have a newLayout, there's nothing to apply
		if (incomingNew == null) {
			return;
		}

		// If accumulated newLayout or incoming oldLayout is missing, just copy incoming new layout
		if (accumulatedNew == null || incomingOld == null) {
			accumulated.setNewLayouts(LayoutSettings.deepCloneLayouts(incoming.getNewLayouts()));
			return;
		}

		// Normal case: compare incomingOld -> incomingNew and apply only changed fields
		if (!Objects.equals(incomingOld.x, incomingNew.x)) {
			accumulatedNew.x = incomingNew.x;
		}
		if (!Objects.equals(incomingOld.y, incomingNew.y)) {
			accumulatedNew.y = incomingNew.y;
		}
		if (!Objects.equals(incomingOld.w, incomingNew.w)) {
			accumulatedNew.w = incomingNew.w;
		}
		if (!Objects.equals(incomingOld.h, incomingNew.h)) {
			accumulatedNew.h = incomingNew.h;
		}
		if (!Objects.equals(incomingOld.expanded_w, incomingNew.expanded_w)) {
			accumulatedNew.expanded_w = incomingNew.expanded_w;
		}
		if (!Objects.equals(incomingOld.expanded_h, incomingNew.expanded_h)) {
			accumulatedNew.expanded_h = incomingNew.expanded_h;
		}
		if (!Objects.equals(incomingOld.label_x, incomingNew.label_x)) {
			accumulatedNew.label_x = incomingNew.label_x;
		}
		if (!Objects.equals(incomingOld.label_y, incomingNew.label_y)) {
			accumulatedNew.label_y = incomingNew.label_y;
		}
		if (!Objects.equals(incomingOld.borderPosition, incomingNew.borderPosition)) {
			accumulatedNew.borderPosition = incomingNew.borderPosition;
		}
	}

	private Layout getFirstLayout(List<Layout> layouts) {
		if (layouts == null || layouts.isEmpty()) {
			return null;
		}
		return layouts.get(0);
	}

	/**
	 * For each edge whose source and target both lie on or inside moved nodes, shifts the
	 * bendpoints of that edge's stored manual layout and records the edge as a change. An edge
	 * whose parallel index has no stored layout is skipped, so no new edge layout is created here.
	 */
	private void applyMovedNodeDeltasToConnectedEdgeBendpoints(List<LayoutChangeData> changeDataList,
			LayoutSettings settings, Map<String, double[]> movedNodeDeltaById) {
		if (movedNodeDeltaById.isEmpty()) {
			return;
		}

		ArtDiagramType dt = modelState.getDiagramType();
		List<GEdge> allEdges = new ArrayList<>();
		collectEdges(modelState.getRoot(), allEdges);

		for (GEdge edge : allEdges) {
			// Fewer than three routing points leaves no interior point between source and target,
			// so there is nothing to shift.
			if (edge == null || edge.getRoutingPoints() == null || edge.getRoutingPoints().size() < 3) {
				continue;
			}

			double[] sourceDelta = resolveEndpointDelta(edge.getSourceId(), movedNodeDeltaById);
			double[] targetDelta = resolveEndpointDelta(edge.getTargetId(), movedNodeDeltaById);

			// Shift bendpoints only when both endpoints move together.
			if (sourceDelta == null || targetDelta == null) {
				continue;
			}

			Object edgeIdentifier = ArtDiagramUtils.getEdgeIdentifier(edge, dt, languageServer);
			if (edgeIdentifier == null) {
				continue;
			}

			// Parallel edges share one identifier and one list; the edge's index among its
			// parallel edges selects its own layout in that list.
			List<Layout> oldLayoutsFullList = settings.getManualEdgeLayouts(edgeIdentifier);
			List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(edge);
			
			int edgeIndex = ArtDiagramUtils.getEdgeIndex(parallelEdges, edge);

			if (edgeIndex < 0 || edgeIndex >= oldLayoutsFullList.size()) {
				continue;
			}

			List<Layout> oldLayoutsSnapshot = LayoutSettings.deepCloneLayouts(oldLayoutsFullList);
			List<Layout> newLayoutsSnapshot = LayoutSettings.deepCloneLayouts(oldLayoutsFullList);
			Layout targetLayout = newLayoutsSnapshot.get(edgeIndex);

			if (targetLayout.bendpoints == null || targetLayout.bendpoints.isEmpty()) {
				continue;
			}

			// Every bendpoint moves by the source delta, and the target delta only gates this
			// step: a source delta of {10, -5} turns a bendpoint at (100, 50) into (110, 45).
			for (Layout.Bendpoint bendpoint : targetLayout.bendpoints) {
				if (bendpoint.x != null) {
					bendpoint.x = bendpoint.x + sourceDelta[0];
				}
				if (bendpoint.y != null) {
					bendpoint.y = bendpoint.y + sourceDelta[1];
				}
			}

			// The live settings are updated at once and the entry is appended, so the
			// consolidation and the final write-back include this edge.
			settings.replaceManualLayouts(edgeIdentifier, LayoutSettings.deepCloneLayouts(newLayoutsSnapshot));
			changeDataList.add(new LayoutChangeData(edgeIdentifier, oldLayoutsSnapshot, newLayoutsSnapshot));
		}
	}

	/**
	 * Depth-first walk from the root that gathers edges at any nesting depth, including edges
	 * nested inside nodes.
	 */
	private void collectEdges(GModelElement element, List<GEdge> result) {
		if (element == null) {
			return;
		}
		if (element instanceof GEdge) {
			result.add((GEdge) element);
		}
		if (element.getChildren() == null || element.getChildren().isEmpty()) {
			return;
		}
		for (GModelElement child : element.getChildren()) {
			collectEdges(child, result);
		}
	}

	/**
	 * Returns the endpoint's own delta or the delta of its nearest moved ancestor, so an edge
	 * attached to a port or child of a moved node still counts as moved. Returns null when neither
	 * applies or the id is not indexed.
	 */
	private double[] resolveEndpointDelta(String endpointId, Map<String, double[]> movedNodeDeltaById) {
		if (endpointId == null) {
			return null;
		}

		double[] direct = movedNodeDeltaById.get(endpointId);
		if (direct != null) {
			return direct;
		}

		Optional<GModelElement> endpoint = modelState.getIndex().get(endpointId);
		if (!endpoint.isPresent()) {
			return null;
		}

		GModelElement current = endpoint.get();
		while (current != null && current.getParent() != null) {
			GModelElement parent = current.getParent();
			double[] parentDelta = movedNodeDeltaById.get(parent.getId());
			if (parentDelta != null) {
				return parentDelta;
			}
			current = parent;
		}

		return null;
	}

	private List<Layout> createInitialParallelLayouts(Object edgeIdentifier, GEdge edge, ArtDiagramType dt) {
		List<Layout> result = new ArrayList<>();

		List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(edge);

		if (parallelEdges != null && !parallelEdges.isEmpty()) {
			for (GEdge parallelEdge : parallelEdges) {
				// Create layout from each parallel edge's CURRENT state
				Layout layout = createLayoutFromCurrentEdge(edgeIdentifier, parallelEdge, dt);
				if (layout != null) {
					result.add(layout);
				} else {
					// Empty layout to maintain index consistency
					result.add(new Layout(edgeIdentifier, null, null, new ArrayList<>()));
				}
			}
		} else {
			// Single edge - just create layout from current state
			Layout layout = createLayoutFromCurrentEdge(edgeIdentifier, edge, dt);
			if (layout != null) {
				result.add(layout);
			}
		}

		return result;
	}

    /**
     * Creates a Layout object from a single edge's current state
     */
    private Layout createLayoutFromCurrentEdge(Object edgeIdentifier, GEdge edge, ArtDiagramType dt) {
        if (edge == null || edge.getRoutingPoints() == null || edge.getRoutingPoints().size() < 2) {
            return null;
        }
        
        List<GPoint> points = edge.getRoutingPoints();
        GPoint sourcePoint = points.get(0);
        GPoint targetPoint = points.get(points.size() - 1);
        
        String sourceAnchor = null;
        String targetAnchor = null;
        
        if (edge.getSource() instanceof GShapeElement) {
            sourceAnchor = ArtDiagramUtils.getAnchorStringForEdges((GShapeElement) edge.getSource(), sourcePoint, edge, dt);
        }
        if (edge.getTarget() instanceof GShapeElement) {
            targetAnchor = ArtDiagramUtils.getAnchorStringForEdges((GShapeElement) edge.getTarget(), targetPoint, edge, dt);
        }
        
        List<Layout.Bendpoint> bendpoints = new ArrayList<>();
        for (int i = 1; i < points.size() - 1; i++) {
            GPoint p = points.get(i);
            bendpoints.add(new Layout.Bendpoint(p.getX(), p.getY()));
        }
        
        return new Layout(edgeIdentifier, sourceAnchor, targetAnchor, bendpoints);
    }

	/**
	 * Update Layout settings for Port.
	 */
	private boolean handlePort(List<Layout> newLayouts, GPort port, String elementName, ElementAndBounds change) {
		// Read after createCommand applied the request, so these are the port's new rounded
		// coordinates.
		double nX = round(port.getPosition().getX());
		double nY = round(port.getPosition().getY());

		double rawX = round(change.getNewPosition().getX());
		double rawY = round(change.getNewPosition().getY());
		// RESET TRIGGER: X and Y both -1 clear the stored port position
		if (rawX == -1.0 && rawY == -1.0) {
			// A reset applies to every layout in the list: border ports lose borderPosition, other
			// ports lose x and y, and layouts left with no data are removed.
			newLayouts.removeIf(l -> {
				// NULL out only the positioning fields specific to this port
				if (ArtDiagramUtils.isBorderPort(port)) {
					l.borderPosition = null;
				} else {
					l.x = null;
					l.y = null;
				}

				// Drop the layout if it is now empty
				return LayoutSettings.isEmptyLayout(l);
			});
			return true;
		}
		// Placement depends on the parent: a port on a state or capsule snaps to a border, a port
		// in a capsule's port-node is checked against the capsule, and a port directly on the
		// graph stores x/y. Any other parent refuses the change.
		GModelElement parent = port.getParent();

		// 1. Border Ports (Snap to nearest wall)
		if (parent instanceof GNode && (((GNode) parent).getType().equals("state")
				|| ((GNode) parent).getType().equals("capsule"))) {
			return handleBorderPort(newLayouts, port, (GNode) parent, elementName, nX, nY);
		}

		// 2. Internal/inner Ports (Must be inside container bounds)
		if (parent instanceof GNode && parent.getType().equals("port-node")) {
			GNode capsuleParent = (GNode) parent.getParent();
			if (capsuleParent != null && capsuleParent.getType().equals("capsule")) {
				return handleInternalPort(newLayouts, port, (GNode) parent, capsuleParent, elementName, nX, nY);
			}
		}

		// 3. Top-level ports
		if (parent instanceof GGraph) {
			Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);
			layout.x = nX;
			layout.y = nY;
			return true;
		}

		return false;
	}

	/**
	 * A null snap result refuses the change; otherwise only borderPosition is written, and x and y
	 * stay as stored.
	 */
	private boolean handleBorderPort(List<Layout> newLayouts, GPort port, GNode parent, String elementName, double nX,
			double nY) {
		// Reuse unified logic
		String newBorderPos = ArtDiagramUtils.calculateBorderSnap(port, parent, nX, nY);
		if (newBorderPos == null)
			return false;
		Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);
		layout.borderPosition = newBorderPos;
		return true;
	}

	/**
	 * Adds the port-node's position to the port's position. With the port-node at (40, 30), the
	 * port at (5, 5), a 10×10 port and a 200×100 capsule, this gives (45, 35); 55 ≤ 200 and 45 ≤
	 * 100 pass, so x=45, y=35 is stored.
	 */
	private boolean handleInternalPort(List<Layout> newLayouts, GPort port, GNode portNode, GNode capsuleParent,
			String elementName, double nX, double nY) {

		// Calculate absolute root position for validation
		double absX = round(portNode.getPosition().getX() + nX);
		double absY = round(portNode.getPosition().getY() + nY);

		// Retrieve and round dimensions
		double portW = round(port.getSize().getWidth());
		double portH = round(port.getSize().getHeight());
		double capW = round(capsuleParent.getSize().getWidth());
		double capH = round(capsuleParent.getSize().getHeight());

		// Safety Guard: Check cross-axis bounds
		boolean insideX = (absX >= 0) && (absX + portW <= capW);
		boolean insideY = (absY >= 0) && (absY + portH <= capH);

		// The port must fit wholly inside the capsule's size on both axes, and touching the far
		// edge is allowed.
		if (insideX && insideY) {
			Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);
			layout.x = absX;
			layout.y = absY;
			return true;
		}
		return false;
	}

	private boolean persistParentPortMoveFromLabelDelta(GLabel label, ElementAndBounds labelChange, double oldLabelX,
			double oldLabelY, Set<String> changedPortIds, Set<String> changedPortTraces,
			Set<String> parentPortsPersistedFromLabelMove, List<LayoutChangeData> changeDataList,
			LayoutSettings settings) {
		// Turns a drag of a label whose parent is a port into a move of that port by the same
		// delta, returning true so the caller skips the label. A label moved from (12, 40) to (22,
		// 35) gives delta (10, -5), and a port at (100, 0) is then placed at (110, -5) through the
		// port placement rules.
		if (label == null || label.getParent() == null || !(label.getParent() instanceof GPort)) {
			return false;
		}

		GPort parentPort = (GPort) label.getParent();
		String parentPortId = parentPort.getId();

		if (parentPortId == null) {
			return false;
		}

		// Entry and exit point labels keep the normal label path.
		if (ArtModelTypes.ENTRY_POINT_PORT.equals(parentPort.getType())
				|| ArtModelTypes.EXIT_POINT_PORT.equals(parentPort.getType())) {
			return false;
		}

		// Returning true makes each further label of an already moved port a no-op instead of
		// adding its delta again.
		if (parentPortsPersistedFromLabelMove.contains(parentPortId)) {
			return true;
		}

		// If the port itself is in this request, its own bounds win and the label falls back to
		// handleLabel.
		if (changedPortIds != null && changedPortIds.contains(parentPortId)) {
			return false;
		}

		if (parentPort.getTrace() != null && changedPortTraces != null
				&& changedPortTraces.contains(parentPort.getTrace())) {
			return false;
		}

		if (labelChange.getNewPosition() == null || parentPort.getPosition() == null) {
			return false;
		}

		double rawX = round(labelChange.getNewPosition().getX());
		double rawY = round(labelChange.getNewPosition().getY());
		// A reset request for the label is left to the label reset, not turned into a port move.
		if (rawX == -1.0 && rawY == -1.0) {
			return false;
		}

		double deltaX = rawX - oldLabelX;
		double deltaY = rawY - oldLabelY;

		if (deltaX == 0.0 && deltaY == 0.0) {
			return false;
		}

		double targetPortX = round(parentPort.getPosition().getX() + deltaX);
		double targetPortY = round(parentPort.getPosition().getY() + deltaY);

		EObject eObject = languageServer.getElementEObject(parentPort.getTrace());
		if (eObject == null) {
			return false;
		}

		String elementName = ArtDiagramUtils.getElementName(parentPort, eObject, modelState.getDiagramType(),
				languageServer);

		// Unlike the main loop, the port's GModel position is not updated here; only the stored
		// layout changes.
		List<Layout> oldLayouts = LayoutSettings.deepCloneLayouts(settings.getLayouts(elementName));
		List<Layout> newLayouts = LayoutSettings.deepCloneLayouts(oldLayouts);

		boolean isValid = updatePortLayoutWithCoordinates(newLayouts, parentPort, elementName, targetPortX, targetPortY);
		if (!isValid) {
			return false;
		}

		changeDataList.add(new LayoutChangeData(elementName, oldLayouts, newLayouts));
		parentPortsPersistedFromLabelMove.add(parentPortId);
		return true;
	}

	private boolean updatePortLayoutWithCoordinates(List<Layout> newLayouts, GPort port, String elementName,
			double targetX, double targetY) {
		// Same parent-based placement as handlePort, but it takes precomputed target coordinates
		// and has no reset branch.
		GModelElement parent = port.getParent();

		if (parent instanceof GNode && (((GNode) parent).getType().equals("state")
				|| ((GNode) parent).getType().equals("capsule"))) {
			return handleBorderPort(newLayouts, port, (GNode) parent, elementName, targetX, targetY);
		}

		if (parent instanceof GNode && parent.getType().equals("port-node")) {
			GNode capsuleParent = (GNode) parent.getParent();
			if (capsuleParent != null && capsuleParent.getType().equals("capsule")) {
				return handleInternalPort(newLayouts, port, (GNode) parent, capsuleParent, elementName, targetX,
						targetY);
			}
		}

		if (parent instanceof GGraph) {
			Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);
			layout.x = targetX;
			layout.y = targetY;
			return true;
		}

		return false;
	}

	/**
	 * Update Layout settings for Labels.
	 */
	private boolean handleLabel(List<Layout> newLayouts, GLabel element, String elementName, ElementAndBounds change,
			double oldX, double oldY, Set<String> changedPortIds, Set<String> changedPortTraces) {
		// Restrict label movement based on parent element
		if (!MOVABLE_LABEL_PARENTS.contains(element.getParent().getType())) {
			// Returning false makes createCommand refuse the change and send a refresh.
			return false;
		}

		// The element already holds the requested position, while oldX/oldY are the rounded values
		// from before the request.
		double nX = round(element.getPosition().getX());
		double nY = round(element.getPosition().getY());

		double rawX = round(change.getNewPosition().getX());
		double rawY = round(change.getNewPosition().getY());
		// RESET TRIGGER: X and Y both -1 clear the stored label position
		if (rawX == -1.0 && rawY == -1.0) {
			// A reset clears label_x/label_y in every layout of the element and drops layouts left
			// empty; fields such as x or w are kept.
			newLayouts.removeIf(l -> {
				l.label_x = null;
				l.label_y = null;
				// Drop the layout if it is now empty
				return LayoutSettings.isEmptyLayout(l);
			});
			return true;
		}

		// Ignore generated symbol labels attached to moved/moving ports.
		// Port movement is persisted from the port operation (and propagated by label
		// deltas where available).
		if (isAssociatedPortMoved(element, changedPortIds, changedPortTraces)) {
			// Returns true without writing anything: the caller still records an entry, but its
			// new layouts equal the old ones, so no label offset is stored while the port moves.
			return true;
		}

		// Section labels are allowed.
		// Only skip no-op changes. One exception for labels, -1 and -1 positions should be allowed for deletion.
		if (nX == oldX && nY == oldY) {
			return true;
		}

		// Only the label offset fields are set, and the position and size fields of the same
		// layout stay as stored.
		Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);
		layout.label_x = nX;
		layout.label_y = nY;

		return true;
	}

	/**
	 * Returns true only for generated symbol labels whose associated Port is
	 * explicitly being moved in this operation. Section labels should remain
	 * movable/editable.
	 */
	private boolean isAssociatedPortMoved(GLabel label, Set<String> movedElementIds, Set<String> movedElementTraces) {
		// createCommand passes its changed-port sets here, so only ports processed earlier in the
		// same request count as moved.
		if (label == null || label.getParent() == null) {
			return false;
		}

		GModelElement parent = label.getParent();
		if (parent instanceof GPort) {
			return isMoved((GPort) parent, movedElementIds, movedElementTraces);
		}

		// ConLabel attached to portNode niche
		if (parent instanceof GNode && ArtModelTypes.PORT_NODE.equals(parent.getType())) {
			// A label on a port-node counts as moving when any port child of that node moves.
			for (GModelElement child : parent.getChildren()) {
				if (child instanceof GPort && isMoved((GPort) child, movedElementIds, movedElementTraces)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A port counts as moved if its id or its trace is in the sets; null sets or a null id or
	 * trace never match.
	 */
	private boolean isMoved(GPort port, Set<String> movedElementIds, Set<String> movedElementTraces) {
		if (port == null) {
			return false;
		}
		boolean movedById = movedElementIds != null && port.getId() != null && movedElementIds.contains(port.getId());
		boolean movedByTrace = movedElementTraces != null && port.getTrace() != null
				&& movedElementTraces.contains(port.getTrace());
		return movedById || movedByTrace;
	}

	/**
	 * Update Layout settings for Node / GShapeElement.
	 */
	private boolean handleNode(List<Layout> newLayouts, GShapeElement node, String elementName, ElementAndBounds change,
			boolean isExpanded, double oldX, double oldY, double oldW, double oldH) {
		// Read after createCommand applied the request, so these are the node's new rounded
		// bounds.
		double nX = round(node.getPosition().getX());
		double nY = round(node.getPosition().getY());
		double nW = round(node.getSize().getWidth());
		double nH = round(node.getSize().getHeight());

		double rawX = round(change.getNewPosition().getX());
		double rawY = round(change.getNewPosition().getY());
		if (rawX == -1.0 && rawY == -1.0) {
			// A reset clears the position and the size pair that matches the current expansion
			// state in every layout; the other size pair survives.
			newLayouts.removeIf(l -> {
				l.x = null;
				l.y = null;

				if (isExpanded) {
					l.expanded_w = null;
					l.expanded_h = null;
				} else {
					l.w = null;
					l.h = null;
				}
				// Drop the layout if it is now empty
				return LayoutSettings.isEmptyLayout(l);
			});
			return true;
		}

		// Both sides are rounded, so equal rounded values count as unchanged and return true
		// without editing layouts.
		boolean posChanged = nX != oldX || nY != oldY;
		boolean sizeChanged = nW != oldW || nH != oldH;

		if (!posChanged && !sizeChanged)
			return true;

		// A node out of bounds, or a resize that would leave a child outside, refuses the whole
		// change.
		if (!isInBounds(node))
			return false;

		// Validate children bounds after resize
		if (sizeChanged && !areChildrenInBoundsAfterResizing(node, nX, nY, nW, nH))
			return false;

		// Only what changed is written: an expanded node resized from 100×60 to 120×60 without
		// moving gets expanded_w=120 and expanded_h=60, while x, y, w and h keep their stored
		// values.
		Layout layout = LayoutSettings.getOrCreateLayout(newLayouts, elementName);

		if (posChanged) {
			layout.x = nX;
			layout.y = nY;
		}

		if (sizeChanged) {
			if (isExpanded) {
				layout.expanded_w = nW;
				layout.expanded_h = nH;
			} else {
				layout.w = nW;
				layout.h = nH;
			}
		}
		return true;
	}

}
