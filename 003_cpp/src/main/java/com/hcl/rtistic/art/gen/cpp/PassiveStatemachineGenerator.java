/*
 * Turns one modeled class's state machine into C++ model elements that run it passively. The
 * output is a nested struct holding the current state id and history slots, enter, exit and init
 * functions per state, a shared rtg_exit routine, an optional rtg_history routine, and one public
 * function per trigger operation that switches on the current state. MachineAnalyzer first
 * flattens the model into RTState, RTVertex and RTTransition objects, giving states preorder ids
 * that start at 1 for the top state. Builder then emits code from that graph, with addTransitions,
 * addTransition and addSegment recursing along chains of transitions. Builder.build must analyze
 * first and emit rtg_history last.
 */
package com.hcl.rtistic.art.gen.cpp;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggerOperations;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.ibm.xtools.cpp2.model.CPPBinary;
import com.ibm.xtools.cpp2.model.CPPCaseLabel;
import com.ibm.xtools.cpp2.model.CPPCompositeStatement;
import com.ibm.xtools.cpp2.model.CPPCompositeType;
import com.ibm.xtools.cpp2.model.CPPCompositeTypeKind;
import com.ibm.xtools.cpp2.model.CPPConditional;
import com.ibm.xtools.cpp2.model.CPPConstructor;
import com.ibm.xtools.cpp2.model.CPPDataType;
import com.ibm.xtools.cpp2.model.CPPExpression;
import com.ibm.xtools.cpp2.model.CPPFactory;
import com.ibm.xtools.cpp2.model.CPPForLoop;
import com.ibm.xtools.cpp2.model.CPPFunction;
import com.ibm.xtools.cpp2.model.CPPFunctionCall;
import com.ibm.xtools.cpp2.model.CPPIfStatement;
import com.ibm.xtools.cpp2.model.CPPInlineKind;
import com.ibm.xtools.cpp2.model.CPPPartInitializer;
import com.ibm.xtools.cpp2.model.CPPStatement;
import com.ibm.xtools.cpp2.model.CPPSwitchStatement;
import com.ibm.xtools.cpp2.model.CPPUserCode;
import com.ibm.xtools.cpp2.model.CPPUserExpression;
import com.ibm.xtools.cpp2.model.CPPVariable;
import com.ibm.xtools.cpp2.model.CPPVisibility;
import com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.emf.common.util.EList;

/**
 * The outer class keeps no fields; all working state lives in the nested Builder and
 * MachineAnalyzer instances created per call of generate.
 */
public class PassiveStatemachineGenerator {

    /**
     * Pairs a transition with the guard of one of its triggers, so a transition with several
     * triggers yields one RTTrigger per trigger; ordering follows the transition's id.
     */
    static class RTTrigger implements Comparable<RTTrigger> {
        final RTTransition transition;
        final Guard triggerGuard;

        public RTTrigger(
                Trigger trigger,
                RTTransition transition) {
            this.transition = transition;
            // The trigger guard is read once here; getGuardExpression later turns it into the
            // outer if test of the trigger function, separate from the transition's own guard.
            this.triggerGuard = trigger.getGuard();
        }

        @Override
        public int compareTo(
                RTTrigger other) {
            return this.transition.compareTo(other.transition);
        }

        public RTTransition getTransition() {
            return transition;
        }

        public Guard getTriggerGuard() {
            return triggerGuard;
        }

    }

    /**
     * Generator-side view of one model transition. Guard and effect are extracted once in the
     * constructor, the entering and exiting flags are set by MachineAnalyzer.analyze, and id fixes
     * the order in which sorted lists and emitted branches appear.
     */
    static final class RTTransition implements Comparable<RTTransition> {

        private CPPUserCode effectCode;
        /**
         * Set when the target lies outside the transition's containing state, so addSegment emits
         * entry actions for the target state.
         */
        boolean entering;

        /**
         * Set when the source state is not the least common ancestor of source, transition scope
         * and target, so addSegment calls the source state's exit function.
         */
        boolean exiting;
        private Guard guard;
        private List<Trigger> triggers = new ArrayList<>();
        /**
         * Assigned 1, 2, 3 and so on in MachineAnalyzer.analyze in model order, counting only
         * transitions whose source could be resolved.
         */
        final int id;

        final RTVertex source;
        /**
         * May be null when the model target has no wrapper; addSegment then stops after emitting
         * the effect.
         */
        RTVertex target;

        final Transition transition;

        public RTTransition(
                Transition transition,
                int id,
                RTVertex source,
                RTVertex target) {

            Guard guard = CPPTransformerART.getGuard(transition);
            String guardCode = guard != null ? guard.getCode() : null;
            // A guard whose code is just else after trimming is dropped, so addTransitions treats
            // the transition as the unconditional fallback of its group.
            if(guardCode != null && "else".equals(guardCode.trim()))
                guard = null;

            effectCode = CPPTransformerART.getTransitionCode(transition);
            entering = false;
            exiting = false;

            this.guard = guard;
            this.id = id;
            this.source = source;
            this.target = target;
            this.transition = transition;
            // Only triggered transitions carry triggers; all others keep the empty list created
            // with the field.
            if(transition instanceof TriggeredTransition)
            	this.triggers = ((TriggeredTransition)transition).getTrigger();
        }

        /**
         * Appends the effect as its own braced block holding a new user-code node built from the
         * effect text, with the same source reference. Because a fresh node is made on every call,
         * the same transition can be emitted on several branches of a chain. Nothing is appended
         * when body is null.
         */
        public void addEffect(
                boolean evenIfEmpty,
                List<CPPStatement> body) {
            if(effectCode == null && !evenIfEmpty)
                return;
            if(body == null)
                return;
            if(effectCode != null)
            {
                CPPCompositeStatement block = CPPFactory.eINSTANCE.createCPPCompositeStatement();
	            CPPUserCode userCode = CppModelUtil.newUserCode(effectCode.getText());
	        	CPPTransformerART.setSourceReference(userCode, effectCode.getSourceElement());
                block.getBody().add(userCode);
                body.add(block);
            }
        }

        /**
         * Orders by id alone, so Collections.sort in RTState.sorted lists initials and history
         * defaults in the order the model declared them.
         */
        @Override
        public int compareTo(
                RTTransition other) {
            int otherId = other.id;
            if(this.id < otherId)
                return -1;
            if(this.id > otherId)
                return 1;
            return 0;
        }

        public Transition getElement() {
            return transition;
        }

        public Guard getGuard() {
            return guard;
        }
        
        public List<Trigger> getTriggers(){
        	return this.triggers;
        }

        public RTVertex getSource() {
            return source;
        }

        /**
         * For a pseudo-state source such as a choice or connection point this is the state owning
         * it, which is the state whose exit function addSegment calls for an exiting transition.
         */
        public RTState getSourceState() {
            if(source instanceof RTState)
            {
                return (RTState)source;
            }
            return source.getContainer();
        }

        public RTVertex getTarget() {
            return target;
        }

        public boolean hasEffect() {
            if(effectCode != null)
                return true;
            return false;
        }

        public boolean isEntering() {
            return entering;
        }

        public boolean isExiting() {
            return exiting;
        }

        public void setEntering() {
            entering = true;
        }

        public void setExiting() {
            exiting = true;
        }

        /**
         * Return true if this is an internal transition.
         * 
         * @return true if this is an internal transition.
         */
        public boolean isInternal() {
            // Only a transition with neither source nor target counts here; this is separate from
            // the model's internal flag checked in MachineAnalyzer.analyze.
            if(source == null && target == null)
                return true;
            return false;
        }
    }

    /**
     * Collects the statements of one case in a trigger function's state switch; states lists every
     * state that shares the case, the first being the state that created it.
     */
    static final class ActionGroup {

        final List<CPPStatement> actions = new ArrayList<>();

        final List<PassiveStatemachineGenerator.RTState> states = new ArrayList<>(1);

        ActionGroup(RTState state) {
            this.states.add(state);
        }

        public int getId()
        {
            // The group id is the creating state's id, which buildBehaviour assigns to rtg_state
            // when several states share the case.
            return states.get(0).getId();
        }
    }

    /**
     * Carries facts through the recursive walk in MachineAnalyzer: deep-history status and exit
     * depth flow down to nested states through copyDown, while hasExitCode flows back up through
     * copyUp.
     */
    static final class AnalysisInfo {
        boolean deepHistory = false;
        int exitDepth = 0;
        boolean hasExitCode = false;

        public AnalysisInfo() {
        }

        public AnalysisInfo copyDown() {
            // hasExitCode is left false in the copy, so after the nested walk it reports only exit
            // code found at or below that vertex.
            AnalysisInfo down = new AnalysisInfo();
            down.deepHistory = deepHistory;
            down.exitDepth = exitDepth;
            return down;
        }

        public void copyUp(
                AnalysisInfo below) {
            // Only the exit-code flag travels up; exit depth stays local to each branch, so
            // sibling states each count from their parent's depth.
            hasExitCode |= below.hasExitCode;
        }

        public boolean hasDeepHistory() {
            return deepHistory;
        }

        public boolean hasExitCode() {
            return hasExitCode;
        }

        public int incrementExitDepth() {
            // Example: for A containing B containing C, each with exit code, the calls along that
            // chain return 1, 2 and 3, because each level's info is a copyDown of its parent's;
            // the largest value sizes rtg_list.
            hasExitCode = true;
            return ++exitDepth;
        }

        public void setDeepHistory() {
            this.deepHistory = true;
        }
    }

    /**
     * Emits all generated members into cppType for one class. Its fields hold results of analyze
     * and flags such as callsHistory that are filled while transition code is emitted and read
     * later in build.
     */
    static final class Builder {

        /**
         * One record per trigger function being built; needList tells addInitializers to declare
         * rtg_count and rtg_list for that function.
         */
        static class OperationInfo {
            boolean needList = false;
        }

        /**
         * Bit flags threaded through addSegment and addTransition: CF_FIRST marks the first
         * segment of a chain, CF_LAST the segment that reaches the final target, CF_RETURN_AT_END
         * asks for a return after the chain, and CF_SET_STATE records that the state variable
         * still has to be assigned.
         */
        static final int CF_FIRST = 1;
        static final int CF_LAST = 2;
        static final int CF_RETURN_AT_END = 4;
        static final int CF_SET_STATE = 8;
        /**
         * When the class has a trigger operation with this name, every emitted state assignment is
         * followed by a call to it; see findClassScopedStateEntry and addSetState.
         */
        static final String RTG_STATE_ENTRY = "rtgStateEntry";

        /**
         * Name of the local copy of the current state id declared in each trigger function and
         * rewritten as the switch climbs to containing states.
         */
        static final String SWITCH_VAR = "rtg_state";

        /**
         * Name of the bookkeeping member, rtg_state_ followed by the C++ class name;
         * bookKeepingStateRef addresses its state field and historyRef its history fields.
         */
        final String bookKeepingClassVar;
        final String bookKeepingStateRef;

        /**
         * Set by addCallHistory; build emits rtg_history only when it is true, so it is read after
         * all transition code is built.
         */
        boolean callsHistory;
        final boolean codeSyncEnabled;
        final CPPCompositeType cppType;
        final CPPFactory factory;
        final CPPFramework framework;
        final CPPTransformerART cppTransformer;

        boolean hasDeepHistory;
        boolean hasShallowHistory;
        boolean hasClassScopedStateEntry;
        /**
         * Unsigned type wide enough for maxExitDepth, used for rtg_count and the rtg_exit count
         * parameter.
         */
        CPPDataType listCountType;
        final TopStateMachine machine;
        /**
         * Deepest nesting of states with exit code, which sizes the rtg_list array; 0 means no
         * list is declared.
         */
        int maxExitDepth;
        /**
         * Unsigned type sized by the number of states, used for state ids, history slots and
         * rtg_list entries.
         */
        CPPDataType stateListType;
        /**
         * All states in preorder with the top state first, so states.get(i) has id i + 1.
         */
        List<RTState> states;
        final com.hcl.rtistic.art.artlang.Class artClass;
        /**
         * One entry per trigger function under construction; empty while enter, exit, init and
         * history functions are built, which makes setNeedList a no-op then.
         */
        Stack<OperationInfo> operationStack = new Stack<>();
        /**
         * Choice and junction points on the current path, used by addTransition to stop on cycles;
         * buildBehaviour clears it for each state.
         */
        Set<Object> loopChecker;
    
    	
        public Builder(
                com.hcl.rtistic.art.artlang.Class clazz,
                CPPCompositeType cppType,
                CPPFramework framework, CPPTransformerART cppTransformer) {
            callsHistory = false;
            codeSyncEnabled = true;
            this.cppType = cppType;
            // For a C++ class named Foo this gives rtg_state_Foo and rtg_state_Foo.state.
            bookKeepingClassVar = "rtg_state_" + cppType.getName(); //$NON-NLS-1$
            bookKeepingStateRef = bookKeepingClassVar + ".state"; //$NON-NLS-1$
            factory = CPPFactory.eINSTANCE;
            hasDeepHistory = false;
            hasShallowHistory = false;
            hasClassScopedStateEntry = false;
            machine = clazz.getStateMachine();
            this.framework = framework;
            this.artClass = clazz;
            loopChecker = new HashSet<Object>();
            this.cppTransformer = cppTransformer;
        }

        /**
         * Emits a call to rtg_history with the address of the state's history slot and, only when
         * the machine has both deep and shallow history, a second argument of 1 for deep or 0 for
         * shallow, matching the parameters buildHistorySignature declares.
         */
        void addCallHistory(
                RTState state,
                boolean deep,
                List<CPPStatement> body) {
            // A leaf state with no initial transitions and no history defaults has nothing to
            // restore, so no call is emitted.
            if(!state.hasStates() && !state.hasInitialOrHistory(deep))
                return;
            CPPFunctionCall call = factory.createCPPFunctionCall();
            List<CPPExpression> actuals = call.getActuals();
            call.setName("rtg_history"); //$NON-NLS-1$
            actuals.add(framework.getAddress(historyRef(state)));
            if(hasDeepHistory & hasShallowHistory)
                actuals.add(framework.getInteger(deep ? 1 : 0));
            // Recorded so build later creates the rtg_history function this call refers to.
            callsHistory = true;
            body.add(CppModelUtil.newExpressionStatement(call));
        }

        void addExitState(
                RTState state,
                List<CPPStatement> body) {
            // No call is emitted for a state without exit code.
            if(!state.hasExitCode())
                return;
            CPPFunctionCall call = factory.createCPPFunctionCall();
            call.setName(state.getExitName());
            body.add(CppModelUtil.newExpressionStatement(call));
        }

        /**
         * Emits rtg_exit(rtg_list, rtg_count), which runs the exit functions of the states the
         * trigger function recorded in rtg_list while climbing to the handling state, and marks
         * the current operation as needing those locals.
         */
        void addExitToChainState(
                List<CPPStatement> body) {
            CPPFunctionCall call = factory.createCPPFunctionCall();
            call.setName("rtg_exit"); //$NON-NLS-1$
            List<CPPExpression> actuals = call.getActuals();
            actuals.add(framework.getExpression("rtg_list")); //$NON-NLS-1$
            actuals.add(framework.getExpression("rtg_count")); //$NON-NLS-1$
            body.add(CppModelUtil.newExpressionStatement(call));
            setNeedList(true);
        }

        void addInitializers(
                boolean uses_rtg_list,
                List<CPPStatement> body) {
            // Every trigger function starts from a local copy of the current state, which the
            // switch may later overwrite with container ids.
            CPPVariable var = newLocalVar(SWITCH_VAR, stateListType, bookKeepingStateRef);
            ((List) body).add(var);
            // The list locals are only declared when some state has exit code and the operation
            // recorded that it uses them.
            if(maxExitDepth > 0 && uses_rtg_list)
            {
                ((List) body).add(newLocalVar("rtg_count", listCountType, "0U")); //$NON-NLS-1$ //$NON-NLS-2$
                ((List) body).add(newLocalVar("ATTR_UNUSED rtg_list[" + maxExitDepth + "]", stateListType, //$NON-NLS-1$ //$NON-NLS-2$
                        null));
            }
        }

        /**
         * Points rtg_memory at the state's history slot, so the next pass of rtg_history's loop
         * restores the next nested level.
         */
        void addressHistory(
                RTState state,
                List<CPPStatement> body) {
            CPPBinary assign = factory.createCPPBinary();
            assign.setLeft(framework.getExpression("rtg_memory")); //$NON-NLS-1$
            assign.setOperator("="); //$NON-NLS-1$
            assign.setRight(framework.getAddress(historyRef(state)));
            body.add(CppModelUtil.newExpressionStatement(assign));
        }

        /**
         * Emits one transition segment and returns the updated flags: chained exits on the first
         * segment, the source's own exit when exiting, the effect, then entry into the target and,
         * on the last segment, initial or history dispatch. CF_SET_STATE tracks whether the state
         * variable still needs assignment, so intermediate segments can defer it.
         */
        int addSegment(
                RTTransition transition,
                List<CPPStatement> body,
                int flags) {
            final RTVertex source = transition.getSource();
            if((flags & CF_FIRST) != 0)
            {
                // Cleared so later segments of the same chain do not call rtg_exit again.
                flags ^= CF_FIRST;
                // Leaving a composite state, or a connection point of one which answers for its
                // container, first exits the substates recorded in rtg_list, after which the state
                // must be set again.
                if(source.hasStates())
                {
                    if(source.containsExitCode())
                    {
                        addExitToChainState(body);
                        flags |= CF_SET_STATE;
                    }
                }
            }
            if(transition.isExiting())
            {
                // The source state's exit runs before the effect, and the state variable then
                // needs resetting later.
                addExitState(transition.getSourceState(), body);
                flags |= CF_SET_STATE;
            }
            transition.addEffect(codeSyncEnabled, body);

            final RTVertex target = transition.getTarget();
            // Nothing is entered for a transition with neither source nor target; only its effect
            // is emitted.
            if(transition.isInternal())
            {
                return flags;
            }
            if(target == null)
                return flags;
            // Pseudo-state targets such as choices, connection points and history points are
            // entered through the state that owns them.
            RTState state;
            if(target instanceof RTState)
            {
                state = (RTState)target;
            }
            else
            {
                state = target.getContainer();
            }
            // Reaching a final or exit point sets the current state to its container and clears
            // history in that container and all its substates, so a later entry starts fresh;
            // every flag except CF_RETURN_AT_END is dropped.
            if(target instanceof RTFinalState)
            {
                // Final state
                addSetState(state, body);
                resetHistoryVars(state, body);
                return flags & CF_RETURN_AT_END;
            }
            final boolean entering = transition.isEntering();
            if(entering)
            {
                // Any assignment pending from an earlier exit is cancelled, because entering
                // assigns the state here or defers it anew.
                flags &= ~CF_SET_STATE;
                // The enter function sets the state and the container's history slot before the
                // user entry code runs, as built in buildEnter.
                if(state.hasEntryCode())
                {
                    CPPFunctionCall call = factory.createCPPFunctionCall();
                    call.setName(state.getEnterName());
                    body.add(CppModelUtil.newExpressionStatement(call));
                }
                else if((flags & CF_LAST) != 0)
                {
                    // On the last segment with no entry code, the state and history are set
                    // directly.
                    addSetStateAndHistory(state, true, body);
                }
                else
                {
                    // On an intermediate segment only the container's history is recorded; the
                    // state assignment is deferred through CF_SET_STATE so that a later segment or
                    // the caller sets it once.
                    addSetStateAndHistory(state, false, body);
                    flags |= CF_SET_STATE;
                }
            }
            if((flags & CF_LAST) != 0)
            {
                flags ^= CF_LAST;
                // State and connection-point targets then run the entered state's init function
                // when it has initial transitions; when not entering, a pending state assignment
                // is made here instead.
                if((target instanceof RTConnectionPoint) || (target instanceof RTState))
                {
                    if(entering)
                    {
                        if(state.hasInitial())
                            body.add(CppModelUtil.newCallStatement(state.getInitName()));
                    }
                    else if((flags & CF_SET_STATE) != 0)
                    {
                        flags ^= CF_SET_STATE;
                        addSetState(state, body);
                    }
                }
                else if(target instanceof RTDeepHistory)
                {
                    if((flags & CF_SET_STATE) != 0)
                    {
                        flags ^= CF_SET_STATE;
                        addSetState(state, body);
                    }
                    addCallHistory(state, true, body);
                }
                else if(target instanceof RTShallowHistory)
                {
                    if((flags & CF_SET_STATE) != 0)
                    {
                        flags ^= CF_SET_STATE;
                        addSetState(state, body);
                    }
                    addCallHistory(state, false, body);
                }
            }
            return flags;
        }

        void addSetHistory(
                RTState state,
                int value,
                List<CPPStatement> body) {
            // States without a history variable, having no history point or no substates, are
            // skipped, matching the fields created in buildNestedClassForCurrentState.
            if(state.hasHistoryVar())
                body.add(newAssignment(historyRef(state), value));
        }

        void addSetState(
                RTState state,
                List<CPPStatement> body) {
            // Example: for state id 4 named Idle this emits rtg_state_Foo.state = 4U followed by a
            // comment with the state's name and qualified name.
            body.add(newAssignment(bookKeepingStateRef, Integer.toString(state.getId()) + "U" + //$NON-NLS-1$
                    getQualifiedStateComment(state.getElement())));
            if(hasClassScopedStateEntry)
                addClassScopedStateEntry(body);
        }

        void addSetStateAndHistory(
                RTState state,
                boolean setState,
                List<CPPStatement> body) {
            // The container's history slot receives this state's id, so a later history entry into
            // the container returns here; the top state has no container and records nothing.
            RTState container = state.getContainer();
            int id = state.getId();
            if(setState)
                addSetState(state, body);
            if(container != null)
                addSetHistory(container, id, body);
        }

        void addClassScopedStateEntry(
                List<CPPStatement> body) {
            CPPFunctionCall call = factory.createCPPFunctionCall();
            call.setName(RTG_STATE_ENTRY);
            body.add(CppModelUtil.newExpressionStatement(call));
        }

        /**
         * Follows one transition along its chain and returns false only when a choice or junction
         * target is already on the current path. A segment into a vertex that has outgoing
         * transitions but is not a choice or junction is pushed onto delayed and emitted once per
         * path beyond it, while a choice or junction first flushes the delayed segments and then
         * has its branches tested.
         */
        boolean addTransition(
                RTTransition transition,
                List<RTTransition> delayed,
                List<CPPStatement> body,
                int flags) {
            RTVertex target = transition.getTarget();
            List<RTTransition> following = target == null ? Collections.<RTTransition> emptyList() : target
                    .getOutgoing();
            if((target instanceof RTChoicePoint) || (target instanceof RTJunctionPoint))
            {
                // A repeat visit means the chain loops through this choice or junction, so
                // emission stops instead of recursing forever.
                if(loopChecker.add(target) == false)
                    return false;
                for(RTTransition segment : delayed)
                    flags = addSegment(segment, body, flags);
                // A choice with no way out makes this segment the last one.
                if(following.isEmpty())
                    flags |= CF_LAST;
                flags = addSegment(transition, body, flags);
                // The choice's branches return on their own; if none is unconditional, control
                // falls through, so any pending state assignment is made on the choice's owner and
                // the function returns.
                if(!addTransitions(following, body, flags | CF_RETURN_AT_END))
                {
                    if((target != null) && ((flags & CF_SET_STATE) != 0))
                        addSetState(target.getContainer(), body);
                    body.add(CppModelUtil.newReturn());
                }
                // Removed again so the same choice may be reached along another path that does not
                // loop.
                loopChecker.remove(target);
                return true;
            }
            // A vertex with no outgoing transitions ends the chain: every delayed segment and then
            // this one are emitted in order, the last one with CF_LAST.
            if(following.isEmpty())
            {
                for(RTTransition segment : delayed)
                    flags = addSegment(segment, body, flags);
                flags = addSegment(transition, body, flags | CF_LAST);
                if((flags & CF_RETURN_AT_END) != 0)
                    body.add(CppModelUtil.newReturn());
                return true;
            }
            // The segment is delayed while the target's outgoing transitions are explored and
            // removed afterwards, so sibling paths start from the same prefix.
            delayed.add(transition);
            boolean handled = addTransitions(following, delayed, body, flags);
            delayed.remove(delayed.size() - 1);
            return handled;
        }

        boolean addTransitions(
                List<RTTransition> transitions,
                List<CPPStatement> body,
                int flags) {
            // Each top-level call starts a fresh chain with no delayed segments.
            List<RTTransition> delayed = new ArrayList<PassiveStatemachineGenerator.RTTransition>();
            return addTransitions(transitions, delayed, body, flags);
        }

        /**
         * Emits an if for each guarded transition in list order, each branch ending in a return,
         * then the unconditional transition as fallthrough code. The first guardless transition
         * becomes the fallback and later guardless ones are reported as unreachable. Returns false
         * when there is no unconditional transition, so callers know control can fall past the
         * emitted ifs; otherwise returns addTransition's result for the fallback.
         */
        boolean addTransitions(
                List<RTTransition> transitions,
                List<RTTransition> delayed,
                List<CPPStatement> body,
                int flags) {
            RTTransition unconditional = null;
            List<Transition> unreachable = new ArrayList<Transition>();
            for(RTTransition transition : transitions)
            {
                Guard guard = transition.getGuard();
                if(guard == null)
                {
                    if(unconditional == null)
                        unconditional = transition;
                    else
                        unreachable.add(transition.getElement());
                }
                else
                {
                    CPPCompositeStatement variant = factory.createCPPCompositeStatement();
                    List<CPPStatement> variantBody = variant.getBody();
                    // The branch's own result is not consulted; the guard test wraps whatever it
                    // emits.
                    addTransition(transition, delayed, variantBody, flags | CF_RETURN_AT_END);

                    CPPExpression condition = newGuard(guard);
                    CPPConditional guarded = factory.createCPPConditional();
                    guarded.setCondition(condition);
                    // A single statement is used directly as the if body instead of a block.
                    if(variantBody.size() == 1)
                        guarded.setBody(variantBody.get(0));
                    else
                        guarded.setBody(variant);
                    CPPIfStatement ifStatement = factory.createCPPIfStatement();
                    ifStatement.getConditionals().add(guarded);
                    body.add(ifStatement);
                }
            }
            // Reports the ambiguity through the configured unreachable-transition rule against the
            // fallback transition, listing the others; code is still emitted only for the
            // fallback.
            if(!unreachable.isEmpty() && unconditional != null)
            {
            	RulesConfiguration rc = RulesConfiguration.get();
            	RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(unconditional.getElement());
            	RulesConfiguration.Rule rule_unreachableTransition = config.getRule(rc.UNREACHABLE_TRANSITION.id);
                String name = StatemachineTransformer.getTransitionName(unconditional.getElement());
                // An unnamed transition is described as this transition in the message.
                String transitionName = name.isBlank() ? "this transition" : "transition '"+name+"'";
            	CPPGeneratorART.addDiagnosticMessage(cppTransformer.messages, rule_unreachableTransition,
            			"In the state machine of class '"+artClass.getName()+"', "+transitionName+" is unconditional and ambiguous with other unconditional transitions that therefore are unreachable",
            			unconditional.getElement(),
            			ArtlangPackage.Literals.NAMED_ELEMENT__NAME,
            			unreachable,
            			"unreachable transition");
            }
            if(unconditional == null)
                return false;
            return addTransition(unconditional, delayed, body, flags);
        }
        
        /**
         * Builds an if around the variant block the same way addTransitions does, returning null
         * for a missing guard or one whose code is else.
         */
        CPPIfStatement newIfStatement(
        		Guard guard,
        		CPPCompositeStatement variant) {
            List<CPPStatement> variantBody = variant.getBody();
            CPPExpression condition = newGuard(guard);
            if(condition==null)
            	return null;
            CPPConditional guarded = factory.createCPPConditional();
            guarded.setCondition(condition);
            if(variantBody.size() == 1)
                guarded.setBody(variantBody.get(0));
            else
                guarded.setBody(variant);
            CPPIfStatement ifStatement = factory.createCPPIfStatement();
            ifStatement.getConditionals().add(guarded);
            return ifStatement;
        }

        /**
         * Each trigger with its own guard gets an if block holding its transition, whose own guard
         * is tested again inside, ending in a return. Triggers without guards are then handled
         * together by addTransitions, and its result tells buildBehaviour whether the state
         * consumed the event unconditionally.
         */
        boolean addTriggers(
                List<RTTrigger> triggers,
                List<CPPStatement> body,
                int flags) {
            List<RTTransition> unconstrained = new ArrayList<RTTransition>(triggers.size());
            //First, take care of triggers with guards
            for(RTTrigger trigger : triggers)
            {
                // A null result means the trigger has no guard, or one whose code is else.
                CPPExpression guard = getGuardExpression(trigger);
                RTTransition transition = trigger.getTransition();
                if(guard == null)
                    unconstrained.add(transition);
                else {
	                CPPCompositeStatement variant = factory.createCPPCompositeStatement();
	                CPPConditional conditional = factory.createCPPConditional();
	                conditional.setBody(variant);
	                conditional.setCondition(guard);
	                CPPIfStatement ifStatement = factory.createCPPIfStatement();
	                ifStatement.getConditionals().add(conditional);
	                body.add(ifStatement);
	                addTransitions(Collections.singletonList(transition), variant.getBody(), flags | CF_RETURN_AT_END);
                }
            }
            //Now add transitions of triggers without guards
            return addTransitions(unconstrained, body, flags);
        }

        boolean findClassScopedStateEntry() {
            // Searches every trigger operation of the class for an exact name match.
            for(TriggerOperations operations : artClass.getTriggerOperations())
            {
            	for(TriggerOperation operation : operations.getTriggerOperation()) {
            		if(operation.getName().equals(RTG_STATE_ENTRY))
            			return true;
            	}
            }
            return false;
        }

        boolean analyze() {
            // Runs MachineAnalyzer and caches its results; both unsigned types are picked from
            // sizes, e.g. 3 exit levels and 12 states both give unsigned char.
            MachineAnalyzer analyzer = new MachineAnalyzer(machine, artClass);
            hasDeepHistory = analyzer.hasDeepHistory();
            hasShallowHistory = analyzer.hasShallowHistory();
            hasClassScopedStateEntry = findClassScopedStateEntry();
            maxExitDepth = analyzer.getMaxExitDepth();
            listCountType = unsignedType(maxExitDepth);
            states = analyzer.getStates();
            stateListType = unsignedType(states.size());
            // False stops build before anything is generated.
            return !analyzer.hasErrors();
        }

        /**
         * Order matters: enter and exit functions and the bookkeeping struct come first, then one
         * function per trigger operation with its own OperationInfo, then init functions, and
         * rtg_history last because only the earlier steps set callsHistory.
         */
        public void build() {
            if(!analyze())
                return;
            buildEnterExit();
            buildNestedClassForCurrentState();
            checkInitialization();
            for(TriggerOperations triggers : artClass.getTriggerOperations())
            {
            	for(TriggerOperation trigger : triggers.getTriggerOperation())
	                try {
	                    // The finally block keeps pushes and pops balanced even if building one
	                    // operation throws.
	                    operationStack.push(new OperationInfo());
	                    buildBehaviour(trigger);
	                }
	                finally {
	                    operationStack.pop();
	                }
            }
            for(RTState state : states)
                buildInit(state);
            if(callsHistory)
                buildHistory();
        }

        void setNeedList(
                boolean status) {
            // Outside a trigger function the request is ignored.
            if(operationStack.isEmpty())
                return;
            operationStack.peek().needList = status;
        }

        boolean isListNeeded() {
            if(operationStack.isEmpty())
                return false;
            if(operationStack.peek().needList)
                return true;
            return false;
        }

        /**
         * Builds the trigger function as a switch on rtg_state with one case group per state that
         * handles the operation or passes it up. States are visited parent before child. A state
         * whose own triggers don't fully handle the event can record itself for exit in rtg_list
         * and set rtg_state to its container, so an enclosing loop reruns the switch at the
         * container's case. States with nothing to do become extra labels of the nearest ancestor
         * case that has actions.
         */
        void buildBehaviour(
                TriggerOperation operation) {
            CPPFunction function = createTrigger(operation);
            if(function == null)
                return;
            boolean needLoop = false;
            // Records the current state in rtg_list, so rtg_exit later runs its exit code if an
            // ancestor handles the event.
            CPPExpression addExit = framework.getExpression("rtg_list[ rtg_count++ ] = rtg_state"); //$NON-NLS-1$
            // Indexed by state id; ids run from 1 to states.size(), so index 0 stays unused.
            ActionGroup[] groups = new ActionGroup[states.size() + 1];
            nextState: for(RTState state : states)
            {
            	
            	// Cycle detection starts afresh for each state's transitions.
            	loopChecker.clear();
                int containerId = state.getContainerId();
                List<RTTrigger> triggers = state.getTriggers(operation);
                // A state without triggers whose container has no group cannot pass the event
                // anywhere, so it gets no case and lands in the default return; once an ancestor
                // has a group, even trigger-less substates get one so they can pass the event up.
                if(triggers.isEmpty() && groups[containerId] == null)
                    continue;
                ActionGroup group = new ActionGroup(state);
                groups[state.getId()] = group;
                List<CPPStatement> stateSwitchBody = group.actions;
                // Initial flags mark the first segment of the chain, a return after it, and a
                // state variable still to be set.
                if(triggers.isEmpty() || !addTriggers(triggers, stateSwitchBody, CF_FIRST | CF_RETURN_AT_END
                        | CF_SET_STATE))
                {
                    if(state.hasExitCode())
                    {
                        stateSwitchBody.add(CppModelUtil.newExpressionStatement(addExit));
                        setNeedList(true);
                    }
                    // An empty case joins the nearest ancestor group that has actions by adding a
                    // label there; groups that are themselves empty are climbed past through their
                    // first state's container.
                    if(stateSwitchBody.isEmpty()) {
						do {
							group = groups[containerId];
							if(group==null) {
								continue nextState;
							} else if(group.actions.isEmpty()==false) {
								group.states.add(state);
								continue nextState;
							}
							else
								containerId = group.states.get(0).getContainerId();
							
						} while(true);
					}
                    else if(containerId == 1)
                        stateSwitchBody.add(CppModelUtil.newReturn());
                    else
                    {
                        // A state directly inside the top state (id 1) returns instead; otherwise
                        // the event is retried at the container: rtg_state takes the container id,
                        // break leaves the switch, and needLoop wraps the switch in a loop so it
                        // runs again.
                        stateSwitchBody.add(newAssignment("rtg_state", containerId)); //$NON-NLS-1$
                        stateSwitchBody.add(CppModelUtil.newBreak());
                        needLoop = true;
                    }
                }
            }
            CPPSwitchStatement stateSwitch = CppModelUtil.newSwitchStatement(
                    framework.getExpression("rtg_state"), new CPPStatement[0]); //$NON-NLS-1$
            List<CPPStatement> stateSwitchBody = stateSwitch.getBody();
            // Groups are emitted in id order, and states that share a group each get their own
            // case label.
            for(ActionGroup group : groups)
                if(group != null && !group.actions.isEmpty())
                {
                    for(RTState state : group.states)
                        stateSwitchBody.add(newCase(state));
                    // When several states share a case, rtg_state is set to the owning group's id
                    // before the shared actions run.
                    if(group.states.size() > 1)
                        stateSwitchBody.add(newAssignment("rtg_state", group.getId())); //$NON-NLS-1$
                    stateSwitchBody.addAll(group.actions);
                }
            // No state reacts to this operation, so the function gets an empty body.
            if(stateSwitchBody.isEmpty())
            {
                function.setBody(factory.createCPPCompositeStatement());
                return;
            }
            // Unhandled state ids, including containers reached by climbing that have no case, end
            // in a plain return.
            stateSwitchBody.add(CppModelUtil.newDefault());
            stateSwitchBody.add(CppModelUtil.newReturn());
            CPPStatement behavior = stateSwitch;
            // No condition or increment is set on this loop; each pass either returns or breaks
            // after moving rtg_state to a container.
            if(needLoop)
            {
                CPPForLoop loop = factory.createCPPForLoop();
                loop.setBody(CppModelUtil.newSingletonBlock(behavior));
                behavior = loop;
            }
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            List<CPPStatement> body = block.getBody();
            // Initializers are added after the switch is built because isListNeeded depends on
            // what emitting the cases recorded.
            addInitializers(isListNeeded(), body);
            body.add(behavior);
            function.setBody(block);
        }

        /**
         * Creates a public void member function named after the operation; parameters whose type
         * cannot be resolved or whose name is null are left out. buildBehaviour replaces the empty
         * body.
         */
        protected CPPFunction createTrigger(TriggerOperation trigger) {
        	String name = trigger.getName();
            CPPFactory factory = CPPFactory.eINSTANCE;
            CPPFunction function = null;
            function = factory.createCPPFunction();
            function.setOwnerType(cppType);
            function.setName(name);
            function.setVisibility(CPPVisibility.PUBLIC);
            function.setReturnType(framework.VOID);
            EList<TriggerOperationParameter> triggerOperationParameterList = trigger.getParameter();
            for(TriggerOperationParameter parameter : triggerOperationParameterList) {
            	CPPDataType type = framework.getCPPType(parameter.getType());
            	if(type!=null && parameter.getName()!=null)
            		CppModelUtil.newParameter(function, parameter.getName(), type);
            }
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            function.setBody(block);
            return function;
        }

        /**
         * Creates rtg_enter<id> only for states with entry code: it first sets the current state
         * and the container's history slot, then runs the user entry code in its own block.
         */
        void buildEnter(
                RTState state) {
            CPPUserCode entryCode = CPPTransformerART.getStateCode(state.getElement(), true);
            if(entryCode == null)
                return;
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            List<CPPStatement> body = block.getBody();
            addSetStateAndHistory(state, true, body);
            CPPCompositeStatement userBlock = factory.createCPPCompositeStatement();
            body.add(userBlock);
            userBlock.getBody().add(entryCode);
            newPrivateMethod(state.getEnterName(), block);
        }

        /**
         * Builds enter and exit functions for every state and, if any exit function exists,
         * rtg_exit taking a pointer to const state ids and a count; it loops over the recorded ids
         * and switches on each to call its exit function. Ids are recorded innermost first as the
         * trigger switch climbs, so nested exits run before enclosing ones.
         */
        void buildEnterExit() {
            // Capacity covers three statements per state plus the default label and its break.
            List<CPPStatement> stateSwitchBody = new ArrayList<CPPStatement>(3 * states.size()
                    + 2);
            for(RTState state : states)
            {
                buildEnter(state);
                CPPFunction method = buildExit(state);
                if(method != null)
                {
                    stateSwitchBody.add(newCase(state));
                    stateSwitchBody.add(CppModelUtil.newCallStatement(method.getName()));
                    stateSwitchBody.add(CppModelUtil.newBreak());
                }
            }
            // With no exit code anywhere, no rtg_exit function is generated.
            if(stateSwitchBody.isEmpty())
                return;
            stateSwitchBody.add(CppModelUtil.newDefault());
            stateSwitchBody.add(CppModelUtil.newBreak());
            CPPSwitchStatement stateSwitch = CppModelUtil.newSwitchStatement(framework.getExpression("*rtg_list"), new CPPStatement[0]); //$NON-NLS-1$
            stateSwitch.getBody().addAll(stateSwitchBody);
            CPPStatement loopBody = stateSwitch;
            CPPForLoop loop = factory.createCPPForLoop();
            loop.setCondition(framework.getExpression("rtg_count != 0U")); //$NON-NLS-1$
            loop.setIncrement(framework.getExpression("--rtg_count, ++rtg_list")); //$NON-NLS-1$
            loop.setBody(CppModelUtil.newSingletonBlock(loopBody));
            CPPFunction method = newPrivateMethod("rtg_exit", CppModelUtil.newSingletonBlock(loop)); //$NON-NLS-1$
            CppModelUtil.newParameter(method, "rtg_list", framework.pointerType(framework //$NON-NLS-1$
                    .constType(stateListType)));
            CppModelUtil.newParameter(method, "rtg_count", listCountType); //$NON-NLS-1$
            setNeedList(true);
        }

        /**
         * Returns the rtg_exit<id> function holding the state's exit code, or null when the state
         * has none, which also leaves it out of the rtg_exit switch.
         */
        CPPFunction buildExit(
                RTState state) {
        	
            CPPFunction method = null;
            CPPUserCode exitCode = CPPTransformerART.getStateCode(state.getElement(), false);
            if(exitCode != null)
                method = newUserMethod(state.getExitName(), exitCode);
            return method;
        }

        /**
         * Builds rtg_history. A slot of 0 holds no remembered substate, so the default branch
         * saves the current state and runs default history or init transitions. A slot that
         * differs from the current state is restored and its enter function run. With deep history
         * the whole test sits in a loop, so restoring descends level by level until a slot equals
         * the current state.
         */
        void buildHistory() {
            CPPExpression memory = framework.getExpression("*rtg_memory"); //$NON-NLS-1$
            CPPIfStatement discriminator = factory.createCPPIfStatement();
            List<CPPConditional> conditionals = discriminator.getConditionals();

            CPPBinary condition = factory.createCPPBinary();
            condition.setLeft(memory);
            condition.setOperator("=="); //$NON-NLS-1$
            condition.setRight(framework.getExpression("0U")); //$NON-NLS-1$
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            buildHistoryDefault(memory, block.getBody());
            CPPConditional conditional = factory.createCPPConditional();
            conditional.setBody(block);
            conditional.setCondition(condition);
            conditionals.add(conditional);

            condition = factory.createCPPBinary();
            condition.setLeft(memory);
            condition.setOperator("!="); //$NON-NLS-1$
            condition.setRight(framework.getExpression(bookKeepingStateRef));
            block = factory.createCPPCompositeStatement();
            buildHistoryMemory(memory, block.getBody());
            conditional = factory.createCPPConditional();
            conditional.setBody(block);
            conditional.setCondition(condition);
            conditionals.add(conditional);

            CPPStatement body;
            if(hasDeepHistory)
            {
                // An equal slot means nothing further to restore, which ends the loop.
                discriminator.setElse(CppModelUtil.newSingletonBlock(CppModelUtil.newBreak()));
                CPPForLoop loop = factory.createCPPForLoop();
                loop.setBody(CppModelUtil.newSingletonBlock(discriminator));
                body = loop;
            }
            else
                body = discriminator;

            CPPFunction method = buildHistorySignature();
            method.setBody(CppModelUtil.newSingletonBlock(body));
        }

        /**
         * Saves the current state, the composite being entered, into the empty slot, then switches
         * on it: deep defaults run (only when rtg_deep is non-zero if shallow history also
         * exists), then shallow defaults, and the init function if neither handled the entry.
         */
        void buildHistoryDefault(
                CPPExpression memory,
                List<CPPStatement> body) {
            CPPExpression stateRef = framework.getExpression(bookKeepingStateRef);
            CPPBinary saveHistory = factory.createCPPBinary();
            saveHistory.setLeft(memory);
            saveHistory.setOperator("="); //$NON-NLS-1$
            saveHistory.setRight(stateRef);
            body.add(CppModelUtil.newExpressionStatement(saveHistory));
            CPPSwitchStatement stateSwitch = CppModelUtil.newSwitchStatement(stateRef,
                    new CPPStatement[0]);
            List<CPPStatement> stateSwitchBody = stateSwitch.getBody();
            for(RTState state : states)
            {
                List<RTTransition> deep = state.getDeepHistory();
                List<RTTransition> shallow = state.getShallowHistory();
                boolean handled = false;
                // States without initial or history defaults get no case and fall to the default
                // label.
                if(!state.hasInitial() && deep.isEmpty() && shallow.isEmpty())
                    continue;
                stateSwitchBody.add(newCase(state));
                if(!deep.isEmpty())
                    if(!hasShallowHistory)
                        handled = addTransitions(deep, stateSwitchBody, 0);
                    else
                    {
                        CPPCompositeStatement block = factory.createCPPCompositeStatement();
                        CPPBinary test = factory.createCPPBinary();
                        test.setLeft(framework.getExpression("rtg_deep")); //$NON-NLS-1$
                        test.setOperator("!="); //$NON-NLS-1$
                        test.setRight(framework.getExpression("0")); //$NON-NLS-1$
                        CPPConditional conditional = factory.createCPPConditional();
                        conditional.setBody(block);
                        conditional.setCondition(test);
                        CPPIfStatement ifStatement = factory.createCPPIfStatement();
                        ifStatement.getConditionals().add(conditional);
                        stateSwitchBody.add(ifStatement);
                        List<CPPStatement> ifBody = block.getBody();
                        // With no unconditional deep default, break leaves the switch.
                        if(!addTransitions(deep, ifBody, 0))
                            ifBody.add(CppModelUtil.newBreak());
                    }
                if(!shallow.isEmpty())
                    handled |= addTransitions(shallow, stateSwitchBody, 0);
                if(!handled)
                    stateSwitchBody.add(CppModelUtil.newCallStatement(state.getInitName()));
                stateSwitchBody.add(CppModelUtil.newBreak());
            }
            if(!stateSwitchBody.isEmpty())
            {
                stateSwitchBody.add(CppModelUtil.newDefault());
                stateSwitchBody.add(CppModelUtil.newBreak());
                body.add(stateSwitch);
            }
            // Ends the deep-history loop once defaults have run.
            if(hasDeepHistory)
                body.add(CppModelUtil.newBreak());
        }

        /**
         * Restores the remembered substate as the current state and calls its enter function.
         * Under deep history, a restored state with its own history slot redirects rtg_memory to
         * that slot so the next loop pass restores one level deeper. When both history kinds
         * exist, a shallow call with rtg_deep equal to 0 stops after one level.
         */
        void buildHistoryMemory(
                CPPExpression memory,
                List<CPPStatement> body) {
            CPPExpression stateRef = framework.getExpression(bookKeepingStateRef);
            CPPBinary readHistory = factory.createCPPBinary();
            readHistory.setLeft(stateRef);
            readHistory.setOperator("="); //$NON-NLS-1$
            readHistory.setRight(memory);
            body.add(CppModelUtil.newExpressionStatement(readHistory));
            CPPSwitchStatement stateSwitch = CppModelUtil.newSwitchStatement(memory, new CPPStatement[0]);
            List<CPPStatement> stateSwitchBody = stateSwitch.getBody();
            for(RTState state : states)
            {
                boolean hasEntry = state.hasEntryCode();
                boolean history = hasDeepHistory && state.hasHistoryVar();
                if(!(hasEntry | history))
                    continue;
                stateSwitchBody.add(newCase(state));
                if(hasEntry)
                    stateSwitchBody.add(CppModelUtil.newCallStatement(state.getEnterName()));
                if(history)
                    addressHistory(state, stateSwitchBody);
                stateSwitchBody.add(CppModelUtil.newBreak());
            }
            if(!stateSwitchBody.isEmpty())
            {
                stateSwitchBody.add(CppModelUtil.newDefault());
                stateSwitchBody.add(CppModelUtil.newBreak());
                body.add(stateSwitch);
            }
            if(hasDeepHistory & hasShallowHistory)
            {
                CPPBinary test = factory.createCPPBinary();
                test.setLeft(framework.getExpression("rtg_deep")); //$NON-NLS-1$
                test.setOperator("=="); //$NON-NLS-1$
                test.setRight(framework.getExpression("0")); //$NON-NLS-1$
                CPPConditional conditional = factory.createCPPConditional();
                conditional.setBody(CppModelUtil.newBreak());
                conditional.setCondition(test);
                CPPIfStatement ifStatement = factory.createCPPIfStatement();
                ifStatement.getConditionals().add(conditional);
                body.add(ifStatement);
            }
        }

        /**
         * Declares the function with an empty body that buildHistory replaces; the second
         * parameter exists only when both deep and shallow history occur, matching
         * addCallHistory's arguments.
         */
        CPPFunction buildHistorySignature() {
            CPPFunction method = CppModelUtil.newFunction(cppType, "rtg_history"); //$NON-NLS-1$
            method.setBody(factory.createCPPCompositeStatement());
            method.setReturnType(framework.VOID);
            method.setVisibility(CPPVisibility.PRIVATE);
            CppModelUtil.newParameter(method, "rtg_memory", framework.pointerType(stateListType)); //$NON-NLS-1$
            if(hasDeepHistory & hasShallowHistory)
                CppModelUtil.newParameter(method, "rtg_deep", framework.INT); //$NON-NLS-1$
            return method;
        }

        void buildInit(
                RTState state) {
            // States without initials get no init function, except the top state (id 1), which
            // always gets one even when empty.
            List<RTTransition> initials = state.getInitials();
            if(initials.isEmpty() && state.getId() != 1)
                return;
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            addTransitions(initials, block.getBody(), 0);
            newPrivateMethod(state.getInitName(), block);
        }

		/**
		 * This Method builds the CPPCompositeType struct within the class currently being
		 * processed. The struct is called <code>RTState_&lt;classname&gt;</code>.
		 * 
		 * The struct provides two functionalities:
		 * <ol>
		 * <li> A field named "state" that contains the current state of the state machine.
		 * <li> For each state with a history variable, a field named "history&lt;i&gt;" that contains the last history.
		 * </ol>
		 * It also defines a constructor and destructor; the constructor initializes the "state" and all existing
		 * "history&lt;i&gt;" fields.
		 */
        void buildNestedClassForCurrentState() {
        	//create struct itself
            CPPCompositeType nestedClass = factory.createCPPCompositeType();
            nestedClass.setKind(CPPCompositeTypeKind.STRUCT);
            nestedClass.setName("RTState_" + cppType.getName()); //$NON-NLS-1$
            nestedClass.setOwnerType(cppType);
            nestedClass.setVisibility(CPPVisibility.PRIVATE);
            //create constructor for struct
            CPPConstructor ctor = CppModelUtil.newConstructor(nestedClass);
            ctor.setBody(factory.createCPPCompositeStatement());
            ctor.setInlineKind(CPPInlineKind.INSIDE_CLASS);
            ctor.setVisibility(CPPVisibility.PUBLIC);
            //create destructor for struct
            CPPFunction dtor = CppModelUtil.newDestructor(nestedClass);
            dtor.setBody(factory.createCPPCompositeStatement());
            dtor.setInlineKind(CPPInlineKind.INSIDE_CLASS);
            dtor.setVisibility(CPPVisibility.PUBLIC);
            //create field for state
            CPPVariable field = factory.createCPPVariable();
            field.setName("state");
            field.setOwnerType(nestedClass);
            field.setType(stateListType);
            field.setVisibility(CPPVisibility.PUBLIC);
            //create list of partInitializers for struct
            List<CPPPartInitializer> initializers = ctor.getPartInitializers();
            
        	// states is empty only when the class has no state machine; then no initializers,
        	// history fields or bookkeeping member are created.
        	nextState: {
				if (states.isEmpty())
					break nextState;

				// The initial id comes from getInitialStateId, e.g. 2U when construction can start
				// directly in state 2.
				initializers.add(CppModelUtil.newPartInitializer(field.getName(),
						new CPPExpression[] { framework.getExpression(getInitialStateId() + "U") }));

				CPPExpression zero = framework.getExpression("0U");

				for (RTState state : states) {
					if (!state.hasHistoryVar())
						continue;

					// Each history slot starts at 0U, which rtg_history reads as no remembered
					// substate.
					field = factory.createCPPVariable();
					field.setName("history" + state.getId());
					field.setInitialValue(zero);
					field.setOwnerType(nestedClass);
					field.setType(stateListType);
					field.setVisibility(CPPVisibility.PUBLIC);
					initializers.add(CppModelUtil.newPartInitializer(field.getName(), new CPPExpression[] { zero }));
				}

				// This member, of the struct type, is what bookKeepingStateRef and historyRef
				// address.
				field = factory.createCPPVariable();
				field.setName(bookKeepingClassVar);
				field.setOwnerType(cppType);
				field.setType(nestedClass);
			}
        }

        void checkInitialization() {
            if(states.isEmpty())
                return;
            RTState topState = states.get(0);
            List<RTTransition> initials = topState.getInitials();
            if(!initials.isEmpty())
            {
                for(RTTransition transition : initials)
                {
                    if(transition.getGuard() == null)
                        return;
                }
            }
            else
            {
                if(states.size() < 2)
                    return;
            }
        }

        CPPExpression getGuardExpression(
                RTTrigger trigger) {
            // Null when the trigger has no guard; newGuard also yields null for an else guard, and
            // addTriggers treats both as unconstrained.
            Guard triggerGuard = trigger.getTriggerGuard();
            if(triggerGuard == null)
                return null;
            return newGuard(triggerGuard);
        }

        /**
         * Starts from the top state (1) unless the top has exactly one initial transition with no
         * guard and no effect, leading to a state with no entry code and no initials of its own;
         * then construction stores that state's id directly. Example: a plain top initial into
         * such a state 2 gives 2.
         */
        int getInitialStateId() {
            List<RTTransition> initials = states.get(0).getInitials();
            int stateId = 1;
            if(initials.size() == 1)
            {
                RTTransition transition = initials.get(0);
                if(transition.getGuard() == null && !transition.hasEffect())
                {
                    RTVertex target = transition.getTarget();
                    if(target instanceof RTState)
                    {
                        RTState state = (RTState)target;
                        if(!state.hasEntryCode() && state.getInitials().isEmpty())
                            stateId = state.getId();
                    }
                }
            }
            return stateId;
        }

        String historyRef(
                RTState state) {
            // Example: state 3 of class Foo gives rtg_state_Foo.history3.
            return bookKeepingClassVar + ".history" + state.getId();
        }

        CPPStatement newAssignment(
                String var,
                String value) {
            CPPBinary binary = factory.createCPPBinary();
            binary.setLeft(framework.getExpression(var));
            binary.setOperator("="); //$NON-NLS-1$
            binary.setRight(framework.getExpression(value));
            return CppModelUtil.newExpressionStatement(binary);
        }

        CPPStatement newAssignment(
                String var,
                int value) {
            CPPBinary binary = factory.createCPPBinary();
            binary.setLeft(framework.getExpression(var));
            binary.setOperator("="); //$NON-NLS-1$
            // U is appended to make an unsigned literal, e.g. 5 becomes 5U.
            binary.setRight(framework.getExpression(value + "U"));
            return CppModelUtil.newExpressionStatement(binary);
        }

        CPPCaseLabel newCase(
                RTState state) {
            // Labels read like 4U followed by a comment naming the state; the top state has no
            // element and gets the final-state comment.
            return framework.newCase(state.getId() + "U" + getQualifiedStateComment(state.element));
        }

        CPPExpression newGuard(
                Guard guard) {
            CPPExpression guardExp = null;
            // A missing guard or one whose code is else yields null; otherwise the guard's user
            // expression is returned after being set as a conditional's condition.
            if(guard!=null && !("else".equals(guard.getCode().trim()))) {
	            CPPConditional conditional = factory.createCPPConditional();
	            CPPUserExpression userExpression = CPPTransformerART.getUserExpression(guard);
	            conditional.setCondition(userExpression);
	            guardExp = conditional.getCondition();
            }
            return guardExp;
        }

        CPPVariable newLocalVar(
                String name,
                CPPDataType type,
                String init) {
            CPPVariable var = factory.createCPPVariable();
            var.setName(name);
            var.setType(type);
            // A null init leaves the variable uninitialized, as rtg_list is declared.
            if(init != null)
                var.setInitialValue(framework.getExpression(init));
            return var;
        }

        CPPFunction newPrivateMethod(
                String name,
                CPPCompositeStatement body) {
            // Creates a void member function of cppType; for template classes it is placed inline
            // in the class body.
            CPPFunction method = CppModelUtil.newFunction(cppType, name);
            method.setBody(body);
            method.setReturnType(framework.VOID);
            EList<TemplateParameter> templateParameterList = artClass.getTemplateParameter();
            if(templateParameterList!=null && templateParameterList.size()>0)
            	method.setInlineKind(CPPInlineKind.INSIDE_CLASS);
            return method;
        }

        CPPFunction newUserMethod(
                String name,
                CPPUserCode userCode) {
            CPPCompositeStatement block = factory.createCPPCompositeStatement();
            block.getBody().add(userCode);
            CPPFunction method = newPrivateMethod(name, block);
            return method;
        }

        /**
         * Zeroes the history slot of state and, recursively, of every substate, e.g. an exit point
         * inside state 2 clears history2 and the slots of all states nested under 2.
         */
        void resetHistoryVars(
                RTState state,
                List<CPPStatement> body) {
            addSetHistory(state, 0, body);
            for(RTState substate : state.getStates())
                resetHistoryVars(substate, body);
        }

        CPPDataType unsignedType(
                int maxValue) {
            // Example: 255 gives unsigned char, 256 to 65535 give unsigned short, anything larger
            // unsigned.
            if(maxValue < 256)
                return framework.getCPPType("unsigned char");
            if(maxValue < 65536)
                return framework.getCPPType("unsigned short");
            return framework.getCPPType("unsigned");
        }
    }

    /**
     * Walks the model once in its constructor: analyzeStateMachine recurses through nested
     * machines creating RTState objects with preorder ids and mapping each vertex to a wrapper,
     * then analyze resolves every collected transition's source and target through vertexMap and
     * attaches it to its source.
     */
    static final class MachineAnalyzer {

        final StateMachine machine;

        int maxExitDepth;
        /**
         * Maps model vertices to wrappers, including synthetic entry points made for initial
         * transitions.
         */
        final Map<Vertex,RTVertex> vertexMap;
        /**
         * Transitions of all machines, top level first, in the order analyzeStateMachine visited
         * them.
         */
        final List<Transition> artTransitions;
        boolean deepHistory;
        boolean hasErrors;
        boolean shallowHistory;
        final List<RTState> states;
        /**
         * Highest state id handed out so far; the next state gets lastStateId + 1.
         */
        int lastStateId;
        
        /**
         * Maps an initial transition to the synthetic entry point that stands in as its source.
         */
        private HashMap<Transition, EntryPoint> transitionEntryPointMap;

        static final State containingState(Vertex vertex)
        {
            // Null stays null, a state is its own containing state, and any other vertex maps to
            // the state enclosing it.
            if(vertex == null) {
	            return null;
            }
            if(vertex instanceof State) {
	            return (State)vertex;
            }
            return AllRTModelUtils._State.getContainingState(vertex);
        }

        public MachineAnalyzer(
                StateMachine machine,
                com.hcl.rtistic.art.artlang.Class clazz) {
            deepHistory = false;
            hasErrors = false;
            lastStateId = 0;
            this.machine = machine;
            maxExitDepth = 0;
            shallowHistory = false;
            states = new ArrayList<>();
            artTransitions = new ArrayList<>();
            vertexMap = new HashMap<>();
            transitionEntryPointMap = new HashMap<>();
            // Without a state machine nothing is analyzed and states stays empty.
            if(machine != null)
                analyze();
        }
        
        void addError(
                NamedElement element,
                String message) {
            // Marks the analysis failed; element and message are not kept.
            hasErrors = true;
        }

        void analyze() {
            // The top state is created first and always has id 1.
            RTState topState = new RTState();
            states.add(topState);
            lastStateId = topState.getId();
            EList<Transition> transitions = machine.getTransition();
            // A top machine without transitions leaves only the top state.
            if(transitions.size() == 0)
                return;
            analyzeStateMachine(topState, machine, new AnalysisInfo());
            int id = 0;
			
            for(Transition artTransition : artTransitions) {
                Vertex artSource = artTransition.getSource();
                
                // Initial transitions start from the entry point created for them in analyzeStateMachine
                if(artTransition instanceof InitialTransition) {
                    // Initial transitions start from the entry point created for them in
                    // analyzeStateMachine.
                    artSource = (Vertex) transitionEntryPointMap.get(artTransition);
                }
                Vertex artTarget = artTransition.getTarget();
                RTVertex source = vertexMap.get(artSource);
                RTVertex target = vertexMap.get(artTarget);
                
                // A transition inside a nested machine with no mapped source starts from the
                // composite state owning that machine.
                if(artSource == null && artTransition.eContainer() instanceof NestedStateMachine) {
                	// Outgoing transition from nested composite state
                	NestedStateMachine nsm = (NestedStateMachine)artTransition.eContainer();
                	if(nsm.eContainer() instanceof State) {
                		source = vertexMap.get(nsm.eContainer());
                	}
                }
                
                if(source == null)
                    continue;

                // Ids count only transitions that found a source.
                RTTransition transition = new RTTransition(artTransition, ++id, source, target);

                if(!artTransition.isInternal()) {
	                State containingState = AllRTModelUtils._State.getContainingState(artTransition);
	
	                // Entering when the target's state does not enclose the transition's own
	                // containing state, e.g. a top-level transition into state S.
	                State targetState = containingState(artTarget);
	                if(!isWithin(containingState, targetState))
	                    transition.setEntering();
	                // Example: from state A to sibling B at top level, the containing state is
	                // null, both least-common-ancestor steps give null, and since A differs from
	                // null the transition is exiting.
	                State sourceState = containingState(artSource);
	                if(sourceState != null) {
	                    sourceState = originalState(sourceState);
	                    State effectState = leastCommonAncestor(sourceState, containingState);
	                    effectState = leastCommonAncestor(effectState, targetState);
	                    if(sourceState != effectState)
	                        transition.setExiting();
	                }
	                // Transitions without triggers are only wired as outgoing edges.
	                if(artTransition instanceof NonTriggeredTransition) {
	                    source.addOutgoing(transition);
	                    continue;
	                }
                }


                // Wiring depends on the source wrapper: RTState ignores it, initial and history
                // points hand it to their container's initials or defaults, and choices, junctions
                // and connection points keep it as an outgoing edge.
                source.addOutgoing(transition);
                
                // Each trigger is registered with the source; states store it, connection points
                // forward it to their owning state, and choices, junctions, finals, initial and
                // history points drop it.
                for(Trigger trigger : AllRTModelUtils._Transition.getTriggers(artTransition)){
                	TriggerOperation operation = trigger.getTriggerOperation();
	                source.addTrigger(operation, new RTTrigger(trigger, transition));
	            }
            }
        }

        void analyzeFinalState(
                RTState state,
                Vertex vertex) {
            vertexMap.put(vertex, new RTFinalState(state));
        }

        void analyzeStateMachine(
                RTState state,
                StateMachine sm,
                AnalysisInfo info) {
            EList<Transition> smTransitions = sm.getTransition();
            // Transitions are only collected here; they are resolved after the whole tree has been
            // walked, when vertexMap is complete.
            artTransitions.addAll(smTransitions);
            boolean shallow = false;
            for(Transition transition : smTransitions)
            {
                // Only the first initial transition of this machine gets a synthetic entry point,
                // mapped to an RTInitialPoint so its edge lands in the state's initials.
                if(!(transition instanceof InitialTransition))
                    continue;
                AnalysisInfo below = info.copyDown();

                EntryPoint entryPoint = ArtlangFactory.eINSTANCE.createEntryPoint();
                ((Map) vertexMap).put(entryPoint, new RTInitialPoint(state));
                transitionEntryPointMap.put(transition, entryPoint);
            	
                info.copyUp(below);
                break;
            }
            // History entry points are detected before recursing, so deep history is already in
            // info when nested states are analyzed, giving every nested composite a history slot.
            for(Vertex vertex : sm.getSubvertex())
            {
                if(vertex instanceof EntryPoint)
                    if(AllRTModelUtils._EntryPoint.isDeepHistoryEntryPoint((EntryPoint)vertex))
                        info.setDeepHistory();
                    else if(AllRTModelUtils._EntryPoint.isShallowHistoryEntryPoint((EntryPoint)vertex))
                        shallow = true;
            }
            analyzeSubVertices(sm, info, state);
            // Only composite states keep a history flag; a shallow point marks this level only,
            // while deep also marks every composite below through info.
            if(state.hasStates())
            {
                if(info.hasDeepHistory())
                {
                    deepHistory = true;
                    state.setHasHistory();
                }
                else if(shallow)
                {
                    state.setHasHistory();
                }
                shallowHistory |= shallow;
            }
        }

        private void analyzeSubVertices(
                StateMachine sm,
                AnalysisInfo info,
                RTState state) {
            // Each vertex gets its own copy of info, so exit depth does not leak between siblings
            // while exit code found below is merged back.
            for(Vertex vertex : sm.getSubvertex())
            {
                AnalysisInfo below = info.copyDown();
                analyzeVertex(state, vertex, below);
                info.copyUp(below);
            }
        }


        void analyzeEntryPoint(
                RTState state,
                EntryPoint entryPoint,
                AnalysisInfo info) {
            // History points mark the owning state as needing a history slot; any other entry
            // point becomes a plain connection point.
            if(AllRTModelUtils._EntryPoint.isShallowHistoryEntryPoint(entryPoint))
            {
                state.setHasHistory();
                ((Map) vertexMap).put(entryPoint, new RTShallowHistory(state));
            }
            else if(AllRTModelUtils._EntryPoint.isDeepHistoryEntryPoint(entryPoint))
            {
                state.setHasHistory();
                info.setDeepHistory();
                ((Map) vertexMap).put(entryPoint, new RTDeepHistory(state));
            }
            else
                ((Map) vertexMap).put(entryPoint, new RTConnectionPoint(state));
        }

        void analyzeState(
                RTState container,
                State state,
                AnalysisInfo info) {
            // The RTState is registered with the next id before recursing, giving every parent a
            // lower id than its substates.
            RTState subState = new RTState(state, container, ++lastStateId);
            states.add(subState);
            vertexMap.put(state, subState);
            container.addState(subState);

            // Only states with exit code deepen the exit chain; the deepest value seen sizes
            // rtg_list.
            if(subState.hasExitCode())
            {
                int exitDepth = info.incrementExitDepth();
                if(maxExitDepth < exitDepth)
                    maxExitDepth = exitDepth;
            }
            NestedStateMachine nsm = state.getStateMachine();
            if(nsm != null)
                analyzeStateMachine(subState, nsm, info);
            // Set when the state or anything below it has exit code, so addSegment knows leaving
            // it needs rtg_exit.
            if(info.hasExitCode())
            {
                subState.setContainsExitCode();
            }
        }

        void analyzeVertex(
                RTState state,
                Vertex vertex,
                AnalysisInfo info) {
            // Choices and junctions keep their own wrapper, exit points act as final states of
            // their owner, and other pseudo states get none, so transitions from them find no
            // source.
            if(vertex instanceof Choice)
                vertexMap.put(vertex, new RTChoicePoint(state));
            else if(vertex instanceof Junction)
                vertexMap.put(vertex, new RTJunctionPoint(state));
            else if(vertex instanceof EntryPoint)
                analyzeEntryPoint(state, (EntryPoint)vertex, info);
            else if(vertex instanceof ExitPoint)
                vertexMap.put(vertex, new RTFinalState(state));
            else if(vertex instanceof State)
                analyzeState(state, (State)vertex, info);
            //          else - pseudo states
        }
        
        public int getMaxExitDepth()
        {
            return maxExitDepth;
        }

        public List<RTState> getStates()
        {
            return this.states;
        }

        public boolean hasDeepHistory()
        {
            return deepHistory;
        }

        public boolean hasErrors()
        {
            return hasErrors;
        }

        public boolean hasShallowHistory()
        {
            return this.shallowHistory;
        }
    }

    /**
     * Choices never hold triggers; their outgoing transitions are the branches addTransitions
     * tests.
     */
    static final class RTChoicePoint extends RTVertex {

        public RTChoicePoint(
                RTState container) {
            super(container);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }


        @Override
        public boolean validOutgoing() {
            return !getOutgoing().isEmpty();
        }
    }

    /**
     * Stands for an ordinary entry point; questions about substates and exit code are answered for
     * the owning state, so a chain starting here exits that state's substates as one starting at
     * the state would.
     */
    static final class RTConnectionPoint extends RTVertex {

        public RTConnectionPoint(
                RTState container) {
            super(container);
        }

        @Override
        public boolean containsExitCode() {
            return getContainer().containsExitCode();
        }


        @Override
        public boolean hasStates() {
            return getContainer().hasStates();
        }
    }

    /**
     * Its outgoing transitions become the owning state's deep-history defaults, used by
     * rtg_history when no substate is remembered.
     */
    static final class RTDeepHistory extends RTVertex {

        public RTDeepHistory(
                RTState container) {
            super(container);
        }

        @Override
        public void addOutgoing(
                RTTransition transition) {
            getContainer().addDeepDefault(transition);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }
    }

    /**
     * Used for exit points; addSegment treats reaching one as completing the owning state.
     */
    static final class RTFinalState extends RTVertex {

        public RTFinalState(
                RTState container) {
            super(container);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }
    }

    /**
     * Its outgoing transitions become the owning state's initial transitions, which buildInit
     * turns into rtg_init<id>.
     */
    static final class RTInitialPoint extends RTVertex {

        public RTInitialPoint(
                RTState container) {
            super(container);
        }

        @Override
        public void addOutgoing(
                RTTransition transition) {
            getContainer().addInitial(transition);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }
    }

    static final class RTJunctionPoint extends RTVertex {

        public RTJunctionPoint(
                RTState container) {
            super(container);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }


        @Override
        public boolean validOutgoing() {
            return !getOutgoing().isEmpty();
        }
    }

    /**
     * Its outgoing transitions become the owning state's shallow-history defaults.
     */
    static final class RTShallowHistory extends RTVertex {

        public RTShallowHistory(
                RTState container) {
            super(container);
        }

        @Override
        public void addOutgoing(
                RTTransition transition) {
            getContainer().addShallowDefault(transition);
        }


        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // not valid
        }
    }

    /**
     * A model state or the top state, which has id 1 and no model element. Besides vertex data it
     * holds substates, initial and history default transitions and per-operation triggers, each
     * list created on first use.
     */
    static final class RTState extends RTVertex {

        static List<RTTransition> sorted(
                List<RTTransition> list) {
            // Sorts the list in place by transition id; a null list gives an immutable empty list.
            if(list == null)
                list = Collections.emptyList();
            else
                Collections.sort(list);
            return list;
        }

        boolean containsExitCode = false;


        List<RTTransition> deepHistory = null;
        final State element;
        final String enterName;
        final String exitName;

        /**
         * Set for composite states with a history point or under deep history; hasHistoryVar also
         * requires substates.
         */
        boolean hasHistory;
        final int id;
        List<RTTransition> initials;
        final String initName;
        List<RTTransition> shallowHistory;
        List<RTState> states;
        Map<TriggerOperation, List<RTTrigger>> triggerMap;
        
        /**
         * Top state: no container, no model element and id 1, so its functions are named
         * rtg_enter1, rtg_exit1 and rtg_init1.
         */
        public RTState() {
            super(null);
            this.element = null;
            hasHistory = false;
            id = 1;
            initials = null;
            shallowHistory = null;
            triggerMap = null;
            enterName = makeName("rtg_enter"); //$NON-NLS-1$
            exitName = makeName("rtg_exit"); //$NON-NLS-1$
            initName = makeName("rtg_init"); //$NON-NLS-1$
        }

        public RTState(
                State state,
                RTState container,
                int id) {
            super(container);
            this.element = state;
            hasHistory = false;
            this.id = id;
            initials = null;
            shallowHistory = null;
            triggerMap = null;
            enterName = makeName("rtg_enter"); //$NON-NLS-1$
            exitName = makeName("rtg_exit"); //$NON-NLS-1$
            initName = makeName("rtg_init"); //$NON-NLS-1$
        }

        public void addDeepDefault(
                RTTransition transition) {
            if(deepHistory == null)
                deepHistory = new ArrayList<RTTransition>(1);
            deepHistory.add(transition);
        }

        public void addInitial(
                RTTransition transition) {
            if(initials == null)
                initials = new ArrayList<RTTransition>(1);
            initials.add(transition);
        }

        /**
         * Transitions from a state are reached through its triggers instead, so nothing is kept as
         * outgoing.
         */
        @Override
        public void addOutgoing(
                RTTransition transition) {
            // not set here
        }

        public void addShallowDefault(
                RTTransition transition) {
            if(shallowHistory == null)
                shallowHistory = new ArrayList<RTTransition>(1);
            shallowHistory.add(transition);
        }

        public void addState(
                RTState substate) {
            if(states == null)
                states = new ArrayList<RTState>();
            states.add(substate);
        }

        @Override
        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // Triggers are grouped by operation in arrival order, which follows transition ids.
            if(triggerMap == null)
                triggerMap = new HashMap<TriggerOperation, List<RTTrigger>>();
            List<RTTrigger> triggers = triggerMap.get(operation);
            if(triggers == null)
            {
                triggers = new ArrayList<RTTrigger>();
                triggerMap.put(operation, triggers);
            }
            triggers.add(trigger);
        }

        @Override
        public boolean containsExitCode() {
            return this.containsExitCode;
        }

        public List<RTTransition> getDeepHistory() {
            return sorted(deepHistory);
        }

        public State getElement() {
            return element;
        }

        public String getEnterName() {
            return enterName;
        }

        public String getExitName() {
            return exitName;
        }

        public int getId() {
            return id;
        }

        public List<RTTransition> getInitials() {
            return sorted(initials);
        }


        public String getInitName() {
            return initName;
        }

        public List<RTTransition> getShallowHistory() {
            return sorted(shallowHistory);
        }

        public List<RTState> getStates() {
            if(states == null)
                return Collections.emptyList();
            return states;
        }

        public List<RTTrigger> getTriggers(TriggerOperation operation) {
            List<RTTrigger> triggers = null;
            if(triggerMap != null)
                triggers = triggerMap.get(operation);
            if(triggers == null)
                triggers = Collections.emptyList();
            return triggers;
        }

        public boolean hasEntryCode() {
            // Entry code is read from the state's nested state machine; a state without one, and
            // the top state, report none.
            if (element != null && element.getStateMachine() != null) {
            	if (element.getStateMachine().getEntryCode() != null) return true;
            	return false;
            }
            return false;
        }

        public boolean hasExitCode() {
            // Exit code is read from the nested state machine the same way.
            if (element != null && element.getStateMachine() != null) {
            	if (element.getStateMachine().getExitCode() != null) return true;
            	return false;
            }
            return false;
        }

        public boolean hasHistoryVar() {
            if(!hasHistory)
                return false;
            if(!this.hasStates())
                return false;
            return true;
        }

        public boolean hasInitial() {
            if(this.initials != null)
                return true;
            return false;
        }

        public boolean hasInitialOrHistory(
                boolean deep) {
            // Initials take precedence; only when there are none are the deep or shallow defaults
            // checked.
            List<RTTransition> transitions = this.initials;
            if(transitions == null)
                transitions = deep ? this.deepHistory : this.shallowHistory;
            if(transitions == null)
                return false;
            return true;
        }

        @Override
        public boolean hasStates() {
            if(states != null)
                return true;
            return false;
        }

        String makeName(
                String prefix) {
            // Example: prefix rtg_enter and id 7 give rtg_enter7.
            return prefix + id;
        }

        public void setContainsExitCode() {
            this.containsExitCode = true;
        }

        public void setHasHistory() {
            hasHistory = true;
        }
    }

    /**
     * Base wrapper for any vertex: it knows its owning state and keeps outgoing transitions on
     * first use; subclasses redirect edges or triggers as their kind needs.
     */
    static class RTVertex {
        final RTState container;
        List<RTTransition> outgoing;

        public RTVertex(
                RTState container) {
            this.container = container;
            this.outgoing = null;
        }

        public void addOutgoing(
                RTTransition transition) {
            if(this.outgoing == null)
                this.outgoing = new ArrayList<RTTransition>();
            this.outgoing.add(transition);
        }

        public void addTrigger(TriggerOperation operation, RTTrigger trigger) {
            // Plain vertices forward triggers to the state that owns them.
            container.addTrigger(operation, trigger);
        }

        public boolean containsExitCode() {
            return false;
        }

        public final RTState getContainer() {
            return this.container;
        }

        public final int getContainerId() {
            // 0 for the top state, which has no container.
            return this.container == null ? 0 : this.container.getId();
        }

        public final List<RTTransition> getOutgoing() {
            if(this.outgoing == null)
                return Collections.emptyList();
            return this.outgoing;
        }

        public boolean hasStates() {
            return false;
        }


        public boolean validOutgoing() {
            return true;
        }
    }

    public static void generate(com.hcl.rtistic.art.artlang.Class clazz, CPPCompositeType cppType,
            CPPFramework framework, CPPTransformerART cppTransformer) {
        // A new Builder per call, so no state carries over between classes.
        Builder builder = new Builder(clazz, cppType, framework, cppTransformer);
        builder.build();
    }

    public static boolean isWithin(
    		State candidate,
            State state) {
        // A null state encloses everything and a null candidate lies inside nothing; otherwise
        // candidate's ancestors are compared through originalState so redefinitions match.
        if(state == null)
            return true;
        if(candidate == null)
            return false;
        state = originalState(state);
        do {
            candidate = originalState(candidate);
            if(candidate == state)
                return true;

            candidate = AllRTModelUtils._State.getContainingState(candidate);
        } while(candidate != null);
        return false;
    }

    public static State originalState(
    		State state) {
        if(state == null)
            return state;
        // Follows getRedefinedElement until none is left, so a state and its redefinitions compare
        // as the same object.
        for(State redefined; (redefined = (State) state.getRedefinedElement()) != null;)
            state = redefined;
        return state;
    }

    public static State leastCommonAncestor(
    		State state1,
            State state2) {
        // Example: for sibling states A and B at top level, A's chain collects only A, then B's
        // containing state is null, which is returned.
        if(state1 == state2 || state2 == null)
            return state2;
        state2 = originalState(state2);
        Set<State> ancestors = new HashSet<>();
        while(state1 != null)
        {
            state1 = originalState(state1);
            if(state1 == state2)
                return state2;
            ancestors.add(state1);
            state1 = AllRTModelUtils._State.getContainingState(state1);
        }
        for(;;)
        {
            state2 = originalState(AllRTModelUtils._State.getContainingState(state2));
            if(state2 == null || ancestors.contains(state2))
                return state2;
        }
    }

	public static String getQualifiedStateComment(State element)
	{
		if (element != null)
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append(" /* ");
			buffer.append(element.getName());
			buffer.append(" (");
			buffer.append(AllRTMiscUtils.getQualifiedStateName(element));
			buffer.append(") */");
			return buffer.toString();
		}
		return " /* Final state */";
	}
    
}
