/*
 * Builds the GLSP graph for the state machine of a capsule or class, mapping states, choices,
 * junctions, entry/exit points, history entry points and transitions to nodes, ports and edges
 * that trace back to their model elements. buildGraphObject finds the owning element, loads the
 * display settings and calls createStateMachineLowerHierarchy, which creates every vertex node
 * through createNewStates, then the edges through createTransitionMap, then reorders the children.
 * For an expanded composite state, createStateNode recurses into createStateMachineLowerHierarchy
 * with the state's node as parent, so nested content is built depth-first while the parent's node
 * creation is still running. The entry/exit point map is shared by the whole build so that
 * transitions can attach to ports made at any level. The inherited-machine set and the settings
 * fields are instance state: getUpdatedDiagramSettings must run before any node is created, and
 * the set is cleared after each build.
 */
package com.hcl.rtistic.art.glsp.model;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtDimension;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GButton;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GraphFactory;
import org.eclipse.glsp.graph.builder.impl.GArguments;
import org.eclipse.glsp.graph.builder.impl.GButtonBuilder;
import org.eclipse.glsp.graph.builder.impl.GEdgeBuilder;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.graph.builder.impl.GLayoutOptions;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.graph.builder.impl.GPortBuilder;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.XtextResourceSet;

public class StateDiagramModelLoader extends ArtDiagramModelLoader {
	/**
	 * Id of the childless root returned by createNewEmptyRoot.
	 */
	private static String EMPTY_ROOT_ID = "art-graph";

	/**
	 * Qualified names of the states the user has expanded, taken from the diagram settings in
	 * getUpdatedDiagramSettings and null until then. createStateNode checks it to decide whether
	 * to draw a composite state's content, and reorderChildrenForRendering follows its iteration
	 * order.
	 */
	private LinkedHashSet<String> expandedStates; // expanded states
	/**
	 * Nested state machines reached through an inherited state, or through a state inside a
	 * machine already in this set. createNewStates fills it before the state's node is built, so
	 * any nested content drawn during that build is styled as inherited. It is cleared at the end
	 * of buildGraphObject so one build's entries don't affect the next.
	 */
	private HashSet<StateMachine> inheritedStateMachines = new HashSet<>();

	/**
	 * These display flags are set by getUpdatedDiagramSettings; the defaults here apply only until
	 * it runs.
	 */
	private boolean showJunctionNames = false;
	private boolean showChoiceNames = false;
	private boolean showTransitionNames = false;
	private boolean showEntryExitPointNames = false;
	private boolean showExcludedElementsInStateDiagram = false;

	/**
	 * Holds the first entry code and the first exit code found along a state's base-state chain,
	 * together with the actions they came from, so that the code labels can be traced back to
	 * those actions.
	 */
	private static final class StateEntryExitCodeResult {
		private String entryCode;
		private EntryAction entryAction;
		private String exitCode;
		private ExitAction exitAction;
	}

	/**
	 * Returns a root with the fixed id and type "graph" and no children.
	 */
	protected GModelRoot createNewEmptyRoot(ArtModelState modelState) {
		GModelRoot root = GraphFactory.eINSTANCE.createGModelRoot();
		root.setId(EMPTY_ROOT_ID);
		root.setType("graph");
		return root;
	}

	/**
	 * Creates one node per state, choice and junction that getAllStateMachineElements reported,
	 * and returns a BiMap from model element to node that createTransitionMap and
	 * reorderChildrenForRendering search in both directions. ownedElementsOfState lists the
	 * vertices declared directly in this machine, and any vertex not in it is styled as inherited.
	 * existingVertexElementNames is shared with the caller, so a qualified name that is already
	 * recorded is not drawn a second time.
	 */
	private BiMap<EObject, GModelElement> createNewStates(EList<Vertex> ownedElementsOfState,
			final List<State> allStates, final List<Choice> allChoices, final List<Junction> allJunctions,
			final GModelElement stateMachineNode, final XtextResourceSet resourceSet,
			final HashMap<EObject, GModelElement> entryExitPointMap, final StateMachine statemachine,
			final Set<String> existingVertexElementNames) {
		final BiMap<EObject, GModelElement> map = HashBiMap.create();
		// add states
		for (final State s : allStates) {

			final String qualifiedStateName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(s);
			// The name is recorded before the exclusion check, so a hidden excluded state still
			// claims its qualified name in the shared set.
			if (!AllRTMiscUtils.addIfNotNull(existingVertexElementNames, qualifiedStateName)) {
				continue;
			}
			// Excluded states appear only when the showExcludedElementsInStateDiagram setting is
			// on.
			if (s instanceof ExcludedState && !showExcludedElementsInStateDiagram) {
				continue;
			}
			final RedefinableElement redefinedElement = s.getRedefinedElement();
			final boolean isStateRedefined = isRedefinedElement(s, redefinedElement, statemachine);
			final boolean isInherited = ownedElementsOfState.contains(s) ? false : true;
			// This must happen before createStateNode, because that call may already build the
			// nested machine's content if the state is expanded, and that content reads this set
			// for its styling.
			if (isInherited || inheritedStateMachines.contains(s.eContainer())) {
				if (s.getStateMachine() != null) {
					inheritedStateMachines.add((StateMachine) s.getStateMachine());
				}
			}
			final GNode stateMachineSubNode = createStateNode(stateMachineNode, s, isStateRedefined, entryExitPointMap,
					resourceSet);
			stateMachineSubNode.setParent(stateMachineNode);
			map.put(s, stateMachineSubNode);
			// Styling precedence: an excluded state gets only the excluded class; an owned state
			// in a non-inherited machine gets the redefined class only if it is redefined here;
			// every other state gets the inherited class.
			if (s instanceof ExcludedState) {
				stateMachineSubNode.getCssClasses().add(ArtCSSTypes.EXCLUDED_STATE_NODE_CSS);
			} else if (ownedElementsOfState.contains(s) && !inheritedStateMachines.contains(s.eContainer())) {
				if (isStateRedefined) {
					stateMachineSubNode.getCssClasses().add(ArtCSSTypes.REDEFINED_STATE_NODE_CSS);
				}
			} else {
				stateMachineSubNode.getCssClasses().add(ArtCSSTypes.INHERITED_STATE_NODE_CSS);
			}
		}

		// add decision points.
		for (final Choice c : allChoices) {
			final String qualifiedChoiceName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(c);
			if (!AllRTMiscUtils.addIfNotNull(existingVertexElementNames, qualifiedChoiceName)) {
				continue;
			}
			// The qualified name doubles as the node id, which is why it must be unique in the
			// shared set.
			final GNode choiceNode = createDecisionNode(stateMachineNode, c, qualifiedChoiceName);
			map.put(c, choiceNode);
			// Like states, a choice keeps the default style only when it is owned by this machine
			// and its machine is not inherited.
			if (ownedElementsOfState.contains(c) && !inheritedStateMachines.contains(c.eContainer())) {
				// nothing to do
			} else {
				choiceNode.getCssClasses().add(ArtCSSTypes.INHERITED_CHOICE_NODE_CSS);
			}
		}

		// add junctions
		for (final Junction j : allJunctions) {
			final String qualifiedJunctionName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(j);
			if (!AllRTMiscUtils.addIfNotNull(existingVertexElementNames, qualifiedJunctionName)) {
				continue;
			}

			final GNode junctionNode = createJunctionNode(stateMachineNode, j, qualifiedJunctionName);
			map.put(j, junctionNode);
			// Same ownership rule as for choices: a junction that is not owned, or that lies in an
			// inherited machine, gets the inherited class.
			if (ownedElementsOfState.contains(j) && !inheritedStateMachines.contains(j.eContainer())) {
				// nothing to do
			} else {
				junctionNode.getCssClasses().add(ArtCSSTypes.INHERITED_JUNCTION_NODE_CSS);
			}
		}
		return map;
	}

	/**
	 * Builds the node for one state, with its header label and, when the state has a nested
	 * machine, the internal-transition flag, entry/exit code labels, entry/exit point ports and
	 * the expand/collapse button. If the state's qualified name is in expandedStates, it also
	 * builds the nested content inside the node.
	 */
	private GNode createStateNode(final GModelElement parent, final State s, final boolean isStateRedefined,
			final HashMap<EObject, GModelElement> entryExitPointMap, XtextResourceSet resourceSet) {
		final boolean isExcluded = s instanceof ExcludedState;
		// A name set local to this state, used to de-duplicate its ports; the same set is passed
		// on to the nested hierarchy, so names in the parent's shared set do not suppress this
		// state's inner vertices.
		final Set<String> existingVertexElementNames = new HashSet<>();
		String nodeType = isExcluded ? ArtModelTypes.STATE_EXCLUDED_NODE : ArtModelTypes.STATE_NODE;
		final String qualifiedStateName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(s);
		final GNode gNode = createGNodeWithProperties(parent, qualifiedStateName, nodeType);
		// The 13-unit corner radius gives the state's rounded outline.
		gNode.getArgs().putAll(GArguments.cornerRadius(13d));
		gNode.getArgs().put(ArtModelTypes.EXCLUDED, isExcluded);
		setTrace(gNode, s);

		final GLabel label = createStateHeaderLabel(gNode, s.getName(), qualifiedStateName + ".label");
		setTrace(label, s);
		assignColorProperty(s, gNode);

		if (isStateRedefined && !isExcluded) {
			label.getCssClasses().add(ArtCSSTypes.REDEFINED_TEXT_CSS);
		}

		// Only states with a nested machine get the flag, code labels, ports and button below. A
		// plain state returns the bare node with its label.
		final NestedStateMachine nestedState = s.getStateMachine();
		if (nestedState != null) {
			// The node is stateWithInternalTransitions if the nested state machine has
			// internal transitions.
			final List<EntryPoint> allEntryPoints = new ArrayList<EntryPoint>();
			final List<ExitPoint> allExityPoints = new ArrayList<ExitPoint>();
			final List<Transition> allTransitions = new ArrayList<Transition>();
			// Only transitions and entry/exit points are collected; the null arguments skip the
			// categories that are not needed here.
			AllRTModelUtils._StateMachine.getAllStateMachineElements(nestedState, null, allTransitions, null, null,
					allEntryPoints, allExityPoints);

			// hasInternalTransitions becomes true for any internal transition.
			// containsInternalElementsOrHistory becomes true for any non-internal transition, or,
			// while still false, for a transition whose target is a history entry point. The loop
			// stops once both are true. Example: for [internal t1, external t2], t1 sets only the
			// first flag, t2 sets the second, and the loop breaks.
			boolean containsInternalElementsOrHistory = false;
			boolean hasInternalTransitions = false;
			for (Transition transition : allTransitions) {
				if (transition.isInternal()) {
					hasInternalTransitions = true;
				} else {
					containsInternalElementsOrHistory = true;
				}
				if (!containsInternalElementsOrHistory) {
					Vertex target = transition.getTarget();
					if (target instanceof EntryPoint) {
						EntryPoint ep = (EntryPoint) target;
						if (AllRTModelUtils._EntryPoint.isHistoryEntryPoint(ep)) {
							containsInternalElementsOrHistory = true;
						}
					}
				}
				if (hasInternalTransitions && containsInternalElementsOrHistory) {
					break;
				}
			}
			// The argument is always written, as false when no internal transition was found, so
			// the client can read it without a missing case.
			if (hasInternalTransitions) {
				gNode.getArgs().put(ArtModelTypes.STATE_WITH_INTERNAL_TRANSITIONS, true);
			} else {
				gNode.getArgs().put(ArtModelTypes.STATE_WITH_INTERNAL_TRANSITIONS, false);
			}
			// Add the nested state machine's entry and exit actions
			StateEntryExitCodeResult entryExitCodeResult = getEntryExitCodeResult(s);
			String stateEntryCode = entryExitCodeResult.entryCode;
			String stateExitCode = entryExitCodeResult.exitCode;
			GLabel stateEntryCodeLabel = null;
			GLabel stateExitCodeLabel = null;

			// Both labels are created when either code exists, and the exit label is a child of
			// the entry label. The CSS class and trace are added only to the label whose code is
			// present. Example: with entry code only, both labels exist but only the entry label
			// gets "addStateEntryCodeLabel" and a trace.
			if (stateEntryCode != null || stateExitCode != null) {
				stateEntryCodeLabel = createLabel(gNode, " ", null, "");
				stateEntryCodeLabel.setType(ArtModelTypes.STATE_ENTRY_CODE_LABEL);

				stateExitCodeLabel = createLabel(stateEntryCodeLabel, " ", null, "");
				stateExitCodeLabel.setType(ArtModelTypes.STATE_EXIT_CODE_LABEL);
				if (stateEntryCode != null) {
					stateEntryCodeLabel.getCssClasses().add("addStateEntryCodeLabel");
					setTrace(stateEntryCodeLabel, entryExitCodeResult.entryAction);
				}
				if (stateExitCode != null) {
					stateExitCodeLabel.getCssClasses().add("addstateExitCodeLabel");
					setTrace(stateExitCodeLabel, entryExitCodeResult.exitAction);
				}
			}

			// case 1: A leaf state AND a non redefined state will have no entry and/or exit
			// points Nothing to do.
			if (!AllRTModelUtils._State.isComposite_legacy(s) && !isStateRedefined) {
				return gNode;
			}

			// case 2: the state is composite OR redefinedState
			for (EntryPoint entryPoint : allEntryPoints) {
				// Entry points that lead to history are drawn by createTransitionMap as history
				// nodes, not as ports.
				if (AllRTModelUtils._EntryPoint.isHistoryEntryPoint(entryPoint)) {
					// Do not render a port for history entry points; their history nodes are
					// added together with the transitions
					continue;
				}
				final String qualifiedPointName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(entryPoint);
				// The port is recorded in entryExitPointMap so that transitions from the parent
				// level and from the nested level can attach to it.
				if (AllRTMiscUtils.addIfNotNull(existingVertexElementNames, qualifiedPointName)) {
					GPort entryPointPort = createEntryOrExitPointPort(gNode, entryPoint, ArtModelTypes.ENTRY_POINT_PORT,
							qualifiedPointName);
					entryExitPointMap.put(entryPoint, entryPointPort);
				}
			}

			for (ExitPoint exitPoint : allExityPoints) {
				final String qualifiedPointName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(exitPoint);
				if (AllRTMiscUtils.addIfNotNull(existingVertexElementNames, qualifiedPointName)) {
					GPort exitPointNPort = createEntryOrExitPointPort(gNode, exitPoint, ArtModelTypes.EXIT_POINT_PORT,
							qualifiedPointName);
					entryExitPointMap.put(exitPoint, exitPointNPort);
				}
			}
			// When no transition made the state expandable, its subvertices decide. Any vertex
			// other than an entry or exit point makes it expandable, and so does a composite base
			// state of a redefined state. Example: a nested machine holding only one entry point
			// and one exit point, with no transitions and no redefinition, stays false and gets no
			// button.
			if (!containsInternalElementsOrHistory) {
				boolean isEmptyState = true;
				for (Vertex ver : nestedState.getSubvertex()) {
					if ((ver instanceof EntryPoint) || (ver instanceof ExitPoint)) {
						continue;
					} else {
						isEmptyState = false;
						break;
					}
				}
				if (isEmptyState) {
					containsInternalElementsOrHistory = false;
				} else {
					containsInternalElementsOrHistory = true;
				}
				if (isStateRedefined && s.getBaseState() != null) {
					State baseState = s.getBaseState();
					if (baseState.isComposite()) {
						containsInternalElementsOrHistory = true;
					}
				}
			}
			// The button id comes from the shared nodeCount counter. The button starts disabled
			// with the "on" type and switches to the "off" type and is enabled only when the state
			// is expanded and its content has been built.
			if (containsInternalElementsOrHistory) {
				final GButton b = new GButtonBuilder().type(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE)
						.size(12, 12).id("node" + Integer.toString(nodeCount++)).build();
				b.setParent(gNode);
				b.setEnabled(false);
				EList<String> parentCSSList = gNode.getCssClasses();
				parentCSSList.remove(ArtModelTypes.STATE_NODE);
				parentCSSList.add(ArtCSSTypes.NESTED_STATE_NODE_CSS);
				// When expanded, the labels move to the top centre so that the nested content fits
				// below them.
				if (expandedStates.contains(qualifiedStateName)) {
					// Project state entry/exit action code labels AND state header name label to upper middle
					if (stateEntryCodeLabel != null) {
						stateEntryCodeLabel.getCssClasses().add(ArtCSSTypes.PLACE_LABEL_INSIDE_TOP_CENTER);
					}
					if (stateExitCodeLabel != null) {
						stateExitCodeLabel.getCssClasses().add(ArtCSSTypes.PLACE_LABEL_INSIDE_TOP_CENTER);
					}
					label.getCssClasses().add(ArtCSSTypes.PLACE_LABEL_INSIDE_TOP_CENTER);
					// Recursion: the nested machine's subvertices count as owned and its
					// transitions as local, and this node is the parent.
					createStateMachineLowerHierarchy(nestedState, gNode, resourceSet, nestedState.getSubvertex(),
							nestedState.getTransition(), entryExitPointMap, existingVertexElementNames);
					b.setType(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE);
					b.setEnabled(true);
				}
			}
		}
		return gNode;
	}

	/**
	 * The "heading" and state-label CSS classes style the state's title.
	 */
	private GLabel createStateHeaderLabel(GModelElement parent, String name, String qualifiedLabelName) {
		final GLabel gLabel = new GLabelBuilder().id(qualifiedLabelName).text(name).build();
		gLabel.getCssClasses().add("heading");
		gLabel.getCssClasses().add(ArtCSSTypes.STATE_LABEL);
		gLabel.setParent(parent);
		return gLabel;
	}

	/**
	 * A choice is drawn as a fixed-size node. Its name label is added only when showChoiceNames is
	 * on and is placed outside, above the node.
	 */
	private GNode createDecisionNode(final GModelElement parent, final Choice choice,
			final String qualifiedDecisionName) {
		GNode gNode = null;
		gNode = new GNodeBuilder().id(qualifiedDecisionName).type(ArtModelTypes.DECISION_NODE)
				.size(ArtDimension.DECISION_NODE_WIDTH, ArtDimension.DECISION_NODE_HEIGHT).build();
		gNode.getCssClasses().add(ArtModelTypes.DECISION_NODE);
		gNode.setParent(parent);
		setTrace(gNode, choice);
		assignColorProperty(choice, gNode);
		if (showChoiceNames) {
			final GLabel label = createLabel(gNode, ArtDiagramUtils.getValidName(choice.getName()),
					qualifiedDecisionName + ".label", "");
			label.getCssClasses().add(ArtCSSTypes.PLACE_LABEL_OUTSIDE_TOP_CENTER);
			setTrace(label, choice);
		}
		return gNode;
	}

	/**
	 * A junction follows the same pattern as a choice, with its own size and with its label
	 * controlled by showJunctionNames.
	 */
	private GNode createJunctionNode(final GModelElement parent, final Junction junction,
			final String qualifiedJunctionName) {
		GNode gNode = null;
		gNode = new GNodeBuilder().id(qualifiedJunctionName).type(ArtModelTypes.JUNCTION_NODE)
				.size(ArtDimension.JUNCTION_NODE_WIDTH, ArtDimension.JUNCTION_NODE_HEIGHT).build();
		gNode.getCssClasses().add(ArtModelTypes.JUNCTION_NODE);
		setTrace(gNode, junction);
		assignColorProperty(junction, gNode);
		gNode.setParent(parent);
		if (showJunctionNames) {
			final GLabel label = createLabel(gNode, ArtDiagramUtils.getValidName(junction.getName()),
					qualifiedJunctionName + ".label", "");
			label.getCssClasses().add(ArtCSSTypes.PLACE_LABEL_OUTSIDE_TOP_CENTER);
			setTrace(label, junction);
		}
		return gNode;
	}

	/**
	 * A history entry point is drawn as a node labelled "H", or "H*" when the entry point's name
	 * ends with "*". Example: a name ending in "*" gives "H*".
	 */
	private GNode createHistoryNode(final GModelElement parent, final EntryPoint history,
			final String qualifiedHistoryName) {
		final GNode gNode = new GNodeBuilder().id(qualifiedHistoryName).type(ArtModelTypes.HISTORY_NODE)
				.size(ArtDimension.HISTORY_NODE_WIDTH, ArtDimension.HISTORY_NODE_HEIGHT).build();
		gNode.getCssClasses().add(ArtModelTypes.HISTORY_NODE);
		setTrace(gNode, history);
		gNode.setParent(parent);
		String label = "H";
		if (history.getName().endsWith("*")) {
			label += "*";
		}
		final GLabel historyLabel = createLabel(gNode,label,
				qualifiedHistoryName + ".label", "");
		historyLabel.getCssClasses().add("history-label");
		setTrace(historyLabel, history);
		return gNode;
	}

	/**
	 * The port type is also added as a CSS class, and the optional name label hangs off the port
	 * itself.
	 */
	private GPort createEntryOrExitPointPort(final GModelElement parent, final Vertex entryOrExitPoint, String type,
			final String qualifiedPointName) {
		GPort gport = null;

		gport = new GPortBuilder().id(qualifiedPointName).type(type)
				.size(ArtDimension.ENTRY_EXIT_POINT_PORT_WIDTH, ArtDimension.ENTRY_EXIT_POINT_PORT_HEIGHT).build();
		setTrace(gport, entryOrExitPoint);
		gport.setParent(parent);
		gport.getCssClasses().add(type);
		assignColorProperty(entryOrExitPoint, gport);
		if (showEntryExitPointNames) {
			final GLabel label = createLabel(gport, ArtDiagramUtils.getValidName(entryOrExitPoint.getName()),
					qualifiedPointName + ".label", "");
			setTrace(label, entryOrExitPoint);
			label.getCssClasses().add(ArtCSSTypes.ENTRY_EXIT_POINT_TEXT_CSS);
		}
		return gport;
	}

	/**
	 * The node id comes from the initial transition, because an initial state has no model element
	 * of its own. createTransitionMap uses the same name to avoid duplicates.
	 */
	private GNode createInitialStateNode(final GModelElement parent, final InitialTransition initialTrasition) {
		final String elementName = AllRTMiscUtils.getQualifiedIntialStateNameWithinRootContainer(initialTrasition);
		final GNode gNode = createGNodeWithProperties(parent, elementName, ArtModelTypes.INITIAL_STATE_NODE);
		setTrace(gNode, initialTrasition);
		assignColorProperty(initialTrasition, gNode);
		return gNode;
	}

	/**
	 * Creates a polyline edge with the standard edge classes and traces it to the transition. The
	 * builder's id is replaced by the next counter value, so with edgeCount at 4 the edge ends up
	 * as "edge5" and the counter at 6.
	 */
	private GEdge createTransitionEdge(GModelElement source, GModelElement target, GModelElement parent,
			final Transition transition, final boolean isRedefinedTrasition) {
		final GEdge gEdge = new GEdgeBuilder().id("edge" + Integer.toString(edgeCount++)).type("edge").build();
		gEdge.setId("edge" + Integer.toString(edgeCount++));
		gEdge.setType("edge");
		gEdge.setRouterKind("polyline");
		for (String cssName : ArtCSSTypes.EDGE_CSS) {
			gEdge.getCssClasses().add(cssName);
		}
		assignColorProperty(transition, gEdge);
		gEdge.setSource(source);
		gEdge.setTarget(target);
		gEdge.setParent(parent);
		setTrace(gEdge, transition);
		// When names are shown, a label is created even for an empty name, in which case its id
		// stays null. Only a non-empty name adds "hasValidLabelName" to the edge.
		if (showTransitionNames) {
			final String transitionName = ArtDiagramUtils.getValidName(transition.getName());
			String qualifiedtransitionName = null;
			if (!transitionName.equals("")) {
				gEdge.getCssClasses().add("hasValidLabelName");
				qualifiedtransitionName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(transition) + ".label";
			}
			final GLabel label = createLabel(gEdge, transitionName, qualifiedtransitionName, "");
			setTrace(label, transition);
			if (isRedefinedTrasition) {
				label.getCssClasses().add(ArtCSSTypes.REDEFINED_TEXT_CSS);
			}
		}
		if (isRedefinedTrasition) {
			gEdge.getCssClasses().add(ArtCSSTypes.REDEFINED_TRANSITION_EDGE_CSS);
		}
		// Initial transitions can only carry an effect, so they pass null for the guard.
		if (transition instanceof TriggeredTransition) {
			TriggeredTransition t = (TriggeredTransition) transition;
			addEffectGuardCssClasses(t.getEffect(), t.getGuard(), gEdge);
		} else if (transition instanceof NonTriggeredTransition) {
			NonTriggeredTransition t = (NonTriggeredTransition) transition;
			addEffectGuardCssClasses(t.getEffect(), t.getGuard(), gEdge);
		} else if (transition instanceof InitialTransition) {
			InitialTransition i = (InitialTransition) transition;
			addEffectGuardCssClasses(i.getEffect(), null, gEdge);			
		}
		return gEdge;
	}

	/**
	 * Finds the capsule or class named in modelState, records its URI in modelState and draws its
	 * top state machine into the graph. It logs and returns when the element type is null or the
	 * element is not found. An element type that is neither capsule nor class, or an element
	 * without a state machine, leaves the graph empty without a log.
	 */
	@Override
	protected void buildGraphObject(final GGraph graph, final Resource resource, XtextResourceSet resourceSet,
			boolean isSettingReloadNeeded) {
		final Set<String> existingVertexElementNames = new HashSet<>();
		Capsule capsule = null;
		final String elementType = ArtDiagramUtils.getElementTypeFromModelState(modelState); // Capsule/Class
		if (elementType == null) {
			ArtLogUtils.logArtServerMessage("Error: Element type is null. Diagram Type: State diagram." + "ART File:"
					+ resource.getURI().toString());
			return;
		}
		TopStateMachine topStateMachine = null;
		if (elementType.equals(Capsule.class.getSimpleName())) {
			final String capsuleName = ArtDiagramUtils.getCapsuleNameFromModelState(modelState);
			boolean isCapsulefound = false;
			// Capsules are looked up first in this resource and then among all capsules visible
			// from it. Classes are looked up only in this resource.
			final Iterable<Capsule> capsules = EcoreUtil3.getAllElementsOfType(resource, Capsule.class);
			for (Capsule c : capsules) {
				if (capsuleName.equals(c.getName())) {
					isCapsulefound = true;
					capsule = c;
					break;
				}
			}
			if (!isCapsulefound) {
				// Search for the capsule among all visible capsules too
				final Set<EObject> eObjs = artLanguageAccess.getAllVisibleObjectsOfType(resource,
						ArtlangPackage.eINSTANCE.getCapsule());
				for (final EObject eObj : eObjs) {
					if (capsuleName.equals(((Capsule) eObj).getName())) {
						isCapsulefound = true;
						capsule = (Capsule) eObj;
						break;
					}
				}
				if (!isCapsulefound) {
					ArtLogUtils.logArtServerMessage("Error: Capsule " + capsuleName
							+ " not found when generating State diagram." + "ART File:" + resource.getURI().toString());
					return;
				}
			}
			topStateMachine = capsule.getStateMachine();
			modelState.setElementURI(EcoreUtil.getURI(capsule).toString());
		} else if (elementType.equals(com.hcl.rtistic.art.artlang.Class.class.getSimpleName())) {
			final String className = ArtDiagramUtils.getClassNameFromModelState(modelState);
			com.hcl.rtistic.art.artlang.Class classs = null;
			boolean isClassFound = false;
			final Iterable<com.hcl.rtistic.art.artlang.Class> classes = EcoreUtil3
					.getAllElementsOfType(resource, com.hcl.rtistic.art.artlang.Class.class);
			for (com.hcl.rtistic.art.artlang.Class c : classes) {
				if (className.equals(c.getName())) {
					isClassFound = true;
					classs = c;
					break;
				}
			}
			if (!isClassFound) {
				ArtLogUtils.logArtServerMessage("Error: Class " + className + " not found when generating State diagram."
						+ "ART File:" + resource.getURI().toString());
				return;
			}
			topStateMachine = classs.getStateMachine();
			modelState.setElementURI(EcoreUtil.getURI(classs).toString());
		}
		if (topStateMachine == null) {
			return;
		}
		final HashMap<EObject, GModelElement> entryExitPointMap = new HashMap<>();
		// Must run before the hierarchy is built, because node creation reads expandedStates and
		// the show flags.
		getUpdatedDiagramSettings(isSettingReloadNeeded);
		// modelState keeps this same map instance, so it sees every port added during the build
		// below.
		modelState.setEntryExitPointMap(entryExitPointMap);
		setTrace(graph, topStateMachine);
		updateModelStateLayoutSettings(isSettingReloadNeeded);
		// At top level, the machine's own subvertices and transitions are the owned and local
		// sets, and the graph is the parent.
		createStateMachineLowerHierarchy(topStateMachine, graph, resourceSet, topStateMachine.getSubvertex(),
				topStateMachine.getTransition(), entryExitPointMap, existingVertexElementNames);
		// Reset so that inheritance marks from this build don't affect the next one.
		inheritedStateMachines.clear();
	}

	/**
	 * Each flag uses the per-diagram setting when it is non-null and otherwise the configuration
	 * default. Example: showChoiceNames null in the diagram settings and true in the configuration
	 * gives true.
	 */
	@Override
	protected void getUpdatedDiagramSettings(boolean isSettingsReloadNeeded) {
		super.getUpdatedDiagramSettings(isSettingsReloadNeeded);
		expandedStates = modelState.getDiagramSettings().expandedStates;
		showJunctionNames = (modelState.getDiagramSettings().showJunctionNames != null)
				? modelState.getDiagramSettings().showJunctionNames.booleanValue()
				: currentConfSettings.diagram.showJunctionNames;
		showChoiceNames = (modelState.getDiagramSettings().showChoiceNames != null)
				? modelState.getDiagramSettings().showChoiceNames.booleanValue()
				: currentConfSettings.diagram.showChoiceNames;
		showTransitionNames = (modelState.getDiagramSettings().showTransitionNames != null)
				? modelState.getDiagramSettings().showTransitionNames.booleanValue()
				: currentConfSettings.diagram.showTransitionNames;
		showEntryExitPointNames = (modelState.getDiagramSettings().showEntryExitPointNames != null)
				? modelState.getDiagramSettings().showEntryExitPointNames.booleanValue()
				: currentConfSettings.diagram.showEntryExitPointNames;		
		showExcludedElementsInStateDiagram = (modelState.getDiagramSettings().showExcludedElementsInStateDiagram != null)
				? modelState.getDiagramSettings().showExcludedElementsInStateDiagram.booleanValue()
				: currentConfSettings.diagram.showExcludedElementsInStateDiagram;	

	}

	/**
	 * Draws one state machine level into the given parent. This is used both for the top machine
	 * and for each expanded state. Nodes come first because createTransitionMap looks its
	 * endpoints up in the returned map and in the ports registered during node creation.
	 * Reordering comes last, once all children exist.
	 */
	void createStateMachineLowerHierarchy(StateMachine statemachine, GModelElement graph, XtextResourceSet resourceSet,
			EList<Vertex> ownedElementsOfState, EList<Transition> localTransitions,
			HashMap<EObject, GModelElement> entryExitPointMap, Set<String> existingVertexElementNames) {
		// 1. Push all the states, choice points and junctions to the edit area.
		final List<State> allStates = new ArrayList<>();
		final List<Transition> allTransitions = new ArrayList<>();
		final List<Choice> allChoices = new ArrayList<>();
		final List<Junction> allJunctions = new ArrayList<>();
		AllRTModelUtils._StateMachine.getAllStateMachineElements(statemachine, allStates, allTransitions, allChoices,
				allJunctions, null, null);
		final BiMap<EObject, GModelElement> statesMap = createNewStates(ownedElementsOfState, allStates, allChoices,
				allJunctions, graph, resourceSet, entryExitPointMap, statemachine, existingVertexElementNames);
		// 2. Add the transitions between the created nodes.
		createTransitionMap(allTransitions, statesMap, localTransitions, graph, entryExitPointMap, resourceSet,
				statemachine);
		reorderChildrenForRendering(graph, statesMap);
	}

	/**
	 * Returns the triggered transitions of the state's nested machine that have neither source nor
	 * target, or an empty list when the state has no nested machine.
	 */
	public List<Transition> getInternalTrasitions(State s) {
		List<Transition> internalTrasitions = new ArrayList<Transition>();
		NestedStateMachine nestedStateMachine = s.getStateMachine();
		if (nestedStateMachine != null) {
			for (Transition transition : nestedStateMachine.getTransition()) {
				if (transition instanceof TriggeredTransition) {
					TriggeredTransition t = (TriggeredTransition) transition;
					if (t.getSource() == null && t.getTarget() == null) {
						// internal transition
						internalTrasitions.add(t);
					}
				}
			}
		} else {
			return internalTrasitions;
		}
		return internalTrasitions;
	}

	/**
	 * The node type is also added as a CSS class, which supplies the shape and size; the 7-unit
	 * padding on each side keeps children off the border.
	 */
	GNode createGNodeWithProperties(GModelElement parent, String qualifiedName, String cssClassName) {
		final GNodeBuilder gNodeBuilder = new GNodeBuilder().id(qualifiedName).type(cssClassName).layoutOptions(
				// Add a little padding so that elements do not appear right against the edge
				new GLayoutOptions().paddingBottom(7d).paddingTop(7d).paddingLeft(7d).paddingRight(7d));
		GNode gNode = gNodeBuilder.build();
		gNode.getCssClasses().add(cssClassName); // Use css to provide the shape and size attributes of the node
		gNode.setParent(parent);
		return gNode;
	}

	/**
	 * Adds one edge per transition whose two endpoints have nodes. Transitions with an endpoint
	 * that cannot be found are skipped without any message. Named transitions are de-duplicated by
	 * their qualified label name, while unnamed ones are never de-duplicated. Initial transitions
	 * get their own initial-state node and are handled by a separate branch.
	 */
	void createTransitionMap(final List<Transition> allTransitions, final BiMap<EObject, GModelElement> statesMap,
			EList<Transition> localTransitions, GModelElement graph,
			HashMap<EObject, GModelElement> entryExitPointMap, XtextResourceSet resourceSet,
			final StateMachine statemachine) {
		final Set<String> existingTransitionNames = new HashSet<>();
		final Set<String> existingInitialStateNames = new HashSet<>();
		for (Transition transition : allTransitions) {
			final String transitionName = ArtDiagramUtils.getValidName(transition.getName());
			String qualifiedtransitionName = null;
			if (!transitionName.equals("")) {
				qualifiedtransitionName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(transition) + ".label";
				if ( !AllRTMiscUtils.addIfNotNull(existingTransitionNames, qualifiedtransitionName)) {
					continue;
				}
			}			
			Vertex src = null;
			Vertex target = null;
			boolean isExcludedTransition = false;
			// Internal transitions get no edge.
			if (transition.isInternal()) {
				continue;
			} else if (transition instanceof ExcludedTransition) {
				if (!showExcludedElementsInStateDiagram) {
					continue;
				}
				// From here on, the base transition supplies the endpoints, kind and style. Only
				// the excluded flag records that the transition was excluded.
				transition = ((ExcludedTransition)transition).getBaseTransition();
				isExcludedTransition = true;
				
			}
			if (transition instanceof TriggeredTransition) {
				TriggeredTransition t = (TriggeredTransition) (transition);
				src = t.getSource();
				target = t.getTarget();
			} else if (transition instanceof NonTriggeredTransition) {
				NonTriggeredTransition t = (NonTriggeredTransition) transition;
				src = t.getSource();
				target = t.getTarget();
			} else if (transition instanceof InitialTransition) {
				InitialTransition t = (InitialTransition) transition;
				// The target may be a proxy, so it is resolved first. If the usual lookup fails,
				// the redefinition search is tried.
				final Vertex initialTarget = resolveVertex(t.getTarget(), resourceSet);
				GModelElement initialTargetNode = getVertexNodeFromMaps(initialTarget, statesMap, entryExitPointMap);
				if (initialTargetNode == null) {
					initialTargetNode = findNodeForRedefinedVertex(statesMap, initialTarget);
				}
				if (initialTargetNode != null) {
					boolean isInherited = false;
					boolean isRedefined = false;
					final RedefinableElement redefinedTransition = transition.getRedefinedElement();
					if (redefinedTransition != null) {
						isInherited = true;
						isRedefined = isRedefinedElement(transition, redefinedTransition, statemachine);
					}
					final String initialStateName = AllRTMiscUtils.getQualifiedIntialStateNameWithinRootContainer(t);
					// The initial-state name is claimed only after a target node was found, so an
					// initial transition whose target isn't drawn claims nothing.
					if (!AllRTMiscUtils.addIfNotNull(existingInitialStateNames, initialStateName)) {
						continue;
					}
					GNode initialStateNode = createInitialStateNode(graph, t);
					GEdge initialTransitionEdge = createTransitionEdge(initialStateNode, initialTargetNode, graph,
							transition, isRedefined);
					// A local initial transition in a non-inherited machine keeps the default
					// style, unless it redefines something. In that case its node gets the
					// inherited class and its edge also gets it when it is not redefined in this
					// machine. Any other initial transition gets the inherited class on both node
					// and edge.
					if (localTransitions.contains(t) && !inheritedStateMachines.contains(t.eContainer())) {
						// Local initial transitions are default styled.
						if (isInherited) {
							if (!isRedefined) {
								initialTransitionEdge.getCssClasses()
										.add(ArtCSSTypes.INHERITED_INITIAL_TRANSITION_EDGE_CSS);
							}
							initialStateNode.getCssClasses().add(ArtCSSTypes.INHERITED_INITIAL_NODE_CSS);
						}
					} else {
						initialTransitionEdge.getCssClasses()
								.add(ArtCSSTypes.INHERITED_INITIAL_TRANSITION_EDGE_CSS);
						initialStateNode.getCssClasses().add(ArtCSSTypes.INHERITED_INITIAL_NODE_CSS);
					}
					if (isExcludedTransition) {
						initialTransitionEdge.getCssClasses().add(ArtCSSTypes.EXCLUDED_TRANSITION_EDGE);
					}
				}
				continue;
			}

			src = resolveVertex(src, resourceSet);
			target = resolveVertex(target, resourceSet);

			GModelElement sourceNode = getVertexNodeFromMaps(src, statesMap, entryExitPointMap);
			GModelElement targetNode = getVertexNodeFromMaps(target, statesMap, entryExitPointMap);
			// The history node is added to statesMap, so later transitions to the same history
			// entry point reuse it instead of creating another node.
			if (targetNode == null) {
				// A history EntryPoint has no port; it is rendered as a history node instead
				if ((target instanceof EntryPoint) && AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint) target)) {
					final String qualifiedPointName = AllRTMiscUtils
							.getQualifiedNameWithinRootContainer((EntryPoint) target);
					targetNode = createHistoryNode(graph, (EntryPoint) target, qualifiedPointName);
					statesMap.put(target, targetNode);
				}
			}
			if (sourceNode != null && targetNode != null) {
				boolean isInherited = false;
				boolean isRedefined = false;
				final RedefinableElement redefinedTransition = transition.getRedefinedElement();
				if (redefinedTransition != null) {
					isInherited = true;
					isRedefined = isRedefinedElement(transition, redefinedTransition, statemachine);
				}
				final GEdge transitionEdge = createTransitionEdge(sourceNode, targetNode, graph, transition,
						isRedefined);
				// An edge is marked inherited when the transition is not local, when it redefines
				// something but is not redefined in this machine, or when it lies in an inherited
				// machine.
				if (!localTransitions.contains(transition) || (isInherited && !isRedefined)
						|| inheritedStateMachines.contains(transition.eContainer())) {
					// edges inherited from base class
					transitionEdge.getCssClasses().add(ArtCSSTypes.INHERITED_TRANSITION_EDGE_CSS);
				} 
				if (isExcludedTransition) {
					transitionEdge.getCssClasses().add(ArtCSSTypes.EXCLUDED_TRANSITION_EDGE);
				}
			}
		}
	}


	/**
	 * Finds a node for a vertex that is not a key in statesMap, trying in order: identity, equal
	 * EMF URI, the vertex's base-state chain, its redefined-element chain, a qualified-name match,
	 * states whose base chain reaches the vertex, and elements whose redefined chain reaches it.
	 * It returns null when all of these fail. The URI step matches a different object instance of
	 * the same element, for example one loaded through a proxy.
	 */
	private GModelElement findNodeForRedefinedVertex(final Map<EObject, GModelElement> statesMap,
			final Vertex vertex) {
		if (vertex == null) {
			return null;
		}

		final GModelElement directMatch = statesMap.get(vertex);
		if (directMatch != null) {
			return directMatch;
		}

		final String vertexUri = EcoreUtil.getURI(vertex).toString();
		final String vertexQualifiedName = (vertex instanceof NamedElement)
				? AllRTMiscUtils.getQualifiedNameWithinRootContainer(vertex)
				: null;
		GModelElement qualifiedNameMatch = null;

		for (final Map.Entry<EObject, GModelElement> entry : statesMap.entrySet()) {
			final EObject candidate = entry.getKey();
			if (candidate == null) {
				continue;
			}
			final String candidateUri = EcoreUtil.getURI(candidate).toString();
			if (vertexUri.equals(candidateUri)) {
				return entry.getValue();
			}
			// Only the first qualified-name match is kept, and it is used only after both chain
			// searches fail, so an identity-based match wins over a name match.
			if (qualifiedNameMatch == null && vertexQualifiedName != null && candidate instanceof NamedElement) {
				final String candidateQualifiedName = AllRTMiscUtils
						.getQualifiedNameWithinRootContainer((NamedElement) candidate);
				if (vertexQualifiedName.equals(candidateQualifiedName)) {
					qualifiedNameMatch = entry.getValue();
				}
			}
		}

		if (vertex instanceof State) {
			State state = (State) vertex;
			while (state.getBaseState() != null) {
				state = state.getBaseState();
				final GModelElement baseMatch = statesMap.get(state);
				if (baseMatch != null) {
					return baseMatch;
				}
			}
		}

		if (vertex instanceof RedefinableElement) {
			RedefinableElement redefined = ((RedefinableElement) vertex).getRedefinedElement();
			while (redefined != null) {
				final GModelElement redefinedMatch = statesMap.get(redefined);
				if (redefinedMatch != null) {
					return redefinedMatch;
				}
				redefined = redefined.getRedefinedElement();
			}
		}

		if (qualifiedNameMatch != null) {
			return qualifiedNameMatch;
		}

		// Reverse searches: the vertex is a base state, or a redefined element, of something that
		// was drawn, so the edge attaches to the redefining node.
		if (vertex instanceof State) {
			for (final Map.Entry<EObject, GModelElement> entry : statesMap.entrySet()) {
				if (!(entry.getKey() instanceof State)) {
					continue;
				}
				State candidateState = (State) entry.getKey();
				while (candidateState.getBaseState() != null) {
					if (candidateState.getBaseState() == vertex) {
						return entry.getValue();
					}
					candidateState = candidateState.getBaseState();
				}
			}
		}

		if (vertex instanceof RedefinableElement) {
			for (final Map.Entry<EObject, GModelElement> entry : statesMap.entrySet()) {
				if (!(entry.getKey() instanceof RedefinableElement)) {
					continue;
				}
				RedefinableElement e = (RedefinableElement) entry.getKey();
				while (e.getRedefinedElement() != null) {
					if (e.getRedefinedElement() == vertex) {
						return entry.getValue();
					}
					e = e.getRedefinedElement();
				}
			}
		}

		return null;
	}

	/**
	 * Returns true only when redefinedElement is non-null and obj's nearest containing machine of
	 * the same kind as statemachine (top or nested) is statemachine itself. Example: a redefining
	 * state whose nearest top machine is a different one gives false.
	 */
	private boolean isRedefinedElement(final RedefinableElement obj, final RedefinableElement redefinedElement,
			final StateMachine statemachine) {
		boolean isRedefined = false;
		StateMachine redefinableElementStateMachine = null;
		if (redefinedElement != null) {
			if (statemachine instanceof TopStateMachine) {
				redefinableElementStateMachine = EcoreUtil2.getContainerOfType(obj, TopStateMachine.class);
			} else if (statemachine instanceof com.hcl.rtistic.art.artlang.NestedStateMachine) {
				redefinableElementStateMachine = EcoreUtil2.getContainerOfType(obj, NestedStateMachine.class);
			}
			if (statemachine == redefinableElementStateMachine) {
				isRedefined = true;
			}
		}
		return isRedefined;
	}

	/**
	 * Each effect or guard becomes an empty-text label typed as an icon and traced to the effect
	 * or guard, and the edge gets a CSS class for each.
	 */
	protected void addEffectGuardCssClasses(final Effect e, final Guard g, final GModelElement edge) {
		if (e != null) {
			GLabel label = createLabel(edge, "", null, "");
			label.setType(ArtModelTypes.EFFECT_ICON);
			edge.getCssClasses().add("transition-effect");
			setTrace(label, e);
		}
		if (g != null) {
			GLabel label = createLabel(edge, "", null, "");
			label.setType(ArtModelTypes.GUARD_ICON);
			edge.getCssClasses().add("transition-guard");
			setTrace(label, g);
		}
	}

	/**
	 * Rewrites the parent's children in this order: other elements, non-state nodes (excluded
	 * states among them), collapsed states, edges, then expanded states in the order of the
	 * expandedStates setting. In SVG, later siblings paint over earlier ones, so expanded states
	 * and their content come last.
	 */
	private void reorderChildrenForRendering(final GModelElement parent,
			final BiMap<EObject, GModelElement> stateElementMap) {
		final List<GModelElement> children = parent.getChildren();
		final List<GModelElement> expandedStates = new ArrayList<>();
		final List<GModelElement> nonExpandedStates = new ArrayList<>();
		final List<GModelElement> nonStateNodes = new ArrayList<>();
		final List<GModelElement> edgeElements = new ArrayList<>();
		final List<GModelElement> otherElements = new ArrayList<>();

		final Set<String> expandedStateQualifiedNames = this.expandedStates;
		final Map<String, GModelElement> expandedStateLookup = new HashMap<>();

		for (final GModelElement child : children) {
			if (child instanceof GNode) {
				final GNode node = (GNode) child;
				if (ArtModelTypes.STATE_NODE.equals(node.getType())) {
					final EObject stateObject = stateElementMap.inverse().get(child);
					if (stateObject instanceof NamedElement) {
						final String qualifiedName = AllRTMiscUtils
								.getQualifiedNameWithinRootContainer((NamedElement) stateObject);
						if (expandedStateQualifiedNames.contains(qualifiedName)) {
							expandedStateLookup.put(qualifiedName, child);
						} else {
							nonExpandedStates.add(child);
						}
					}
				} else {
					nonStateNodes.add(child);
				}
			} else if (child instanceof GEdge) {
				edgeElements.add(child);
			} else {
				otherElements.add(child);
			}
		}

		// Walking the settings set instead of the children keeps expanded states in the order the
		// user expanded them.
		for (final String qualifiedName : expandedStateQualifiedNames) {
			final GModelElement expandedNode = expandedStateLookup.get(qualifiedName);
			if (expandedNode != null) {
				expandedStates.add(expandedNode);
			}
		}

		children.clear();
		children.addAll(otherElements);
		children.addAll(nonStateNodes);
		children.addAll(nonExpandedStates);
		children.addAll(edgeElements);
		children.addAll(expandedStates);
	}
	/**
	 * Entry and exit points are looked up among the ports, first by identity, then by URI, and
	 * finally through their containing state's node. Other vertices are looked up in statesMap and
	 * then through the redefinition search. Returns null for a null vertex.
	 */
	private GModelElement getVertexNodeFromMaps(final Vertex vertex, final BiMap<EObject, GModelElement> statesMap,
			final HashMap<EObject, GModelElement> entryExitPointMap) {
		if (vertex == null) {
			return null;
		}
		GModelElement node = null;
		if ((vertex instanceof EntryPoint) || (vertex instanceof ExitPoint)) {
			node = entryExitPointMap.get(vertex);
			if (node == null) {
				node = findNodeInEntryExitMap(entryExitPointMap, vertex);
			}
			if (node == null) {
				node = findFallbackNodeForEntryExitPoint(vertex, statesMap);
			}
		} else {
			node = statesMap.get(vertex);
			if (node == null) {
				node = findNodeForRedefinedVertex(statesMap, vertex);
			}
		}
		return node;
	}

	/**
	 * Returns the vertex unchanged when it or the resource set is null, or when resolution does
	 * not produce a Vertex. Otherwise it returns the resolved object, which for a non-proxy is the
	 * vertex itself.
	 */
	private Vertex resolveVertex(final Vertex vertex, final XtextResourceSet resourceSet) {
		if (vertex == null || resourceSet == null) {
			return vertex;
		}
		final EObject resolved = EcoreUtil.resolve(vertex, resourceSet);
		if (resolved instanceof Vertex) {
			return (Vertex) resolved;
		}
		return vertex;
	}

	/**
	 * Linear scan that matches the vertex's EMF URI against each key, for a port registered under
	 * a different object instance of the same point.
	 */
	private GModelElement findNodeInEntryExitMap(final HashMap<EObject, GModelElement> entryExitPointMap,
			final Vertex vertex) {
		if (vertex == null) {
			return null;
		}
		final String vertexUri = EcoreUtil.getURI(vertex).toString();
		for (final Map.Entry<EObject, GModelElement> entry : entryExitPointMap.entrySet()) {
			final EObject key = entry.getKey();
			if (key == null) {
				continue;
			}
			final String entryUri = EcoreUtil.getURI(key).toString();
			if (vertexUri.equals(entryUri)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Used when a point has no port: it returns the node of the state containing the point, or of
	 * that state's nearest base state that has a node. If none has a node, it returns null.
	 */
	private GModelElement findFallbackNodeForEntryExitPoint(final Vertex vertex,
			final BiMap<EObject, GModelElement> statesMap) {
		State containingState = EcoreUtil2.getContainerOfType(vertex, State.class);
		while (containingState != null) {
			GModelElement stateNode = statesMap.get(containingState);
			if (stateNode == null) {
				stateNode = findNodeForRedefinedVertex(statesMap, containingState);
			}
			if (stateNode != null) {
				return stateNode;
			}
			containingState = containingState.getBaseState();
		}
		return null;
	}

	/**
	 * Walks from the state through its base states and, separately for entry and exit, takes the
	 * first action in each nested machine whose code is non-null. The walk stops once both are
	 * found. Example: a state with only exit code whose base has entry code yields the exit code
	 * from the state and the entry code from the base.
	 */
	private StateEntryExitCodeResult getEntryExitCodeResult(State state) {
		StateEntryExitCodeResult result = new StateEntryExitCodeResult();
		State current = state;
		while (current != null) {
			NestedStateMachine sm = current.getStateMachine();
			if (sm != null) {
				// Only the first entry action of each machine is checked. If its code is null, the
				// search moves on to the base state.
				if (result.entryCode == null && !sm.getEntry().isEmpty()) {
					EntryAction entryAction = sm.getEntry().get(0);
					String code = entryAction.getCode();
					if (code != null) {
						result.entryCode = code;
						result.entryAction = entryAction;
					}
				}
				if (result.exitCode == null && !sm.getExit().isEmpty()) {
					ExitAction exitAction = sm.getExit().get(0);
					String code = exitAction.getCode();
					if (code != null) {
						result.exitCode = code;
						result.exitAction = exitAction;
					}
				}
				if (result.entryCode != null && result.exitCode != null) {
					break;
				}
			}
			current = current.getBaseState();
		}
		return result;
	}
}
