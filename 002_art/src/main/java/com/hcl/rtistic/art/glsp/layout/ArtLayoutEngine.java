package com.hcl.rtistic.art.glsp.layout;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.features.directediting.GPointKey;
import com.hcl.rtistic.art.glsp.features.validation.ArtDiagramLayoutValidator;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtDimension;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.alg.layered.options.OrderingStrategy;
import org.eclipse.elk.core.math.ElkMargin;
import org.eclipse.elk.core.math.ElkPadding;
import org.eclipse.elk.core.math.KVector;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.Direction;
import org.eclipse.elk.core.options.NodeLabelPlacement;
import org.eclipse.elk.core.options.PortConstraints;
import org.eclipse.elk.core.options.PortSide;
import org.eclipse.elk.core.options.SizeConstraint;
import org.eclipse.elk.graph.ElkConnectableShape;
import org.eclipse.elk.graph.ElkEdge;
import org.eclipse.elk.graph.ElkEdgeSection;
import org.eclipse.elk.graph.ElkGraphElement;
import org.eclipse.elk.graph.ElkLabel;
import org.eclipse.elk.graph.ElkNode;
import org.eclipse.elk.graph.ElkPort;
import org.eclipse.elk.graph.util.ElkGraphUtil;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GBoundsAware;
import org.eclipse.glsp.graph.GDimension;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GLayouting;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.graph.impl.GLabelImpl;
import org.eclipse.glsp.graph.impl.GNodeImpl;
import org.eclipse.glsp.graph.impl.GPortImpl;
import org.eclipse.glsp.graph.util.GraphUtil;
import org.eclipse.glsp.layout.ElkLayoutEngine;
import org.eclipse.glsp.layout.GLSPLayoutConfigurator;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.validation.Marker;
import org.eclipse.glsp.server.features.validation.SetMarkersAction;
import org.eclipse.glsp.server.layout.ServerLayoutKind;
import org.eclipse.glsp.server.operations.LayoutOperation;

public class ArtLayoutEngine extends ElkLayoutEngine {

	@Inject
	protected ArtModelState artModelState;
	@Inject
	protected DiagramConfiguration diagramConfiguration;
	@Inject
	protected ArtLanguageServer languageServer;
	@Inject
	protected ActionDispatcher actionDispatcher;
	@Inject
	protected ArtDiagramLayoutValidator validator;

	private static final String LAYOUT = "layout";

	// Constants for self-transition rendering
	private static final double SELF_TRANSITION_OFFSET = 25.0; // How far right the transition extends
	private static final double MIN_EDGE_SPACING = 10.0; // Minimum spacing between parallel edges
	private static final double RESET_CHILD_OFFSET_X = 20.0;
	private static final double RESET_CHILD_OFFSET_Y = 17.0;

	/**
	 * Called to calculate the layout of Art diagram.
	 */
	@Override
	public void layout() {
		if (modelState.getRoot() instanceof GGraph) {
			GLSPLayoutConfigurator configurator = new GLSPLayoutConfigurator();
			configurator.configureByType("graph");
			// Clear the self-transition map before layout
			if (artModelState.getNodeExternalSelfTransitionMap() != null) {
				artModelState.getNodeExternalSelfTransitionMap().clear();
			}
			layout((GGraph) modelState.getRoot(), configurator);
			// Layout self-transitions on east edges after base layout
			handleSelfTransitions();
			handleEdgeOverlaps();
			validateAndDispatchLayoutMarkers();
		}
	}

	/**
	 * Validate the current diagram model and dispatch errors/markers to the client
	 */
	private void validateAndDispatchLayoutMarkers() {
		// Markers are sent under the "layout" reason after all routing, so they reflect the final
		// positions and replace earlier layout markers.
		List<Marker> markers =
				validator.validate(Arrays.asList((GModelElement) modelState.getRoot()), LAYOUT);
		SetMarkersAction markerAction = new SetMarkersAction(markers, LAYOUT);
		actionDispatcher.dispatch(markerAction);
	}

	/**
	 * The purpose of this logic is to fix overlaps that occur when multiple edges are
	 * connected to the same side wall of a node and placed at the same position within the side-wall.
	 */
	public void handleEdgeOverlaps() {

		Map<GPointKey, Set<String>> map = artModelState.getPositionEdgeMap();


		for (Map.Entry<GPointKey, Set<String>> entry : map.entrySet()) {

			GPoint point = entry.getKey().getGPoint();
			// An entry holding a single edge id is not an overlap. Ids missing from the index are
			// skipped below, so a group can shrink to one edge and then pass through unchanged.
			if (entry.getValue().size() == 1) {
				continue; // No need to handle if there's only one edge at this position
			}
			List<GEdge> edges = new ArrayList<>();
			for (String edgeId : entry.getValue()) {
				Optional<GModelElement> element = artModelState.getIndex().get(edgeId);
				if (element.isPresent()) {
					GEdge edge = (GEdge) element.get();
					if (edge != null) {
						edges.add(edge);
					}
				}
			}

			resolveEdgeOverlaps(point, edges);

		}
	}

	/**
	 * Resolves edge overlaps for edges connected to a specific node at a given position.
	 * If multiple edges are attached to the same side wall at the same position, separates them
	 * by distributing them along the side wall.
	 * 
	 * @param point The position where edges are overlapping
	 * @param edgeList List of edges at this position
	 */
	private static void resolveEdgeOverlaps(GPoint point, List<GEdge> edgeList) {

		if (edgeList == null || edgeList.isEmpty()) {
			return;
		}

		// The node is taken from the first edge only, so all edges in the list are assumed to end
		// on the same node. Exact double equality is used because the point is the same key value
		// the routing point was registered with.
		GEdge tempEdge = edgeList.get(0);
		GNode node = null;
		GPoint firstPoint = tempEdge.getRoutingPoints().get(0);
		GPoint lastPoint = tempEdge.getRoutingPoints().get(tempEdge.getRoutingPoints().size() - 1);

		// Get the node that is attached to this position
		if (firstPoint.getX() == point.getX() && firstPoint.getY() == point.getY() && tempEdge.getSource() instanceof GNode) {
			node = (GNode) tempEdge.getSource();
		} else if (lastPoint.getX() == point.getX() && lastPoint.getY() == point.getY()
				&& tempEdge.getTarget() instanceof GNode) {
			node = (GNode) tempEdge.getTarget();
		}

		// If no node found, return
		if (node == null) {
			return;
		}

		// Determine which wall the edges are attached to
		WallPosition wall = getEdgeWallPositions(point, node);

		int noOfEdges = edgeList.size();


		// For example, with 3 edges and 10 px spacing the offsets are -10, 0 and +10 along the
		// wall. With 2 edges they are -5 and +5, so an odd count keeps one edge on the original
		// point.
		List<GPoint> newPositions = distributeEdgesAroundPoint(point, wall, noOfEdges, MIN_EDGE_SPACING);
		updateEdgePositions(edgeList, newPositions, point);
	}

	/**
	 * Distributes edges symmetrically around a center point.
	 * If there's an odd number of edges, the center point gets one edge.
	 * If there's an even number, edges are distributed symmetrically.
	 */
	private static List<GPoint> distributeEdgesAroundPoint(GPoint centerPoint, WallPosition wall, int noOfEdges, double spacing) {
		List<GPoint> newPositions = new ArrayList<>();
		double x = centerPoint.getX();
		double y = centerPoint.getY();

		// Calculate total span required for all edges
		double totalSpan = (noOfEdges - 1) * spacing;
		double startOffset = -totalSpan / 2;

		for (int i = 0; i < noOfEdges; i++) {
			double offset = startOffset + (i * spacing);
			GPoint newPoint;

			switch (wall) {
			case TOP:
			case BOTTOM:
				newPoint = GraphUtil.point(x + offset, y);
				break;
			case RIGHT:
			case LEFT:
				newPoint = GraphUtil.point(x, y + offset);
				break;
			default:
				newPoint = GraphUtil.point(x, y);
			}
			newPositions.add(newPoint);
		}
		return newPositions;
	}

	/**
	 * Updates the routing points of edges based on new positions.
	 * Finds the closest new position for each edge based on the other point of the edge.
	 * 
	 * @param edges List of edges to update
	 * @param newPositions List of new positions
	 * @param originalPoint The original point where edges were overlapping
	 */
	private static void updateEdgePositions(List<GEdge> edges, List<GPoint> newPositions, GPoint originalPoint) {
		List<GEdge> remainingEdges = new ArrayList<>(edges);
		List<GPoint> remainingPositions = new ArrayList<>(newPositions);

		// The pairing is greedy: on each round, the edge and free position with the shortest
		// distance are matched and removed. Distance is measured from the edge's other end (the
		// adjacent routing point), which keeps the spread edges from crossing.
		while (!remainingEdges.isEmpty() && !remainingPositions.isEmpty()) {
			double shortestDistance = Double.MAX_VALUE;
			GEdge bestEdge = null;
			GPoint bestPosition = null;
			boolean isFirstPoint = false;

			// Find the best edge-position pair (the one with the shortest distance)
			for (GEdge edge : remainingEdges) {

				GPoint firstPoint = edge.getRoutingPoints().get(0);
				// Each edge needs at least two routing points. Only index 0 or 1 is ever replaced,
				// and an edge whose first and second points both differ from the original point is
				// never matched.
				GPoint secondPoint = edge.getRoutingPoints().get(1);
				if (firstPoint.getX() == originalPoint.getX() && firstPoint.getY() == originalPoint.getY()) {
					// Check distance from second point to each new position
					for (GPoint newPos : remainingPositions) {
						double distance = Math.sqrt(Math.pow(secondPoint.getX() - newPos.getX(), 2)
								+ Math.pow(secondPoint.getY() - newPos.getY(), 2));
						if (distance < shortestDistance) {
							shortestDistance = distance;
							bestEdge = edge;
							bestPosition = newPos;
							isFirstPoint = true;
						}
					}
				} else if (secondPoint.getX() == originalPoint.getX() && secondPoint.getY() == originalPoint.getY()) {
					// Check distance from first point to each new position
					for (GPoint newPos : remainingPositions) {
						double distance = Math.sqrt(Math.pow(firstPoint.getX() - newPos.getX(), 2)
								+ Math.pow(firstPoint.getY() - newPos.getY(), 2));
						if (distance < shortestDistance) {
							shortestDistance = distance;
							bestEdge = edge;
							bestPosition = newPos;
							isFirstPoint = false;
						}
					}
				}
			}

			// Update routing point and remove from available lists
			if (bestEdge != null && bestPosition != null) {
				bestEdge.getRoutingPoints().set(isFirstPoint ? 0 : 1, bestPosition);
				remainingEdges.remove(bestEdge);
				remainingPositions.remove(bestPosition);
			} else {
				// Handle case where no valid position can be found
				break;
			}
		}
	}

	/**
	 * Calculate the position of the wall to which the edge is attached to
	 * 
	 * @param point the edge end point
	 * @param node the node the edge is attached to
	 */
	private static WallPosition getEdgeWallPositions(GPoint point, GNode node) {
		// The chosen wall is the one whose midpoint is nearest the point, not the nearest wall
		// line. TOP is the fallback, and ties keep the earlier wall.
		WallPosition wall = WallPosition.TOP;

		// Get node boundaries - position.x,y is top-left corner
		double nodeTopLeftX = node.getPosition().getX();
		double nodeTopLeftY = node.getPosition().getY();
		double nodeWidth = node.getSize().getWidth();
		double nodeHeight = node.getSize().getHeight();

		double edgeX = point.getX();
		double edgeY = point.getY();

		// Calculate midpoints for each wall
		ArrayList<double[]> sourceWalls = new ArrayList<>();
		sourceWalls.add(new double[] { nodeTopLeftX + (nodeWidth / 2), nodeTopLeftY }); // Top midpoint
		sourceWalls.add(new double[] { nodeTopLeftX + nodeWidth, nodeTopLeftY + (nodeHeight / 2) }); // Right midpoint
		sourceWalls.add(new double[] { nodeTopLeftX + (nodeWidth / 2), nodeTopLeftY + nodeHeight }); // Bottom midpoint
		sourceWalls.add(new double[] { nodeTopLeftX, nodeTopLeftY + (nodeHeight / 2) }); // Left midpoint

		// Calculate the minimum distance from the point to the boundaries
		double shortestDistance = Double.MAX_VALUE;

		for (int i = 0; i < sourceWalls.size(); i++) {

			double distance = Math
					.sqrt(Math.pow(sourceWalls.get(i)[0] - edgeX, 2) + Math.pow(sourceWalls.get(i)[1] - edgeY, 2));
			if (distance < shortestDistance) {
				shortestDistance = distance;
				// This relies on WallPosition.values() listing TOP, RIGHT, BOTTOM, LEFT in the
				// same order as the midpoints added above.
				wall = WallPosition.values()[i];
			}

		}



		return wall;

	}

	/**
	 * Handles the layout of self-transitions by distributing them evenly along the east edge
	 */
	public void handleSelfTransitions() {

		Map<String, Set<String>> selfTransitionMap = artModelState.getNodeExternalSelfTransitionMap();

		if (selfTransitionMap == null || selfTransitionMap.isEmpty()) {
			return;
		}

		for (Map.Entry<String, Set<String>> entry : selfTransitionMap.entrySet()) {

			String nodeId = entry.getKey();
			Set<String> edgeIds = entry.getValue();

			if (edgeIds.isEmpty()) {
				continue;
			}

			// Get the node that has self-transitions
			Optional<GModelElement> elementOpt = artModelState.getIndex().get(nodeId);
			if (elementOpt.isPresent() && elementOpt.get() instanceof GNode) {
				GNode node = (GNode) elementOpt.get();

				// Collect all edges for this node
				List<GEdge> selfTransitions = new ArrayList<>();
				for (String edgeId : edgeIds) {
					Optional<GModelElement> edgeOpt = artModelState.getIndex().get(edgeId);
					if (edgeOpt.isPresent() && edgeOpt.get() instanceof GEdge) {
						selfTransitions.add((GEdge) edgeOpt.get());
					}
				}

				// Layout these self-transitions on the east edge
				layoutSelfTransitionsOnEastEdge(node, selfTransitions);
			}
		}
	}

	/** Distributes multiple self-transitions evenly along the east edge of a node
	 * */
	private void layoutSelfTransitionsOnEastEdge(GNode node, List<GEdge> selfTransitions) {
		if (selfTransitions.isEmpty()) {
			return;
		}

		// Calculate positions for all self-transitions
		List<List<GPoint>> transitionPoints = distributeSelfTransitionsOnEastEdge(node, selfTransitions.size());

		// Apply calculated points to each edge
		for (int i = 0; i < selfTransitions.size(); i++) {
			GEdge edge = selfTransitions.get(i);
			// Existing points are replaced outright, so the loop's shape is always the four
			// computed points.
			edge.getRoutingPoints().clear();

			for (GPoint point : transitionPoints.get(i)) {
				edge.getRoutingPoints().add(point);
			}

			// Position the label near the start point of the edge
			positionSelfTransitionLabel(edge, transitionPoints.get(i));
		}
	}

	/** Calculates points for all self-transitions on the east edge
	 * */
	private List<List<GPoint>> distributeSelfTransitionsOnEastEdge(GNode node, int numTransitions) {
		// Get node bounds
		double nodeX = node.getPosition().getX();
		double nodeY = node.getPosition().getY();
		double nodeWidth = node.getSize().getWidth();
		double nodeHeight = node.getSize().getHeight();

		// Calculate east edge coordinates
		double rightEdgeX = nodeX + nodeWidth;
		double centerY = nodeY + nodeHeight / 2;

		List<List<GPoint>> allPoints = new ArrayList<>();

		// Distribute starting points evenly along east edge (use 90% of height)
		double usableHeight = nodeHeight * 0.9;
		double segmentHeight = usableHeight / numTransitions;
		double startY = centerY - (usableHeight / 2) + (segmentHeight * 0.1);

		// Default horizontal extent of the transition loop
		double horizontalExtent = SELF_TRANSITION_OFFSET;

		// Check if node is nested and adjust offset to fit within parent
		GModelElement parent = node.getParent();
		if (parent instanceof GNode) {
			GNode parentNode = (GNode) parent;
			// Parent's right border in the parent's own coordinate space
			double parentRightBorder = parentNode.getSize().getWidth();

			// Calculate available space from east edge to parent's right border
			double availableSpace = parentRightBorder - rightEdgeX;

			// Use minimum of fixed offset and available space to keep edge inside parent
			horizontalExtent = Math.min(SELF_TRANSITION_OFFSET, Math.max(0, availableSpace));
		}

		double verticalOffset = Math.min(segmentHeight * 0.5, 20);

		// Calculate points for each transition
		for (int i = 0; i < numTransitions; i++) {
			List<GPoint> points = new ArrayList<>();
			double transitionY = startY + (i * segmentHeight) + 3;

			// Start point at node boundary (on east edge)
			points.add(GraphUtil.point(rightEdgeX, transitionY));

			// Extend right from the node edge (adjusted for parent bounds if nested)
			points.add(GraphUtil.point(rightEdgeX + horizontalExtent, transitionY));

			// Move down a bit
			points.add(GraphUtil.point(rightEdgeX + horizontalExtent, transitionY + verticalOffset));

			// End point at node boundary (on east edge)
			points.add(GraphUtil.point(rightEdgeX, transitionY + verticalOffset));

			allPoints.add(points);
		}

		return allPoints;
	}

	/** Positions the label for a self-transition near the start point
	 * */
	private void positionSelfTransitionLabel(GEdge edge, List<GPoint> routingPoints) {
		if (edge.getChildren().isEmpty()) {
			return;
		}

		LayoutSettings layoutSettings = artModelState.getLayoutSettings();
		List<GModelElement> edgeChild = edge.getChildren();

		// Label positions are relative to the edge. Guard and effect icons go to (0,0); other
		// labels go to (10,5) unless the user moved them, in which case their stored position is
		// kept.
		for (GModelElement child : edgeChild) {
			if (child instanceof GLabelImpl) {
				double labelX = 10;
				double labelY = 5;

				GLabel glabel = (GLabel) child;
				String labelType = glabel.getType();

				if (labelType.equals("guardIcon") || labelType.equals("effectIcon")) {
					labelX = 0;
					labelY = 0;
				} else {
					String elementUri = glabel.getTrace();
					String elementName = "";
					if (elementUri != null) {
						EObject eObject = languageServer.getElementEObject(elementUri);
						if (eObject instanceof NamedElement) {
							elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer((NamedElement) eObject);
						}
					}
					if (layoutSettings != null && layoutSettings.isLabelMoved(elementName))
						continue;
				}
				glabel.setPosition(GraphUtil.point(labelX, labelY));
			}
		}
	}

	/**
	 * Applies symbol layout to ElkNode (size and position) with fallback logic.
	 */
	private void applyNodeLayoutWithFallback(GNode snode, ElkNode elkNode, String elementName, boolean isExpanded, LayoutSettings layoutSettings) {
		double[] size = (layoutSettings != null) ? layoutSettings.getSize(elementName, isExpanded)
				: new double[] { -1.0, -1.0 };
		double[] position = (layoutSettings != null) ? layoutSettings.getPosition(elementName)
				: new double[] { -1.0, -1.0 };
		// -1 in either coordinate means nothing is stored, and the ELK value is used. Fixed-size
		// nodes always take the ELK size even when a size is stored.
		if (ArtDiagramUtils.isNodeFixedSize(snode) || size[0] == -1.0 || size[1] == -1.0) {
			snode.setSize(GraphUtil.dimension(elkNode.getWidth(), elkNode.getHeight()));
		} else {
			snode.setSize(GraphUtil.dimension(size[0], size[1]));
		}
		if (position[0] == -1.0 || position[1] == -1.0) {
			snode.setPosition(GraphUtil.point(elkNode.getX(), elkNode.getY()));
		} else {
			snode.setPosition(GraphUtil.point(position[0], position[1]));
		}
	}

	/**
	 * Syncs ElkNode with GNode layout (position and size).
	 */
	private void syncElkNodeWithGNode(GNode gnode, ElkNode elkNode) {
		if (gnode.getPosition() != null) {
			elkNode.setX(gnode.getPosition().getX());
			elkNode.setY(gnode.getPosition().getY());
		}
		if (gnode.getSize() != null) {
			elkNode.setWidth(gnode.getSize().getWidth());
			elkNode.setHeight(gnode.getSize().getHeight());
		}
	}

	/**
	 * Reverts GNode to ElkNode layout (position and size).
	 */
	private void revertGNodeToElkNodeLayout(GNode gnode, ElkNode elkNode) {
		gnode.setPosition(GraphUtil.point(elkNode.getX(), elkNode.getY()));
		gnode.setSize(GraphUtil.dimension(elkNode.getWidth(), elkNode.getHeight()));
	}

	/**
	 * Resolves element name for GNode, handling structure and class diagram paths.
	 */
	private String resolveNodeElementName(GNode snode) {
		ArtDiagramType diagramType = artModelState.getDiagramType();
		EObject element = null;
		String elementName = "";
		if (snode.getTrace() != null) {
			element = languageServer.getElementEObject(snode.getTrace());
			// Class and capsule nodes on a class diagram whose element cannot be resolved, or is a
			// proxy, are named through getElementName instead of the qualified name.
			if (diagramType == ArtDiagramType.CLASS_DIAGRAM
					&& (ArtModelTypes.CLASS_NODE.equals(snode.getType())
							|| ArtModelTypes.CAPSULE_NODE.equals(snode.getType()))
					&& (element == null || element.eIsProxy())) {
				elementName = ArtDiagramUtils.getElementName(snode, element, diagramType, languageServer);
				return elementName;
			} else if (element instanceof NamedElement) {
				elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer((NamedElement) element);
				// Nested nodes in a structure diagram use their structure path, so repeated parts
				// get separate keys.
				if (diagramType == ArtDiagramType.STRUCTURE_DIAGRAM
						&& (snode.getParent() == null || !snode.getParent().getType().equals("graph"))) {
					elementName = ArtDiagramUtils.getPathInStructure(snode, languageServer);
				}
				// An initial transition always uses its own naming; this overrides the path set
				// above.
				if (element instanceof InitialTransition) {
					elementName = AllRTMiscUtils.getQualifiedIntialStateNameWithinRootContainer((NamedElement) element);
				}
			}
		}
		return elementName;
	}

	@Override
	protected void transferNodeLayout(GNode snode, ElkNode elkNode, LayoutContext context) {
		boolean manualLayout = diagramConfiguration.getLayoutKind() == ServerLayoutKind.MANUAL;
		boolean isPortNode = "port-node".equals(snode.getType());
		if (manualLayout && !isPortNode) {
			LayoutSettings layoutSettings = artModelState.getLayoutSettings();
			DiagramSettings diagramSettings = artModelState.getDiagramSettings();
			String elementName = resolveNodeElementName(snode);
			// The stored size is keyed by expansion state as well as name, so an expanded and a
			// collapsed node can keep different sizes.
			boolean isExpanded = (diagramSettings != null) ? diagramSettings.isNodeExpanded(elementName) : false;
			applyNodeLayoutWithFallback(snode, elkNode, elementName, isExpanded,layoutSettings);
			boolean isManual = layoutSettings != null ? layoutSettings.isSymbolMovedOrResized(elementName, isExpanded) : false;
			boolean isInBoundsOfParent = ArtDiagramUtils.isInBounds(snode);
			// A node the user placed is not reported as out of bounds; only nodes whose default
			// layout overflows the parent are recorded.
			if (!isInBoundsOfParent && !isManual) {
				artModelState.addOutOfBoundsDefaultLayoutElement(snode.getId());
			}
			// Revert the layout if the node or its children are not within bounds after resizing
		    if (!isInBoundsOfParent || !areChildrenInBoundsAfterResizing(snode, elkNode, context)) {
				GModelElement parent;
				if ((parent = snode.getParent()) instanceof GNode) {
				    GNode parentNode = (GNode) parent;
					// If parent is at its user-defined size,
					// reset the child position by a static predefined value
					if (isParentAtCustomSize(parentNode, layoutSettings ,diagramSettings)) {
						resetNodeToCustomLayoutPosition(snode, elkNode);
					} else {
						// Otherwise revert to the layout of Elk node
						revertGNodeToElkNodeLayout(snode, elkNode);
					}
				} else {
					// If no valid parent, just revert the layout
					revertGNodeToElkNodeLayout(snode, elkNode);
				}
			}

			// The final GNode bounds are copied back into the ELK node. getEdgePositions later
			// reads source and target geometry from the ELK shapes, so edges attach to where the
			// node actually ends up, not where ELK put it.
			syncElkNodeWithGNode(snode, elkNode);
		} else {
			super.transferNodeLayout(snode, elkNode, context);
		}
	}

	/**
	 * Resets the node to a fixed position offset within its parent bounds.
	 */
	private void resetNodeToCustomLayoutPosition(GNode gnode, ElkNode elkNode) {
		gnode.setPosition(GraphUtil.point(RESET_CHILD_OFFSET_X, RESET_CHILD_OFFSET_Y));
		gnode.setSize(GraphUtil.dimension(elkNode.getWidth(), elkNode.getHeight()));
	}

	/**
	 * Determines whether the given parent node is currently at a custom/user-defined
	 * size by comparing its current bounds against the *stored layout settings*.
	 * <p>
	 * Logic:
	 * 1) If layout settings are absent, fallback to false (we have no user layout to compare).
	 * 2) Resolve a stable element name for the parent node (used as the layout key).
	 * 3) Check the stored size for the parent at the node's current expansion state:
	 *    - If no stored size exists (sentinel values indicate "none"), treat as not custom.
	 * 4) Compare stored size with the **current bounds** on the GModel element:
	 *    - Use a small epsilon to tolerate floating-point noise.
	 *    - If both width and height match within epsilon → parent is at custom size.
	 *    - Otherwise → parent is not at custom size.
	 *
	 * @param parent    the parent {@link GNode} whose current bounds are compared to stored bounds
	 * @param layoutSettings the stored layout settings
	 * @param diagramSettings the diagram settings used to determine the expansion state
	 * @return {@code true} if the parent's current size equals the stored custom size; {@code false} otherwise
	 */
	private boolean isParentAtCustomSize(GNode parent, LayoutSettings layoutSettings, DiagramSettings diagramSettings) {
		// The parent counts as being at custom size only if a stored size exists for its current
		// expansion state and both dimensions match within 1e-6.
		if (layoutSettings == null) {
			return false;
		}

		// Keep name resolution for the parent consistent with child handling
		String parentName = resolveNodeElementName(parent);
		boolean isParentExpanded = diagramSettings != null && diagramSettings.isNodeExpanded(parentName);
		double[] parentSize = layoutSettings.getSize(parentName, isParentExpanded);

		if (parentSize[0] == -1.0 || parentSize[1] == -1.0) {
			// No stored size for current state; treat as not custom
			return false;
		}

		// Compare against the current bounds
		if (parent.getSize() == null) {
			return false;
		}

		// Use a tolerance value when comparing floating-point size values to avoid false mismatches
		if ((Math.abs(parentSize[0] - parent.getSize().getWidth()) < 0.000001)
				&& (Math.abs(parentSize[1] - parent.getSize().getHeight()) < 0.000001)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This returns true when the parent's current (possibly user-stored) size leaves room for
	 * every child at its default size plus the reset margin. Class diagrams always pass.
	 */
	private boolean areChildrenInBoundsAfterResizing(GShapeElement parentGNode, ElkNode parentElkNode,
			LayoutContext layoutContext) {

		ArtDiagramType diagramType = artModelState.getDiagramType();
		if (diagramType == ArtDiagramType.CLASS_DIAGRAM) {
			// For class diagram we do not require children to be within node bounds
			return true;
		}
		double newW = parentGNode.getSize().getWidth();
		double newH = parentGNode.getSize().getHeight();

		// A decision node is checked only against its own minimum size; its children are not
		// examined.
		if (parentGNode.getType().equals(ArtModelTypes.DECISION_NODE)) {
			if ((newW < ArtDimension.DECISION_NODE_WIDTH) || (newH < ArtDimension.DECISION_NODE_HEIGHT)) {
				// Each failing check records the parent id as a side effect before false is
				// returned, so callers must not call this speculatively.
				artModelState.addNodeIdsRevertedToDefaultLayoutDueToMinSize(parentGNode.getId());
				return false;
			} else {
				return true;
			}

		} else {
			List<GModelElement> children = parentGNode.getChildren();
			if (children == null || children.isEmpty()) {
				return true;
			}

			for (GModelElement child : children) {
				if (child == null) { continue; }

				ElkConnectableShape elkShape = null;
				if (child instanceof GNode) {
					GNode childGNode = (GNode) child;
					boolean isPortNodeChild = "port-node".equals(child.getType());

					double defaultW;
					double defaultH;
					if (isPortNodeChild) {
						defaultW = ArtDimension.STRUCTURE_DIAGRAM_PORT_WIDTH;
						defaultH = ArtDimension.STRUCTURE_DIAGRAM_PORT_HEIGHT;
					} else {
						elkShape = (ElkConnectableShape) layoutContext.shapeMap.get(childGNode);
						defaultW = elkShape != null ? elkShape.getWidth() : ArtDimension.DEFAULT_NODE_WIDTH;
						defaultH = elkShape != null ? elkShape.getHeight() : ArtDimension.DEFAULT_NODE_HEIGHT;
					}

					// The minimum size includes the reset offset because a reverted child is
					// placed at (RESET_CHILD_OFFSET_X, RESET_CHILD_OFFSET_Y). For example, a child
					// whose ELK size is 100x40 needs the parent to be at least 120 wide and 57
					// high.
					if ((newW < defaultW + RESET_CHILD_OFFSET_X)
							|| (newH < defaultH + RESET_CHILD_OFFSET_Y)) {
						artModelState.addNodeIdsRevertedToDefaultLayoutDueToMinSize(parentGNode.getId());
						return false;
					}
				} else if (child instanceof GLabel && !parentGNode.getType().equals(ArtModelTypes.JUNCTION_NODE)) {
					GLabel childLabel = (GLabel) child;
					ElkLabel elkLabel = (ElkLabel) layoutContext.shapeMap.get(childLabel);
					double labelWidth = childLabel.getSize() != null ? childLabel.getSize().getWidth()
							: (elkLabel != null ? elkLabel.getWidth() : 0);
					double labelHeight = childLabel.getSize() != null ? childLabel.getSize().getHeight()
							: (elkLabel != null ? elkLabel.getHeight() : 0);
					// A label needs 10 px of horizontal and 12 px of vertical room beyond its own
					// size. For example, a 60x15 label requires the parent to be at least 70x27.
					if (((10.0 + labelWidth) > newW) || ((12.0 + labelHeight) > newH)) {
						artModelState.addNodeIdsRevertedToDefaultLayoutDueToMinSize(parentGNode.getId());
						return false;
					}
				}
			}
			return true;
		}

	}

	@Override
	protected ElkNode createGraph(GGraph ggraph) {
		ElkNode elkNode = super.createGraph(ggraph);
		ArtDiagramType diagramType = artModelState.getDiagramType();
		if (diagramType == ArtDiagramType.CLASS_DIAGRAM) {
			elkNode.setProperty(CoreOptions.DIRECTION, Direction.UP);
			elkNode.setProperty(LayeredMetaDataProvider.CONSIDER_MODEL_ORDER_STRATEGY, OrderingStrategy.NODES_AND_EDGES);
			elkNode.setProperty(CoreOptions.SPACING_EDGE_NODE, 30.0);
			elkNode.setProperty(LayeredMetaDataProvider.SPACING_NODE_NODE_BETWEEN_LAYERS, 50.0);
		} else if (diagramType == ArtDiagramType.STATE_DIAGRAM) {
			elkNode.setProperty(CoreOptions.SPACING_LABEL_LABEL, 5.0);
			elkNode.setProperty(CoreOptions.NODE_LABELS_PADDING, new ElkPadding(12.0));
			elkNode.setProperty(LayeredMetaDataProvider.SPACING_NODE_NODE_BETWEEN_LAYERS, 25.0);
		} else if (diagramType == ArtDiagramType.STRUCTURE_DIAGRAM) {
			elkNode.setProperty(CoreOptions.SPACING_PORTS_SURROUNDING, new ElkMargin(15.0, 0.0, 0.0, 0.0));
		}
		return elkNode;
	}

	@Override
	protected ElkNode createNode(GNode snode) {
		ElkNode elkNode = super.createNode(snode);
		String nodeType = snode.getType();
		if (nodeType == ArtModelTypes.DECISION_NODE) {
			applyCommonNodeProperties(elkNode, ArtDimension.DECISION_NODE_WIDTH, ArtDimension.DECISION_NODE_HEIGHT);
		} else if (nodeType == ArtModelTypes.HISTORY_NODE) {
			applyCommonNodeProperties(elkNode, ArtDimension.HISTORY_NODE_WIDTH, ArtDimension.HISTORY_NODE_HEIGHT);
		} else if (nodeType ==ArtModelTypes.JUNCTION_NODE) {
			applyCommonNodeProperties(elkNode, ArtDimension.JUNCTION_NODE_WIDTH, ArtDimension.JUNCTION_NODE_HEIGHT);
		} else if (nodeType ==ArtModelTypes.INITIAL_STATE_NODE) {
			applyCommonNodeProperties(elkNode, ArtDimension.INTIAL_STATE_NODE_WIDTH,
					ArtDimension.INTIAL_STATE_NODE_HEIGHT);
		} else if (nodeType == ArtModelTypes.STATE_NODE || nodeType == ArtModelTypes.STATE_EXCLUDED_NODE) {
			elkNode.setProperty(CoreOptions.PORT_CONSTRAINTS, PortConstraints.FIXED_ORDER);
			elkNode.setProperty(CoreOptions.SPACING_LABEL_LABEL, 5.0);
			elkNode.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.free());
			elkNode.setProperty(CoreOptions.NODE_LABELS_PADDING, new ElkPadding(12.0));
			elkNode.setProperty(CoreOptions.DIRECTION, Direction.DOWN);
		} else if (nodeType == ArtModelTypes.CAPSULE_NODE) {
			elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			elkNode.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.free());
			elkNode.setProperty(CoreOptions.NODE_LABELS_PADDING, new ElkPadding(15.0));
			ArtDiagramType diagramType = artModelState.getDiagramType();
			if (diagramType != null && diagramType == ArtDiagramType.CLASS_DIAGRAM) {
				elkNode.setProperty(CoreOptions.PORT_CONSTRAINTS, PortConstraints.FIXED_ORDER);
				elkNode.setProperty(CoreOptions.PADDING, new ElkPadding(0.0));
			} else if (diagramType != null && diagramType.equals(ArtDiagramType.STRUCTURE_DIAGRAM)) {
				elkNode.setProperty(CoreOptions.PADDING, new ElkPadding(20.0));
			}

		} else if (nodeType == ArtModelTypes.PROTOCOL_NODE) {
			elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			elkNode.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.free());
			elkNode.setProperty(CoreOptions.NODE_LABELS_PADDING, new ElkPadding(15.0));
			elkNode.setProperty(CoreOptions.PADDING, new ElkPadding(0.0));
		} else if (nodeType == ArtModelTypes.PORT_NODE) {
			elkNode.setProperty(CoreOptions.PORT_CONSTRAINTS, PortConstraints.FIXED_SIDE);
			applyCommonNodeProperties(elkNode, ArtDimension.PORT_NODE_WIDTH, ArtDimension.PORT_NODE_HEIGHT);

		} else if (nodeType ==ArtModelTypes.CLASS_NODE) {
			elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			elkNode.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.free());
			elkNode.setProperty(CoreOptions.NODE_LABELS_PADDING, new ElkPadding(15.0));
			elkNode.setProperty(CoreOptions.PADDING, new ElkPadding(10.0, 0.0, 0.0, 0.0));
		} else if (nodeType == ArtModelTypes.PORT_COMPARTMENT || nodeType == ArtModelTypes.PROTOCOL_COMPARTMENT) {
			elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
		} else if (nodeType ==ArtModelTypes.PART_COMPARTMENT) {
			elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
		}
		return elkNode;
	}

	/**
	 * Small fixed symbols get a minimum size with the label placed outside above, so the label
	 * never widens the symbol.
	 */
	private void applyCommonNodeProperties(ElkNode elkNode, double width, double height) {
		elkNode.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.outsideTopCenter());
		elkNode.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.minimumSize());
		elkNode.setProperty(CoreOptions.NODE_SIZE_MINIMUM, new KVector(width, height));
	}

	@Override
	protected ElkPort createPort(GPort gport) {
		ElkPort elkPort = super.createPort(gport);
		String portType = gport.getType();
		if (portType == ArtModelTypes.ENTRY_POINT_PORT) {
			elkPort.setProperty(CoreOptions.PORT_SIDE, PortSide.WEST);
			// Per ELK, a negative border offset moves the port inward; half its height centres the
			// port on the border line.
			elkPort.setProperty(CoreOptions.PORT_BORDER_OFFSET, -ArtDimension.ENTRY_EXIT_POINT_PORT_HEIGHT / 2.0);
			elkPort.setDimensions(ArtDimension.ENTRY_EXIT_POINT_PORT_WIDTH, ArtDimension.ENTRY_EXIT_POINT_PORT_HEIGHT);

		} else if (portType == ArtModelTypes.EXIT_POINT_PORT) {
			elkPort.setProperty(CoreOptions.PORT_SIDE, PortSide.EAST);
			elkPort.setProperty(CoreOptions.PORT_BORDER_OFFSET, -ArtDimension.ENTRY_EXIT_POINT_PORT_HEIGHT / 2.0);
			elkPort.setDimensions(ArtDimension.ENTRY_EXIT_POINT_PORT_WIDTH, ArtDimension.ENTRY_EXIT_POINT_PORT_HEIGHT);

		} else if (portType =="port") {
			if (gport.getParent().getId().startsWith(ArtModelTypes.PORT_NODE)) {
				// A port inside a port node sits on the south side, pushed outward by half the
				// node height.
				elkPort.setProperty(CoreOptions.PORT_BORDER_OFFSET, ArtDimension.PORT_NODE_HEIGHT / 2.0);
				elkPort.setProperty(CoreOptions.PORT_SIDE, PortSide.SOUTH);
			} else {
				elkPort.setProperty(CoreOptions.PORT_BORDER_OFFSET, -ArtDimension.STRUCTURE_DIAGRAM_PORT_HEIGHT / 2.0);
			}
			elkPort.setDimensions(ArtDimension.STRUCTURE_DIAGRAM_PORT_WIDTH, ArtDimension.STRUCTURE_DIAGRAM_PORT_HEIGHT);

		} else if (portType ==ArtModelTypes.COMPOSITION_IPORT1) {
			elkPort.setProperty(CoreOptions.PORT_SIDE, PortSide.EAST);
		} else if (portType ==ArtModelTypes.COMPOSITION_IPORT2) {
			elkPort.setProperty(CoreOptions.PORT_SIDE, PortSide.SOUTH);
		}
		return elkPort;
	}

	@Override
	protected ElkLabel createLabel(GLabel glabel) {
		ElkLabel elkLabel = super.createLabel(glabel);
		ArtDiagramType diagramType = artModelState.getDiagramType();
		if (diagramType == ArtDiagramType.STATE_DIAGRAM) {
			EList<String> labelCss = glabel.getCssClasses();
			// State-diagram labels pick their placement from CSS classes and are centred inside
			// when no class matches.
			if (labelCss.contains(ArtCSSTypes.PLACE_LABEL_INSIDE_TOP_CENTER)) {
				elkLabel.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideTopCenter());
			} else if (labelCss.contains(ArtCSSTypes.PLACE_LABEL_OUTSIDE_TOP_CENTER)) {
				elkLabel.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.outsideTopCenter());
			} else {
				elkLabel.setProperty(CoreOptions.NODE_LABELS_PLACEMENT, NodeLabelPlacement.insideCenter());
			}
		}
		return elkLabel;
	}

	/**
	 * Synchronizes ElkPort with GPort layout (position and size).
	 */
	private void syncElkPortWithGPort(GPort gport, ElkPort elkPort) {
		if (gport.getPosition() != null) {
			elkPort.setX(gport.getPosition().getX());
			elkPort.setY(gport.getPosition().getY());
		}
		if (gport.getSize() != null) {
			elkPort.setWidth(gport.getSize().getWidth());
			elkPort.setHeight(gport.getSize().getHeight());
		}
	}

	/**
	 * Resolves element name for GPort, handling parent path for structure diagram.
	 */
	private String resolvePortElementName(GPort gport, GNode parent) {
		String elementName = "";
		if (gport.getTrace() != null) {
			EObject element = languageServer.getElementEObject(gport.getTrace());
			if (element instanceof NamedElement) {
				elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer((NamedElement) element);
				// Ports on parts nested below a top-level capsule are prefixed with their
				// structure path. This keeps layout keys distinct when the same port name appears
				// in several parts.
				if (parent != null && !ArtDiagramUtils.isTopLevelCapsule(parent)) {
					String path = ArtDiagramUtils.getPathInStructure(parent, languageServer);
					if (path != null && !path.isEmpty()) {
						elementName = path + "." + elementName;
					}
				}
			}
		}
		return elementName;
	}

	/**
	 * Handles border port manual layout logic.
	 */
	private void handleBorderPortManualLayout(GPort gport, ElkPort elkPort, String elementName, LayoutSettings layoutSettings,
			DiagramSettings diagramSettings, ArtDiagramType diagramType, GPoint offset) {
		if (layoutSettings == null) {
			gport.setPosition(GraphUtil.point(elkPort.getX() + offset.getX(), elkPort.getY() + offset.getY()));
			return;
		}
		// A stored border position always wins. Without one, the ELK position is kept unless the
		// parent was resized; in that case the port is re-snapped to the border at the same
		// relative place, so it stays on the resized border.
		String borderPosition = layoutSettings.getborderPosition(elementName);
		Double[] Position;
		if (borderPosition == null || borderPosition.isEmpty()) {
			String parentName = ArtDiagramUtils.getElementNameById(gport.getParent().getId(),
					diagramType, artModelState, languageServer);
			boolean isExpanded = (diagramSettings != null) ? diagramSettings.isNodeExpanded(parentName) : false;
			gport.setPosition(GraphUtil.point(elkPort.getX() + offset.getX(), elkPort.getY() + offset.getY()));
			if (layoutSettings.isSymbolResized(parentName, isExpanded)) {
				// The port position was set just above, so "N50" (top centre) is only a fallback.
				borderPosition = (gport.getPosition() != null) ? calculateRelativeBorderPosition(gport,
						((GBoundsAware) gport.getParent()).getSize().getHeight(),
						((GBoundsAware) gport.getParent()).getSize().getWidth(), elkPort.getWidth() / 2,
						elkPort.getHeight() / 2) : "N50";
				Position = getBorderSymbolPosition(borderPosition,
						((GBoundsAware) gport.getParent()).getSize().getHeight(),
						((GBoundsAware) gport.getParent()).getSize().getWidth(), elkPort.getWidth() / 2,
						elkPort.getHeight() / 2);
				gport.setPosition(GraphUtil.point(Position[0], Position[1]));
			}
		} else {
			Position = getBorderSymbolPosition(borderPosition,
					((GBoundsAware) gport.getParent()).getSize().getHeight(),
					((GBoundsAware) gport.getParent()).getSize().getWidth(), elkPort.getWidth() / 2,
					elkPort.getHeight() / 2);
			gport.setPosition(GraphUtil.point(Position[0], Position[1]));
		}
	}

	/**
	 * Handles non-border port manual layout logic.
	 */
	private void handleNonBorderPortManualLayout(GPort gport, ElkPort elkPort, GNode parent, String elementName, LayoutSettings layoutSettings,
			DiagramSettings diagramSettings, GPoint offset) {
		gport.setPosition(GraphUtil.point(elkPort.getX() + offset.getX(), elkPort.getY() + offset.getY()));
		if (!ArtDiagramUtils.isNonBorderPortInParentBounds(gport, parent, layoutSettings, elementName)) {
			boolean isManual = (layoutSettings != null && layoutSettings.isSymbolMoved(elementName));
			if (!isManual) {
				artModelState.addOutOfBoundsDefaultLayoutElement(gport.getId());
			}
			// The port node is offset so that the port itself, not the port node, lands at the
			// reset point (RESET_CHILD_OFFSET_X, RESET_CHILD_OFFSET_Y) inside the parent.
			if (isParentAtCustomSize(parent, layoutSettings ,diagramSettings)) {
				GNode portNode = (GNode) gport.getParent();
				portNode.setPosition(
						GraphUtil.point(RESET_CHILD_OFFSET_X - (elkPort.getX() + offset.getX()), RESET_CHILD_OFFSET_Y - (elkPort.getY() + offset.getY())));
			}
		} else {
			updatePortNodePosition(gport, elkPort, elementName, layoutSettings, offset);
		}
	}

	/**
	 * Updates the position of the port node if user has set a position.
	 */
	private void updatePortNodePosition(GPort gport, ElkPort elkPort, String elementName, LayoutSettings layoutSettings, GPoint offset) {
		GModelElement parent;
		if ((parent = gport.getParent()) instanceof GNode) {
			GNode portNode = (GNode) parent;
			if (layoutSettings != null) {
				double[] position = layoutSettings.getPosition(elementName);
				if (position[0] != -1.0 && position[1] != -1.0) {
					// The port node is shifted so the port ends up at the stored position. For
					// example, a stored (100,50) with the port at (5,10) inside its node puts the
					// node at (95,40).
					portNode.setPosition(GraphUtil.point(position[0] - (elkPort.getX() + offset.getX()),
							position[1] - (elkPort.getY() + offset.getY())));
				}
			}
		}
	}

	@Override
	protected void transferPortLayout(GPort gport, ElkPort elkPort, LayoutContext context) {

		ArtDiagramType diagramType = artModelState.getDiagramType();
		GPoint offset = getOffset(gport, elkPort, context);
		LayoutSettings layoutSettings = artModelState.getLayoutSettings();
		DiagramSettings diagramSettings = artModelState.getDiagramSettings();
		boolean manualLayout = diagramConfiguration.getLayoutKind() == ServerLayoutKind.MANUAL;
		if (manualLayout) {
			gport.setSize(GraphUtil.dimension(elkPort.getWidth(), elkPort.getHeight()));
			GNode parent = (GNode) gport.getParent();
			// Border status is decided from the port's direct parent before parent is reassigned
			// to the enclosing node below, so these two lines must stay in this order.
			boolean isBorderPort = ArtModelTypes.ENTRY_POINT_PORT.equals(gport.getType()) || ArtModelTypes.EXIT_POINT_PORT.equals(gport.getType()) || "capsule".equals(parent.getType());
			parent = ArtDiagramUtils.getParentNodeOfPort(gport);
			String elementName = resolvePortElementName(gport, parent);
			if (isBorderPort) {
				handleBorderPortManualLayout(gport, elkPort, elementName, layoutSettings, diagramSettings, diagramType,offset);
			} else {
				handleNonBorderPortManualLayout(gport, elkPort, parent, elementName, layoutSettings, diagramSettings, offset);
			}
			syncElkPortWithGPort(gport, elkPort);
		} else {
			super.transferPortLayout(gport, elkPort, context);
		}
	}

	private String calculateRelativeBorderPosition(GPort gport, double parentHeight, double parentWidth, double fixedX,
			double fixedY) {
		// This returns null when the port has no position or the parent has no positive size; the
		// caller then receives (0,0) from getBorderSymbolPosition.
		if ((gport.getPosition() == null) || ((parentWidth <= 0) || ((parentHeight <= 0)))) {
			return null;
		} else {
			double portCenterX = gport.getPosition().getX() + fixedX;
			double portCenterY = gport.getPosition().getY() + fixedY;

			// Distances to each side
			double distW = portCenterX;				// West (left)
			double distE = parentWidth - portCenterX; // East (right)
			double distN = portCenterY;				// North (top)
			double distS = parentHeight - portCenterY;// South (bottom)

			// Ties are resolved West, East, North, South in that order. The percentage is measured
			// along that wall. Example: in a 200x100 parent, a port centre at (195,45) is 5 from
			// the east side, giving "E45".
			double minDist = Math.min(Math.min(distW, distE), Math.min(distN, distS));
			String borderPosition = null;

			// percentage along the wall (0..100)
			int percent = 0;

			try {
				if (minDist == distW) { // West
					borderPosition = "W";
					percent = (int) Math.round((portCenterY / parentHeight) * 100.0);
				} else if (minDist == distE) { // East
					borderPosition = "E";
					percent = (int) Math.round((portCenterY / parentHeight) * 100.0);
				} else if (minDist == distN) { // North
					borderPosition = "N";
					percent = (int) Math.round((portCenterX / parentWidth) * 100.0);
				} else if (minDist == distS) { // South
					borderPosition = "S";
					percent = (int) Math.round((portCenterX / parentWidth) * 100.0);
				}

				percent = Math.max(0, Math.min(100, percent));

				borderPosition = borderPosition + percent;
				return borderPosition;
			} catch (Exception e) {
				LogFileManager.getInstance().printError(e);
			}
			return null;

		}
	}

	/**
	 * This is the inverse of calculateRelativeBorderPosition: "E45" in a 200x100 parent with
	 * fixedX=fixedY=5 gives (195, 40), which puts the port centre exactly on the east border at
	 * 45% of its height. A null, empty or malformed value, or one outside 0..100, gives (0,0).
	 */
	protected Double[] getBorderSymbolPosition(String borderPosition, double parentHeight, double parentWidth,
			double fixedX, double fixedY) {
		Double[] Position = new Double[2];

		try {
			// Validate borderPosition format
			if (borderPosition == null || borderPosition.isEmpty()) {
				throw new IllegalArgumentException("borderPosition cannot be null or empty");
			}

			// Extract the first character as side identifier
			char side = borderPosition.charAt(0);

			// Extract and validate the percentage value
			int percent = Integer.parseInt(borderPosition.substring(1));
			if (percent < 0 || percent > 100) {
				throw new IllegalArgumentException("Percentage value must be between 0 and 100: " + percent);
			}

			// Calculate position based on side
			switch (side) {
			case 'W': // West side (left)
				Position[0] = -fixedX;
				Position[1] = (percent * parentHeight / 100.0) - fixedY;
				break;
			case 'E': // East side (right)
				Position[0] = parentWidth - fixedX;
				Position[1] = (percent * parentHeight / 100.0) - fixedY;
				break;
			case 'S': // South side (bottom)
				Position[0] = (percent * parentWidth / 100.0) - fixedX;
				Position[1] = parentHeight - fixedY;
				break;
			case 'N': // North side (top)
				Position[0] = (percent * parentWidth / 100.0) - fixedX;
				Position[1] = -fixedY;
				break;
			default:
				throw new IllegalArgumentException("Invalid side identifier: " + side);
			}
		} catch (NumberFormatException e) {
			Position[0] = 0.0;
			Position[1] = 0.0;
		} catch (IllegalArgumentException e) {
			Position[0] = 0.0;
			Position[1] = 0.0;
		}

		return Position;
	}
	/**
	 * Checks whether source and target ports are at different levels by examining their parent nodes.
	 * Returns both parent nodes if the ports belong to different nodes that do not share the same parent,
	 * null otherwise (also when the elements are not both GPorts).
	 * 
	 * @param source The source element (typically an {@link GPort})
	 * @param target The target element (typically an {@link GPort})
	 */
	private List<GNode> checkIfAtSameLevel(GModelElement source, GModelElement target) {
		if (source instanceof GPort && target instanceof GPort) {
			// Get parent capsule nodes of both ports
			GNode sourceParentCapsule = ArtDiagramUtils.getParentNodeOfPort(source);
			GNode targetParentCapsule = ArtDiagramUtils.getParentNodeOfPort(target);

			// Check if they belong to the same element
			if (sourceParentCapsule == null || targetParentCapsule == null) {
				return null;
			} else if (sourceParentCapsule.getId().equals(targetParentCapsule.getId())) {
				return null;
			} else if(sourceParentCapsule.getParent()!=null && targetParentCapsule.getParent()!=null) {
				// Check if they have same parent
				if(sourceParentCapsule.getParent().getId().equals(targetParentCapsule.getParent().getId())) {
					return null;
				}else {
					return List.of(sourceParentCapsule, targetParentCapsule);
				}
			}
			return  List.of(sourceParentCapsule, targetParentCapsule);
		}
		return null;
	}

	/**
	 * Checks if either source or target, or the parent node of a port endpoint, has been manually moved or resized.
	 * @param sourceId Source element ID
	 * @param targetId Target element ID
	 * @param diagramType Current diagram type
	 */
	private boolean isSourceOrTargetMovedOrResized(String sourceId, String targetId, ArtDiagramType diagramType) {
		LayoutSettings layoutSettings = artModelState.getLayoutSettings();
		if (layoutSettings == null) {
			return false;
		}

		DiagramSettings diagramSettings = artModelState.getDiagramSettings();

		Optional<GModelElement> sourceOpt = artModelState.getIndex().get(sourceId);
		Optional<GModelElement> targetOpt = artModelState.getIndex().get(targetId);

		if (sourceOpt.isEmpty() || targetOpt.isEmpty()) {
			return false;
		}

		// A port also counts as moved when its own parent node was moved or resized, because the
		// port moves with it.
		List<GModelElement> endpoints = List.of(sourceOpt.get(), targetOpt.get());
		for (GModelElement element : endpoints) {
			String name = ArtDiagramUtils.getElementNameById(element.getId(), diagramType, artModelState, languageServer);
			if (name == null) {
				continue;
			}

			boolean isExpanded = (diagramSettings != null) ? diagramSettings.isNodeExpanded(name) : false;

			// Check if node is moved or resized
			if (element instanceof GNodeImpl) {
				if (layoutSettings.isSymbolMoved(name) || layoutSettings.isSymbolResized(name, isExpanded)) {
					return true;
				}
			}

			// Check if port or its parent node is moved
			if (element instanceof GPortImpl) {
				if (layoutSettings.isSymbolMoved(name)) {
					return true;
				}

				GModelElement parent = element.getParent();
				if (parent instanceof GNodeImpl) {
					String parentName = ArtDiagramUtils.getElementNameById(parent.getId(), diagramType, artModelState, languageServer);
					boolean isParentExpanded = (diagramSettings != null) ? diagramSettings.isNodeExpanded(parentName) : false;
					if (parentName != null && (layoutSettings.isSymbolMoved(parentName) || layoutSettings.isSymbolResized(parentName, isParentExpanded))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/** Sorts children list to ensure nodes are processed first, then ports, then edges, then labels
	 * 
	 * @param sortedChildren List of child elements to be sorted
	 */
	private static void sortChildrenByType(List<GModelElement> sortedChildren) {
		sortedChildren.sort(Comparator.comparingInt(child -> {
			if (child instanceof GNode) {
				return 0; 
			} else if (child instanceof GPort) {
				return 1; 
			} else if (child instanceof GEdge) {
				return 2; 
			} else {
				return 3; 
			}
		}));
	}


	@Override
	protected void transferLayout(GModelElement element,LayoutContext context) {

		if (element instanceof GGraph) {
			transferGraphLayout((GGraph) element, context.elkGraph, context);
		} else if (element instanceof GNode) {
			GNode snode = (GNode) element;
			ElkNode elkNode = (ElkNode) context.shapeMap.get(snode);
			if (elkNode != null) {
				transferNodeLayout(snode, elkNode, context);
			}
		} else if (element instanceof GPort) {
			GPort gport = (GPort) element;
			ElkPort elkPort = (ElkPort) context.shapeMap.get(gport);
			if (elkPort != null) {
				transferPortLayout(gport, elkPort, context);
			}
		} else if (element instanceof GEdge) {
			GEdge gedge = (GEdge) element;
			ElkEdge elkEdge = context.edgeMap.get(gedge);
			if (elkEdge != null) {
				transferEdgeLayout(gedge, elkEdge, context);
			}
		} else if (element instanceof GLabel) {
			GLabel glabel = (GLabel) element;
			ElkLabel elkLabel = (ElkLabel) context.shapeMap.get(glabel);
			if (elkLabel != null) {
				transferLabelLayout(glabel, elkLabel, context);
			}
		}
		
	
		// Children are transferred after their parent, so a parent's final bounds are already set
		// when its children are checked. isParentAtCustomSize and the in-bounds tests depend on
		// this.
		if (element.getChildren() != null) {
			
			// The children are copied so that sorting changes only the processing order, never the
			// model's own child list.
			List<GModelElement> children = new ArrayList<>(element.getChildren());
			sortChildrenByType(children);       
			
			for (GModelElement child : children) {
				transferLayout(child, context);
			}
		}
	}

	
	@Override
	protected int processChildren(GModelElement sParent, ElkGraphElement elkParent, LayoutContext context) {
		int childrenCount = 0;

		if (sParent.getChildren() != null) {
			for (GModelElement sChild : sParent.getChildren()) {
				// Populate parent map
				context.parentMap.put(sChild, sParent);

				Object createdElement = null; // Track the created ELK object

				if (shouldInclude(sChild, sParent, elkParent, context)) {
					if (sChild instanceof GNode) {
						GNode snode = (GNode) sChild;
						ElkNode elkNode = createNode(snode);

						if (elkParent instanceof ElkNode) {
							elkNode.setParent((ElkNode) elkParent);
							childrenCount++;
						}

						context.shapeMap.put(snode, elkNode);
						createdElement = elkNode; // Set the created element
					} else if (sChild instanceof GPort) {
						GPort gport = (GPort) sChild;
						ElkPort elkPort = createPort(gport);

						if (elkParent instanceof ElkNode) {
							elkPort.setParent((ElkNode) elkParent);
							childrenCount++;
						}

						context.shapeMap.put(gport, elkPort);
						createdElement = elkPort; // Set the created element
					} else if (sChild instanceof GEdge) {
						GEdge gedge = (GEdge) sChild;
						ElkEdge elkEdge = createEdge(gedge);
						if (elkEdge != null) {
							childrenCount++;
							context.edgeMap.put(gedge, elkEdge);
							createdElement = elkEdge; // Set the created element
						}
					} else if (sChild instanceof GLabel) {
						GLabel glabel = (GLabel) sChild;
						ElkLabel elkLabel = createLabel(glabel);
						elkLabel.setParent(elkParent);
						childrenCount++;
						context.shapeMap.put(glabel, elkLabel);
						createdElement = elkLabel; // Set the created element
					}
				}

				// Skip edges for which no ELK edge was created
				if (sChild instanceof GEdge && createdElement == null) {
					continue;
				}

				// Recursively process grandchildren
				int grandChildrenCount = processChildren(sChild, createdElement != null ? (ElkGraphElement) createdElement : elkParent, context);
				childrenCount += grandChildrenCount;

				// Handle Client layout if necessary
				if (grandChildrenCount > 0 && sParent instanceof GLayouting && sChild instanceof GBoundsAware) {
					handleClientLayout((GBoundsAware) sChild, (GLayouting) sParent, elkParent, context);
				}
			}
		}
		return childrenCount;
	}

	@Override
	protected ElkEdge createEdge(GEdge gedge) {
		// Handle self-transitions (edges with same source and target)
		String sourceId = gedge.getSourceId();
		String targetId = gedge.getTargetId();
		// A self-transition gets no ELK edge: its id is recorded under the node id and null is
		// returned, so ELK never routes it. processChildren then skips the edge and its labels,
		// and handleSelfTransitions draws the loop after layout.
		if (sourceId != null && sourceId.equals(targetId)) {
			// Store for later custom routing on east edge
			artModelState.getNodeExternalSelfTransitionMap().computeIfAbsent(sourceId, k -> new HashSet<>())
			.add(gedge.getId());
			return null;
		}
		// Normal edge creation for non self-transition edges
		ElkEdge elkEdge = super.createEdge(gedge);
		return elkEdge;
	}

	private void manualEdgeWithLayoutData(GEdge gedge, ElkEdge elkEdge,
			LayoutContext context, GModelElement sourceElement,
			GModelElement targetElement,Layout existingLayout,ArtDiagramType diagramType) {
		GPoint sourcePoint = ArtDiagramUtils.convertAnchorToPointForEdges(existingLayout.sourcePosition,sourceElement,gedge,diagramType);
		GPoint targetPoint = ArtDiagramUtils.convertAnchorToPointForEdges(existingLayout.targetPosition,targetElement,gedge,diagramType);
		// If a stored anchor cannot be turned into a point, or a bendpoint lies outside the
		// parent, the stored route is discarded and the no-layout-data path is used.
		if (sourcePoint == null || targetPoint == null) {
			// Fallback to default layout if positions cannot be determined
			manualEdgeWithoutLayoutData(gedge, elkEdge, context, gedge.getSourceId(), gedge.getTargetId(), artModelState.getDiagramType());
			return;
		}
		List<GPoint> manualRoutingPoints = new ArrayList<>();
		manualRoutingPoints.add(sourcePoint);
		// Add bendpoints if they exist
		if (existingLayout.bendpoints != null) {
			for (Layout.Bendpoint bp : existingLayout.bendpoints) {
				manualRoutingPoints.add(GraphUtil.point(bp.x.doubleValue(), bp.y.doubleValue()));
			}
		}
		manualRoutingPoints.add(targetPoint);
		if(!ArtDiagramUtils.checkBendpointsWithinParentBounds(gedge,gedge.getParent(),manualRoutingPoints,diagramType,sourceElement,targetElement)) {
			// Fallback to default layout if bendpoints are out of parent bounds
			manualEdgeWithoutLayoutData(gedge, elkEdge, context, gedge.getSourceId(), gedge.getTargetId(), artModelState.getDiagramType());
			return;
		}

		if(diagramType ==ArtDiagramType.STRUCTURE_DIAGRAM) {
			GNode edgeParent = ArtDiagramUtils.resolveConnectorParent((GPort)sourceElement,(GPort)targetElement);
			// If the resolved connector parent differs from the edge's container, every point is
			// shifted by that parent's position, which moves the stored route into the edge
			// container's coordinates. The casts assume structure-diagram connector ends are
			// ports.
			if(edgeParent!=null && !edgeParent.getId().equals(gedge.getParent().getId())) {
				// Adjust coordinates if edge parent is different from current parent
				double parentX = edgeParent.getPosition().getX();
				double parentY = edgeParent.getPosition().getY();
				for(int i=0;i<manualRoutingPoints.size();i++) {
					GPoint pt = manualRoutingPoints.get(i);
					manualRoutingPoints.set(i, GraphUtil.point(pt.getX()+parentX, pt.getY()+parentY));
				}
			}
		}
		applyPosition(gedge, elkEdge, manualRoutingPoints);
	}

	private void manualEdgeWithoutLayoutData(GEdge gedge,
			ElkEdge elkEdge, LayoutContext context, String sourceId,
			String targetId,ArtDiagramType diagramType) {
		// If neither end was moved or resized, the ELK route is kept. Otherwise the edge is
		// redrawn as a straight line between the closest wall midpoints, because ELK's route no
		// longer matches the user-placed ends.
		if (!isSourceOrTargetMovedOrResized(sourceId, targetId, diagramType)) {
			// Normal default layout:
			super.transferEdgeLayout(gedge, elkEdge, context);
			return;
		}
		double[] positions = getEdgePositions(elkEdge.getSources().get(0),
				elkEdge.getTargets().get(0), elkEdge, gedge,diagramType);
		applyPosition(gedge, elkEdge ,positions);
		GPoint source = GraphUtil.point(positions[0], positions[1]);
		GPoint target = GraphUtil.point(positions[2], positions[3]);
		// Removes any existing mappings for this edge in the position-to-edge map.
		// Iterates through the position-edge map and removes the edge ID from all position entries
		Map<GPointKey,Set<String>> positionEdgeMap = artModelState.getPositionEdgeMap();
		if(positionEdgeMap !=null) {
			List<GPointKey> keysToRemove = new ArrayList<>();
			positionEdgeMap.forEach((key,edgeSet)->{
				if(edgeSet!=null && edgeSet.contains(gedge.getId())) {
					edgeSet.remove(gedge.getId());
					if(edgeSet.isEmpty()) {
						keysToRemove.add(key);
					}
				}
			});
			// Remove empty entries
			keysToRemove.forEach(positionEdgeMap::remove);
		}


		// The edge is registered under both endpoints. handleEdgeOverlaps later treats any key
		// holding two or more edge ids as an overlap to spread apart.
		GPointKey sourceKey = new GPointKey(source);
		GPointKey targetKey = new GPointKey(target); 
		Set<String> edgeSetSource = positionEdgeMap.computeIfAbsent(sourceKey,k->new HashSet<>());
		edgeSetSource.add(gedge.getId());
		Set<String> edgeSetTarget = positionEdgeMap.computeIfAbsent(targetKey,k->new HashSet<>());
		edgeSetTarget.add(gedge.getId());
	}

	@Override
	protected void transferEdgeLayout(GEdge gedge, ElkEdge elkEdge, LayoutContext context) {
		ArtDiagramType diagramType = artModelState.getDiagramType();
		LayoutSettings layoutSettings = artModelState.getLayoutSettings();
		String sourceId = gedge.getSourceId();
		String targetId = gedge.getTargetId();
		GModelElement sourceElement = gedge.getSource();
		GModelElement targetElement = gedge.getTarget();
		if (diagramConfiguration.getLayoutKind() == ServerLayoutKind.MANUAL) {
			if (layoutSettings == null) {
				super.transferEdgeLayout(gedge, elkEdge, context);
				return;
			}
			Object edgeIdentifier = ArtDiagramUtils.getEdgeIdentifier(gedge,diagramType,languageServer);
			if(edgeIdentifier==null) {
				super.transferEdgeLayout(gedge, elkEdge, context);
				return;
			}
			List<Layout> availableLayouts = layoutSettings.getManualEdgeLayouts(edgeIdentifier);
			List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(gedge);

			int myIndex = ArtDiagramUtils.getEdgeIndex(parallelEdges, gedge);
			Layout  myLayout = null;
			// Stored layouts are kept per edge identifier as a list indexed by the edge's position
			// among its parallel edges. An edge whose index has no stored layout falls back to
			// manualEdgeWithoutLayoutData.
			if (myIndex >= 0 && myIndex < availableLayouts.size()) {
				myLayout = availableLayouts.get(myIndex);
			}
			if (myLayout != null ) {
				manualEdgeWithLayoutData(gedge, elkEdge, context, sourceElement,
						targetElement, myLayout,diagramType);
			} else {
				manualEdgeWithoutLayoutData(gedge, elkEdge, context, sourceId, targetId,diagramType);
			}
		} else {
			super.transferEdgeLayout(gedge, elkEdge, context);
		}
	}



	private double[] getEdgePositions(ElkConnectableShape source, ElkConnectableShape target, ElkEdge elkEdge,
			GEdge gedge,ArtDiagramType diagramType) {
		// Get source and target dimensions
		double sourceTopLeftX = source.getX();
		double sourceTopLeftY = source.getY();
		double sourceWidth = source.getWidth();
		double sourceHeight = source.getHeight();
		// Positions come from the ELK shapes, which transferNodeLayout and transferPortLayout have
		// already synced to the final GModel bounds. For nested ends, the corner coordinates are
		// then replaced so both ends are measured in one coordinate space before wall midpoints
		// are compared.
		double targetTopLeftX = target.getX();
		double targetTopLeftY = target.getY();
		double targetWidth = target.getWidth();
		double targetHeight = target.getHeight();

		// A state-diagram edge contained in a node may join ends that sit at different nesting
		// depths. Only the nested end's corner is recomputed; the sizes stay those of the ELK
		// shapes.
		if (gedge.eContainer() instanceof GNode && (diagramType == ArtDiagramType.STATE_DIAGRAM)) {
			// Nested edge handling for state diagram
			if (gedge.getSource().getType().equals(ArtModelTypes.EXIT_POINT_PORT) && (gedge.getTarget().getType().equals(ArtModelTypes.ENTRY_POINT_PORT))
					&& (gedge.getParent().getId().equals(gedge.getSource().getParent().getParent().getId()))) {
				// Recalculate the source distances relative to the capsule grandparent
				// Also do the same for target

				double[] sourcePosition = ArtDiagramUtils.calculateAbsolutePosition(gedge.getSource(),2);
				double[] targetPosition = ArtDiagramUtils.calculateAbsolutePosition(gedge.getTarget(),2);
				sourceTopLeftX = sourcePosition[0];
				sourceTopLeftY = sourcePosition[1];
				targetTopLeftX = targetPosition[0];
				targetTopLeftY = targetPosition[1];

			} else if (!gedge.getSource().getParent().getId().equals(gedge.getTarget().getParent().getId())) {
				if ((gedge.getTarget().getParent().getParent().getId().equals(gedge.getSource().getParent().getId()))) {
					// Target is nested one level deeper than the source
					double[] targetPosition = ArtDiagramUtils.calculateAbsolutePosition(gedge.getTarget(),2);
					targetTopLeftX = targetPosition[0];
					targetTopLeftY = targetPosition[1];
				} else {
					// Otherwise the source is the nested end
					double[] sourcePosition = ArtDiagramUtils.calculateAbsolutePosition(gedge.getSource(),2);
					sourceTopLeftX = sourcePosition[0];
					sourceTopLeftY = sourcePosition[1];
				}
			}
			// Calculate shortest edge path
			return calculateShortestPath(source, target, sourceTopLeftX, sourceTopLeftY, sourceWidth, sourceHeight,
					targetTopLeftX, targetTopLeftY, targetWidth, targetHeight);

		} else if(gedge.eContainer() instanceof GNode && (diagramType.equals(ArtDiagramType.STRUCTURE_DIAGRAM))){


			double[] sourcePosition = new double[2];
			double[] targetPosition = new double[2];

			List<GNode> parents  = checkIfAtSameLevel(gedge.getSource(),gedge.getTarget());

			// checkIfAtSameLevel returns a list only when the two ports belong to different
			// capsules that are not siblings. The capsule whose parent is the other capsule
			// determines which end gets the deeper argument.
			if (parents!=null) {
				GModelElement sourceParent = parents.get(0);
				GModelElement targetParent = parents.get(1);
				if(targetParent.getParent().getId().equals(sourceParent.getId())) {
					sourcePosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getSource(),2);
					targetPosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getTarget(),3);
				}else {
					sourcePosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getSource(),3);
					targetPosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getTarget(),2);
				}
			}else {
				sourcePosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getSource(),2);
				targetPosition = ArtDiagramUtils.calculateRelativePositionStructureNestedEdge(gedge.getTarget(),2);
			}
			sourceTopLeftX = sourcePosition[0];
			sourceTopLeftY = sourcePosition[1];
			targetTopLeftX = targetPosition[0];
			targetTopLeftY = targetPosition[1];


			// Calculate shortest edge path
			return calculateShortestPath(source, target, sourceTopLeftX, sourceTopLeftY, sourceWidth, sourceHeight,
					targetTopLeftX, targetTopLeftY, targetWidth, targetHeight);
		}

		// Handle port-based connections
		if (gedge.getSource() instanceof GPort) {
			double[] sourcePosition = ArtDiagramUtils.calculateAbsolutePosition((GPort) gedge.getSource(),0);
			sourceTopLeftX = sourcePosition[0];
			sourceTopLeftY = sourcePosition[1];
		} else if (gedge.getSource() instanceof GNode) {
			GNode sourceNode = (GNode) gedge.getSource();
			if (sourceNode.getParent() != null && !sourceNode.getParent().getType().equals("graph")) {
				double[] sourcePosition = ArtDiagramUtils.calculateAbsolutePosition(sourceNode,0);
				sourceTopLeftX = sourcePosition[0];
				sourceTopLeftY = sourcePosition[1];
			}
		}

		if (gedge.getTarget() instanceof GPort) {
			double[] targetPosition = ArtDiagramUtils.calculateAbsolutePosition((GPort) gedge.getTarget(),0);
			targetTopLeftX = targetPosition[0];
			targetTopLeftY = targetPosition[1];
		} else if (gedge.getTarget() instanceof GNode) {
			GNode targetNode = (GNode) gedge.getTarget();
			if (targetNode.getParent() != null && !targetNode.getParent().getType().equals("graph")) {
				double[] targetPosition = ArtDiagramUtils.calculateAbsolutePosition(targetNode,0);
				targetTopLeftX = targetPosition[0];
				targetTopLeftY = targetPosition[1];
			}
		}

		// Calculate shortest edge path
		double[] shortestPath = calculateShortestPath(source, target, sourceTopLeftX, sourceTopLeftY, sourceWidth,
				sourceHeight, targetTopLeftX, targetTopLeftY, targetWidth, targetHeight);
		return shortestPath;
	}

	/**
	 * Calculates the shortest possible connection point between source and target shapes
	 */
	private double[] calculateShortestPath(ElkConnectableShape source, ElkConnectableShape target,
			double sourceTopLeftX, double sourceTopLeftY, double sourceWidth, double sourceHeight, double targetTopLeftX,
			double targetTopLeftY, double targetWidth, double targetHeight) {

		// The layout is [sourceX, sourceY, targetX, targetY, sourceWall, targetWall]. Only the
		// first four are used when routing.
		double[] positions = new double[6]; // Array to hold source X, Y, target X, Y and other data
		double shortestDistance = Double.MAX_VALUE;

		// Calculate midpoints for each wall of the source node
		ArrayList<double[]> sourceWalls = new ArrayList<>();
		sourceWalls.add(new double[] { sourceTopLeftX + (sourceWidth / 2), sourceTopLeftY }); // Top-Middle
		sourceWalls.add(new double[] { sourceTopLeftX + sourceWidth, sourceTopLeftY + (sourceHeight / 2) }); // Right-Middle
		sourceWalls.add(new double[] { sourceTopLeftX + (sourceWidth / 2), sourceTopLeftY + sourceHeight }); // Bottom-Middle
		sourceWalls.add(new double[] { sourceTopLeftX, sourceTopLeftY + (sourceHeight / 2) }); // Left-Middle

		// Calculate midpoints for each wall of the target node
		ArrayList<double[]> targetWalls = new ArrayList<>();
		targetWalls.add(new double[] { targetTopLeftX + (targetWidth / 2), targetTopLeftY }); // Top-Middle
		targetWalls.add(new double[] { targetTopLeftX + targetWidth, targetTopLeftY + (targetHeight / 2) }); // Right-Middle
		targetWalls.add(new double[] { targetTopLeftX + (targetWidth / 2), targetTopLeftY + targetHeight }); // Bottom-Middle
		targetWalls.add(new double[] { targetTopLeftX, targetTopLeftY + (targetHeight / 2) }); // Left-Middle

		double sourceX = 0.0;
		double sourceY = 0.0;
		double targetX = 0.0;
		double targetY = 0.0;
		double sourceWall = 0.0;
		double targetWall = 0.0;

		// Compare each pair of walls to find the shortest distance between them
		for (int i = 0; i < sourceWalls.size(); i++) {
			for (int j = 0; j < targetWalls.size(); j++) {
				double distance = Math.sqrt(Math.pow(sourceWalls.get(i)[0] - targetWalls.get(j)[0], 2)
						+ Math.pow(sourceWalls.get(i)[1] - targetWalls.get(j)[1], 2));
				// If this pair of walls is closer than any previous pair, update values
				if (distance < shortestDistance) {
					shortestDistance = distance;
					// Stores source wall position
					sourceX = sourceWalls.get(i)[0];
					sourceY = sourceWalls.get(i)[1];
					// Stores target wall position
					targetX = targetWalls.get(j)[0];
					targetY = targetWalls.get(j)[1];
					// Stores wall indices
					sourceWall = i + 1;
					targetWall = j + 1;
				}
			}
		}

		// Populate the positions array with found values
		positions[0] = sourceX;
		positions[1] = sourceY;
		positions[2] = targetX;
		positions[3] = targetY;
		positions[4] = sourceWall;
		positions[5] = targetWall;

		return positions;
	}

	private static void applyPosition(GEdge gedge, ElkEdge elkEdge, List<GPoint> points) {
		// Fewer than two points would leave no start and end, so the edge is left untouched. Every
		// point between the first and last becomes an ELK bend point, and a section is created if
		// the edge has none.
		if (points == null || points.size() < 2) {
			return;
		}

		gedge.getRoutingPoints().clear();
		gedge.getRoutingPoints().addAll(points);

		if (elkEdge.getSections().isEmpty()) {
			elkEdge.getSections().add(ElkGraphUtil.createEdgeSection(elkEdge));
		}

		ElkEdgeSection section = elkEdge.getSections().get(0);
		section.getBendPoints().clear();

		GPoint start = points.get(0);
		section.setStartX(start.getX());
		section.setStartY(start.getY());

		GPoint end = points.get(points.size() - 1);
		section.setEndX(end.getX());
		section.setEndY(end.getY());

		for (int i = 1; i < points.size() - 1; i++) {
			GPoint bp = points.get(i);
			section.getBendPoints().add(ElkGraphUtil.createBendPoint(section, bp.getX(), bp.getY()));
		}
	}
	/**
	 * Applies calculated edge positions to the model and ELK edge
	 */
	private void applyPosition(GEdge gedge, ElkEdge elkEdge, double[] positions) {
		// Update routing points in the model
		EList<GPoint> routingPoints = gedge.getRoutingPoints();
		routingPoints.clear();
		routingPoints.add(GraphUtil.point(positions[0], positions[1])); // Source point
		routingPoints.add(GraphUtil.point(positions[2], positions[3])); // Target point

		// Update ELK edge section coordinates
		elkEdge.getSections().get(0).setStartX(positions[0]);
		elkEdge.getSections().get(0).setStartY(positions[1]);
		elkEdge.getSections().get(0).setEndX(positions[2]);
		elkEdge.getSections().get(0).setEndY(positions[3]);

		// Clear any existing bend points
		elkEdge.getSections().get(0).getBendPoints().clear();
	}

	@Override
	protected void transferLabelLayout(GLabel glabel, ElkLabel elkLabel, LayoutContext context) {
		GPoint offset = getOffset(glabel, elkLabel, context);
		GModelElement parent = glabel.getParent();

		// A plain label on an edge has its offset zeroed, so its position is not shifted by the
		// offset from getOffset.
		if (parent != null && glabel.getType().equals("label") && (parent.getType().equals("edge"))) {
			offset.setX(0);
			offset.setY(0);
		}
		boolean manualLayout = diagramConfiguration.getLayoutKind() == ServerLayoutKind.MANUAL;
		String[] borderSymbols = { "port", ArtModelTypes.ENTRY_POINT_PORT, ArtModelTypes.EXIT_POINT_PORT };
		if (manualLayout) {
			LayoutSettings layoutSettings = artModelState.getLayoutSettings();
			String elementName = resolveLabelElementName(glabel);
			double[] position = {-1, -1};
			boolean isLabelMoved = false;
			if (layoutSettings != null && elementName != null) {
			    position = layoutSettings.getLabelPosition(elementName);
				layoutSettings.isSymbolMoved(elementName);
				isLabelMoved = layoutSettings.isLabelMoved(elementName);
			}
			// An unmoved label on a resizable node is centred by adjustLabelForResizableNodes,
			// which also sets its size. That is why this branch can return before the size
			// assignment at the end.
			if (parent instanceof GNodeImpl && !isLabelMoved) {
				GNode nodeParent = (GNode) parent;
				if (!ArtDiagramUtils.isNodeFixedSize(nodeParent)) {
					adjustLabelForResizableNodes(glabel, elkLabel, nodeParent);
					return;
				}
			}
			if (layoutSettings != null) {
				if (isLabelMoved) {
					glabel.setPosition(GraphUtil.point(position[0] + offset.getX(), position[1] + offset.getY()));
				} else {
					handleUnsetLabelPosition(glabel, offset, elkLabel, borderSymbols);
				}
			} else {
				handleUnsetLabelPosition(glabel, offset, elkLabel, borderSymbols);
			}
		} else {
			handleUnsetLabelPosition(glabel, offset, elkLabel, borderSymbols);
		}

		glabel.setSize(GraphUtil.dimension(elkLabel.getWidth(), elkLabel.getHeight()));
	}

	private String resolveLabelElementName(GLabel glabel) {
		String elementUri = glabel.getTrace();
		if (elementUri == null) {
			return null;
		}
		EObject eObject = languageServer.getElementEObject(elementUri);
		if (!(eObject instanceof NamedElement)) {
			return null;
		}
		String elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer((NamedElement) eObject);
		GModelElement parent = glabel.getParent();
		GModelElement parentofParent = (parent != null) ? parent.getParent() : null;
		if ((parent instanceof GPort || (parent != null && parent.getType().equals(ArtModelTypes.PORT_NODE)))
				&& (parentofParent != null)) {
			if (parentofParent.getType().equals("capsule")) {
				if ((parentofParent.getParent() != null) && !parentofParent.getParent().getType().equals("graph")) {
					elementName = ArtDiagramUtils.getPathInStructure(parentofParent, languageServer) + "." + elementName;
				}
			}
		}
		return elementName;
	}

	public void setDefaultLabelPosition(GLabel glabel) {
		GModelElement parent = glabel.getParent();
		if (parent == null) {
			return;
		}
		GNode parentOfParent = (GNode) parent.getParent();
		if (parentOfParent == null) {
			return;
		}
		double labelWidth = glabel.getSize().getWidth();
		double labelHeight = glabel.getSize().getHeight();
		double parentX = ((GBoundsAware) parent).getPosition().getX();
		double parentY = ((GBoundsAware) parent).getPosition().getY();
		double parentWidth = ((GBoundsAware) parent).getSize().getWidth();
		double parentHeight = ((GBoundsAware) parent).getSize().getHeight();
		double parentOfParentWidth = parentOfParent.getSize().getWidth();
		double parentOfParentHeight = parentOfParent.getSize().getHeight();
		// Each branch matches only when the port's centre lies exactly on one border of the
		// enclosing node. The label is then placed outside that side with a 5 px gap; a port on no
		// border leaves the label unchanged.
		if (parentX == (-parentWidth / 2)) {
			glabel.setPosition(GraphUtil.point(-labelWidth - 5, -parentHeight / 2));
		} else if (parentX == (parentOfParentWidth - parentWidth / 2)) {
			glabel.setPosition(GraphUtil.point(parentWidth + 5, -parentHeight / 2));
		} else if (parentY == (-parentHeight / 2)) {
			glabel.setPosition(GraphUtil.point(-labelWidth / 2 + parentWidth / 2, -parentHeight / 2 - labelHeight / 2 - 5));
		} else if (parentY == (parentOfParentHeight - parentHeight / 2)) {
			glabel.setPosition(GraphUtil.point(-labelWidth / 2 + parentWidth / 2, parentHeight / 2 + 5));
		}
	}

	public void handleUnsetLabelPosition(GLabel glabel, GPoint offset, ElkLabel elkLabel, String[] borderSymbols) {
		GModelElement parent = glabel.getParent();
		if (parent !=null && parent.getType().equals("edge")) {
			// Self-transition labels are already placed by positionSelfTransitionLabel and must
			// not be moved here.
			GEdge edge = (GEdge) parent;
			if(edge.getSourceId().equals(edge.getTargetId())) {
				// Self-transition edges shouldn't be set to default label position
				return;
			}
		}
		if ("".equals(glabel.getText()) && parent !=null && parent.getParent()!=null && parent.getParent().getType().equals("state")) {
			offset.setX(0);
			offset.setY(0);

		}
		String gLabelParentType = (parent != null) ? parent.getType() : "";
		
		// Edge, composition and association labels (and composition-plugin labels with text) take
		// only the offset; the ELK label position is ignored.
		if (gLabelParentType.equals("edge") || gLabelParentType.equals(ArtModelTypes.COMPOSITION)
				|| gLabelParentType.equals(ArtModelTypes.ASSOCIATION)
				|| (gLabelParentType.equals(ArtModelTypes.COMPOSITION_PLUGIN) && !glabel.getText().isEmpty())) {
			glabel.setPosition(GraphUtil.point(offset.getX(), offset.getY()));
		} else if (Arrays.asList(borderSymbols).contains(gLabelParentType)) {
			// An unconnected port gets a label beside it. A connected one keeps the ELK position,
			// which ELK arranged around the edge.
			if (!isEdgeConnected(glabel) && glabel.getSize() != null) {
				setDefaultLabelPosition(glabel);
			} else {
				glabel.setPosition(GraphUtil.point(elkLabel.getX() + offset.getX(), elkLabel.getY() + offset.getY()));
			}
		} else {
			glabel.setPosition(GraphUtil.point(elkLabel.getX() + offset.getX(), elkLabel.getY() + offset.getY()));
		}
	}

	public boolean isEdgeConnected(GLabel glabel) {
		if (modelState.getRoot() == null) {
			return false;
		}
		EList<GModelElement> child = modelState.getRoot().getChildren();
		GModelElement parent = glabel.getParent();
		if (parent == null) {
			return false;
		}
		// Only edges that are direct children of the root are examined.
		for (GModelElement ch : child) {
			if (ch.getType().equals("edge")) {
				GEdge edge = (GEdge) ch;
				if (edge.getSourceId().equals(parent.getId()) || edge.getTargetId().equals(parent.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	private void adjustLabelForResizableNodes(GLabel glabel, ElkLabel elkLabel, GNode parent) {
		glabel.setSize(GraphUtil.dimension(elkLabel.getWidth(), elkLabel.getHeight()));
		GPoint parentPos = parent.getPosition();
		GDimension parentSize = parent.getSize();
		GDimension labelSize = glabel.getSize();
		if (parentPos == null || parentSize == null || labelSize == null) {
			return;
		}
		ArtDiagramType diagramType = artModelState.getDiagramType();
		if (diagramType == ArtDiagramType.STATE_DIAGRAM || diagramType == ArtDiagramType.STRUCTURE_DIAGRAM) {
			Double targetX = null;
			Double targetY = null;
			Double paddingY = 12.0;
			// For example, a 200-wide parent and a 60-wide label give x=70. In state and structure
			// diagrams, "label" labels are pinned 12 px from the top, except on decision nodes.
			targetX = (parentSize.getWidth() - labelSize.getWidth()) / 2;
			targetY = elkLabel.getY();
			if (glabel.getType().equals("label") && !parent.getType().equals(ArtModelTypes.DECISION_NODE)){
				targetY = paddingY;
			}
			glabel.setPosition(GraphUtil.point(targetX, targetY));
		} else if (diagramType == ArtDiagramType.CLASS_DIAGRAM) {
			Double targetX = null;
			targetX = (parentSize.getWidth() - labelSize.getWidth()) / 2;
			glabel.setPosition(GraphUtil.point(targetX, elkLabel.getY()));
		}
	}
	
	

	/**
	 * The declaration order TOP, RIGHT, BOTTOM, LEFT must match the wall-midpoint order in
	 * getEdgeWallPositions, which maps a list index i to values()[i]. It must also match the
	 * 1-based wall numbers calculateShortestPath returns. Reordering the constants silently
	 * changes which wall is chosen.
	 */
	public enum WallPosition {
		TOP(1), RIGHT(2), BOTTOM(3), LEFT(4);

		private final int value;

		WallPosition(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static WallPosition fromInt(int value) {
			for (WallPosition pos : WallPosition.values()) {
				if (pos.getValue() == value) {
					return pos;
				}
			}
			throw new IllegalArgumentException("Invalid wall position: " + value);
		}

	}

}
