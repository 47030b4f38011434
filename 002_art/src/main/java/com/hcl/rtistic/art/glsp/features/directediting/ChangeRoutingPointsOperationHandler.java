/*
 * Turns routing points the user dragged on the client into manual edge layouts stored in the model
 * state's layout settings. createCommand filters each changed edge and rebuilds the manual layout
 * list for the edge and its parallel siblings. It writes that list into the settings at once and
 * records the old and new lists for a LayoutChangeCommand. createLayoutFromPoints converts a point
 * list into anchors plus bendpoints, and areRoutingPointsEqual drops drags that changed nothing.
 * When no edge qualifies, a refresh is dispatched instead of a command.
 */
package com.hcl.rtistic.art.glsp.features.directediting;

import com.google.inject.Inject;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.features.core.model.RefreshAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.command.Command;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.gmodel.GModelChangeRoutingPointsHandler;
import org.eclipse.glsp.server.operations.ChangeRoutingPointsOperation;
import org.eclipse.glsp.server.types.ElementAndRoutingPoints;

public class ChangeRoutingPointsOperationHandler extends GModelChangeRoutingPointsHandler {

    @Inject
    protected ArtModelState artModelState;

    @Inject
    protected ActionDispatcher actionDispatcher;

    @Inject
    private ArtLanguageServer languageServer;

    @Override
    public Optional<Command> createCommand(final ChangeRoutingPointsOperation operation) {
        // Outside manual layout mode, or for operations not sent by the client, no layout is
        // stored: a refresh is dispatched and no command is returned.
        if (!artModelState.isManualLayout() || !operation.isReceivedFromClient()) {
            actionDispatcher.dispatch(new RefreshAction(new HashMap<>()));
            return Optional.empty();
        }

        LayoutSettings settings = artModelState.getLayoutSettings();
        final ArtDiagramType dt = artModelState.getDiagramType();


        List<LayoutChangeCommand.LayoutChangeData> routingPointChangeDataList = new ArrayList<>();

        // Loop through the new points the user dragged.
        for (final ElementAndRoutingPoints entry : operation.getNewRoutingPoints()) {
            final String elementId = entry.getElementId();
            // Find the model element that was changed.
            Optional<GModelElement> elementOpt = modelState.getIndex().get(elementId);
            // Create a command if the element is a GEdge
            if (elementOpt.isPresent() && elementOpt.get() instanceof GEdge) {
               GEdge edge = (GEdge) elementOpt.get();
               List<GPoint> newPoints = entry.getNewRoutingPoints();
               List<GPoint> currentPoints = edge.getRoutingPoints();
               // At least two points are needed, because createLayoutFromPoints treats the first
               // and last points as the source and target ends.
               if (newPoints.size() < 2) {
                   continue;
               }

            	// Comparison is exact, so a route moved by even 0.1 counts as changed.
            	if (areRoutingPointsEqual(newPoints, currentPoints)) {
                    continue;
                }


                // This is the current edge we are processing.
                GModelElement sourceElement = edge.getSource();
                GModelElement targetElement = edge.getTarget();

                // Edges with a missing end, and self-loops whose source and target share an id,
                // are skipped.
                if (sourceElement == null || targetElement == null ||
                    sourceElement.getId().equals(targetElement.getId())) {
                    continue;
                }

                // Only structure diagrams translate the points into local coordinates, before the
                // bounds check and the anchor calculation.
                if (dt == ArtDiagramType.STRUCTURE_DIAGRAM) {
                    newPoints = ArtDiagramUtils.translateConnectorPointsToLocalCoordinates(edge, newPoints, sourceElement, targetElement);
                }

                //Just check the points, If the points are not within parents bounds those points are
                //rejected
                if (!ArtDiagramUtils.checkBendpointsWithinParentBounds(edge, edge.getParent(), newPoints, dt, sourceElement,
                    targetElement)) {
                    continue;
                }

                Object edgeIdentifier = ArtDiagramUtils.getEdgeIdentifier(edge, dt, languageServer);
                if (edgeIdentifier == null) {
                    continue;
                }
                // Old layouts are cloned before anything changes so that the command keeps an
                // unchanged snapshot; a layout whose clone throws is left out of the snapshot.
                List<Layout> oldLayoutsFullList = settings.getManualEdgeLayouts(edgeIdentifier);
                
                // Deep copy every element
                List<Layout> oldLayoutsSnapshot = new ArrayList<>();
                for (Layout l : oldLayoutsFullList) { 
                	try {
                	oldLayoutsSnapshot.add((Layout) l.clone()); 
                	} catch(Exception e) {
                		
                	}
                }
                // Manual layouts for an identifier are used as a list indexed like the parallel
                // edges, so the whole list is rebuilt rather than only the edited entry.
                List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(edge);

                List<Layout> newLayoutsSnapshot = new ArrayList<>();
                int myIndex = ArtDiagramUtils.getEdgeIndex(parallelEdges, edge);

                if(myIndex == -1) {
                	continue;
                }
                // Example: for parallel edges [e0, e1, e2] with e1 edited and two old layouts, the
                // new list is [clone of old 0, layout from the dragged points, layout from e2's
                // current route]. A sibling whose layout comes out null is left out, which shifts
                // the entries after it.
                for (int i = 0; i < parallelEdges.size(); ++i) {
                	 GEdge sibling = parallelEdges.get(i);
                     boolean isTargetEdge = (i == myIndex);
                     Layout layoutToAdd = null;

                     if (isTargetEdge) {
                         layoutToAdd = createLayoutFromPoints(edgeIdentifier, edge, newPoints, dt);
                     } else {
                         // Use Zipping Logic: Try to use the old manual layout if available
                         if (i < oldLayoutsFullList.size()) {
                        	 // Clone the layout so the snapshot doesn't change with the live settings.
                        	 try {
                        		 layoutToAdd = (Layout) oldLayoutsFullList.get(i).clone();
                        	 } catch(Exception e) {

                        	 }
                         } else {
                             // It's a new line with no manual history. Use its current route.
                             layoutToAdd = createLayoutFromGEdge(sibling, edgeIdentifier, dt);
                         }
                     }

                     if (layoutToAdd != null) {
                         newLayoutsSnapshot.add(layoutToAdd);
                     }
                }
                
                // Deep Clone once before putting into settings
                List<Layout> clonedLiveLayouts = LayoutSettings.deepCloneLayouts(newLayoutsSnapshot);
                settings.replaceManualLayouts(edgeIdentifier, clonedLiveLayouts);

                LayoutChangeCommand.LayoutChangeData data = new LayoutChangeCommand.LayoutChangeData(edgeIdentifier, oldLayoutsSnapshot, newLayoutsSnapshot);
                routingPointChangeDataList.add(data);
            }
        }

        // A single command carries the changes for every edge in the operation.
        if (!routingPointChangeDataList.isEmpty()) {
            // Create and return the command with all the changes.
            LayoutChangeCommand command = new LayoutChangeCommand(routingPointChangeDataList, artModelState, languageServer);
            return Optional.of(command);
        }

        actionDispatcher.dispatch(new RefreshAction(new HashMap<>()));
        return Optional.empty();
    }

    /**
     * The first and last points give the anchors when the ends are shapes, otherwise the anchor
     * stays null, and the points in between become bendpoints. For example, four points give
     * anchors from points 0 and 3 and bendpoints from 1 and 2, while two points give no
     * bendpoints.
     */
    private static Layout createLayoutFromPoints(Object identifier, GEdge edge, List<GPoint> points, ArtDiagramType dt) {
        GPoint src = points.get(0);
        GPoint tgt = points.get(points.size() - 1);

        String sAnchor = null;
        String tAnchor = null;

        if (edge.getSource() instanceof GShapeElement) {
            sAnchor = ArtDiagramUtils.getAnchorStringForEdges((GShapeElement) edge.getSource(), src, edge, dt);
        }

        if (edge.getTarget() instanceof GShapeElement) {
            tAnchor = ArtDiagramUtils.getAnchorStringForEdges((GShapeElement) edge.getTarget(), tgt, edge, dt);
        }

        List<Layout.Bendpoint> bps = new ArrayList<>();

        for (int i = 1; i < points.size() - 1; i++) {
            bps.add(new Layout.Bendpoint(points.get(i).getX(), points.get(i).getY()));
        }

        return new Layout(identifier, sAnchor, tAnchor, bps);
    }

    /**
     * Returns null for routes with fewer than two points, since createLayoutFromPoints reads both
     * the first and the last point.
     */
    private static Layout createLayoutFromGEdge(GEdge edge, Object edgeIdentifier, ArtDiagramType dt) {
    	if(edge.getRoutingPoints().size() < 2) {
            return null;
    	}
    	return createLayoutFromPoints(edgeIdentifier, edge, edge.getRoutingPoints(), dt);
    }

    /**
     * The same list or two null lists count as equal, and one null list does not. Otherwise the
     * sizes and each x and y must match exactly, and a null entry equals only another null.
     */
    private boolean areRoutingPointsEqual(List<GPoint> listA, List<GPoint> listB) {
        if (listA == listB) return true;
        if (listA == null || listB == null) return false;
        if (listA.size() != listB.size()) return false;

        for (int i = 0; i < listA.size(); i++) {
            GPoint p1 = listA.get(i);
            GPoint p2 = listB.get(i);

            if (p1 == null && p2 == null) continue;
            if (p1 == null || p2 == null) return false;

            // Compare X and Y using exact equality.
            if (p1.getX() != p2.getX() || p1.getY() != p2.getY()) {
                return false;
            }
        }
        return true;
    }
}
