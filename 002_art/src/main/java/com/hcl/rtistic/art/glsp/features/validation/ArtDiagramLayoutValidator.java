package com.hcl.rtistic.art.glsp.features.validation;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtDimension;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GBoundsAware;
import org.eclipse.glsp.graph.GDimension;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.graph.GraphFactory;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.validation.Marker;
import org.eclipse.glsp.server.features.validation.ModelValidator;
import org.eclipse.glsp.server.layout.ServerLayoutKind;

/**
 * Produces warning markers for a MANUAL layout: elements whose shown position, size or routing
 * differs from what is stored in the .layout, elements recorded as out of bounds, and sibling
 * nodes that fully cover one another.
 */
public class ArtDiagramLayoutValidator implements ModelValidator {

    @Inject
    protected DiagramConfiguration diagramConfiguration;

    @Inject
    protected ArtModelState artModelState;

    @Inject
    protected ArtLanguageServer languageServer;

    /**
     * This is an absolute tolerance for coordinate comparisons. 10.0 and 10.0000000005 are treated
     * as equal, while 10.0 and 10.00001 are not.
     */
    private static final double EPSILON = 0.000000001;
    private static final String DEFAULT_POSITION_MSG = "reverted to default position";
    private static final String DEFAULT_SIZE_MSG = "reverted to default size";
    private static final String DEFAULT_LAYOUT_MSG = "reverted to default size and position";
    private static final String DEFAULT_BENDPOINTS_MSG = "reverted to default routing";
    private static final String SPACE = " ";

    @Override
    public List<Marker> validate(List<GModelElement> elementsToValidate, String validationId) {
        // The validationId is not used. Every request runs the same checks.
        return validate(elementsToValidate.toArray(GModelElement[]::new));
    }

    public List<Marker> validate(GModelElement... elementsToValidate) {
        // List to store all the markers generated during validation
        List<Marker> markers = new ArrayList<>();

        // The markers are only active if the user explicitly enables the diagnostics for default layout elements by toggling it ON from the settings
        if (!isDiagnosticsEnabled()){
            // Returns an empty list and leaves the artModelState id sets untouched, so they are
            // still present when a later run has diagnostics enabled.
            return markers;
        }

        //DEFAULT -> this means that the user drop the node and no elements is not saved in the .layout
        // MANUAL -> This means that user manually move the element(Reverting to saved as they do not have a larger impact) and
        //           once all the initial indexing of .diagram is complete all the elements which are moved is saved in the .layout
        if (ServerLayoutKind.MANUAL.equals(diagramConfiguration.getLayoutKind())) {
            // Populate the marker list with all the available markers
            getValidationMarkersForOverlappedNodes(markers, elementsToValidate);
            // Both marker passes read the reverted and out-of-bounds id sets held by
            // artModelState, so they must run before the sets are cleared below. Clearing first
            // would drop the "because ..." reasons and every out-of-bounds marker, and a later run
            // reports those ids again only if they are recorded anew.
            getValidationMarkersForRevertedToElk(markers, elementsToValidate);

            // Clearing out the state members held by artModelState
            artModelState.clearNodeIdsRevertedToDefaultLayoutDueToMinSize();
            artModelState.clearOutOfBoundsDefaultLayoutElements();
        }

        return markers;
    }

    private boolean isDiagnosticsEnabled(){
        // The saved settings may be null, and in that case diagnostics count as disabled.
        Optional<AllRTSettings> confSettings = Optional.ofNullable(ConfigurationSettingsManager.getSavedSettings());

        // If the configurations settings are available and show diagnostics option is on then return true otherwise False
        if(confSettings.isPresent() && confSettings.get().diagram.showDiagnostics == true){
            return true;
        }
        return false;
    }

    private static boolean equalsWithTolerance(double a, double b) {
        return Math.abs(a - b) <= EPSILON;
    }

    /**
     * Method to get a qualified edge name (i.e., source to target) for an id provided which will be a edge id
     *
     * @param edge The GEdge object
     * @param diagramType The Current Active Diagram Type
     * @return the formatted qualified edge name
     */
    private String getQualifiedEdgeName(GEdge edge, ArtDiagramType diagramType){
        // Get the graph element from the index
        Optional<GModelElement> elementOpt = artModelState.getIndex().get(edge.getId());
        // Each missing step returns null, and the caller then falls back to building the
        // description from the source and target names.
        if (elementOpt.isEmpty()) return null;

        GModelElement element = elementOpt.get();

        String uri = element.getTrace();
        if (uri == null) return null;

        // Get the corresponding EObject from the language server
        EObject eObject = languageServer.getElementEObject(uri);
        if (eObject == null) return null;

        // Ensure the EObject is a NamedElement
        if (!(eObject instanceof NamedElement)) return null;

        // Extract the name from the NamedElement
        // Return the formatted element name or null if the name is missing
        if (((NamedElement) eObject).getName() != null){
            // The display name is built by ArtDiagramUtils. The null check only decides whether a
            // name is built at all.
            return ArtDiagramUtils.getElementName(element, eObject, diagramType, languageServer);
        }

        return null;
    }

    /**
     * Utility method to check if the current position is same as the stored position in the .layout
     *
     * @param storedPosition Stored position in .layout file
     * @param currentPosition Current Position of element in .layout
     * @return boolean value to know if current position is same as the stored position
     */
    private boolean hasSamePosition(double[] storedPosition, GPoint currentPosition){
        // If the stored position has default value then no need to report marker
        if(storedPosition[0] == -1 || storedPosition[1] == -1){
            // A value of -1 in either coordinate means nothing is stored, so it counts as a match
            // and no marker is raised. For example, {-1, 40} matches any current point.
            return true;
        }
        if (equalsWithTolerance(storedPosition[0], currentPosition.getX()) && equalsWithTolerance(storedPosition[1], currentPosition.getY())) {
            return true;
        }
        return false;
    }

    /**
     * Utility method to check if the current size is same as the stored size in the .layout
     *
     * @param storedSize stored size in .layout file
     * @param currentSize current Size of element in .layout
     * @return boolean value to know if current size is same as the stored size
     */
    private boolean hasSameSize(double[] storedSize, GDimension currentSize){
        // If the stored size has default value then no need to report marker
        if(storedSize[0] == -1 || storedSize[1] == -1){
            // As with position, a -1 width or height means nothing is stored, so it counts as a
            // match.
            return true;
        }
        if (equalsWithTolerance(storedSize[0], currentSize.getWidth()) && equalsWithTolerance(storedSize[1], currentSize.getHeight())) {
            return true;
        }
        return false;
    }

    /**
     * Utility method to check if the edge routing is same as the routing stored in .layout
     *
     * @param storedBendpoints routing for an edge stored in .layout
     * @param currentBendpoints Current routing for an edge in .layout
     * @return boolean value to know current edge routing is same as the routing stored in .layout
     */
    private boolean areBendpointsEqual(List<Layout.Bendpoint> storedBendpoints, EList<GPoint> currentBendpoints) {
        if (currentBendpoints == null) return false;

        // Check if sizes are consistent (exclude first and last points from current)
        // Important note about the above comment: The first and last elements in the currentBendpoints
        // are the source and target points, representing the start and end of the edge.
        if (storedBendpoints.size() != currentBendpoints.size() - 2) return false;

        for (int i = 0; i < storedBendpoints.size(); i++) {
            Layout.Bendpoint stored = storedBendpoints.get(i);
            // Current point i + 1 is matched with stored point i, e.g. stored[0] is compared with
            // current[1].
            GPoint current = currentBendpoints.get(i + 1); // shift by 1 to skip source

            if (!equalsWithTolerance(stored.x, current.getX()) ||
                    !equalsWithTolerance(stored.y, current.getY())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Obtain the diagnostics for nodes reverting to the default layout when the min size is not obeyed or for out of bound layout warning
     *
     * @param markers Collection of Markers
     * @param elementsToValidate Elements to validate
     */
    public void getValidationMarkersForRevertedToElk(List<Marker> markers, GModelElement... elementsToValidate){

        LayoutSettings layoutSettings = artModelState.getLayoutSettings();
        // Without layout settings there is nothing to compare, so no revert or out-of-bounds
        // markers are produced.
        if(layoutSettings == null) return;

        for(GModelElement element : elementsToValidate){
            if(element.getChildren() != null && !element.getChildren().isEmpty()){
                // Children are visited before the element itself, so a child's markers are added
                // before its parent's.
                this.getValidationMarkersForRevertedToElk(markers, element.getChildren().toArray(GModelElement[]::new));
            }
            if(element instanceof GNode node){
                validateNodeRevertedToDefaultLayout(markers, layoutSettings, node, element);
            }
            else if(element instanceof GEdge edge){
                validateEdgeRevertedToDefaultLayout(markers, layoutSettings, edge);
            }
            else if(element instanceof GPort port){
                validatePortRevertedToDefaultLayout(markers, layoutSettings, port, element);
            }
        }
    }

    /**
     * Validate the Port and populate marker for the port reverting to default position.
     *
     * @param markers Collection of Markers.
     * @param layoutSettings The current layoutSettings from artModelState.
     * @param port element to validate from artModelState.
     * @param element of GModelElement type needed to some conditional checking.
     */
    private void validatePortRevertedToDefaultLayout(List<Marker> markers, LayoutSettings layoutSettings, GPort port, GModelElement element){
        ArtDiagramType diagramType = artModelState.getDiagramType();
        // An element with no stored layout gets a marker only if artModelState recorded it as out
        // of bounds.
        if(layoutSettings.getLayouts(element.getId()).isEmpty()){
            addValidationMarkerForLayoutOutOfBoundsElements(markers, element, diagramType);
        }
        else if(element instanceof GBoundsAware){
            if(port.getParent() instanceof GBoundsAware parentBoundsAware){
                // Only ports whose parent is of type PORT_NODE are compared with the stored
                // position.
                if (port.getParent().getType().equals(ArtModelTypes.PORT_NODE) == false){
                    return;
                }
                GPoint currentPosition = ((GBoundsAware) element).getPosition();
                GPoint currentParentPosition = parentBoundsAware.getPosition();
                if(currentPosition != null && currentParentPosition != null){
                    GPoint actualPosition = GraphFactory.eINSTANCE.createGPoint();
                    // The port position is relative to its parent, but the stored position is
                    // compared as an absolute point. For example, a parent at (100, 50) and a port
                    // at (-7, 20) are compared as (93, 70).
                    actualPosition.setX(currentPosition.getX() + currentParentPosition.getX());
                    actualPosition.setY(currentPosition.getY() + currentParentPosition.getY());
                    double[] storedPosition = layoutSettings.getPosition(port.getId());
                    // If there is a mismatch between the stored position and the actual position then it means that the elements have been reverted to default position
                    if (hasSamePosition(storedPosition, actualPosition) == false) {
                        String portName = ArtDiagramUtils.getElementNameById(port.getId(), diagramType, artModelState, languageServer);
                        String description = String.format("%s %s %s", port.getType(), portName, DEFAULT_POSITION_MSG);
                        markers.add(new Marker(port.getType(), description, port.getId(), "warning"));
                    }
                }
            }
        }
    }

    /**
     * Validate the Edge and populate marker for the edge reverting to default layout.
     *
     * @param markers Collection of Markers.
     * @param layoutSettings The current layoutSettings from artModelState.
     * @param edge element to validate from artModelState.
     */
    private void validateEdgeRevertedToDefaultLayout(List<Marker> markers, LayoutSettings layoutSettings, GEdge edge){
        ArtDiagramType diagramType = artModelState.getDiagramType();
        Object edgeIdentifier = ArtDiagramUtils.getEdgeIdentifier(edge, diagramType, languageServer);
        if (edgeIdentifier == null){
            return;
        }
        // Fetch manual layouts for the edge
        List<Layout> availableLayouts = layoutSettings.getManualEdgeLayouts(edgeIdentifier);

        // List of parallel edges from the diagram model
        List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(edge);

        // Parallel edges share one edge identifier, so stored layouts are matched to edges by
        // their index among the parallel edges. An index with no matching layout means there is
        // nothing to compare and no marker.
        int myIndex = ArtDiagramUtils.getEdgeIndex(parallelEdges, edge);
        Layout layout = null;
        if (myIndex >= 0 && myIndex < availableLayouts.size()) {
            layout = availableLayouts.get(myIndex);
        }
        List<Layout.Bendpoint> bendpoints = (layout != null) ? layout.bendpoints : null;

        if (bendpoints == null){
            return;
        }

        // Creating a copy of the bendpoints to avoid modifying the original
        List<Layout.Bendpoint> clonedBendpoints = bendpoints.stream().map(bp -> {
            Layout.Bendpoint copy = new Layout.Bendpoint();
            copy.x = bp.x;
            copy.y = bp.y;
            return copy;
        }).toList();

        // Get the actual edge routing points from the edge model
        EList<GPoint> currentBendpoints = edge.getRoutingPoints();
        if(currentBendpoints == null){
            return;
        }

        // Adjust bendpoints if the structure diagram is encountered
        if(ArtDiagramType.STRUCTURE_DIAGRAM.equals(diagramType)){
            // In a structure diagram, stored bendpoints are compared only when source and target
            // have parents that share the same grandparent. Any other edge returns here with no
            // marker.
            GModelElement target = edge.getTarget();
            GModelElement source = edge.getSource();

            if(target == null || source == null)
                return;

            GModelElement targetParent = target.getParent();
            GModelElement sourceParent = source.getParent();

            if(targetParent == null || sourceParent == null)
                return;

            GModelElement commonParent = targetParent.getParent();
            if(commonParent == null || commonParent.equals(sourceParent.getParent()) == false)
                return;

            // Stored bendpoints are relative to that common grandparent, so its position is added.
            // For example, a stored point (10, 20) under a parent at (200, 100) is compared as
            // (210, 120). A grandparent without a shape position ends the check.
            if(commonParent instanceof GShapeElement parentShape){
                // Adjust the bendpoints by accounting for the position of the parent element
                double offsetX = parentShape.getPosition().getX();
                double offsetY = parentShape.getPosition().getY();

                for(Layout.Bendpoint bendpoint : clonedBendpoints){
                    bendpoint.x += offsetX;
                    bendpoint.y += offsetY;
                }
            }
            else{
                return;
            }
        }

        // Compare the current edge routing points with a manually adjusted list
        if(areBendpointsEqual(clonedBendpoints, currentBendpoints) == false){
            String description;
            String edgeName =  getQualifiedEdgeName(edge, diagramType);

            // Use qualified name if available, else generate based on source and target names
            if(edgeName != null){
                description = String.format("%s %s %s", edge.getType(), edgeName, DEFAULT_BENDPOINTS_MSG);
            }
            else{
                // This fallback names the edge by the names of its source and target ends.
                String sourceName = ArtDiagramUtils.getElementNameById(edge.getSource().getId(), diagramType, artModelState, languageServer);
                String targetName = ArtDiagramUtils.getElementNameById(edge.getTarget().getId(), diagramType, artModelState, languageServer);
                description = String.format("%s between %s and %s %s", edge.getType(), sourceName, targetName, DEFAULT_BENDPOINTS_MSG);
            }
            markers.add(new Marker(edge.getType(), description, edge.getId(), "warning"));
        }
    }

    /**
     * Validate the Node and populate marker for the node reverting to default position/size/layout.
     *
     * @param markers Collection of Markers.
     * @param layoutSettings The current layoutSettings from artModelState.
     * @param node element to validate from artModelState.
     * @param element of GModelElement type needed to some conditional checking.
     */
    private void validateNodeRevertedToDefaultLayout(List<Marker> markers, LayoutSettings layoutSettings, GNode node, GModelElement element){
        ArtDiagramType diagramType = artModelState.getDiagramType();
        if(layoutSettings.getLayouts(element.getId()).isEmpty()){
            addValidationMarkerForLayoutOutOfBoundsElements(markers, element, diagramType);
        }
        else if(element instanceof GBoundsAware){
            String nodeName = ArtDiagramUtils.getElementNameById(node.getId(), diagramType, artModelState, languageServer);
            // The expanded state is looked up by node name, and it selects which stored size is
            // compared. Without diagram settings the node is treated as collapsed.
            boolean isExpanded = artModelState.getDiagramSettings() != null ? artModelState.getDiagramSettings().isNodeExpanded(nodeName) : false;
            GPoint currentPosition = ((GBoundsAware) element).getPosition();
            GDimension currentSize = ((GBoundsAware) element).getSize();
            if(currentPosition != null && currentSize != null){
                String description;
                double[] storedPosition = layoutSettings.getPosition(node.getId());
                double[] storedSize = layoutSettings.getSize(node.getId(), isExpanded);
                boolean isPositionReverted = !hasSamePosition(storedPosition, currentPosition);
                boolean isSizeReverted = !hasSameSize(storedSize, currentSize);
                boolean isLayoutReverted = isPositionReverted || isSizeReverted ;

                // If there is a mismatch between the stored position/size/layout and the actual position/size/layout then it means that the elements have been reverted to default position/size/layout
                if (isLayoutReverted){
                    if(isPositionReverted && isSizeReverted){
                        description = String.format("%s %s %s", node.getType(), nodeName, DEFAULT_LAYOUT_MSG);
                    }
                    else if(isPositionReverted){
                        description = String.format("%s %s %s", node.getType(), nodeName, DEFAULT_POSITION_MSG);
                    }
                    else{
                        description = String.format("%s %s %s", node.getType(), nodeName, DEFAULT_SIZE_MSG);
                    }
                }
                else{
                    return;
                }

                // The "because" reason comes from artModelState. Decision nodes are compared
                // against fixed minimum dimensions, and other nodes are reported as too small for
                // their children.
                if(artModelState.getNodeIdsRevertedToDefaultLayoutDueToMinSize().contains(node.getId())){
                    if(node.getType().equals(ArtModelTypes.DECISION_NODE)){
                        description += String.format(" because it's (w=%s, h=%s) is smaller than the minimum required size (w=%s, h=%s)",
                                storedSize[0], storedSize[1], ArtDimension.DECISION_NODE_WIDTH, ArtDimension.DECISION_NODE_HEIGHT);
                    }
                    else{
                        description += String.format(" because it's (w=%s, h=%s) is too small to contain its children",
                                storedSize[0], storedSize[1]);
                    }
                }
                else if(node.getParent() instanceof GNode){
                    GModelElement parent = node.getParent();
                    if(parent instanceof GBoundsAware parentBoundsAware){
                        double nodeX = storedPosition[0];
                        double nodeY = storedPosition[1];
                        double nodeW = storedSize[0];
                        double nodeH = storedSize[1];
                        double parentWidth = ArtDiagramUtils.round(parentBoundsAware.getSize().getWidth());
                        double parentHeight = ArtDiagramUtils.round(parentBoundsAware.getSize().getHeight());

                        if(isPositionReverted == true && isSizeReverted == true){
                            description += String.format(" because it's (x=%s, y=%s) + (w=%s, h=%s) exceeds the w(%s) and h(%s) of its parent",
                                    nodeX,nodeY,nodeW,nodeH, parentWidth, parentHeight);
                        }
                        else if(isSizeReverted){
                            description += String.format(" because it's (w=%s, h=%s) is outside of its parent bounds (w=%s, h=%s)",
                                    nodeW, nodeH, parentWidth, parentHeight);
                        }
                        else{
                            description += String.format(" because it's (x=%s, y=%s) is outside of its parent bounds (w=%s, h=%s)",
                                    nodeX, nodeY, parentWidth, parentHeight);
                        }
                    }
                    else{
                        return;
                    }
                }
                else{
                    // A top-level node with a mismatch but no recorded reason gets no marker.
                    return;
                }
                // This is reached only after a reason has been appended to the description.
                markers.add(new Marker(node.getType(), description, node.getId(), "warning"));
            }
        }
    }

    /**
     * This method is used to add a validation marker for elements in the .layout file that
     * are out of bounds and have been reverted to the default layout.
     *
     * The method checks if the given node is part of the list of nodes that have been
     * identified as out of bounds and reverted back to their default layout.
     * If so, it adds a warning marker with relevant details.
     *
     * @param markers The list where validation markers are stored.
     * @param element The graph element (node) to check.
     * @param diagramType The current diagram type (e.g., Graph, Structure).
     */
    private void addValidationMarkerForLayoutOutOfBoundsElements(List<Marker> markers, GModelElement element, ArtDiagramType diagramType){
        String elementId = element.getId();
        String elementType = element.getType();
        // A warning is added only for ids that artModelState recorded as out of bounds and
        // reverted to the default layout.
        if(artModelState.getOutOfBoundsDefaultLayoutElements().contains(elementId)){
            // A node has been reverted to the default layout, add an warning marker
            String portName = ArtDiagramUtils.getElementNameById(elementId, diagramType, artModelState, languageServer);
            markers.add(new Marker(elementType, String.format("%s %s layout is out of bounds. Reverted to the default layout.", elementType, portName), elementId, "warning"));
        }
    }

    /**
     * Add validation markers for elements which are overlapped/obstructed by other elements.
     *
     * @param markers the list in which the invalid element markers will be added.
     * @param elementsToValidate The list of GModelElements to be validated.
     */
    private void getValidationMarkersForOverlappedNodes(List<Marker> markers, GModelElement... elementsToValidate){
        ArtDiagramType diagramType = artModelState.getDiagramType();
        for(GModelElement element : elementsToValidate){
            // Only sibling nodes are compared, with each unordered pair checked once because j
            // starts at i + 1. Nodes at different nesting levels are never compared with each
            // other.
            if(element.getChildren() != null){
                List<GModelElement> children = element.getChildren();
                for(int i = 0; i < children.size(); i++){
                    GModelElement element1 = children.get(i);
                    if(element1 instanceof GNode){
                        for(int j = i + 1; j < children.size(); j++){
                            GModelElement element2 = children.get(j);
                            if(element2 instanceof GNode){
                                if(hasValidBounds(element1) == true && hasValidBounds(element2) == true){
                                    String element1Id = element1.getId();
                                    String element2Id = element2.getId();
                                    String element1Name = ArtDiagramUtils.getElementNameById(element1Id, diagramType, artModelState, languageServer);
                                    String element2Name = ArtDiagramUtils.getElementNameById(element2Id, diagramType, artModelState, languageServer);
                                    String element1Type = element1.getType();
                                    String element2Type = element2.getType();
                                    // Both directions are checked, so two nodes with identical
                                    // bounds, e.g. both 50x30 at (0, 0), produce four markers, two
                                    // on each node.
                                    if(isCompletelyOverlapped((GBoundsAware)element1, (GBoundsAware)element2) == true){
                                        String element2Description = element2Type + " " + element2Name + " is overlapped by " + element1Type + " " + element1Name;
                                        // Both messages in this pair name element2 as the covered
                                        // node. The "hidden behind" text is attached to element1's
                                        // id.
                                        String element1Description = element2Type + " " + element2Name + " is hidden behind " + element1Type + " " + element1Name;
                                        markers.add(new Marker(element2Type, element2Description, element2Id, "warning"));
                                        markers.add(new Marker(element1Type, element1Description, element1Id, "warning"));
                                    }
                                    if(isCompletelyOverlapped((GBoundsAware)element2, (GBoundsAware)element1) == true){
                                        String element1Description = element1Type + " " + element1Name + " is overlapped by " + element2Type + " " + element2Name;
                                        String element2Description = element1Type + " " + element1Name + " is hidden behind " + element2Type + " " + element2Name;
                                        markers.add(new Marker(element1Type, element1Description, element1Id, "warning"));
                                        markers.add(new Marker(element2Type, element2Description, element2Id, "warning"));
                                    }
                                }
                            }
                        }
                        // The recursion passes the child node itself, so the next level compares
                        // that node's own children.
                        this.getValidationMarkersForOverlappedNodes(markers, element1);
                    }
                }
            }
        }
    }

    /**
     * Overlap is only computed when both position and size are present, since the comparison reads
     * both.
     */
    private boolean hasValidBounds(GModelElement element){
        if(element instanceof GBoundsAware){
            if(((GBoundsAware) element).getPosition() != null && ((GBoundsAware) element).getSize() != null){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if one element is completely positioned over the other element.
     *
     * @param Element1 First Element.
     * @param Element2 Second Element.
     * @return Boolean value if Element1 is completely positioned over the Element2.
     */
    private boolean isCompletelyOverlapped(GBoundsAware Element1, GBoundsAware Element2){
        double Element1Left = Element1.getPosition().getX();
        double Element1Top = Element1.getPosition().getY();
        double Element1Right = Element1Left + Element1.getSize().getWidth();
        double Element1Bottom = Element1Top + Element1.getSize().getHeight();
        double Element2Left = Element2.getPosition().getX();
        double Element2Top = Element2.getPosition().getY();
        double Element2Right = Element2Left + Element2.getSize().getWidth();
        double Element2Bottom = Element2Top + Element2.getSize().getHeight();

        /*
         * The left side of Element2 shall be either equal to or greater than the left side of Element1.
         * The top side of Element2 shall be either equal to or greater than the top side of Element1.
         * The right side of Element2 shall be either equal to or less than the right side of Element1.
         * The bottom side of Element2 shall be either equal to or less than the bottom side of Element1.
         */
        boolean isOverlapped = Element2Left >= Element1Left && Element2Right <= Element1Right && Element2Top >= Element1Top && Element2Bottom <= Element1Bottom;
        return isOverlapped;
    }

}
