/*
 * Checks that a state machine has exactly one initial transition, counting what getAllTransitions
 * returns, which may include inherited transitions. A top state machine with none, and any machine
 * with more than one, is reported on the machine itself. A nested machine with none passes, as
 * does any machine with exactly one.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Checks for {@link StateMachine} related to initial transitions.
 */
public class InitialTransitionChecker {

  public static void check(StateMachine sm, ValidationMessageAcceptor messageAcceptor) {
    RulesConfiguration rc = RulesConfiguration.get();
    ContextualConfig config = rc.getRuleConfigFromContext(sm);
    // initial transition count
    Rule rule_initialTransitionCount = config.getRule(rc.INITIAL_TRANSITION_COUNT.id);
    if (!rule_initialTransitionCount.isEnabled()) {
      return;
    }

    // This check comes after the rule switch, so a disabled rule returns before the state machine
    // is considered.
    if (!ValidationUtils.shouldValidateStateMachine(sm)) {
      return;
    }

    List<Transition> allTransitions = AllRTModelUtils._StateMachine.getAllTransitions(sm);
    List<InitialTransition> initialTransitions = new ArrayList<>();
    // Only InitialTransition instances are kept; all other transitions are ignored for the count.
    for (Transition t : allTransitions) {
      if (t instanceof InitialTransition) {
        initialTransitions.add((InitialTransition) t);
      }
    }

    if (initialTransitions.size() == 1) {
      return;
    }

    // The machine's container must be a NamedElement, else the cast throws. Its lower-cased EClass
    // name gives the owner kind in the message.
    NamedElement smOwner = (NamedElement) sm.eContainer();
    String smOwnerKind = smOwner.eClass().getName().toLowerCase();
    if (sm instanceof TopStateMachine && initialTransitions.size() == 0) {
      rule_initialTransitionCount.report(messageAcceptor,
          "The state machine of " + smOwnerKind + " '" + smOwner.getName() + "' has no initial transition.", sm, null, -1);
    } else if (initialTransitions.size() > 1) {
      // Each initial transition is labelled local when its nearest containing state machine is sm
      // itself, and inherited otherwise.
      String jsonRelated = ValidationUtils.getJSONForRelatedElements(initialTransitions.iterator(), it -> {
        EObject otherSM = EcoreUtil2.getContainerOfType(it, StateMachine.class);
        return otherSM == sm ? "local initial transition" : "inherited initial transition";
      });

      rule_initialTransitionCount.report(messageAcceptor,
          "The state machine of " + smOwnerKind + " '" + smOwner.getName() + "' has too many (" + initialTransitions.size() + ") initial transitions.", sm, null, -1, jsonRelated);
    }
  }

}
