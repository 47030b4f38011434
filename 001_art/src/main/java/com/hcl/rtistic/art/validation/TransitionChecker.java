package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Checks rules imposed on transitions.
 * </p>
 */
public class TransitionChecker {
   public static void check(Transition transition, ValidationMessageAcceptor messageAcceptor) {

      // get rule where error is detected
      RulesConfiguration rc = RulesConfiguration.get();
      RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(transition);
      // An internal transition passes only when its direct container is a NestedStateMachine.
      RulesConfiguration.Rule rule_internalTransitionOutsideState = config.getRule(rc.INTERNAL_TRANSITION_OUTSIDE_STATE.id);
      RulesConfiguration.Rule rule_transitionToCompositeStateNoEntry = config.getRule(rc.TRANSITION_TO_COMPOSITE_STATE_NO_ENTRY.id);

      // check for internal transitions outside of states
      if(rule_internalTransitionOutsideState.isEnabled() && transition.isInternal() && !(transition.eContainer() instanceof NestedStateMachine)) {
         rule_internalTransitionOutsideState.report(messageAcceptor,
            "An internal transition must be defined inside a state, and not directly in the top state machine.",
            transition, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, ValidationMessageAcceptor.INSIGNIFICANT_INDEX);
      }

      // check for transitions targeting composite states without using entry points
      if(rule_transitionToCompositeStateNoEntry.isEnabled() && ValidationUtils.shouldValidateStateMachine(transition)) {
         // Only a transition whose target is the State itself is flagged. Targeting one of its
         // entry points is not.
         Vertex target = transition.getTarget();
         if(target instanceof State && ((State)target).isComposite()) {
            rule_transitionToCompositeStateNoEntry.report(messageAcceptor,
               "The state '" + target.getName() + "' is composite but is entered here without use of an entry point.",
               transition, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, ValidationMessageAcceptor.INSIGNIFICANT_INDEX);
         }
      }
   }

   /**
    * Describes the source for the trigger messages. For entry and exit points, shouldHaveTriggers
    * true adds "without incoming transitions", matching the rule that decides whether triggers are
    * required.
    */
   private static String getSourceDesc(Vertex source, boolean shouldHaveTriggers) {
      String str = AllRTMiscUtils.getKindDescription(source, true);
      if((source instanceof EntryPoint || source instanceof ExitPoint)) {
         // add some details to the description what makes this entry point / exit point a trigger
         str += " " + (shouldHaveTriggers ? "without" : "with") + " incoming transitions";
      }
      return str;
   }

   public static void checkTriggers(AllRTModelUtils._StateMachine.SMInfo smInfo, StateMachine originalContextSm, Transition transition, ValidationMessageAcceptor messageAcceptor) {

      // empty or standard state machines are valid - check only special state machines
      if(!ValidationUtils.shouldValidateStateMachine(originalContextSm)) {
         return;
      }

      final Vertex source = transition.getSource();
      // The given transition is the resolved one, while markers and rule configuration use its
      // original. incomingTransitions is passed in empty, and whatever it holds after the call is
      // listed as related elements.
      final Transition originalTransition = smInfo.getOriginalElement(transition);
      List<Transition> incomingTransitions = new ArrayList<Transition>();

      // check for transitions which have triggers although their source does not allow them
      if(AllRTModelUtils._Transition.hasUnexpectedTriggers(originalTransition, smInfo, incomingTransitions)) {
         RulesConfiguration rc = RulesConfiguration.get();
         List<RelatedElementData> relatedElements = new ArrayList<RelatedElementData>();

         // Own transitions are reported on their name. Inherited ones are reported on this state
         // machine, with the inherited transition as a related element.
         if(EcoreUtil.isAncestor(originalContextSm, originalTransition)) {
            // transition is one of our own transition
            RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalTransition);
            RulesConfiguration.Rule rule_unexpectedTriggers = config.getRule(rc.UNEXPECTED_TRIGGERS.id);

            for(Transition incoming : incomingTransitions) {
               relatedElements.add(new RelatedElementData(incoming, "Incoming transition causing triggers to be unexpected"));
            }

            String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
            // describe the transition by name if it has one
            String transDesc = transition.getName() != null ? ("The " + AllRTMiscUtils.getElementDescription(originalTransition)) : "This transition";
            rule_unexpectedTriggers.report(messageAcceptor,
               transDesc + " originates from " + getSourceDesc(source, false) + " and therefore must not have any triggers.",
               originalTransition,
               ArtlangPackage.Literals.NAMED_ELEMENT__NAME, ValidationMessageAcceptor.INSIGNIFICANT_INDEX,
               jsonRelated);

         } else {
            // transition is inherited
            relatedElements.add(new RelatedElementData(originalTransition, "Inherited transition"));

            for(Transition incoming : incomingTransitions) {
               relatedElements.add(new RelatedElementData(incoming, "Incoming transition causing triggers to be unexpected"));
            }

            String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
            RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalContextSm);
            RulesConfiguration.Rule rule_unexpectedTriggers = config.getRule(rc.UNEXPECTED_TRIGGERS.id);
            rule_unexpectedTriggers.report(messageAcceptor,
               "This state machine contains an inherited transition that originates from " + getSourceDesc(source, false) + " and therefore must not have any triggers.",
               originalContextSm,
               null, // no feature, the error is reported on the state machine
               ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated);
         }

         // Returning here keeps a transition with unexpected triggers from also being checked for
         // missing triggers.
         return;
      }

      // now we look for transitions without triggers:
      //   a) from states, triggers are required
      //   b) from entry points and exit points, triggers are required only if the point has no incoming transitions
      //   c) from all other vertices, no check is done

      if(!(originalTransition instanceof NonTriggeredTransition)) {
         return;  // only non-triggered transitions are checked in this function
      }

      // Transitions leaving junctions or any other vertex kind are never checked for missing
      // triggers.
      if(source instanceof State || source instanceof EntryPoint || source instanceof ExitPoint) {

         // decide about (a)
         boolean shouldHaveTriggers = true;

         if(source instanceof EntryPoint || source instanceof ExitPoint) {

            // (b)
            // triggers are only required if there are no incoming transitions pointing to the source entry / exit point
            Collection<Transition> incomings = smInfo.getLocalReferencers(source, ArtlangPackage.eINSTANCE.getTransition_Target());
            // An entry or exit point with incoming transitions may be left without a trigger.
            shouldHaveTriggers = incomings.isEmpty();
         }

         if(shouldHaveTriggers) {
            RulesConfiguration rc = RulesConfiguration.get();

            // trigger is missing
            // different handling if our own transition or inherited transitions, similar to the previous check
            if(EcoreUtil.isAncestor(originalContextSm, originalTransition)) {
               // transition is one of our own transition
               RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalTransition);
               RulesConfiguration.Rule rule_missingTriggers = config.getRule(rc.MISSING_TRIGGERS.id);

               String transDesc = transition.getName() != null ? ("The " + AllRTMiscUtils.getElementDescription(originalTransition)) : "This transition";
               rule_missingTriggers.report(messageAcceptor,
                  transDesc + " originates from " + getSourceDesc(source, shouldHaveTriggers) + " and therefore must have at least one trigger.",
                  originalTransition,
                  ArtlangPackage.Literals.NAMED_ELEMENT__NAME, ValidationMessageAcceptor.INSIGNIFICANT_INDEX);

            } else {
               // transition is inherited
               RelatedElementData relatedTrans = new RelatedElementData(originalTransition, "Inherited " + AllRTMiscUtils.getElementDescription(originalTransition));
               String jsonRelated = ValidationUtils.getJSONForRelatedElement(relatedTrans);

               RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalContextSm);
               RulesConfiguration.Rule rule_missingTriggers = config.getRule(rc.MISSING_TRIGGERS.id);
               rule_missingTriggers.report(messageAcceptor,
                  "This state machine contains an inherited transition that originates from " + getSourceDesc(source, shouldHaveTriggers) + " and therefore must have at least one trigger.",
                  originalContextSm,
                  null, // no feature, the error is reported on the state machine
                  ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated);
            }
         }
      }
   }

   public static void checkForCycles(AllRTModelUtils._StateMachine.SMInfo smInfo, StateMachine originalContextSm, Transition transition, ValidationMessageAcceptor messageAcceptor) {
      RulesConfiguration rc = RulesConfiguration.get();
      RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalContextSm);
      RulesConfiguration.Rule rule_circularTransitions = config.getRule(rc.CIRCULAR_TRANSITIONS.id);

      if(!rule_circularTransitions.isEnabled()) {
         return;  // error message is disabled
      }

      if(!ValidationUtils.shouldValidateStateMachine(originalContextSm)) {
         return;  // empty or standard state machine
      }

      // start only from transitions whose source is not a junction, entry point or exit point,
      // and follow the chain of transitions through such pseudo states
      Vertex source = transition.getSource();
      // A search starts only at transitions leaving a regular vertex. It then follows chains
      // through junctions, entry points and exit points.
      if(!(source instanceof Junction) && !(source instanceof EntryPoint) && !(source instanceof ExitPoint)) {

         Set<Vertex> traversedPoints = new HashSet<Vertex>();
         // Used as a stack: push adds to the front. The starting transition is never pushed.
         Deque<Transition> path = new ArrayDeque<Transition>();
         Vertex cycleStart = hasCycle(smInfo, transition, traversedPoints, path);
         if(cycleStart != null) {

            // unpack path to trace cycle
            // the cycle consists of the transitions starting at the one that leaves the cycle start
            List<Transition> cycle = new ArrayList<Transition>();
            // Walks the path from oldest to newest. Example: start S→J1, then pushes J1→J2, J2→J3,
            // J3→J2, with cycle start J2. J1→J2 is skipped, and J2→J3 and J3→J2 form the cycle.
            Iterator<Transition> it = path.descendingIterator();
            while(it.hasNext()) {
               Transition t = it.next();
               // Skips transitions until the first one leaving the cycle start. Every transition
               // after it is kept.
               if(t.getSource() != cycleStart && cycle.isEmpty()) {
                  continue;
               }
               Transition originalTransition = smInfo.getOriginalElement(t);
               cycle.add(originalTransition);
            }

            // provide the error to the original state machine, since the error may have been an inherited element
            String jsonRelated = ValidationUtils.getJSONForRelatedElements(cycle.iterator(),
               (e) -> AllRTMiscUtils.getElementDescription(e, true) + " on the transition cycle"
            );
            rule_circularTransitions.report(messageAcceptor,
               "This state machine contains a transition cycle.",
               originalContextSm,
               null, // report to context element!
               ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated);
         }
      }
   }

   /**
    * Depth-first search through pseudo-state targets. Returns the first point reached twice on the
    * current path, or null. On success, path still holds every transition up to the one closing
    * the cycle.
    */
   private static Vertex hasCycle(AllRTModelUtils._StateMachine.SMInfo smInfo, Transition transition, Set<Vertex> traversedPoints, Deque<Transition> path) {
      final Vertex target = transition.getTarget();

      // we only need to traverse with junctions, entry points and exit points as targets
      if(!(target instanceof Junction || target instanceof EntryPoint || target instanceof ExitPoint)) {
         // A regular vertex ends the chain without a cycle.
         return null;
      }

      // traversedPoints holds only points on the current path, because they are removed on
      // backtracking. Reaching a point again through another branch is therefore not taken as a
      // cycle.
      if(traversedPoints.contains(target)) {
         // the point was reached again, so it is the start of a cycle
         return target;
      }

      traversedPoints.add(target);
      Collection<Transition> outgoings = smInfo.getLocalReferencers(target, ArtlangPackage.eINSTANCE.getTransition_Source());

      for(Transition t : outgoings) {
         path.push(t);
         Vertex result = hasCycle(smInfo, t, traversedPoints, path);
         if(result != null) {
            return result;
         }

         // Popped only when no cycle was found, so path keeps the cycle for the caller.
         path.pop();
      }

      // no cycle was found through any of the outgoing transitions
      traversedPoints.remove(target);
      return null;
   }

   public static void checkCompositeStateEnterWithoutEntryPoint(AllRTModelUtils._StateMachine.SMInfo smInfo, StateMachine originalContextSm, Transition transition, ValidationMessageAcceptor messageAcceptor) {
      RulesConfiguration rc = RulesConfiguration.get(); // used by all code below

      // we don't want issues in empty or standard state machines
      if(!ValidationUtils.shouldValidateStateMachine(originalContextSm)) {
         return;
      }

      // composite states are those which have a nested state machine - we need to check if their nested state machine has an initial transition
      final Vertex target = transition.getTarget();
      if(target instanceof State && ((State)target).isComposite()) {
         NestedStateMachine nestedStateMachine = ((State)target).getStateMachine();

         boolean hasInitialTransition = false;
         // Each transition's original element decides whether it is an initial transition. One
         // initial transition is enough.
         for(Transition t : nestedStateMachine.getTransition()) {
            Transition originalTransition = smInfo.getOriginalElement(t);
            if(originalTransition instanceof InitialTransition) {
               hasInitialTransition = true;
               break;
            }
         }

         // Entering a composite state without an entry point is only reported when its nested
         // state machine has no initial transition.
         if(!hasInitialTransition) {
            // we want to create markers at the original transitions
            Transition originalTransition = smInfo.getOriginalElement(transition);
            if(EcoreUtil.isAncestor(originalContextSm, originalTransition)) {
               // transition is one of our own transition
               RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalTransition);
               RulesConfiguration.Rule rule_transitionToCompositeStateNoEntryNoInitialTrans = config.getRule(rc.TRANSITION_TO_COMPOSITE_STATE_NO_ENTRY_NO_INITIAL_TRANS.id);
               rule_transitionToCompositeStateNoEntryNoInitialTrans.report(messageAcceptor,
                  "The composite state '" + target.getName() + "' is entered by this transition without use of an entry point, but its nested state machine has no initial transition.",
                  originalTransition, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, ValidationMessageAcceptor.INSIGNIFICANT_INDEX);
            } else {
               // transition is inherited
               RelatedElementData relatedTrans = new RelatedElementData(originalTransition, "Inherited " + AllRTMiscUtils.getElementDescription(originalTransition));
               String jsonRelated = ValidationUtils.getJSONForRelatedElement(relatedTrans);

               RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalContextSm);
               RulesConfiguration.Rule rule_transitionToCompositeStateNoEntryNoInitialTrans = config.getRule(rc.TRANSITION_TO_COMPOSITE_STATE_NO_ENTRY_NO_INITIAL_TRANS.id);
               rule_transitionToCompositeStateNoEntryNoInitialTrans.report(messageAcceptor,
                  "This state machine contains an inherited transition that enters the composite state '" + target.getName() + "' without use of an entry point, but the nested state machine of that state has no initial transition.",
                  originalContextSm,
                  null, // no feature, the error is reported on the state machine
                  ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated);
            }
         }
      }
   }
}
