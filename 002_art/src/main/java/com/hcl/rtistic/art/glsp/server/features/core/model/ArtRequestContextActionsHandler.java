package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtCenterAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtOpenDiagramAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtQueryAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateCreateProviderAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateDeleteProviderAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateTransitionRedirectProviderAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtStructureCreateProviderAction;
import com.hcl.rtistic.art.glsp.server.actions.ArtStructureDeleteProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.query.IArtQuery;
import com.hcl.rtistic.art.ide.query.IArtQueryService;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GDimension;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.graph.GraphFactory;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.features.contextactions.ContextActionsProviderRegistry;
import org.eclipse.glsp.server.features.contextactions.RequestContextActions;
import org.eclipse.glsp.server.features.contextactions.RequestContextActionsHandler;
import org.eclipse.glsp.server.features.contextactions.SetContextActions;
import org.eclipse.glsp.server.features.directediting.LabeledAction;
import org.eclipse.glsp.server.operations.ChangeBoundsOperation;
import org.eclipse.glsp.server.operations.ChangeRoutingPointsOperation;
import org.eclipse.glsp.server.operations.CompoundOperation;
import org.eclipse.glsp.server.operations.Operation;
import org.eclipse.glsp.server.types.EditorContext;
import org.eclipse.glsp.server.types.ElementAndBounds;
import org.eclipse.glsp.server.types.ElementAndRoutingPoints;

public class ArtRequestContextActionsHandler extends RequestContextActionsHandler {

	@Inject
	protected ContextActionsProviderRegistry contextActionsProviderRegistry;

	@Inject
	protected ArtLanguageServer artLanguageServer;

	@Inject
	protected ArtModelState modelState;

	@Inject
	private ArtLanguageServer languageServer;

	@Inject
	public IArtQueryService artQueryService;

	@Override
	public List<Action> executeAction(RequestContextActions action) {
		// Only the command palette gets this custom list; every other context keeps the base
		// handler's behaviour.
		if(!"command-palette".equals(action.getContextId())) {
			return super.executeAction(action);
		}
		List<LabeledAction> labelactions = new ArrayList<LabeledAction>();

		//// Center context menu option //
		ArrayList<String> selectedElementIDs = new ArrayList<>();
		// Center and zoom act on the model state's selection, while the layout, straighten and
		// bendpoint actions below use the editor context's selection; the two lists are not
		// required to match.
		selectedElementIDs.addAll(this.modelState.getSelectedElementIds());
		ArrayList<String> DefElementIDs = new ArrayList<>();
		DefElementIDs.addAll(action.getEditorContext().getSelectedElementIds());
		List<Action> centerActionList = new ArrayList<Action>();
		centerActionList.add(new CenterAction(selectedElementIDs, true, true));
		labelactions.add(new LabeledAction("Center (Alt+C)", centerActionList, "issues"));
		
		//Expand All context menu option
		List<Action> expandAllList = new ArrayList<Action>();
		Map<String, String> expandAlloptions = new HashMap<String, String>();
		expandAlloptions.put("expandAllFlag", Boolean.TRUE.toString());
		// The expand and collapse lists are built for every request but only offered in the state
		// diagram branches below.
		expandAllList.add(new RefreshAction(expandAlloptions));
		
		//Collapse All context menu option
		List<Action> collapseAllList = new ArrayList<Action>();
		Map<String, String> collapseAlloptions = new HashMap<String, String>();
		collapseAlloptions.put("collapseAllFlag", Boolean.TRUE.toString());
		collapseAllList.add(new RefreshAction(collapseAlloptions));
		
		// Zoom In context menu option
		List<Action> zoomInList = new ArrayList<Action>();
		// The last flag is the only difference between Zoom In (true) and Zoom Out (false).
		zoomInList.add(new ArtCenterAction(selectedElementIDs, true, true, true));
		labelactions.add(new LabeledAction("Zoom In", zoomInList, "zoom-in"));

		// Zoom Out context menu option
		List<Action> zoomOutList = new ArrayList<Action>();
		zoomOutList.add(new ArtCenterAction(selectedElementIDs, true, true, false));
		labelactions.add(new LabeledAction("Zoom Out", zoomOutList, "zoom-out"));
		EditorContext context = action.getEditorContext();

		String diagramType = modelState.getClientOptions().get("diagramType");
		String selectedElementUri = modelState.getElementURI();

		if (DefElementIDs.size() > 0) {
			// List to hold the IDs of the moved symbols
			List<String> movedSymbolsId = new ArrayList<String>();

			// Check if any symbols have been moved or resized
			if (hasAnySymbolMovedOrResized(DefElementIDs, movedSymbolsId)) {
				// List to hold the actions related to default positioning
				List<Action> DefaultPositionList = new ArrayList<Action>();

				// Set the default position action for the moved symbols
				setDefaultPositionAction(movedSymbolsId, DefaultPositionList);

				// Add the "Discard Manual Layout" option to the label actions
				labelactions.add(new LabeledAction("Discard Manual Layout", DefaultPositionList, "discard"));
			}
			
			// List to hold the IDs of the moved edges
			List<String> movedEdgeIds = new ArrayList<String>();

			// Check if any edges have been moved
			if (hasAnyEdgeMoved(DefElementIDs, movedEdgeIds)) {
				// List to hold the actions related to straightening edges
				List<Action> makeStraightList = new ArrayList<Action>();

				// Set the make straight action for the moved edges
				setMakeStraightAction(movedEdgeIds, makeStraightList);

				// Add the "Make Straight" option to the label actions
				labelactions.add(new LabeledAction("Make Straight", makeStraightList, "remove"));
			}

			// Check for deletable routing points
			Map<String, String> args = action.getEditorContext().getArgs();
			// Bendpoint deletion is offered only when the request is flagged as coming from a
			// routing handle and carries the handle payload; args may be null.
			if (args != null && "true".equals(args.get("isRoutingHandle")) && args.containsKey("routingHandles")) {
				// Get the routing handles JSON string
				String routingJson = args.get("routingHandles");
				
				// Set the delete routing points action
				setDeleteRoutingPointsAction(routingJson, labelactions);
			}

		}
		if (ArtDiagramType.STATE_DIAGRAM.equals(diagramType)) {
			if (context != null) {
				List<String> listofIds = context.getSelectedElementIds();
				if (listofIds != null ) {
					// With nothing selected, the creation actions pass a null container and offer
					// diagram-level elements only.
					if (listofIds.size() == 0) {
						labelactions.add(new LabeledAction("Expand All", expandAllList, "expand-all"));
						labelactions.add(new LabeledAction("Collapse All", collapseAllList, "collapse-all"));
						EObject element = artLanguageServer.getElementEObject(selectedElementUri);
						if (element instanceof Capsule) {
							// Only a capsule with a base capsule gets an action to open the base's
							// state diagram.
							Capsule baseCapsule = ((Capsule) element).getBase();
							if (baseCapsule != null) {
								String baseCapsuleUri = EcoreUtil.getURI(baseCapsule).toString();
								labelactions.add(createArtOpenDiagramLabelAction("art.state.diagram",
										"Open Inherited State Diagram", baseCapsuleUri));
							}
						}
						labelactions.add(createArtOpenDiagramLabelAction("art.structure.diagram",
								"Open Structure Diagram", selectedElementUri));
						labelactions.add(createArtOpenDiagramLabelAction("art.class.diagram", "Open Class Diagram",
								selectedElementUri));
						labelactions.add(createNewStateElementAction("choice", "New Choice", null, null, null));
						labelactions.add(createNewStateElementAction("initial", "New Initial Transition", null, null, null));
						labelactions.add(createNewStateElementAction("junction", "New Junction", null, null, null));
						labelactions.add(createNewStateElementAction("state", "New State", null, null, null));
					} else {
						GModelIndex gModelIndex = this.modelState.getIndex();
						// With one element selected, the offers depend on the element traced by
						// the node; a node without a trace gets only Delete.
						if (listofIds.size() == 1) {
							String containerId = listofIds.get(0);
							Optional<GModelElement> node = gModelIndex.get(containerId);
							if (node.isPresent()) {
								GModelElement actualNode = node.get();
								if (actualNode.getTrace() != null) {
									EObject element = artLanguageServer.getElementEObject(actualNode.getTrace());
									String elementUri = EcoreUtil.getURI(element).toString();
									EObject rootDiagramElement = artLanguageServer.getElementEObject(modelState.getElementURI());
									if (element instanceof RedefinableElement || element instanceof Vertex) {
										// A null result means no inherited diagram applies, and no
										// open action is added.
										String redirectURI = ArtDiagramUtils.getInheritedElementURI(element, rootDiagramElement);
										if (redirectURI != null) {
											labelactions.add(createArtOpenDiagramLabelAction("art.state.diagram",
													"Open Inherited State Diagram", redirectURI));
										}
									}
									addArtQueryCommandIfApplicable(element, elementUri, labelactions);
									if (element instanceof State) {
										
										// Expand All and Collapse All apply only to composite
										// states, while every selected state gets the creation
										// actions with itself as container.
										if (AllRTModelUtils._State.isComposite_legacy((State) element)) {
											labelactions.add(new LabeledAction("Expand All", expandAllList, "expand-all"));
											labelactions.add(new LabeledAction("Collapse All", collapseAllList, "collapse-all"));
										}
										labelactions.add(createNewStateElementAction("choice", "New Choice", containerId, null, null));
										labelactions.add(createNewStateElementAction("entryaction", "New Entry Action", containerId, null, null));
										labelactions.add(createNewStateElementAction("entrypoint", "New Entry Point", containerId, null, null));
										labelactions.add(createNewStateElementAction("exitaction", "New Exit Action", containerId, null, null));
										labelactions.add(createNewStateElementAction("exitpoint", "New Exit Point", containerId, null, null));
										labelactions.add(createNewStateElementAction("initial", "New Initial Transition", containerId, null, null));
										labelactions.add(createNewStateElementAction("internal", "New Internal Transition", containerId, null, null));
										labelactions.add(createNewStateElementAction("junction", "New Junction", containerId, null, null));
										labelactions.add(createNewStateElementAction("state", "New State", containerId, null, null));
									}
								}
							}
						} else if (listofIds.size() == 2) {
							String nodeID1 = listofIds.get(0);
							String nodeID2 = listofIds.get(1);
							Optional<GModelElement> node1 = gModelIndex.get(nodeID1);
							Optional<GModelElement> node2 = gModelIndex.get(nodeID2);
							EObject element1 = null;
							EObject element2 = null;
							if (node1.isPresent()) {
								GModelElement actualNode1 = node1.get();
								if (actualNode1.getTrace() != null) {
									element1 = artLanguageServer.getElementEObject(actualNode1.getTrace());
								}
							}
							if (node2.isPresent()) {
								GModelElement actualNode2 = node2.get();
								if (actualNode2.getTrace() != null) {
									element2 = artLanguageServer.getElementEObject(actualNode2.getTrace());
								}
							}
							if (element1 != null && element2 != null) {
								if ((element1 instanceof Transition) || (element2 instanceof Transition)) {
									// Exactly one of the two must be a transition; two selected
									// transitions get no redirect offer.
									if (((element1 instanceof Transition) && !(element2 instanceof Transition)) || 
											((element2 instanceof Transition) && !(element1 instanceof Transition))) {
										// We have transition selected and another non-transition element is selected too.
										// Need to reset the transition source or target.
										Transition transition = null;
										EObject elementToRedirect = null;
										if (element1 instanceof Transition) {
											transition = (Transition) element1;
											elementToRedirect = element2;
										} else {
											transition = (Transition) element2;
											elementToRedirect = element1;
										}
										if (transition != null) {
											if (elementToRedirect instanceof EntryPoint || elementToRedirect instanceof ExitPoint) {
												// We have an entry/exit point to redirect, then check entry/exit point container (state/submachine state)
												// equals to transition container.
												if (elementToRedirect.eContainer().eContainer().eContainer() == transition.eContainer()) {
													// An initial transition only offers a new target;
													// any other transition can have its source or its
													// target redirected.
													if (transition instanceof InitialTransition) {
														labelactions.add(
																createStateTransitionRedirectAction("target", "Set Transition Target", nodeID1, nodeID2));
													} else {
														labelactions.add(
																createStateTransitionRedirectAction("source", "Set Transition Source", nodeID1, nodeID2));
														labelactions.add(
																createStateTransitionRedirectAction("target", "Set Transition Target", nodeID1, nodeID2));
													}
												}
											} else {
												// If we don't have entry/exit point to redirect, then we should have element to redirect has same container
												// as selected transition.
												if (elementToRedirect.eContainer() == transition.eContainer()) {
													if (transition instanceof InitialTransition) {
														labelactions.add(
																createStateTransitionRedirectAction("target", "Set Transition Target", nodeID1, nodeID2));
													} else {
														labelactions.add(
																createStateTransitionRedirectAction("source", "Set Transition Source", nodeID1, nodeID2));
														labelactions.add(
																createStateTransitionRedirectAction("target", "Set Transition Target", nodeID1, nodeID2));
													}
												}
											}
										}
									}
								} else {
									// Selection order sets the direction: the first element is the
									// source and the second the target. Within one container,
									// ExitPoint to EntryPoint is allowed, and any other pairing
									// with an EntryPoint target or an ExitPoint source gets
									// nothing.
									if (element1.eContainer() == element2.eContainer()) {
										if ((element2 instanceof EntryPoint) && (element1 instanceof ExitPoint)) {
											labelactions.add(
													createNewStateElementAction("nontriggered", "New Non-Triggered Transition",
															null, nodeID1, nodeID2));
										}
										else if(!((element2 instanceof EntryPoint) || (element1 instanceof ExitPoint))) {
											labelactions.add(createNewStateElementAction("nontriggered", "New Non-Triggered Transition", null, nodeID1, nodeID2));
											if (element1 instanceof State) {
												// The triggered kind follows the diagram's root
												// element: a Capsule yields "triggeredPort",
												// anything else "triggeredOperation". Only a State
												// source gets a triggered transition.
												String triggered = artLanguageServer.getElementEObject(selectedElementUri) instanceof Capsule ? "triggeredPort" : "triggeredOperation";
												labelactions.add(createNewStateElementAction(triggered, "New Triggered Transition", null, nodeID1, nodeID2));
											}
										}
									} else if (element2 instanceof EntryPoint) {
										if (element1 instanceof State || element1 instanceof Choice || element1 instanceof Junction) {
											// The target entry point's third ancestor must be the
											// source's own container.
											if (element2.eContainer().eContainer().eContainer() == element1.eContainer()){
												labelactions.add(createNewStateElementAction("nontriggered", "New Non-Triggered Transition", null, nodeID1, nodeID2));
												if (element1 instanceof State) {
													String triggered = artLanguageServer.getElementEObject(selectedElementUri) instanceof Capsule ? "triggeredPort" : "triggeredOperation";
													labelactions.add(createNewStateElementAction(triggered, "New Triggered Transition", null, nodeID1, nodeID2));
												}
											}
										} else if (element1 instanceof ExitPoint) {
											// Between two points in different containers, a
											// transition is offered only when both points have the
											// same third ancestor.
											if (element1.eContainer().eContainer().eContainer() == element2.eContainer().eContainer().eContainer()) {
												labelactions.add(createNewStateElementAction("nontriggered", "New Non-Triggered Transition", null, nodeID1, nodeID2));
											}
										} else if (element1 instanceof EntryPoint) {
											// An entry point source reaches an entry point target
											// only when the target's third ancestor is the
											// source's own container.
											if (element1.eContainer() == element2.eContainer().eContainer().eContainer()) {
												labelactions.add(createNewStateElementAction("nontriggered", "New Non-Triggered Transition", null, nodeID1, nodeID2));
											}
										}
									} else if (element1 instanceof ExitPoint) {
										// From an exit point, the target must be an exit point,
										// choice or junction whose container is the exit point's
										// third ancestor; other targets get nothing.
										if(element2 instanceof ExitPoint || element2 instanceof Choice || element2 instanceof Junction) {
											if (element2.eContainer() == element1.eContainer().eContainer().eContainer()) {
												labelactions.add(createNewStateElementAction("nontriggered", "New Non-Triggered Transition", null, nodeID1, nodeID2));
											}
										}
									}
								}
							}
						}
					}
					// Delete is offered for any non-empty selection, even when none of the rules
					// above added an action.
					if (listofIds.size() > 0) {
						List <Action> deleteActionList= new ArrayList<Action>();
						deleteActionList.add(new ArtStateDeleteProviderAction(listofIds));
						labelactions.add(new LabeledAction("Delete", deleteActionList, "trash"));
					}
				}
			}
		} else if (ArtDiagramType.STRUCTURE_DIAGRAM.equals(diagramType)) {
			if (context != null) {
				List<String> listofIds = context.getSelectedElementIds();
				EObject element = artLanguageServer.getElementEObject(this.modelState.getElementURI());
				// Create state/class diagram open for structure element even not selected first time after click on the diagram tab
				List<String> selectedElementIds = this.modelState.getSelectedElementIds();
				String firstElementUri = null;
				EObject firstElementEObject = null;
				EObject selectedElementEObject = element;
				String firstElementId = null;
				boolean partSelected= false;
				boolean capsuleSelected= false;
				if (!selectedElementIds.isEmpty()) {
					firstElementId = selectedElementIds.get(0);
					Optional<GModelElement> firstElement = this.modelState.getIndex().get(firstElementId);
					if (firstElement.isPresent()) {
						firstElementUri = firstElement.get().getTrace();
						if (firstElementUri != null) {
							firstElementEObject = artLanguageServer.getElementEObject(firstElementUri);
							if (firstElementEObject != null) {
								if (firstElementEObject instanceof Part) {
									// For a part, the open-diagram actions target the part's type.
									// When the type is null, the diagram's own element stays the
									// target and the part does not count as selected.
									selectedElementEObject = ((Part) firstElementEObject).getType();
									if (selectedElementEObject != null) {
										selectedElementUri = EcoreUtil.getURI(selectedElementEObject).toString();
										partSelected= true;
									}
								} else if (firstElementEObject instanceof Capsule) {
									capsuleSelected= true;
								}
							}
						}
					}
				}
				labelactions.add(createArtOpenDiagramLabelAction("art.state.diagram", "Open State Diagram", selectedElementUri));
				if (partSelected) {
					labelactions.add(createArtOpenDiagramLabelAction("art.structure.diagram", "Open Structure Diagram", selectedElementUri));
				} 
				labelactions.add(createArtOpenDiagramLabelAction("art.class.diagram", "Open Class Diagram", selectedElementUri));
				// The query runs on the selected element itself, so for a part it runs on the
				// part, not on its type.
				addArtQueryCommandIfApplicable(firstElementEObject, firstElementUri, labelactions);
				if (capsuleSelected) {
					labelactions.add(createNewStructureElementAction("part", "New Part", firstElementId));
					labelactions.add(createNewStructureElementAction("port", "New Port", firstElementId));
				} else if (partSelected) {
					labelactions.add(createNewStructureElementAction("port", "New Port", firstElementId));
				} 
				// A selected capsule suppresses Delete, judged by the model state's first
				// selection even though the deleted ids come from the editor context.
				if (listofIds.size() > 0 && !capsuleSelected) {
					List <Action> deleteActionList= new ArrayList<Action>();
					deleteActionList.add(new ArtStructureDeleteProviderAction(listofIds));
					labelactions.add(new LabeledAction("Delete", deleteActionList, "trash"));
				}
			}
		} else if (ArtDiagramType.CLASS_DIAGRAM.equals(diagramType)) {
			EObject element = artLanguageServer.getElementEObject(this.modelState.getElementURI());
			List<String> selectedElementIds = this.modelState.getSelectedElementIds();
			String firstElementUri = null;
			EObject firstElementEObject = null;
			EObject selectedElementEObject = element;
			// With nothing selected, or a first selection that does not resolve, the diagram's own
			// element is used for the open-diagram actions and no query is offered.
			if (!selectedElementIds.isEmpty()) {
				String firstElementId = selectedElementIds.get(0);
				Optional<GModelElement> firstElement = this.modelState.getIndex().get(firstElementId);
				if (firstElement.isPresent()) {
					firstElementUri = firstElement.get().getTrace();
					if (firstElementUri != null) {
						firstElementEObject = artLanguageServer.getElementEObject(firstElementUri);
						if (firstElementEObject != null) {
							selectedElementEObject = firstElementEObject;
							selectedElementUri = firstElementUri;
						}
					}
				}
			}
			addArtQueryCommandIfApplicable(firstElementEObject, firstElementUri, labelactions);
			// Open-diagram actions are offered only for capsules and classes.
			if (selectedElementEObject instanceof Capsule || selectedElementEObject instanceof com.hcl.rtistic.art.artlang.Class) {
				labelactions.add(createArtOpenDiagramLabelAction("art.state.diagram", "Open State Diagram", selectedElementUri));
				labelactions.add(createArtOpenDiagramLabelAction("art.structure.diagram", "Open Structure Diagram", selectedElementUri));
				labelactions.add(createArtOpenDiagramLabelAction("art.class.diagram", "Open Class Diagram", selectedElementUri));
			}
		}

		// The editor context's args are returned unchanged with the actions.
		return listOf(new SetContextActions(labelactions, action.getEditorContext().getArgs()));
	}
	
	
	  /**
    * Adds a "Delete Bendpoint(s)" action for the routing handles described in the given JSON payload.
    * Endpoints of an edge are never removed.
    *
     * @param jsonPayload The JSON string describing the edges and the bendpoint indexes to delete.
     * @param result The list of LabeledActions to which the new action will be added.
    */
	protected void setDeleteRoutingPointsAction(String jsonPayload, List<LabeledAction> result) {
	    try {
	        // Create a new compound operation for routing point changes
	        CompoundOperation compoundAction = new CompoundOperation();
	        List<Operation> operationList = new ArrayList<>();
	        ChangeRoutingPointsOperation routingOperation = new ChangeRoutingPointsOperation();
	        List<ElementAndRoutingPoints> elementAndRoutingPointsList = new ArrayList<>();
	        boolean multipleBendpoints = false;
	        // Pattern for the routing handle fields
	        Pattern itemPattern = Pattern.compile("\"edgeId\":\"([^\"]+)\".*?\"bendpointIndexes\":\\[([^\\]]+)\\]");
	        Matcher matcher = itemPattern.matcher(jsonPayload);

	        // Process each edge
	        while (matcher.find()) {
	            String edgeId = matcher.group(1);
	            String indexesString = matcher.group(2);

	            // Get the actual edge from the model
	            Optional<GModelElement> element = modelState.getIndex().get(edgeId);
	            if (element.isPresent() && element.get() instanceof GEdge) {
	                GEdge edge = (GEdge) element.get();
	                List<GPoint> currentPoints = edge.getRoutingPoints();

	                if (currentPoints == null || currentPoints.isEmpty()) {
	                    continue;
	                }

	                // Parse indexes to delete
	                List<Integer> indexesToDelete = Arrays.stream(indexesString.split(","))
	                    .map(String::trim)
	                    .map(Integer::parseInt)
	                    .collect(Collectors.toList());

	                // Sort indexes in descending order to remove from end to start
	                indexesToDelete.sort(Collections.reverseOrder());

	                // The plural label is chosen when any edge asked for more than one index, even
	                // if some of those indexes are later skipped as endpoints.
	                multipleBendpoints |= (indexesToDelete.size() > 1);

	                // Create new points list excluding the points to delete
	                List<GPoint> newPoints = new ArrayList<>(currentPoints);

	                // Remove points at specified indexes
	                for (int index : indexesToDelete) {
	                    // The first and last entries count as the edge's endpoints and stay. The
	                    // bound is checked against the shrinking copy, so an index beyond its
	                    // current size is skipped instead of throwing.
	                    if (index >= 1 && index < newPoints.size() - 1) { // Don't remove endpoints
	                        newPoints.remove(index);
	                    }
	                }

	                // Only add to operation if points actually changed
	                if (newPoints.size() != currentPoints.size()) {
	                    // Create operation for this edge
	                    ElementAndRoutingPoints entry = new ElementAndRoutingPoints(edgeId, newPoints);
	                    elementAndRoutingPointsList.add(entry);
	                }
	            }
	        }

	        // Only add the action if we have changes to make
	        if (!elementAndRoutingPointsList.isEmpty()) {
	            // Build the operation
	            routingOperation.setNewRoutingPoints(elementAndRoutingPointsList);
	            routingOperation.setReceivedFromClient(true);
	            operationList.add(routingOperation);
	            compoundAction.setOperationList(operationList);

	            // Add to result
	            result.add(new LabeledAction(multipleBendpoints ? "Delete Bendpoints" : "Delete Bendpoint", List.of(compoundAction), 
	                    "git-commit"));
	        }
	    } catch (Exception e) {
            // A non-numeric index makes parseInt throw, which ends the whole method here, so no
            // bendpoint action is offered for any edge in the payload.
            LogFileManager.getInstance().printError(e);
        }
	}

	
   /**
	  * Checks if any symbols in the diagram have been moved or resized from their
	  * default positions. This helps determine whether to show the "Discard Manual Layout"
	  * Action	*/
	 protected boolean hasAnySymbolMovedOrResized(List<String> ElementIdlst, List<String> movedSymbolsId) {
	 final ArtDiagramType dt = this.modelState.getDiagramType();
	  for (String defaultPositionedElementId : ElementIdlst) {
	  Optional<GModelElement> node = this.modelState.getIndex().get(defaultPositionedElementId);
	  if (node.isPresent()) {
	  GModelElement actualNode = node.get();
	  if(actualNode.getTrace() != null) {
	  EObject element = artLanguageServer.getElementEObject(actualNode.getTrace());
	  final String elementName = ArtDiagramUtils.getElementName(actualNode, element, dt, languageServer);
	  // Resizing is judged together with the expansion state, so the node's current expansion is
	  // passed along; without diagram settings it counts as not expanded.
	  boolean isExpanded = this.modelState.getDiagramSettings() != null ? this.modelState.getDiagramSettings().isNodeExpanded(elementName) : false;
	  
	  // Without layout settings no node can be reported, and the method returns false.
	  if (this.modelState.getLayoutSettings() != null) {
	  //If a symbol has been moved, add it to the list
	  
	  if ((!(actualNode instanceof GLabel) && this.modelState.getLayoutSettings().isSymbolMoved(elementName))  || (actualNode instanceof GLabel && this.modelState.getLayoutSettings().isLabelMoved(elementName))) {
	  movedSymbolsId.add(defaultPositionedElementId);
	  } else if (this.modelState.getLayoutSettings().isSymbolResized(elementName, isExpanded)) {
	  	// If a symbol has been resized, add it to the list
	  movedSymbolsId.add(defaultPositionedElementId);
	  	}
	  }
	  }
	  }
	  }
	  return !(movedSymbolsId.isEmpty());
	  }


	protected boolean hasAnyEdgeMoved(List<String> elementIdList, List<String> movedEdgeIds) {
	    final ArtDiagramType dt = this.modelState.getDiagramType();
	    LayoutSettings settings = this.modelState.getLayoutSettings();

	    if (settings == null) {
	        return false;
	    }

	    for (String elementId : elementIdList) {
	        Optional<GModelElement> node = this.modelState.getIndex().get(elementId);
	        if (node.isPresent() && node.get() instanceof GEdge) {
	            GEdge edge = (GEdge) node.get();

	            // Get edge identifier
	            Object edgeIdentifier = ArtDiagramUtils.getEdgeIdentifier(edge, dt, languageServer);
	            // Edges with no identifier, or not found among their own parallel edges, have no
	            // stored layout to look up and are skipped.
	            if (edgeIdentifier == null) continue;

	            // Get all parallel edges (includes current edge)
	            List<GEdge> parallelEdges = ArtDiagramUtils.getParallelEdges(edge);
	            int index = ArtDiagramUtils.getEdgeIndex(parallelEdges, edge);

	            if (index == -1) continue; // edge not found among parallel edges

	            // Look up the edge layout using the identifier and the index among parallel edges
	            if (settings.hasManualEdgeLayout(edgeIdentifier, index)) {
	                movedEdgeIds.add(elementId);
	            }
	        }
	    }

	    return !movedEdgeIds.isEmpty();
	}

	protected void setMakeStraightAction(List<String> edgeIds, List<Action> result) {
	    // Create a new compound operation for routing point changes
	    CompoundOperation compoundAction = new CompoundOperation();
	    List<Operation> operationList = new ArrayList<>();
	    ChangeRoutingPointsOperation routingOperation = new ChangeRoutingPointsOperation();
	    List<ElementAndRoutingPoints> elementAndRoutingPointsList = new ArrayList<>();

	    // Process each edge
	    for (String edgeId : edgeIds) {
	        // Get the actual edge from the model
	        Optional<GModelElement> element = modelState.getIndex().get(edgeId);
	        if (element.isPresent() && element.get() instanceof GEdge) {
	            GEdge edge = (GEdge) element.get();
	            List<GPoint> currentPoints = edge.getRoutingPoints();

	            // An edge needs at least two routing points to have a first and a last one; for
	            // [p0, p1, p2, p3] the new route is [p0, p3].
	            if (currentPoints == null || currentPoints.size() < 2) {
	                continue;
	            }

	            // Get only the first and last points (endpoints)
	            List<GPoint> straightPoints = new ArrayList<>();
	            straightPoints.add(currentPoints.get(0)); // Source point
	            straightPoints.add(currentPoints.get(currentPoints.size() - 1)); // Target point

	            // Create operation for this edge
	            ElementAndRoutingPoints entry = new ElementAndRoutingPoints(edgeId, straightPoints);
	            elementAndRoutingPointsList.add(entry);
	        }
	    }

	    // Only add the action if we have changes to make
	    if (!elementAndRoutingPointsList.isEmpty()) {

	        // Build the operation
	        routingOperation.setNewRoutingPoints(elementAndRoutingPointsList);
	        routingOperation.setReceivedFromClient(true);
	        operationList.add(routingOperation);
	        compoundAction.setOperationList(operationList);

	        // Add to result
	        result.add(compoundAction);
	    }
	}

   /**
	  * Sets the default position for symbols that have been moved or resized, and
	  * returns the actions to reposition them back to their default positions.	*/
	 protected void setDefaultPositionAction(final List<String> ElementIdlst, final List<Action> result) {
	  // Create compound Actions operations to reposition elements
	  CompoundOperation Action = new CompoundOperation();
	  List<Operation> OperationLst = new ArrayList<Operation>();
	  ChangeBoundsOperation Operation = new ChangeBoundsOperation();
	  List<ElementAndBounds> ElementAndBoundsLst = new ArrayList<>();
	  for (String defaultPositionedElementId : ElementIdlst) {
	  Optional<GModelElement> element = this.modelState.getIndex().get(defaultPositionedElementId);
	  GModelElement gModelElement = null;
	  EObject eObject = null;
	  if (element != null && element.isPresent()) {
	  gModelElement = element.get();
	  if (gModelElement instanceof GShapeElement) {
	  final String elementUri = gModelElement.getTrace();
	  if (elementUri != null && languageServer.getElementEObject(elementUri) instanceof EObject) {
	  eObject = languageServer.getElementEObject(elementUri);
	  }
	  }
	  }
	  if (eObject instanceof NamedElement && eObject != null) {
	  if (gModelElement != null) {
	  ElementAndBounds elementAndBounds = new ElementAndBounds();
	  // Every entry carries the same (-1, -1) position and size; no actual bounds are computed
	  // here.
	  elementAndBounds.setNewPosition(point(-1.0, -1.0));
	  elementAndBounds.setElementId(defaultPositionedElementId);
	  elementAndBounds.setNewSize(dimension(-1.0, -1.0));
	  ElementAndBoundsLst.add(elementAndBounds);
	  	}
	  } else {
	  // Any id that does not resolve to a NamedElement shape ends the method before anything
	  // reaches result, so the entries already collected for earlier ids are dropped too.
	  return;
	  }
	  }
	  Operation.setNewBounds(ElementAndBoundsLst);
	  OperationLst.add(Operation);
	  Action.setOperationList(OperationLst);
	  result.add(Action);
	 	}

	 	private GPoint point(double x, double y) {
	 		GPoint point = GraphFactory.eINSTANCE.createGPoint();
	 		point.setX(x);
	 		point.setY(y);
	 		return point;
	 	}

	 	private GDimension dimension(double width, double height) {
	 		GDimension dimension = GraphFactory.eINSTANCE.createGDimension();
	 		dimension.setWidth(width);
	 		dimension.setHeight(height);
	 		return dimension;
	 	}
	 
	 	// <------------------ Context Options to Actions ------------------>

	 	/**
	    * Constructs a LabeledAction representing a transition redirection for a state.
	    * 
	    * @param selectionOption   Indicates whether the action should be labeled as redirecting to the source or target.
	    * @param actionText        The text to display on the action label in the UI.
	    * @param sourceElementId   The ID of the source element in the transition.
	    * @param targetElementID   The ID of the target element in the transition.
	    * @return                  A LabeledAction representing the transition redirection for a state.
	    */
		   protected LabeledAction createStateTransitionRedirectAction(String selectionOption, String actionText, String sourceElementId, String targetElementID) {
			   List<Action> redirectTransitionAction = new ArrayList<>();
		
			   redirectTransitionAction.add(new ArtStateTransitionRedirectProviderAction(selectionOption, sourceElementId, targetElementID));
		
			   return new LabeledAction(actionText, redirectTransitionAction, "arrow-right");
		   }
	 	
	 	/**
    * Constructs a LabeledAction representing the creation of a new state element.
    * 
    * @param elementName              The name of the state element to be created in lower case, like ('state','initial','junction').
    * @param actionText               The text to display on the action label in the UI.
    * @param containerElementId       The ID of the container element to hold the new state element inside it.
    * @param sourceElementId          The ID of the source element in the transition.
    * @param targetElementID          The ID of the target element in the transition.
    * @return                         A LabeledAction representing the creation of a new state element.
    */
	 	protected LabeledAction createNewStateElementAction(String elementName, String actionText, String containerElementId, String sourceElementId, String targetElementID) {
	 		List<Action> createStateElementAction = new ArrayList<>();

	 		createStateElementAction.add(new ArtStateCreateProviderAction(elementName, containerElementId, sourceElementId, targetElementID));

	 		return new LabeledAction(actionText, createStateElementAction, "symbol-snippet");
	 	}

	 	/**
    * Creates a LabeledAction for opening a diagram editor.
    *
    * @param editorId The ID of the editor to be opened.
    * @param actionText The text to be displayed for the action.
    * @param elementUri The URI of the element to set the source for in the newly opened diagram.
    * @return The LabeledAction object.
    */
	 	protected LabeledAction createArtOpenDiagramLabelAction(String editorId, String actionText, String elementUri) {
	 		List<Action> openDiagramAction = new ArrayList<>();
	 		openDiagramAction.add(new ArtOpenDiagramAction(editorId, elementUri));

	 		return new LabeledAction(actionText, openDiagramAction, "arrow-right");
	 	}

	 	/**
    * Creates a LabeledAction for adding a structure element.
    *
    * @param elementName The name of the structure element in lower case, like ('part','port').
    * @param actionText The text to be displayed for the action.
    * @param containerElementId The ID of the container element where the new structure element will be added.
    * @return The LabeledAction object.
    */
	 	protected LabeledAction createNewStructureElementAction(String elementName, String actionText, String containerElementId) {
	 		List<Action> createStructureElementAction = new ArrayList<>();

	 		createStructureElementAction.add(new ArtStructureCreateProviderAction(elementName, containerElementId));

	 		return new LabeledAction(actionText, createStructureElementAction, "symbol-snippet");
	 	}
	 	
	 	/**
    * Adds an "Art Query" command to the list of labeled actions if applicable for the given element.
    * 
    * @param element                 The EObject representing the element.
    * @param elementUri              The URI of the element.
    * @param labelactions            The list of labeled actions where the command will be added.
    */
	 	protected void addArtQueryCommandIfApplicable(EObject element, String elementUri, List<LabeledAction> labelactions) {
	 		// Both the element and its URI are needed, and the command appears only when the query
	 		// service reports at least one applicable query.
	 		if (element != null && elementUri != null) {
	 			// Add an "Art Query" command if applicable
	 			List<IArtQuery> queries = artQueryService.getApplicableQueries(element);
	 			if (!queries.isEmpty()) {
	 				List<Action> artQueryAction = new ArrayList<>();
	 				artQueryAction.add(new ArtQueryAction(elementUri));
	 				labelactions.add(new LabeledAction("Art Query (Ctrl+Alt+Q)", artQueryAction, "globe"));
	 			}
	 		}
	 	}

}
