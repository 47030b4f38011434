/*
 * Generates the C++ dispatch code of one capsule's state machine, including the behavior inherited
 * from its base capsules. SMInfo is cached per capsule and numbers the elements so that ids agree
 * across the hierarchy: the top state is 1, then the states, then the choices and junctions, and
 * transitions get ids of their own, with base capsule elements counted first in each case.
 * transform() links each SMInfo to the SMInfo of its base capsule. It then fills the state name
 * and parent tables and an outer switch on the state index, which holds one port switch per state.
 * Next it turns the transitions into Edge objects. Reachability, trigger propagation, data types,
 * choice functions and the per-event switch cases then follow in a fixed order, and each step uses
 * what the steps before it computed.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.ibm.xtools.cpp2.model.CPPCastStyle;
import com.ibm.xtools.cpp2.model.CPPCompositeExpression;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionCall;
import com.ibm.xtools.cpp2.model.CPPFunctionParameter;
import com.ibm.xtools.cpp2.model.CPPIfStatement;
import com.ibm.xtools.cpp2.model.CPPMacro;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
import com.ibm.xtools.cpp2.model.CPPUserCode;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModifierExtention;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.EcoreUtil2;

public class StatemachineTransformer {
    // A fake "top" state marker consists of id 1 and a comment that makes it easy to
    // see it in the switch statement.
    public static final String topStateIdWithComment = "1 /* top state */";

    // Event name used for triggers that accept any event.
    public static final String anyEventName = "*";

    /**
     * Expression text passed to the generated exitState and exitToChainState calls, reading the
     * parent state from the actor data.
     */
    public static final String getActorData_parentState = "getActorData()->parentState";

    // Instance and all passed in data applicable to the current Capsule
    final Capsule capsule;
    /**
     * Supplies the framework, the super class name used in CALLSUPER macros, the diagnostic
     * message list, and the target C++ type copied into cppCompositeType.
     */
    final CPPTransformerART cppTransformer;
    final CPPCompositeType cppCompositeType;
    final Map<Port, CPPCompositeExpression> portDescriptors;
    /**
     * Maps trigger ports to their final ports and to numeric port ids, and maps ids back to ports,
     * when the behavior switches are built.
     */
    final CPPTransformerART.CapsuleInfo portInfo;

    /**
     * Factory for the generated types and expressions; its isNewCPP flag decides whether override
     * specifiers are emitted.
     */
    final CPPFramework framework;

    // Fundamental state machine vertex and transition information for all Capsules
    // in the inheritance path.
    final SMInfo smInfo;

    // Value of the TC property "codert.guardExpressions", used when computing guard code.
    final boolean guardExpressions;

    /**
     * Code generation data for one transition of the state machine.
     */
    public static class Edge {
        /**
         * INITIAL is set for every edge that has transition info. It becomes TRIGGERED right away
         * for triggered and initial transitions, or later through computeTriggers, and TYPED after
         * computeDataTypes. INVALID remains when no transition info exists.
         */
        enum EdgeStatus {INITIAL, TRIGGERED, TYPED, INVALID}

        EdgeStatus edgeStatus = EdgeStatus.INVALID;

        final boolean isInherited;
        final Transition transition;
        /**
         * Set in the constructor for triggered and initial transitions and read by getSourceState,
         * which the constructor calls afterwards.
         */
        boolean isTriggered = false;
        /**
         * Holds the model's own trigger list for triggered transitions and a single null entry for
         * initial ones. For other edges it holds the triggers that computeTriggers collects from
         * the edges entering the source vertex.
         */
        List<Trigger> triggers = new ArrayList<>();
        /**
         * Both states are resolved to the root of their redefinition chain, so inherited and
         * redefining states share one key.
         */
        State sourceState = null;
        State targetState = null;
        /**
         * Set by computeJunctions when this edge feeds a junction, entry point or exit point whose
         * outgoing edges continue the path. transformEdges then follows that continuation instead
         * of ending the chain at this edge.
         */
        boolean hasForks = false;

        // A user code function emitted for this edge body if there is any
        CPPFunction transitionFunction = null;

        // Call of the transition function; rtdata and rtport actuals are added later.
        CPPFunctionCall transitionCall = null;

        /**
         * Null when the transition has no numbered info, which leaves the edge INVALID.
         */
        TransitionInfo tInfo = null;

        // Guard code of the transition, used as the body of the guard function.
        CPPStatement guardCode = null;

        // Guard function of the transition; created when there is guard code.
        CPPFunction guardFunction = null;

        // Trigger guard functions of a transition, one per guarded trigger.
        Map<Trigger, CPPFunction> triggerGuardFunctions = new HashMap<>();

        // Trigger guard function names of a transition, one per guarded trigger.
        Map<Trigger, String> triggerGuardFuncNames = new LinkedHashMap<>();

        // Cleared when the transition has the property const_rtdata set to "false".
        boolean isConstData = true;

        CPPDataType dataType = null; // Derived consumer data type
        CPPExpression dataActual = null; // Static cast of dataType from Behavior_msg_data
        CPPDataType portType = null; // Derived consumer port type
        CPPExpression portActual = null; // Static cast of portType from Behavior_msg_sap__NOLINT, or Behavior_msg_sap

        // Data and port types computed for each guarded trigger. Triggers without an entry
        // use the edge wide types.
        final Map<Trigger, TypeQuad> triggerGuardTypes = new HashMap<>();

        private boolean guardExpressions;

        /**
         * Holds the data and port parameter types and the matching call actuals for one group of
         * triggers: either all triggers of the edge or a single guarded trigger.
         */
        private final class TypeQuad {
            CPPDataType dataType; // Derived consumer data type
            CPPExpression dataActual; // Static cast of dataType from Behavior_msg_data
            CPPDataType portType; // Derived consumer port type
            CPPExpression portActual; // Static cast of portType from Behavior_msg_sap__NOLINT, or Behavior_msg_sap
        }

        @Override
        public String toString() {
            return tInfo.chainFuncName + " hasForks = " + hasForks;
        }

        /**
         * An initial or internal transition reports the state that owns its nested machine, or
         * null at the top level. A triggered transition reports its source state, or the state
         * containing an entry or exit point source. Any other edge, such as one leaving a junction
         * or choice, reports null and so gets no entry in addBehavior.
         */
        protected State getSourceState() {
            // initial and internal transitions belong to the state containing them
            if (isInitial() || transition.isInternal()) {
                if (transition.eContainer() instanceof NestedStateMachine &&
                        (transition.eContainer().eContainer() instanceof State)) {
                    return (State) transition.eContainer().eContainer();
                } else {
                    // the capsule top level behavior or top level initial transition are both treated to have no parent state
                    return null;
                }
            }
            if (isTriggered) {
                Vertex source = transition.getSource();
                if (source instanceof State) {
                    return (State) source;
                } else if (source instanceof ExitPoint || source instanceof EntryPoint) {
                    // Entry and exit points are always relative to a containing state
                    return EcoreUtil2.getContainerOfType(source, State.class);
                }
            }
            return null;
        }

        /**
         * Static so that it can be used without an edge; a choice target yields null.
         */
        public static State getTargetState(Transition transition) {
            Vertex target = transition.getTarget();
            if (target instanceof State) {
                return (State) target;
            } else if (SMInfo.isForkVertex(target)) {
                // Entry points, Exit points and Junctions are always relative to a containing state
                return EcoreUtil2.getContainerOfType(target, State.class);
            }
            return null;
        }

        /**
         * Follows getBaseState links until it reaches a state without a base; a null argument is
         * returned as it is.
         */
        public static State getBaseState(State state) {
            while (state != null) {
                State baseState = state.getBaseState();
                if (baseState == null) {
                    break;
                }
                state = baseState;
            }
            return state;
        }

        /**
         * Keys a state by its root base state, so that edges from a base capsule and from a
         * derived capsule meet in the same outgoing and incoming lists. Non-state vertices,
         * including a null source, are returned unchanged.
         */
        public Vertex getSourceVertex() {
            Vertex source = transition.getSource();
            return source instanceof State ? getBaseState((State) source) : source;
        }

        public Vertex getTargetVertex() {
            Vertex target = transition.getTarget();
            return target instanceof State ? getBaseState((State) target) : target;
        }

        /**
         * Needs computeDataTypes to have run first, otherwise both actuals are still null. The
         * call uses the guard name from the transition info, which is also the name of the guard
         * function created in transformTransition.
         */
        public CPPExpression getGuardCall() {
            if (guardCode == null) {
                return null;
            }
            return CppModelUtil.newFunctionCall(tInfo.guardFuncName, new CPPExpression[]{dataActual, portActual});
        }

        /**
         * Per-trigger types exist only after computeDataTypes; before that the edge-wide actuals
         * are used, and those are still null at that point.
         */
        public CPPExpression getTriggerGuardCall(Trigger trigger) {
            // Use the trigger specific types if computed, otherwise the edge wide ones
            TypeQuad q = triggerGuardTypes.get(trigger);
            CPPExpression da = q != null ? q.dataActual : dataActual;
            CPPExpression pa = q != null ? q.portActual : portActual;

            return CppModelUtil.newFunctionCall(triggerGuardFuncNames.get(trigger), new CPPExpression[]{da, pa});
        }

        /**
         * The call object is created once, on the first request, and computeDataTypes later
         * appends the rtdata and port actuals to that same object. A call first requested after
         * computeDataTypes would therefore have no actuals, which is why transformTransition
         * builds the chain body before types are computed.
         */
        public CPPStatement getTransitionCall() {
            if (transitionFunction == null) {
                return null;
            }
            if (transitionCall == null) {
                transitionCall = CppModelUtil.newFunctionCall(tInfo.transitionFuncName
                        , new CPPExpression[]{});
            }
            return CppModelUtil.newExpressionStatement(transitionCall);
        }

        /**
         * An edge stays INVALID when the transition is null or has no transition info, and callers
         * drop invalid edges. Otherwise the edge starts as INITIAL and becomes TRIGGERED for
         * triggered or initial transitions.
         */
        public Edge(Transition transition, SMInfo smInfo, boolean isInherited, boolean guardExpressions) {
            this.transition = transition;
            this.isInherited = isInherited;
            this.guardExpressions = guardExpressions;
            if (transition == null) {
                return;
            }
            tInfo = smInfo.getTransitionInfo(transition);
            if (tInfo == null) {
                return;
            }

            // The guard code is read here at the start. A non-null value later produces the guard
            // function and makes hasGuard true.
            guardCode = CPPTransformerART.getGuardCode(transition, guardExpressions);

            // Any value other than the string false keeps the data parameters const.
            Property property = AllRTModelUtils._NamedElement.getProperty(transition, "const_rtdata");
            if (property != null) {
                if ("false".equals(property.getValue())) {
                    isConstData = false;
                }
            }

            edgeStatus = EdgeStatus.INITIAL;
            if (transition instanceof TriggeredTransition) {
                triggers = ((TriggeredTransition) transition).getTrigger();
                edgeStatus = EdgeStatus.TRIGGERED;
                isTriggered = true;

                // translate each trigger with guard as a separate guard function
                int triggerCount = 1;
                for (Trigger trigger : triggers) {
                    if (CPPTransformerART.hasTriggerGuard(trigger)) {
                        triggerGuardFuncNames.put(trigger, tInfo.guardFuncName + "_event" + (triggerCount++));
                    }
                }
            } else if (isInitial()) {
                // The null trigger marks the initial case, which computeTypesFor turns into
                // untyped data and the general port type.
                triggers.add(null);
                edgeStatus = EdgeStatus.TRIGGERED;
                isTriggered = true;
            }
            // Must come after isTriggered is set, because getSourceState depends on it.
            sourceState = getBaseState(getSourceState());
            targetState = getBaseState(getTargetState(transition));
        }

        /**
         * Runs after transformTransition has created this edge's functions and call, and after
         * computeTriggers has settled the trigger list. It appends the rtdata and port parameters
         * to those functions and the actuals to the call. The TYPED status keeps a second call
         * from appending them twice.
         */
        public void computeDataTypes(CPPFramework framework, CPPTransformerART cppTransformer) {
            if (edgeStatus == EdgeStatus.TYPED) {
                // Already computed
                return;
            }
            TypeQuad edge = computeTypesFor(triggers, framework, cppTransformer);

            // An edge wide data type for all CPP functions triggered by some event
            dataType = edge.dataType;
            dataActual = edge.dataActual; // Static cast of dataType from Behavior_msg_data
            portType = edge.portType;
            portActual = edge.portActual;
            edgeStatus = EdgeStatus.TYPED;

            // A redefining transition gets CALLSUPER and SUPERMETHOD macros that name the base
            // class implementation. The macros are added after the parameters because
            // addLocalMacros copies the parameter names into CALLSUPER.
            boolean hasBaseTransition = transition != null && transition.getBaseTransition() != null;

            if (transitionFunction != null) {
                transitionFunction.getParameters().add(CppModelUtil.newParameter("rtdata", dataType));
                transitionFunction.getParameters().add(CppModelUtil.newParameter(framework.rtport_parameter_name, portType));
                if (hasBaseTransition) {
                    StatemachineTransformer.addLocalMacros(transitionFunction, cppTransformer.superActorName, true);
                }
            }

            if (transitionCall != null) {
                transitionCall.getActuals().add(dataActual);
                transitionCall.getActuals().add(portActual);
            }

            if (guardFunction != null) {
                guardFunction.getParameters().add(CppModelUtil.newParameter("rtdata", dataType));
                guardFunction.getParameters().add(CppModelUtil.newParameter(framework.rtport_parameter_name, portType));
                if (hasBaseTransition) {
                    StatemachineTransformer.addLocalMacros(guardFunction, cppTransformer.superActorName, true);
                }
            }

            // Each guarded trigger gets its own types from computeTypesFor on that trigger alone.
            // A trigger guard can therefore see the exact event data type even when the edge-wide
            // type is a void pointer.
            for (Trigger trigger : triggerGuardFuncNames.keySet()) {
                List<Trigger> onlyOneTrigger = new ArrayList<>();
                onlyOneTrigger.add(trigger);
                TypeQuad q = computeTypesFor(onlyOneTrigger, framework, cppTransformer);
                triggerGuardTypes.put(trigger, q);
                // A trigger name without guard code has no function, but it still keeps its
                // computed types for the call expression.
                CPPFunction tgf = triggerGuardFunctions.get(trigger);
                if (tgf == null) {
                    continue;
                }
                tgf.getParameters().add(CppModelUtil.newParameter("rtdata", q.dataType));
                tgf.getParameters().add(CppModelUtil.newParameter(framework.rtport_parameter_name, q.portType));

                // To find the matching base trigger guard, the guarded triggers of the base
                // transition are numbered from 1, in the same way as in the constructor. The first
                // one with the same port name and the same event object gives the index.
                Transition baseTransition;
                if (hasBaseTransition
                        && (baseTransition = transition.getBaseTransition()) instanceof TriggeredTransition) {

                    TriggeredTransition baseTransition1 = (TriggeredTransition) baseTransition;
                    int index = 0;
                    int foundIndex = -1;

                    for (Trigger t : baseTransition1.getTrigger()) {
                        if (!CPPTransformerART.hasTriggerGuard(t)) {
                            continue;
                        }

                        index++;
                        if (t.getPort() != null && trigger.getPort() != null &&
                                trigger.getPort().getName().equals(t.getPort().getName()) &&
                                t.getEvent() == trigger.getEvent()) {
                            foundIndex = index;
                            break;
                        }
                    }
                    // The base name swaps the local suffix index for the base index. For example,
                    // local guard7_t_event2 matching the first guarded base trigger gives
                    // guard7_t_event1.
                    if (foundIndex > 0) {
                        String localFuncName = tgf.getName();
                        int i = localFuncName.lastIndexOf("_event");
                        if (i != -1) {
                            String baseFuncName = localFuncName.substring(0, i) + "_event" + foundIndex;
                            // A stand-in for the matching base trigger guard function, only used to
                            // compute the local macros that refer to the base implementation.

                            NamedElement owner = (NamedElement) EcoreUtil2.getContainerOfType(baseTransition1, Capsule.class);
                            if (owner == null) {
                                owner = (NamedElement) EcoreUtil2.getContainerOfType(baseTransition1, com.hcl.rtistic.art.artlang.Class.class);
                            }
                            if (owner != null) {
                                CPPCompositeType baseType = cppTransformer.createCPPType(owner);
                                // This function carries only the base name and the same
                                // parameters, so that addLocalMacros can produce macros naming the
                                // base implementation. Those macros are then added to the local
                                // trigger guard function.
                                CPPFunction base_tgf = CppModelUtil.newFunction(baseFuncName, framework.INT, false
                                        , CppModelUtil.newBody(new CPPStatement[]{CppModelUtil.newUserCode("")}), CPPVisibility.PROTECTED, null
                                        , baseType, new CPPFunctionParameter[]{});
                                base_tgf.getParameters().add(CppModelUtil.newParameter("rtdata", q.dataType));
                                base_tgf.getParameters().add(CppModelUtil.newParameter(framework.rtport_parameter_name, q.portType));
                                StatemachineTransformer.addLocalMacros(base_tgf, owner.getName(), true);

                                List<CPPMacro> macros = base_tgf.getLocalMacros();
                                tgf.getLocalMacros().addAll(macros);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Collects the distinct normalized data type names and the explicit ports of the group.
         * Exactly one non-null type gives a pointer to that type, const unless isConstData was
         * cleared; types that isAnyParameterType accepts give the (const) type itself instead. For
         * example, two triggers whose events both carry int give a const int pointer. An event
         * without data, an initial trigger or two different types give the void pointer and the
         * raw message data.
         */
        private TypeQuad computeTypesFor(List<Trigger> group, CPPFramework framework, CPPTransformerART cppTransformer) {
            TypeQuad q = new TypeQuad();
            Set<String> types = new HashSet<>();
            Set<Port> ports = new LinkedHashSet<>();
            for (Trigger trigger : group) {
                if (trigger == null) {
                    // this is for initial transition
                    types.add(null);
                    ports.add(null);
                } else {
                    if ((trigger.getEvent() != null) && (trigger.getEvent().getDatatype() != null)) {
                        types.add(CPPTypeManagerART.normalizeTypeExpression(trigger.getEvent().getDatatype(), null));
                    } else {
                        types.add(null);
                    }
                    if (trigger.getPort() != null) {
                        // explicit port specification
                        ports.add(trigger.getPort());
                    }
                }
            }
            if ((types.size() == 1) && !types.contains(null)) {
                // only one data type is supplied
                String type = types.iterator().next();
                q.dataType = CPPTransformerART.isAnyParameterType(type)
                        ? (isConstData ? framework.constType(framework.getCPPType(type)) : framework.getCPPType(type))
                        : (isConstData ? framework.pointerType(framework.constType(framework.getCPPType(type)))
                        : framework.pointerType(framework.getCPPType(type)));
                q.dataActual = CppModelUtil.newCast(framework.Behavior_msg_data, q.dataType, CPPCastStyle.STATIC);
            } else {
                // more than one data type is supplied, or no data type has been specified
                q.dataType = (isConstData ? framework.PCVOID : framework.PVOID);
                q.dataActual = framework.Behavior_msg_data;
            }

            // The port type is narrowed only when every explicit port has a typed protocol, all
            // ports share the same conjugation and their base lists have something in common. A
            // null or untyped port, mixed conjugation or an empty intersection falls back to the
            // general protocol pointer. Triggers without a port add nothing, so a group with no
            // explicit ports also gets the general type.
            Port port = null;
            List<InheritableElement> relatives = null;
            for (Port p : ports) {
                if ((p == null) || (p.getType() == null)) {
                    // either initial transition or something we cannot analyze
                    port = null;
                    break;
                } else if (port == null) {
                    // the first one
                    port = p;
                    relatives = AllRTModelUtils._InheritableElement.getAllBases(p.getType(), true); // all generalizations of the port's protocol
                } else if (port.isConjugated() == p.isConjugated()) {
                    // compute common generalizations
                    relatives.retainAll(AllRTModelUtils._InheritableElement.getAllBases(p.getType(), true));
                    if (relatives.isEmpty()) {
                        // nothing in common
                        port = null;
                        break;
                    }
                } else {
                    // mixed port modality
                    port = null;
                    break;
                }
            }
            if ((port == null) || (relatives == null) || relatives.isEmpty()) {
                // provide the most general port type
                q.portType = framework.RTProtocolPtr;
                q.portActual = framework.Behavior_msg_sap;
            } else {
                // the most specialized type
                q.portType = framework.pointerType(CppModelUtil.findRole(cppTransformer.getCPPType((Protocol) relatives.get(0)),
                        !port.isConjugated()));
                q.portActual = CppModelUtil.newCast(framework.Behavior_msg_sap__NOLINT, q.portType, CPPCastStyle.STATIC);
            }
            return q;
        }

        /**
         * True for every status except INVALID, including edges whose triggers were never settled.
         */
        public boolean isValid() {
            if (edgeStatus != EdgeStatus.INVALID) {
                return true;
            }
            return false;
        }

        public boolean hasGuard() {
            if (guardCode != null) {
                return true;
            }
            return false;
        }

        public boolean isTriggered() {
            return isTriggered;
        }

        public boolean isInitial() {
            return transition instanceof InitialTransition;
        }
    }

    /**
     * This class keeps information about a state, choice or junction.
     */
    static class VertexInfo {
        /**
         * The first state gets id 2, because 1 is the top state; choices and junctions are
         * numbered after all states.
         */
        final int vertexId;
        final Vertex vertex;
        final boolean isOverriden; // Found in the information of a base capsule
        final String qualifiedName; // Qualified name for states, plain name for other vertices
        final String idWithComment; // The id followed by a comment naming the vertex
        /**
         * The name carries the id the choice got where it was numbered. The copy made for a
         * derived capsule keeps this name unchanged, so the derived choice function has the same
         * name as the base function.
         */
        final String chainFuncName; // Set only for choices

        /**
         * Used in diagnostic contexts; a vertex without a name is shown as no_name.
         */
        public static String getName(Vertex vertex) {
            String name = vertex.getName() == null ? "no_name" : vertex.getName();
            if (vertex instanceof Choice) {
                return "choice " + name;
            } else if (vertex instanceof Junction) {
                return "junction " + name;
            }
            return name;
        }

        /**
         * Reads vertexId and qualifiedName, so both constructors call it only after assigning
         * them. A state with id 5 yields 5 followed by a comment holding its qualified name.
         */
        protected String getIdWithComment() {
            if (vertex instanceof Choice) {
                return String.valueOf(vertexId) + " /* choice " + qualifiedName + " */";
            } else if (vertex instanceof Junction) {
                return String.valueOf(vertexId) + " /* junction " + qualifiedName + " */";
            } else {
                return String.valueOf(vertexId) + " /* " + qualifiedName + " */";
            }
        }

        /**
         * A state gets its qualified state name and any other vertex its plain name. For a choice
         * numbered 9 and named c1, the chain function is choice9_c1.
         */
        VertexInfo(int vertexId, Vertex vertex) {
            this.vertexId = vertexId;
            this.vertex = vertex;
            this.isOverriden = false;
            if (vertex instanceof State) {
                this.qualifiedName = AllRTMiscUtils.getQualifiedStateName(vertex);
            } else {
                this.qualifiedName = vertex.getName();
            }
            this.idWithComment = getIdWithComment();
            if (vertex instanceof Choice) {
                this.chainFuncName = "choice" + vertexId + "_" + qualifiedName.replaceAll("::", "_");
            } else {
                this.chainFuncName = null;
            }
        }

        /**
         * Copy used when a derived capsule looks up a choice or junction numbered in a base
         * capsule. idShift is the number of states the derived capsules add, which moves every
         * base choice or junction id past those new states.
         */
        VertexInfo(VertexInfo vInfo, int idShift) {
            this.vertexId = vInfo.vertexId + idShift;
            this.vertex = vInfo.vertex;
            this.isOverriden = true;
            this.qualifiedName = vInfo.qualifiedName;
            this.idWithComment = getIdWithComment();
            this.chainFuncName = vInfo.chainFuncName;
        }
    }

    /**
     * This class keeps information about a transition.
     */
    static class TransitionInfo {
        final int tId; // Transition id, counting the transitions of base capsules first
        final Transition transition;
        final String name; // C++ name of the transition, may be empty

        final String transitionFuncName;
        final String chainFuncName;
        final String guardFuncName;

        /**
         * For transition 4 named go, the names are transition4_go, chain4_go and guard4_go.
         * Without a name they are transition4, chain4_transition4 and guard4_transition4.
         */
        TransitionInfo(int tId, Transition transition) {
            this.tId = tId;
            this.transition = transition;
            this.name = StatemachineTransformer.getTransitionName(transition);
            String tPostfix = tId + ((name.isBlank()) ? "" : "_" + name);
            this.transitionFuncName = "transition" + tPostfix;
            String tfn = (name.isBlank()) ? "transition" + tId : name;
            this.chainFuncName = "chain" + tId + "_" + tfn;
            this.guardFuncName = "guard" + tId + "_" + tfn;
        }
    }

    /**
     * This class caches fundamental state machine vertex and transition information for a Capsule (including all inherited bases).
     */
    static class SMInfo {
        final Capsule capsule;
        final CPPFramework framework;

        SMInfo parent = null; // Information of the base capsule, set in transform()
        /**
         * stateCount counts this capsule's new states. inheritedStateCount counts the states of
         * all base capsules that do not redefine another state. inheritedTransitionCount, by
         * contrast, counts every transition of the base machines.
         */
        protected int stateCount = 0;
        protected int inheritedStateCount = 0;

        protected int vertexCount = 0; // Only junction/choice
        protected int inheritedVertexCount = 0;   // Only junction/choice
        /**
         * Holds this capsule's own choices and junctions; addOtherVertices numbers them once all
         * states are counted.
         */
        protected List<Vertex> otherVertices = new ArrayList<>();
        /**
         * Holds the choices of the base capsules and of this capsule. transform() seeds
         * choiceAlternatives from this list, so every known choice has an entry.
         */
        protected List<Choice> allChoices = new ArrayList<>();

        /**
         * Insertion order follows id order, with states first and then choices and junctions. The
         * fill methods rely on this to emit names in id order.
         */
        protected final Map<Vertex, VertexInfo> vertexInfo = new LinkedHashMap<>();

        protected int transitionCount = 0;
        protected int inheritedTransitionCount = 0;
        protected final Map<Transition, TransitionInfo> transitionInfo = new LinkedHashMap<>();
        /**
         * Holds the entry and exit code of this capsule's states, including states that redefine a
         * base state.
         */
        protected final Map<State, CPPUserCode> entryActions = new LinkedHashMap<>();
        protected final Map<State, CPPUserCode> exitActions = new LinkedHashMap<>();

        /**
         * The order of these calls matters. Base elements are counted first so that this capsule's
         * own ids start after them. Choices and junctions are numbered last, once the final state
         * count is known.
         */
        SMInfo(Capsule capsule, CPPFramework framework) {
            this.capsule = capsule;
            this.framework = framework;
            countInheritedElements(capsule);
            addSMElements(capsule.getStateMachine());
            addOtherVertices();
        }

        public static boolean isOtherDescribedVertex(Vertex vertex) {
            if ((vertex instanceof Choice)||(vertex instanceof Junction)) {
                return true;
            }
            return false;
        }

        public static boolean isForkVertex(Vertex vertex) {
            if ((vertex instanceof EntryPoint)||(vertex instanceof ExitPoint)||(vertex instanceof Junction)) {
                return true;
            }
            return false;
        }

        public int getStateCount() {
            // + 1 is for the top state
            return stateCount + inheritedStateCount + 1;
        }

        /**
         * Resolves a state to its root base state, then searches this capsule's map and after that
         * the map of each base. A choice or junction found in a base is copied with its id shifted
         * by the states added below that base. For example, a base with two states numbers its
         * choice 4; a derived capsule adding one state finds that choice as 5, after its own state
         * 4. Vertices numbered nowhere, such as entry and exit points, give null.
         */
        public VertexInfo getVertexInfo(Vertex vertex) {
            if (vertex == null) {
                return null;
            }
            while (vertex instanceof State) {
                Vertex baseState = ((State) vertex).getBaseState();
                if (baseState == null) {
                    break;
                }
                vertex = baseState;
            }
            SMInfo smInfo = this;
            int nLocalStates = 0;
            boolean isOverriden = false;
            while (smInfo != null) {
                VertexInfo vInfo = smInfo.vertexInfo.get(vertex);
                if (vInfo != null) {
                    if (isOtherDescribedVertex(vertex) && isOverriden) {
                        return new VertexInfo(vInfo, nLocalStates);
                    } else {
                        return vInfo;
                    }
                }
                nLocalStates = nLocalStates + smInfo.stateCount;
                smInfo = smInfo.parent;
                isOverriden = true;
            }
            return null;
        }

        /**
         * Walks to the root of the redefinition chain, so a redefining transition shares the id
         * and function names of the transition it redefines.
         */
        public TransitionInfo getTransitionInfo(Transition transition) {
            if (transition == null) {
                return null;
            }
            while (transition.getBaseTransition() != null) {
                transition = transition.getBaseTransition();
            }
            SMInfo smInfo = this;
            while (smInfo != null) {
                TransitionInfo tInfo = smInfo.transitionInfo.get(transition);
                if (tInfo != null) {
                    return tInfo;
                }
                smInfo = smInfo.parent;
            }
            return null;
        }

        /**
         * Only a vertex inside a state's nested machine has a parent. Top-level vertices give
         * null, which callers turn into the top state id.
         */
        public VertexInfo getParentStateInfo(Vertex vertex) {
            if (vertex == null) {
                return null;
            }
            if (vertex.eContainer() instanceof NestedStateMachine &&
                    (vertex.eContainer().eContainer() instanceof State)) {
                return getVertexInfo((State) vertex.eContainer().eContainer());
            }
            return null;
        }

        /**
         * Falls back to the top state id for null or unnumbered vertices.
         */
        public CPPExpression getVertexIdExpr(Vertex vertex) {
            VertexInfo vInfo = getVertexInfo(vertex);
            if (vInfo == null) {
                return framework.getExpression(topStateIdWithComment);
            }
            return framework.getExpression(vInfo.idWithComment);
        }


        /**
         * Builds the per-state port switch with the control port case first; its inner signal
         * switch returns on the init signal. transformBehavior relies on the inner switch sitting
         * at index 1 of the port switch body, with the init case at index 0 of the inner switch.
         */
        CPPSwitchStatement newPortSwitch() {
            return CppModelUtil.newSwitchStatement(framework.Behavior_portIndex, new CPPStatement[]{
                    framework.newCase("0 /* RTControlPort */"),
                    CppModelUtil.newSwitchStatement(framework.signalIndex, new CPPStatement[]{
                            framework.newCase("1 /* RTInitSignal */"),
                            CPPTransformerART.factory.createCPPReturn(),
                            CppModelUtil.newDefault(),
                            CppModelUtil.newBreak(),
                    }),
                    CppModelUtil.newBreak()
            });
        }

        /**
         * The top state is stored under the null key in portSwitches. This matches the null source
         * state under which addBehavior files top-level initial transitions.
         */
        public void addInitialState(final CPPCompositeExpression stateNames, final CPPCompositeExpression parentStates,
                                    final List<CPPStatement> stateCases, final Map<State, CPPSwitchStatement> portSwitches) {
            // This is dummy top level state name needed to make it easy to represent in the generated code.
            stateNames.getExpressions().add(framework.getString("<machine>"));

            // The top state has no parent state.
            parentStates.getExpressions().add(framework.getInteger(0));

            // The case for the top state.
            stateCases.add(framework.newCase("1 /* top state */"));
            CPPSwitchStatement switchPortIndex = newPortSwitch();
            portSwitches.put(null, switchPortIndex);
            stateCases.add(switchPortIndex);
            stateCases.add(framework.unexpectedMessage());
            stateCases.add(CPPTransformerART.factory.createCPPReturn());
        }

        /**
         * Recurses into the base first, so the names, parent ids and cases of base states come
         * before this capsule's own, matching the id order. Only states are emitted here; choices
         * and junctions follow through fillOtherVertexInformation.
         */
        public void fillStateInformation(final CPPCompositeExpression stateNames, final CPPCompositeExpression parentStates,
                                         final List<CPPStatement> stateCases, final Map<State, CPPSwitchStatement> portSwitches) {
            if (parent != null) {
                parent.fillStateInformation(stateNames, parentStates, stateCases, portSwitches);
            }

            vertexInfo.values().forEach(vInfo -> {
                if (vInfo.vertex instanceof State) {
                    stateNames.getExpressions().add(framework.getString(vInfo.qualifiedName));
                    VertexInfo pInfo = getParentStateInfo(vInfo.vertex);
                    parentStates.getExpressions().add(framework.getExpression(pInfo != null ? pInfo.idWithComment : topStateIdWithComment));
                    stateCases.add(framework.newCase(vInfo.idWithComment));
                    CPPSwitchStatement switchPortIndex = newPortSwitch();
                    portSwitches.put((State) vInfo.vertex, switchPortIndex);
                    stateCases.add(switchPortIndex);
                    stateCases.add(CppModelUtil.newBreak());
                }
            });
        }

        /**
         * Called after fillStateInformation, so every choice and junction name comes after all
         * state names, with base capsules first, matching their numbering.
         */
        public void fillOtherVertexInformation(final CPPCompositeExpression stateNames) {
            if (parent != null) {
                parent.fillOtherVertexInformation(stateNames);
            }

            vertexInfo.values().forEach(vInfo -> {
                if (isOtherDescribedVertex(vInfo.vertex)) {
                    stateNames.getExpressions().add(framework.getString(vInfo.qualifiedName));
                }
            });
        }


        /**
         * Two passes build enterStateV and then exitStateV, each one only when this capsule has
         * such actions. Each action becomes a function named by prefix, id and qualified name with
         * :: replaced by _, for example entry5_ followed by the name. A case in a switch on the
         * current state calls that function. The default case calls the super class's function
         * instead.
         */
        public void addEntryExitFunctions(CPPCompositeType cppCompositeType, String superActorName) {
            for (int i = 0; i < 2; i++) {
                boolean isEntry = (i == 0);
                Map<State, CPPUserCode> actions = isEntry ? entryActions : exitActions;

                String topFuncName = isEntry ? "enterStateV" : "exitStateV";
                String funcPrefix = isEntry ? "entry" : "exit";

                if (!actions.isEmpty()) {
                    CPPSwitchStatement switchStmt =
                            CppModelUtil.newSwitchStatement(framework.Behavior_getCurrentState, new CPPStatement[]{});

                    CPPFunction topFunc =
                            CppModelUtil.newFunction(topFuncName, framework.VOID, false,
                                    CppModelUtil.newBody(new CPPStatement[]{switchStmt}), CPPVisibility.PROTECTED, null, null,
                                    new CPPFunctionParameter[]{});
                    topFunc.setVirtual(true);
                    if (framework.isNewCPP) {
                        CppModifierExtention.setOverride(topFunc, true);
                    }

                    List<CPPStatement> cases = switchStmt.getBody();
                    for (State state : actions.keySet()) {
                        // A redefining state maps to its base state's id. The case for that id in
                        // this class therefore handles the base state, and CALLSUPER can still
                        // reach the base action.
                        VertexInfo vInfo = getVertexInfo(state);
                        if (vInfo == null) {
                            continue;
                        }
                        CPPFunction stateFunc =
                                CppModelUtil.newFunction(funcPrefix + vInfo.vertexId + "_"
                                                + vInfo.qualifiedName.replaceAll("::", "_")
                                        , framework.VOID, false, CppModelUtil.newBody(new CPPStatement[]{actions.get(state)})
                                        , CPPVisibility.PROTECTED, null, cppCompositeType, new CPPFunctionParameter[]{});
                        if (state != null && state.getBaseState() != null) {
                            // A redefined state gets a CALLSUPER macro for the base action
                            StatemachineTransformer.addLocalMacros(stateFunc, superActorName, false);
                        }
                        cases.add(framework.newCase(vInfo.idWithComment));
                        cases.add(CppModelUtil.newCallStatement(stateFunc.getName(), new CPPExpression[]{}));
                        cases.add(CppModelUtil.newBreak());
                    }
                    cases.add(CppModelUtil.newDefault());
                    // Finally, if not found in the current class, call the super class
                    cases.add(CppModelUtil.newCallStatement(superActorName + "::" + topFuncName, new CPPExpression[]{}));
                    cases.add(CppModelUtil.newBreak());

                    topFunc.setOwnerType(cppCompositeType);
                }
            }
        }

        /**
         * Transitions of a machine are numbered before its vertices, and each nested machine is
         * visited right after its state, so the ids follow a depth-first walk.
         */
        protected void addSMElements(StateMachine statemachine) {
            if (statemachine == null) {
                return;
            }
            for (Transition transition : statemachine.getTransition()) {
                newTransition(transition);
            }
            for (Vertex v : statemachine.getSubvertex()) {
                if (v instanceof State) {
                    newState((State) v);
                    addSMElements(((State) v).getStateMachine());
                } else if (isOtherDescribedVertex(v)) {
                    otherVertices.add((v));
                    if (v instanceof Choice) {
                        allChoices.add((Choice) v);
                    }
                }
            }
        }

        /**
         * Mirrors addSMElements for a base machine, but only counts and collects choices.
         * Redefining states are left out because they reuse the base id, while every transition of
         * the machine is counted.
         */
        protected void countInheritedElements(StateMachine statemachine) {
            if (statemachine == null) {
                return;
            }
            for (Vertex v : statemachine.getSubvertex()) {
                if (v instanceof State) {
                    State st = (State) v;
                    if (st.getBaseState() == null) {
                        inheritedStateCount++;
                    }
                    countInheritedElements(st.getStateMachine());
                } else if (isOtherDescribedVertex(v)) {
                    inheritedVertexCount++;
                    if (v instanceof Choice) {
                        allChoices.add((Choice) v);
                    }
                }
            }
            inheritedTransitionCount += statemachine.getTransition().size();
        }

        // Calls back with each base capsule of the capsule, starting from the most basic one.
        // The capsule itself is skipped.
        protected void doForAllParents(Consumer<Capsule> onParent) {
            // The stack holds the capsule at the bottom and the most basic base on top. Popping
            // while more than one entry remains visits the bases from the most basic down and
            // leaves out the capsule itself. A repeated base stops the walk.
            Deque<Capsule> stack = new ArrayDeque<>();
            stack.push(capsule);
            Capsule parent = capsule.getBase();
            while (parent != null) {
                // prevent against infinite loop
                if (stack.contains(parent)) {
                    break;
                }
                stack.push(parent);
                parent = parent.getBase();
            }
            while (stack.size() > 1) {
                onParent.accept(stack.pop());
            }
        }

        /**
         * Sums the counts over all base capsules, starting with the most basic one.
         */
        protected void countInheritedElements(Capsule capsule) {
            doForAllParents(parent -> countInheritedElements(parent.getStateMachine()));
        }

        /**
         * For a capsule whose getStateCount is 6 and that inherits two choices or junctions, the
         * first own choice gets 6 + 2 + 1 = 9.
         */
        void addOtherVertices() {
            for (Vertex vertex : otherVertices) {
                vertexCount++;
                int vertexId = getStateCount() + inheritedVertexCount + vertexCount;
                VertexInfo vInfo = new VertexInfo(vertexId, vertex);
                this.vertexInfo.put(vertex, vInfo);
            }
        }

        /**
         * Actions are recorded even for redefining states, but only a state without a base gets a
         * new id. For example, the first own state of a capsule with three inherited states gets 1
         * + 3 + 1 = 5.
         */
        void newState(State state) {

            CPPUserCode entryCode = CPPTransformerART.getStateCode(state, true);
            if (entryCode != null) {
                this.entryActions.put(state, entryCode);
            }

            CPPUserCode exitCode = CPPTransformerART.getStateCode(state, false);
            if (exitCode != null) {
                this.exitActions.put(state, exitCode);
            }
            if (state.getBaseState() != null) {
                return;
            }
            stateCount++;
            int vertexId = getStateCount();
            VertexInfo vInfo = new VertexInfo(vertexId, state);
            vertexInfo.put(state, vInfo);
        }

        /**
         * Redefining transitions get no id of their own, and getTransitionInfo maps them to the
         * base transition's info. With 10 inherited transitions, the first own transition gets 11.
         */
        void newTransition(Transition transition) {
            if (transition.getBaseTransition() != null) {
                return;
            }
            transitionCount++;
            int tId = transitionCount + inheritedTransitionCount;
            TransitionInfo tInfo = new TransitionInfo(tId, transition);
            transitionInfo.put(transition, tInfo);
        }
    }

    /**
     * A concurrent map keyed by capsule and shared by all transformer instances. An entry keeps
     * the framework it was first built with, and its parent link is set by transform(). clearCache
     * empties the map.
     */
    private static final Map<Capsule, SMInfo> smCache = new ConcurrentHashMap<>();

    public static SMInfo getSMInfo(Capsule capsule, CPPFramework framework) {
        return smCache.computeIfAbsent(capsule, c -> new SMInfo(capsule, framework));
    }

    public static void clearCache() {
        smCache.clear();
    }

    // Implementation specific fields for the current instance transformer
    final CPPCompositeExpression stateNames = CPPTransformerART.factory.createCPPCompositeExpression();
    /**
     * Receives the parent id of each state, with the top state for top-level states. Emitted as
     * the rtg_parent_state descriptor.
     */
    final CPPCompositeExpression parentStates = CPPTransformerART.factory.createCPPCompositeExpression();
    /**
     * The outer switch on the state index. Each state contributes a case holding its port switch,
     * which is also stored in state2switchPortIndex under the state, or under null for the top
     * state.
     */
    final CPPSwitchStatement switchStateIndex;
    final Map<State, CPPSwitchStatement> state2switchPortIndex = new LinkedHashMap<>();
    /**
     * Both maps are keyed by the root base vertex. transformEdges follows the outgoing lists;
     * reachability, trigger propagation and computeJunctions walk the incoming lists backwards.
     */
    final Map<Vertex, List<Edge>> outgoing = new LinkedHashMap<>();
    final Map<Vertex, List<Edge>> incoming = new LinkedHashMap<>();
    /**
     * Starts with every endpoint of a kept edge. computeReachable then removes the non-state
     * vertices that isReachable rejects, until nothing changes.
     */
    final Set<Vertex> reachable = new LinkedHashSet<>();
    /**
     * Maps a source state, then a port id, then an event name, to the edges handling it. Initial
     * transitions use null for both the port and the event, and any-event triggers use the * name.
     */
    final Map<State, Map<Integer, Map<String, List<Edge>>>> behavior = new LinkedHashMap<>();
    final List<Edge> edges = new ArrayList<>();
    /**
     * Chain functions are created without an owner and are attached to the C++ type at the end of
     * transform().
     */
    final List<CPPFunction> chains = new LinkedList<>();
    /**
     * Holds the alternatives of each choice in the order they are found. Own transitions come
     * before inherited ones, because the capsule is walked before its bases.
     */
    final Map<Choice, List<Edge>> choiceAlternatives = new LinkedHashMap<>();
    /**
     * Also marks, in transformEdges, that the statements belong to an initial signal case.
     */
    public static final String initialContext = " from initial state on RTInitSignal";

    /**
     * Only sets up the fields, possibly taking the SMInfo from the shared cache. Nothing is
     * generated until transform() runs.
     */
    public StatemachineTransformer(final Capsule capsule, final Map<Port, CPPCompositeExpression> portDescriptors
            , final CPPTransformerART.CapsuleInfo portInfo, final CPPTransformerART cppTransformer
    ) {
        this.capsule = capsule;
        this.cppTransformer = cppTransformer;
        this.cppCompositeType = cppTransformer.cppType;
        this.portDescriptors = portDescriptors;
        this.portInfo = portInfo;

        this.framework = cppTransformer.framework;

        this.smInfo = getSMInfo(capsule, this.framework);

        guardExpressions = ArtTC.getBooleanProperty(cppTransformer.tcjs, "codert.guardExpressions");

        switchStateIndex = CppModelUtil.newSwitchStatement(this.framework.stateIndex, new CPPStatement[]{});
    }

    /**
     * Fills the fields above, creates the rtsBehavior function with a loop around the state
     * switch, and registers the name and parent tables. Returns the number of states, including
     * the top state.
     */
    public int transform() {
        // Link the state machine information of the capsule to that of its base capsules.
        Set<Capsule> capsules = new LinkedHashSet<>();
        capsules.add(capsule); // Add original capsule
        SMInfo info = smInfo;
        Capsule parent = capsule.getBase();
        // Parent links are set before any fill call, because the fill methods recurse through
        // them. A capsule seen twice in the base chain ends the loop.
        while (parent != null && info != null) {
            // prevent against infinite loop
            if (!capsules.add(parent)) {
                break;
            }
            info.parent = StatemachineTransformer.getSMInfo(parent, framework);
            info = info.parent;
            parent = parent.getBase();
        }

        smInfo.addInitialState(stateNames, parentStates, switchStateIndex.getBody(), state2switchPortIndex);
        smInfo.fillStateInformation(stateNames, parentStates, switchStateIndex.getBody(), state2switchPortIndex);
        smInfo.fillOtherVertexInformation(stateNames);
        smInfo.addEntryExitFunctions(cppCompositeType, cppTransformer.superActorName);
        // Every choice, own or inherited, gets an alternatives list up front, so that
        // transformInheritedTransition can add inherited alternatives to it later.
        smInfo.allChoices.forEach(c -> choiceAlternatives.computeIfAbsent(c, a -> new ArrayList<>()));

        // These steps depend on each other. Reachability needs the incoming lists built by
        // transformTransitions. computeDataTypes needs the settled triggers. transformChoices and
        // transformBehavior need the types and the hasForks marks.
        transformTransitions();
        computeReachable();
        computeTriggers();
        computeDataTypes();
        transformChoices();
        transformBehavior();

        // Adds the default case that closes the state switch, after all state cases are in place.
        switchStateIndex.getBody().add(CppModelUtil.newDefault());
        switchStateIndex.getBody().add(framework.unexpectedState());
        // Internally consistent behavior just as all other terminal state cases
        switchStateIndex.getBody().add(CPPTransformerART.factory.createCPPReturn());

        chains.forEach(chain -> chain.setOwnerType(cppCompositeType));

        CPPFunction method = CppModelUtil.newFunction("rtsBehavior", framework.VOID, false,
                CppModelUtil.newBody(new CPPStatement[]{CppModelUtil.newLoop(framework.Behavior_forInit, framework.Behavior_forIncr, new CPPStatement[]{switchStateIndex})}),
                CPPVisibility.PUBLIC,
                null,
                cppCompositeType,
                new CPPFunctionParameter[]{framework.Behavior_signalIndexParm, framework.Behavior_portIndexParm});
        method.setVirtual(true);
        if (framework.isNewCPP) {
            CppModifierExtention.setOverride(method, true);
        }

        cppTransformer.newGlobalDescriptor("rtg_state_names", framework.StringArray, stateNames);
        cppTransformer.newDescriptor("rtg_parent_state", framework.RTStateIdArray, parentStates, cppCompositeType, CPPVisibility.PUBLIC);

        return smInfo.getStateCount();
    }

    /**
     * Transforms the transitions of the capsule and of all its base capsules.
     */
    protected void transformTransitions() {
        // The capsule is visited first, so the redefinitions and exclusions it declares are
        // collected before the transitions of its bases are looked at. Each capsule is visited
        // once.
        Capsule c = capsule;
        Set<Transition> redefinedTransitions = new HashSet<>();
        Set<State> excludedStates = new HashSet<>();
        Set<Capsule> visited = new HashSet<>();
        while (c != null && visited.add(c)) {
            transformTransitions(c.getStateMachine(), null
                    , redefinedTransitions, excludedStates, c == capsule);
            c = c.getBase();
        }
    }

    /**
     * Nested machines are handled before the transitions of this machine, so the exclusions and
     * redefinitions inside nested states are known first. The nested machine of an excluded state
     * is not entered.
     */
    protected void transformTransitions(StateMachine statemachine, State parentState
            , Set<Transition> redefinedTransitions, Set<State> excludedStates, boolean isCurrent) {
        if (statemachine == null) {
            return;
        }
        for (Vertex vertex : statemachine.getSubvertex()) {
            if (vertex instanceof State) {
                final State state = (State) vertex;
                if (state instanceof ExcludedState) {
                    // Records the state that the excluded state redefines, since that is the state
                    // the base transitions refer to.
                    excludedStates.add((State) state.getRedefinedElement());
                } else {
                    transformTransitions(state.getStateMachine(), state, redefinedTransitions, excludedStates, isCurrent);
                }
            }
        }
        // Inherited transitions that are redefined in a derived capsule are skipped.
        for (Transition transition : statemachine.getTransition()) {
            if (transition.getBaseTransition() != null) {
                redefinedTransitions.add(transition.getBaseTransition());
            }
            if (isCurrent) {
                transformTransition(transition, parentState, excludedStates);
            } else if (!redefinedTransitions.contains(transition)) {
                transformInheritedTransition(transition, excludedStates);
            }
        }
    }

    /**
     * An exit point source and an entry point target are first replaced by their containing state.
     * A transition through a point of an excluded state is therefore excluded too.
     */
    static boolean isExcluded(Transition transition, Set<State> excludedStates) {
        if (transition instanceof ExcludedTransition) {
            return true;
        } else {
            Vertex source = transition.getSource();
            Vertex target = transition.getTarget();
            if (source instanceof ExitPoint) {
                source = EcoreUtil2.getContainerOfType(source, com.hcl.rtistic.art.artlang.State.class);
            }
            if (target instanceof EntryPoint) {
                target = EcoreUtil2.getContainerOfType(target, com.hcl.rtistic.art.artlang.State.class);
            }
            if (source instanceof ExcludedState) {
                return true;
            }
            if (target instanceof ExcludedState) {
                return true;
            }
            if (excludedStates.contains(source)) {
                return true;
            }
            if (excludedStates.contains(target)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Own transitions get their C++ functions created here; inherited transitions use the
     * functions of the base class instead.
     */
    protected void transformTransition(Transition transition, State parentState, Set<State> excludedStates) {

        if (isExcluded(transition, excludedStates)) {
            // initialize entry in the {@link #choiceAlternatives} field
            // for the choice of the base transition
            Transition baseTrans = transition.getBaseTransition();
            if (baseTrans != null && baseTrans.getSource() instanceof Choice) {
                Choice s = (Choice) baseTrans.getSource();
                choiceAlternatives.computeIfAbsent(s, s2 -> new ArrayList<>());
            }
        } else {
            Edge edge = new Edge(transition, smInfo, false, guardExpressions);
            if (!edge.isValid()) {
                return;
            }

            // Add the transition to the sources outgoing
            Vertex vertex = edge.getSourceVertex();
            // Source and target are keyed by their root base vertex, so an own edge and an
            // inherited edge from the same state share one list.
            outgoing.computeIfAbsent(vertex, v -> new ArrayList<>()).add(edge);
            reachable.add(vertex);

            // Add the transition to the targets incoming
            vertex = edge.getTargetVertex();
            incoming.computeIfAbsent(vertex, v -> new ArrayList<>()).add(edge);
            reachable.add(vertex);

            addBehavior(edge);
            edges.add(edge);

            // Functions are created without parameters; computeDataTypes adds rtdata and the port
            // parameter once the types are known.
            CPPUserCode userCode = CPPTransformerART.getTransitionCode(transition);
            if (userCode != null) {
                edge.transitionFunction =
                        CppModelUtil.newFunction(edge.tInfo.transitionFuncName, framework.VOID, false
                                , CppModelUtil.newBody(new CPPStatement[]{userCode}), CPPVisibility.PROTECTED, null
                                , cppCompositeType, new CPPFunctionParameter[]{});
                CPPTransformerART.setSourceReference(edge.transitionFunction, transition);
            }
            if (edge.guardCode != null) {
                edge.guardFunction =
                        CppModelUtil.newFunction(edge.tInfo.guardFuncName, framework.INT, false
                                , CppModelUtil.newBody(new CPPStatement[]{edge.guardCode}), CPPVisibility.PROTECTED, null
                                , cppCompositeType, new CPPFunctionParameter[]{});
            }

            // The names were assigned per guarded trigger in the Edge constructor. A trigger whose
            // guard code comes back null gets no function.
            for (Trigger trigger : edge.triggerGuardFuncNames.keySet()) {
                CPPStatement triggerGuardCode = CPPTransformerART.getTriggerGuardCode(trigger, guardExpressions);
                if (triggerGuardCode == null) {
                    continue;
                }
                String tgf = edge.triggerGuardFuncNames.get(trigger);
                edge.triggerGuardFunctions.put(trigger,
                        CppModelUtil.newFunction(tgf, framework.INT, false
                                , CppModelUtil.newBody(new CPPStatement[]{triggerGuardCode}), CPPVisibility.PROTECTED, null
                                , cppCompositeType, new CPPFunctionParameter[]{}));

            }
            // "Chain" is also used here to refer to a function which is elsewhere called a "transition action."
            State sourceState = null;
            State targetState = null;
            CPPStatement exitToChainState = null;
            CPPStatement exitState = null;
            CPPStatement enterState = null;
            CPPStatement processHistory = null;
            CPPStatement rtgChainBegin = null;
            CPPStatement additionalChains = null;

            Vertex source = transition.getSource();
            Vertex target = transition.getTarget();

            // Leaving a state or an exit point calls exitState, while leaving through an entry
            // point does not. Initial, choice and junction sources use the enclosing parentState
            // given by the caller.
            if (source instanceof State) {
                sourceState = (State) source;
                exitState = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("exitState"
                        , new CPPExpression[]{framework.getExpression(getActorData_parentState)}));
            } else if (source instanceof ExitPoint) {
                sourceState = EcoreUtil2.getContainerOfType(source, State.class);
                exitState = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("exitState"
                        , new CPPExpression[]{framework.getExpression(getActorData_parentState)}));
            } else if (source instanceof EntryPoint) {
                sourceState = EcoreUtil2.getContainerOfType(source, State.class);
            } else {
                // Initial, choice or junction: the containing state is the source
                sourceState = parentState;
            }
            // A choice or junction source is identified by its own id. Any other source uses the
            // source state's id, or the top state id when there is no source state.
            rtgChainBegin = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("rtgChainBegin"
                    , new CPPExpression[]{SMInfo.isOtherDescribedVertex(source) ? smInfo.getVertexIdExpr(source)
                    : smInfo.getVertexIdExpr(sourceState), framework.getString(edge.tInfo.name)}));

            // Entering a state calls enterState. An entry point target calls it only when its
            // state differs from the source state, and an exit point target does not call it.
            if (target instanceof State) {
                targetState = (State) target;
                enterState = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("enterState"
                        , new CPPExpression[]{smInfo.getVertexIdExpr(targetState)}));
            } else if (target instanceof EntryPoint) {
                targetState = EcoreUtil2.getContainerOfType(target, State.class);
                if (targetState != null && sourceState != targetState) {
                    enterState = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("enterState"
                            , new CPPExpression[]{smInfo.getVertexIdExpr(targetState)}));
                }
            } else if (target instanceof ExitPoint) {
                targetState = EcoreUtil2.getContainerOfType(target, State.class);
            }
            // Only a triggered, non-internal transition from a composite source state exits the
            // nested active states first.
            if (sourceState != null && edge.isTriggered && AllRTModelUtils._State.isComposite_legacy(sourceState) && !transition.isInternal()) {
                exitToChainState = CPPTransformerART.stmt(CppModelUtil.newFunctionCall("exitToChainState"
                        , new CPPExpression[]{smInfo.getVertexIdExpr(sourceState), framework.getExpression(getActorData_parentState)}));
            }
            if ((target instanceof Choice)) {
                // A choice target continues with the choice function
                VertexInfo vInfo = smInfo.getVertexInfo(target);
                if (vInfo != null && vInfo.chainFuncName != null) {
                    additionalChains = CppModelUtil.newCallStatement(vInfo.chainFuncName, new CPPExpression[]{});
                }
            }
            // A composite target state continues with the framework's history processing.
            if (target instanceof State && AllRTModelUtils._State.isComposite_legacy((State) target)) {
                processHistory = framework.processHistory();
            }
            // The chain runs in this order: the begin marker, the exits, the transition code
            // between begin and end markers, then the entry, history and a possible choice
            // continuation. Statements that stayed null above are the parts that do not apply to
            // this transition. getTransitionCall is called here, before computeDataTypes, so the
            // call object already exists when its actuals are added.
            CPPCompositeStatement chainBody = CppModelUtil.newBody(new CPPStatement[]{
                    rtgChainBegin
                    , exitToChainState
                    , exitState
                    , framework.rtgTransitionBegin()
                    , edge.getTransitionCall()
                    , framework.rtgTransitionEnd()
                    , enterState
                    , processHistory
                    , additionalChains
            });
            CPPFunction cppChain = CppModelUtil.newFunction(edge.tInfo.chainFuncName, framework.VOID, false
                    , chainBody, CPPVisibility.PROTECTED, null, null, new CPPFunctionParameter[]{});
            cppChain.setVirtual(true);

            // A redefining transition reuses the base chain name, so its virtual chain overrides
            // the base class's chain.
            if (transition.getBaseTransition() != null) {
                if (framework.isNewCPP) {
                    CppModifierExtention.setOverride(cppChain, true);
                }
            }
            chains.add(cppChain);

            if (source instanceof Choice) {
                choiceAlternatives.computeIfAbsent((Choice) source, c -> new ArrayList<>()).add(edge);
            }
        }
    }

    /**
     * The function objects for these transitions belong to the base class. Only the graph,
     * behavior and choice entries are recorded here, and the chains are called by the names from
     * the base transition info.
     */
    protected void transformInheritedTransition(Transition transition, Set<State> excludedStates) {

        if (isExcluded(transition, excludedStates)) {
            return;
        }

        Edge edge = new Edge(transition, smInfo, true, guardExpressions);
        if (!edge.isValid()) {
            return;
        }

        // Add the transition to the sources outgoing
        Vertex vertex = edge.getSourceVertex();
        outgoing.computeIfAbsent(vertex, v -> new ArrayList<>()).add(edge);
        reachable.add(vertex);
        // Add the transition to the targets incoming
        vertex = edge.getTargetVertex();
        incoming.computeIfAbsent(vertex, v -> new ArrayList<>()).add(edge);
        reachable.add(vertex);

        addBehavior(edge);
        edges.add(edge);

        Vertex source = transition.getSource();
        if (source instanceof Choice && choiceAlternatives.containsKey(source)) {
            // Inherited alternatives of a choice are included too
            choiceAlternatives.get(source).add(edge);
        }
    }

    /**
     * A state or a null vertex is reachable by definition. A vertex with no incoming edges is
     * reachable only when it is an exit point. Otherwise a single incoming edge from a state, a
     * null source or a vertex still in the reachable set is enough.
     */
    protected boolean isReachable(final Vertex vertex) {
        if ((vertex == null) || (vertex instanceof State)) {
            return true;
        }
        final List<Edge> incEdges = incoming.get(vertex);
        if (incEdges == null||incEdges.isEmpty()) {
            return (vertex instanceof ExitPoint);
        }
        for (final Edge edge : incEdges) {
            final Vertex sourceVertex = edge.getSourceVertex();
            if ((sourceVertex == null) || (sourceVertex instanceof State) || reachable.contains(sourceVertex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing one vertex can make other vertices unreachable, so the passes repeat until one
     * removes nothing. The set only shrinks, so the loop ends.
     */
    protected void computeReachable() {
        while (true) {
            boolean changed = false;
            for (Iterator<Vertex> it = reachable.iterator(); it.hasNext(); ) {
                final Vertex vertex = it.next();
                if (!isReachable(vertex)) {
                    it.remove();
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
    }

    /**
     * An edge leaving a choice, junction or point has no triggers of its own. It takes the union
     * of the triggers of all edges entering its source vertex, once all of those edges are
     * settled. Passes repeat until none settles, and edges still pending then keep the INITIAL
     * status. For a junction entered on port p with event a and on port q with event b, the
     * outgoing edge ends up with both triggers.
     */
    protected void computeTriggers() {
        Set<Edge> edges = new LinkedHashSet<>(this.edges);
        Set<Edge> triggered = new HashSet<>();
        while (true) {
            boolean changed = false;
            for (Iterator<Edge> it = edges.iterator(); it.hasNext(); ) {
                final Edge edge = it.next();
                boolean computed = false;
                if (edge.edgeStatus == Edge.EdgeStatus.TRIGGERED) {
                    // the edge is triggered directly
                    computed = true;
                } else {
                    // collect the triggers of the incoming edges of the source vertex
                    final Vertex sourceVertex = edge.getSourceVertex();
                    final List<Edge> incomingEdges = incoming.get(sourceVertex);
                    // A source that is null, a state, or a vertex without incoming edges settles
                    // the edge with the triggers it already has.
                    if ((sourceVertex == null) || (sourceVertex instanceof State) || (incomingEdges == null) || incomingEdges.isEmpty()) {
                        // no incoming edges to take triggers from
                        edge.edgeStatus = Edge.EdgeStatus.TRIGGERED;
                        computed = true;
                    } else if (triggered.containsAll(incomingEdges)) {
                        // aggregate all triggering edges
                        for (final Edge e : incomingEdges) {
                            edge.triggers.addAll(e.triggers);
                        }
                        edge.edgeStatus = Edge.EdgeStatus.TRIGGERED; // all the paths leading to the current edge have been triggered
                        computed = true;
                    }
                }
                if (computed) {
                    it.remove();
                    triggered.add(edge);
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
    }

    /**
     * Marks the edges that lead into fork vertices, following incoming edges backwards.
     */
    protected void computeJunctions(Edge edge, boolean hasForks, Set<Edge> visited) {
        // The hasForks flag passed in is set on this edge and then handed backwards. Once the walk
        // passes a junction, entry point or exit point, every edge feeding that vertex is marked
        // true. The walk stops at states, choices and null sources, and an edge already marked
        // true or already visited in this walk ends it. For S0 to junction J to S1, the call for
        // edge J to S1 marks edge S0 to J.
        if (edge.hasForks || !visited.add(edge)) {
            return;
        }

        edge.hasForks = hasForks;

        final Vertex sourceVertex = edge.getSourceVertex();
        if ((sourceVertex == null) || (sourceVertex instanceof State) || (sourceVertex instanceof Choice)) {
            return;
        }

        if (!incoming.containsKey(sourceVertex)) {
            return;
        }

        hasForks = hasForks || SMInfo.isForkVertex(sourceVertex);
        for (final Edge e : incoming.get(sourceVertex)) {
            computeJunctions(e, hasForks, visited);
        }
    }

    /**
     * Types are computed per edge, and each edge starts its own backward fork walk with a fresh
     * visited set.
     */
    protected void computeDataTypes() {
        for (final Edge edge : edges) {
            edge.computeDataTypes(framework, cppTransformer);
            computeJunctions(edge, false, new HashSet<>());
        }
    }

    /**
     * Only initial edges, and triggered edges with a source state, are filed here. An edge is
     * listed under every trigger whose final port is typed and not excluded, so a transition with
     * triggers on ports p and q appears under both port ids.
     */
    protected void addBehavior(Edge edge) {
        if (edge.isInitial()) {
            behavior.computeIfAbsent(edge.sourceState, s -> new LinkedHashMap<>())
                    .computeIfAbsent(null, n -> new LinkedHashMap<>())
                    .computeIfAbsent(null, n -> new ArrayList<>()).add(edge);
        } else if (edge.sourceState != null && edge.isTriggered) {
            for (Trigger trigger : edge.triggers) {
                Port port = portInfo.getFinalPort(trigger.getPort());
                if ((port == null) || (port.getType() == null) || (port instanceof ExcludedPort)) {
                    continue;
                }
                Integer portId = portInfo.portIds.get(port);
                String eventName = trigger.isAnyEvent() ? anyEventName :
                        (trigger.getEvent() != null) ? trigger.getEvent().getName() : "no_event";

                behavior.computeIfAbsent(edge.sourceState, s -> new LinkedHashMap<>())
                        .computeIfAbsent(portId, p -> new LinkedHashMap<>())
                        .computeIfAbsent(eventName, n -> new ArrayList<>()).add(edge);
            }
        }
    }

    /**
     * Inserts the dispatch code for the given edges into stmts. Guarded code goes in at pos, which
     * advances with each insert, so guarded branches come before the unconditional chains added
     * later. path holds the edges already taken through fork vertices, and each end that is
     * reached emits the chain calls of the whole path. unconditional collects the transitions
     * emitted without a condition.
     */
    void transformEdges(List<Edge> edges, List<Transition> unconditional, List<CPPStatement> stmts, AtomicInteger pos,
                        List<Edge> path, Set<Edge> visited, String context, String eventName, Port port) {
        if (edges == null) {
            return;
        }

        // Process the edges in transition id order
        List<Edge> sortedEdges = edges.stream().filter((e) -> e.tInfo != null).sorted(Comparator.comparing(e -> e.tInfo.tId)).collect(Collectors.toList());

        for (Edge edge : sortedEdges) {
            // visited stops cycles and repeats; each guarded branch gets its own copy, so sibling
            // branches can reach the same edges.
            if (!visited.add(edge)) {
                continue;
            }

            Vertex sourceVertex = edge.getSourceVertex();
            Vertex targetVertex = edge.getTargetVertex();

            // Within a path, edges not leaving a fork vertex are only followed through
            if (!path.isEmpty() && !SMInfo.isForkVertex(sourceVertex)) {
                // An edge from a state or choice reached while following a path is not emitted;
                // the walk goes on only through edges that themselves lead into a fork.
                if (edge.hasForks) {
                    transformEdges(outgoing.get(targetVertex), unconditional, stmts, pos, path, visited, context, eventName, port);
                }
                continue;
            }

            // A fork edge without any guard extends the path and goes straight on to the target's
            // outgoing edges. With a guard, the continuation is built inside an if statement
            // inserted at pos. That if body ends in a return when an unconditional continuation
            // was emitted inside it, and in a break otherwise.
            if (edge.hasForks) {
                List<Edge> newPath = new ArrayList<>(path);
                Set<Edge> newVisited = new HashSet<>(visited);
                newPath.add(edge);
                CPPExpression triggerGuardCall = null;
                // A trigger guard applies when the trigger's port name matches and either its
                // event name equals eventName or it is an any-event trigger without an event.
                if (port != null) {
                    for (Trigger trigger : edge.triggerGuardFuncNames.keySet()) {
                        if (trigger.getPort() != null && trigger.getPort().getName().equals(port.getName())) {
                            Event event = trigger.getEvent();
                            if ((event == null && trigger.isAnyEvent())
                                    || (event != null && event.getName().equals(eventName))) {
                                triggerGuardCall = edge.getTriggerGuardCall(trigger);
                                break;
                            }
                        }
                    }
                }
                if (!edge.hasGuard() && triggerGuardCall == null) {
                    transformEdges(outgoing.get(targetVertex), unconditional, stmts, pos, newPath, newVisited, context, eventName, port);
                    continue;
                }
                CPPCompositeStatement ifBody = CppModelUtil.newBody(new CPPStatement[]{});
                CPPExpression ifExpr = null;
                // When both guards exist, the trigger guard is evaluated first through the &&
                // operator.
                if (edge.hasGuard() && triggerGuardCall != null) {
                    ifExpr = CppModelUtil.newBinary(triggerGuardCall, "&&"
                            , edge.getGuardCall());
                } else if (edge.hasGuard()) {
                    ifExpr = edge.getGuardCall();
                } else {
                    ifExpr = triggerGuardCall;
                }
                CPPIfStatement ifStmt = CppModelUtil.newIfStatement(ifExpr, new CPPStatement[]{ifBody});
                stmts.add(pos.getAndIncrement(), ifStmt);
                List<Transition> unconditional1 = new ArrayList<>();
                transformEdges(outgoing.get(targetVertex), unconditional1, ifBody.getBody(), new AtomicInteger(0), newPath, newVisited,
                        " from " + VertexInfo.getName(targetVertex), eventName, port);
                ifBody.getBody().add(unconditional1.isEmpty() ? CppModelUtil.newBreak() : CppModelUtil.newReturn());
                continue;
            }
            // For a path S0 to J followed by J to S1, the first call is the chain of the first
            // edge and the second call is the chain of the second edge.
            List<CPPStatement> chainCalls = new ArrayList<>();
            path.forEach(e -> chainCalls.add(CppModelUtil.newCallStatement(e.tInfo.chainFuncName, new CPPExpression[]{})));
            chainCalls.add(CppModelUtil.newCallStatement(edge.tInfo.chainFuncName, new CPPExpression[]{}));
            // An end at a junction or point of a composite state, where that vertex has no
            // outgoing edges, adds history processing.
            if (SMInfo.isForkVertex(targetVertex) &&
                    (edge.targetState != null) && AllRTModelUtils._State.isComposite_legacy(edge.targetState) && !outgoing.containsKey(targetVertex)) {
                chainCalls.add(framework.processHistory());
            }
            CPPExpression triggerGuardCall = null;
            if (port != null) {
                for (Trigger trigger : edge.triggerGuardFuncNames.keySet()) {
                    if (trigger.getPort() != null && trigger.getPort().getName().equals(port.getName())) {
                        Event event = trigger.getEvent();
                        if ((event == null && trigger.isAnyEvent())
                                || (event != null && event.getName().equals(eventName))) {
                            triggerGuardCall = edge.getTriggerGuardCall(trigger);
                            break;
                        }
                    }
                }
            }
            // Without any guard the chain is unconditional. In the initial signal case the last
            // three statements are the return, default and break from newPortSwitch, which is why
            // the position backs off by three. Each further unconditional chain is preceded by a
            // return and a warning comment, and is reported through the unreachable transition
            // rule.
            if (!edge.hasGuard() && triggerGuardCall == null) {

                // Unconditional chains go to the end, before the last three statements of the initial switch
                int unconditionalPos = stmts.size();
                if (initialContext.equals(context) && unconditionalPos > 3) {
                    unconditionalPos = unconditionalPos - 3;
                }
                if (unconditional.size() > 0) {
                    String name = getTransitionName(edge.transition);
                    String transitionName = name.isBlank() ? "this transition" : "transition '" + name + "'";
                    // The diagnostic points at the base transition feature for a redefining
                    // transition, and at the name otherwise.
                    Object f = ArtlangPackage.Literals.NAMED_ELEMENT__NAME;
                    if (edge.transition.getBaseTransition() != null) {
                        f = ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION;
                    }

                    RulesConfiguration rc = RulesConfiguration.get();
                    RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(edge.transition);
                    RulesConfiguration.Rule rule_unreachableTransition = config.getRule(rc.UNREACHABLE_TRANSITION.id);
                    CPPGeneratorART.addDiagnosticMessage(cppTransformer.messages, rule_unreachableTransition
                            , "For capsule '" + capsule.getName() + "' statemachine, " + transitionName + " is unreachable due to other unconditional transitions" + context
                            , edge.transition, (EStructuralFeature) f, unconditional, "unconditional transition");
                    stmts.add(unconditionalPos++, CppModelUtil.newReturn());
                    stmts.add(unconditionalPos++, CPPTransformerART.stmt(framework.getExpression("// WARNING: unreachable code")));
                }
                stmts.addAll(unconditionalPos++, chainCalls);
                unconditional.add(edge.transition);
            } else {
                // A guarded chain ends with a return. The trigger guard if wraps the transition
                // guard if, so the trigger guard is tested first: if (triggerGuard) { if (guard) {
                // chains; return; } }.
                chainCalls.add(CppModelUtil.newReturn());
                CPPStatement[] chainStmts = chainCalls.toArray(new CPPStatement[0]);
                if (edge.hasGuard()) {
                    chainStmts = new CPPStatement[]{CppModelUtil.newIfStatement(edge.getGuardCall(), chainStmts)};
                }
                if (triggerGuardCall != null) {
                    chainStmts = new CPPStatement[]{CppModelUtil.newIfStatement(triggerGuardCall, chainStmts)};
                }
                stmts.add(pos.getAndIncrement(), chainStmts[0]);
            }
        }
    }

    /**
     * Fills each state's port switch from the behavior map, and a state without behavior gets only
     * a default. For each port, initial edges go into the control port's init signal case. Each
     * specific event gets its own case in a signal switch that is created on first use. Any-event
     * edges come last, either under the signal switch's default or directly in the port case.
     */
    protected void transformBehavior() {
        for (State state : state2switchPortIndex.keySet()) {
            CPPSwitchStatement switchPortIndex = state2switchPortIndex.get(state);
            if (!behavior.containsKey(state)) {
                switchPortIndex.getBody().add(CppModelUtil.newDefault());
                switchPortIndex.getBody().add(CppModelUtil.newBreak());
                continue;
            }
            for (Integer portId : behavior.get(state).keySet()) {
                CPPSwitchStatement switchSignalIndex = null;
                Port port = portInfo.idPorts.get(portId);
                if (port != null) {
                    switchPortIndex.getBody().add(framework.newCase(portId.toString() + " /*" + port.getName() + "*/"));
                }
                Map<String, List<Edge>> portEvents = behavior.get(state).get(portId);
                for (String eventName : portEvents.keySet()) {
                    List<Edge> edges = portEvents.get(eventName);
                    if (eventName == null) {
                        // Initial transitions go into the RTInitSignal case of the control port switch
                        CPPSwitchStatement initialSwitch = (CPPSwitchStatement) switchPortIndex.getBody().get(1);
                        List<Transition> unconditional = new ArrayList<>();
                        transformEdges(edges, unconditional, initialSwitch.getBody(), new AtomicInteger(1), new ArrayList<>(), new HashSet<>(),
                                initialContext, eventName, port);
                        if (!edges.isEmpty() && unconditional.isEmpty()) {
                            Transition initialTransition = edges.get(0).transition;
                            Object f = ArtlangPackage.Literals.NAMED_ELEMENT__NAME;
                            if (initialTransition.getBaseTransition() != null) {
                                f = ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION;
                            }

                            RulesConfiguration rc = RulesConfiguration.get();
                            RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(initialTransition);
                            RulesConfiguration.Rule rule_guardedInitialTransition = config.getRule(rc.GUARDED_INITIAL_TRANSITION.id);
                            CPPGeneratorART.addDiagnosticMessage(cppTransformer.messages, rule_guardedInitialTransition
                                    , "All initial transition paths for " + ((state != null) ? "state '" + state.getName() : "capsule '" + capsule.getName())
                                            + "' have guards, but there should be at least one unconditional initial transition path"
                                    , initialTransition, (EStructuralFeature) f);
                        }
                        continue;
                    }
                    // Any-event edges are handled after the specific events
                    if (eventName.equals(anyEventName)) {
                        continue;
                    }
                    if (switchSignalIndex == null) {
                        switchSignalIndex = CppModelUtil.newSwitchStatement(framework.signalIndex, new CPPStatement[]{});
                        switchPortIndex.getBody().add(switchSignalIndex);
                        switchPortIndex.getBody().add(CppModelUtil.newBreak());
                    }
                    // For a conjugated port typed by protocol P and the event ping, the case label
                    // is P::Conjugate::rti_ping.
                    String signalId = port.getType().getName() + "::" + (port.isConjugated() ? "Conjugate" : "Base") +
                            "::rti_" + eventName;
                    switchSignalIndex.getBody().add(framework.newCase(signalId));
                    List<Transition> unconditional = new ArrayList<>();
                    transformEdges(edges, unconditional, switchSignalIndex.getBody(), new AtomicInteger(switchSignalIndex.getBody().size()),
                            new ArrayList<>(), new HashSet<>(), String.format(" from state '%s' on port '%s' event '%s'",
                                    state.getName(), port.getName(), eventName), eventName, port);
                    // Ends the event case with a return when an unconditional chain was emitted,
                    // and with a break otherwise.
                    switchSignalIndex.getBody().add(unconditional.isEmpty() ? CppModelUtil.newBreak() : CppModelUtil.newReturn());
                }
                // When a signal switch exists, any-event edges become its default, and the switch
                // reference is then cleared so that no second default is added below. Without a
                // signal switch, they follow the port case directly.
                if (portEvents.containsKey(anyEventName)) {
                    List<Transition> unconditional = new ArrayList<>();
                    CPPSwitchStatement targetSwitch;
                    if (switchSignalIndex != null) {
                        switchSignalIndex.getBody().add(CppModelUtil.newDefault());
                        targetSwitch = switchSignalIndex;
                        switchSignalIndex = null;
                    } else {
                        targetSwitch = switchPortIndex;
                    }
                    transformEdges(portEvents.get(anyEventName), unconditional, targetSwitch.getBody(), new AtomicInteger(targetSwitch.getBody().size()),
                            new ArrayList<>(), new HashSet<>(), String.format(" from state '%s' on port '%s' event '%s'",
                                    state.getName(), port.getName(), anyEventName), anyEventName, port);
                    targetSwitch.getBody().add(unconditional.isEmpty() ? CppModelUtil.newBreak() : CppModelUtil.newReturn());
                }
                // A signal switch that got no any-event default is closed here with a default that
                // breaks.
                if (switchSignalIndex != null) {
                    switchSignalIndex.getBody().add(CppModelUtil.newDefault());
                    switchSignalIndex.getBody().add(CppModelUtil.newBreak());
                }
            }
            // Every port switch, whether or not its state has behavior, ends with a default that
            // breaks.
            switchPortIndex.getBody().add(CppModelUtil.newDefault());
            switchPortIndex.getBody().add(CppModelUtil.newBreak());
        }
    }

    /**
     * Builds one virtual function per choice. Guarded alternatives come first in list order, then
     * the unguarded alternative, where the last one found takes that role. An inherited choice is
     * generated here only when it is reachable, while the capsule's own choices are not filtered.
     * The function is marked as an override when the choice info was copied from a base capsule.
     */
    protected void transformChoices() {
        for (Choice choice : choiceAlternatives.keySet()) {
            NamedElement owner = EcoreUtil2.getContainerOfType(choice, Capsule.class);
            if (owner != capsule && !reachable.contains(choice)) {
                continue;
            }
            VertexInfo vInfo = smInfo.getVertexInfo(choice);
            if ((vInfo != null) && (vInfo.chainFuncName != null)) {
                List<CPPStatement> stmts = new ArrayList<>();
                String choiceContext = String.format(" from choice '%s'", choice.getName());
                Edge elseChain = null;
                for (Edge alt : choiceAlternatives.get(choice)) {
                    if (alt.hasGuard()) {
                        transformEdges(Arrays.asList(alt), new ArrayList<>(),
                                stmts, new AtomicInteger(stmts.size()), new ArrayList<>(), new HashSet<>(), choiceContext, null, null);
                    } else {
                        elseChain = alt;
                    }
                }
                if (elseChain != null) {
                    transformEdges(Arrays.asList(elseChain), new ArrayList<>(),
                            stmts, new AtomicInteger(stmts.size()), new ArrayList<>(), new HashSet<>(), choiceContext, null, null);
                }
                CPPFunction choiceFunc = CppModelUtil.newFunction(vInfo.chainFuncName, framework.VOID, false
                        , CppModelUtil.newBody(stmts.toArray(new CPPStatement[0])), CPPVisibility.PROTECTED
                        , null, cppCompositeType, new CPPFunctionParameter[]{});
                choiceFunc.setVirtual(true);
                if (vInfo.isOverriden) {
                    if (framework.isNewCPP) {
                        CppModifierExtention.setOverride(choiceFunc, true);
                    }
                }
            }
        }
    }

    /**
     * An unnamed initial transition is named Initial. Any other unnamed transition gets an empty
     * name, which TransitionInfo replaces with the id in function names.
     */
    static String getTransitionName(Transition transition) {
        if (transition.getName() != null) {
            return CppModelUtil.getCPPName(transition.getName());
        } else if (transition instanceof InitialTransition) {
            return "Initial";
        } else {
            return "";
        }
    }

    /**
     * Adds the local macros CALLSUPER (call of the same function in the given super class with the
     * function's parameters) and, if requested, SUPERMETHOD (the qualified super function name).
     */
    private static void addLocalMacros(final CPPFunction method, String superActorName, boolean doSuperMethod) {
        // For a function f in super class B with parameters x and y, SUPERMETHOD becomes B::f and
        // CALLSUPER becomes B::f( x, y ). Without parameters, CALLSUPER is B::f(). Parameters must
        // therefore be added to the function before this is called.
        StringBuilder buffer = new StringBuilder(superActorName).append("::").append(method.getName());
        // Marks where the qualified name ends, so that SUPERMETHOD can later be cut from the front
        // of the buffer.
        int methodLength = buffer.length();
        boolean first = true;
        buffer.append('(');
        for (CPPFunctionParameter parameter : method.getParameters()) {
            if (!first) {
                buffer.append(',');
            }
            first = false;
            buffer.append(' ');
            buffer.append(parameter.getName());
        }
        if (!first) {
            buffer.append(' ');
        }
        buffer.append(')');
        String string = buffer.toString();
        List<CPPMacro> macros = method.getLocalMacros();
        CPPMacro macro;
        if (doSuperMethod) {
            macros.add((macro = CPPTransformerART.factory.createCPPMacro())); // SUPERMETHOD -> Super::name
            macro.setName("SUPERMETHOD");
            macro.setReplacement(string.substring(0, methodLength));
        }
        macros.add((macro = CPPTransformerART.factory.createCPPMacro())); // CALLSUPER -> Super::name( parameters )
        macro.setName("CALLSUPER");
        macro.setReplacement(string);
    }
}
