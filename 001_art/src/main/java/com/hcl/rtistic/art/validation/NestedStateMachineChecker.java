/*
 * Reports a composite state whose nested state machine has more than one entry action or more than
 * one exit action, with one report per kind. Each report is placed on the state's name and lists
 * every action of that kind as a related element. Nothing is checked when the entry/exit-count
 * rule is disabled for the nested machine's context.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Stateless; only the static check is used.
 */
public class NestedStateMachineChecker {

  public static void check(NestedStateMachine nestedSM, ValidationMessageAcceptor messageAcceptor) {
    RulesConfiguration rc = RulesConfiguration.get();
    ContextualConfig config = rc.getRuleConfigFromContext(nestedSM);
    Rule rule_entryExitCodeCount = config.getRule(rc.ENTRY_EXIT_CODE_COUNT.id);
    if (!rule_entryExitCodeCount.isEnabled()) {
      return;
    }

    // The nested machine's container must be a State, otherwise the cast throws; that state is the
    // reported element.
    State compositeState = (State) nestedSM.eContainer();
    // Zero or one entry action passes. With three, the message reads too many (3), and all three
    // are listed.
    if (nestedSM.getEntry().size() > 1) {
      String jsonRelated = ValidationUtils.getJSONForRelatedElements(nestedSM.getEntry().iterator(), e -> "entry action");
      rule_entryExitCodeCount.report(messageAcceptor,
              "The composite state '" + compositeState.getName() + "' has too many (" + nestedSM.getEntry().size() + ") entry actions. Only one is allowed.", compositeState,
              ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1, jsonRelated);
    }
    // Exit actions are checked independently, so a state with two entries and two exits gets two
    // reports.
    if (nestedSM.getExit().size() > 1) {
      String jsonRelated = ValidationUtils.getJSONForRelatedElements(nestedSM.getExit().iterator(), e -> "exit action");
      rule_entryExitCodeCount.report(messageAcceptor,
              "The composite state '" + compositeState.getName() + "' has too many (" + nestedSM.getExit().size() + ") exit actions. Only one is allowed.", compositeState,
              ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1, jsonRelated);
    }

  }

}
