package com.hcl.rtistic.art.validation;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTModelUtils._StateMachine.CapsuleSMInfo;
import com.hcl.rtistic.art.AllRTModelUtils._StateMachine.ClassSMInfo;
import com.hcl.rtistic.art.AllRTModelUtils._StateMachine.SMInfo;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.EValidatorRegistrar;

/**
 * Re-checks the state machine for the model elements inherited from base capsules into
 * the context of the user capsule.
 */
public class InheritedStateMachineChecker extends AbstractAllRTValidator {
  @Inject
  ArtLanguageAccess artLanguageAccess;

  @Override
  public void register(EValidatorRegistrar registrar) {
    // Intentionally empty: this validator does not register itself.
  }

  /**
   * A capsule state machine is flattened together with its inherited elements. A class state
   * machine has no inheritance context and is checked as written.
   */
  @Check
  public void checkTopStateMachine(TopStateMachine sm) {
    if (sm.eContainer() instanceof Capsule) {
      // Top level state machine of a capsule: inheritance context relevant
      flattenAndCheckStateMachine(sm);
    } else {
      // Top level state machine of a class: no inheritance context
      SMInfo smInfo = new ClassSMInfo(sm);
      checkFlatStateMachine(smInfo, smInfo.getSMFlat());
    }
  }

  private void flattenAndCheckStateMachine(TopStateMachine sm) {
    CapsuleSMInfo smInfo = AllRTModelUtils._StateMachine.computeInformation(sm);
    checkFlatStateMachine(smInfo, smInfo.getSMFlat());
  }

  /**
   * Check {@link StateMachine} after it has been flattened to be able to consider inherited items in combination
   * with local ones.
   * @param smInfo the information about state machine including transformation to flat state machine and mapping to original elements.
   * @param smFlat the flat state machine (which might be the original state machine if not overridden).
   */
  private void checkFlatStateMachine(SMInfo smInfo, StateMachine smFlat) {

    // Calculate the original owner of this state machine.
    StateMachine originalContextSm = smInfo.getSM();
    // For a nested machine, the flat state maps to an original state that may sit in a base
    // capsule. The walk goes outward until the original machine lies inside the local top machine.
    // If it never does, it falls back to the top machine. Sub-checkers use originalContextSm to
    // tell local elements from inherited ones.
    if (smFlat.eContainer() instanceof com.hcl.rtistic.art.artlang.State) {
      // Go up in the containment hierarchy until the original state machine lies within the context state machine.
      com.hcl.rtistic.art.artlang.State flatState = (com.hcl.rtistic.art.artlang.State) smFlat.eContainer();
      com.hcl.rtistic.art.artlang.State originalState = smInfo.getOriginalElement(flatState);
      originalContextSm = originalState.getStateMachine();
      while (!EcoreUtil.isAncestor(smInfo.getSM(), originalContextSm)) {
        // s is the machine that contains flatState.
        StateMachine s = EcoreUtil2.getContainerOfType(flatState, StateMachine.class);
        if (s.eContainer() instanceof com.hcl.rtistic.art.artlang.State) {
          flatState = (com.hcl.rtistic.art.artlang.State) s.eContainer();
          originalState = smInfo.getOriginalElement(flatState);
          originalContextSm = originalState.getStateMachine();
        } else {
          // no further containing state: fall back to the context state machine
          originalContextSm = smInfo.getSM();
          break;
        }
      }
    }

    // Transitions are checked before vertices.
    for (Transition t : smFlat.getTransition()) {
      checkFlatStateMachine(smInfo, originalContextSm, t);
    }

    for (Vertex v : smFlat.getSubvertex()) {
      checkFlatStateMachine(smInfo, originalContextSm, v);
      // Each nested machine recurses and computes its own originalContextSm.
      if (v instanceof com.hcl.rtistic.art.artlang.State && ((com.hcl.rtistic.art.artlang.State) v).isComposite()) {
        checkFlatStateMachine(smInfo, ((com.hcl.rtistic.art.artlang.State) v).getStateMachine());
      }
    }

    // Scope checks run once per machine level, after its nested machines.
    ScopeChecker.check(smInfo, originalContextSm, smFlat.getSubvertex().stream(), "vertices", this);
    ScopeChecker.check(smInfo, originalContextSm, smFlat.getTransition().stream(), "transitions", this);
  }


  private void checkFlatStateMachine(SMInfo smInfo, StateMachine originalContextSm, Vertex vertex) {

    // Only choices and entry or exit points are checked here. Other vertices pass through.
    if (vertex instanceof Choice) {
      Choice choice = (Choice) vertex;
      ChoiceChecker.check(smInfo, originalContextSm, choice, this);
    } else
    // Entry and exit points are checked for implicit use as deep history
    if (vertex instanceof EntryPoint || vertex instanceof ExitPoint) {
      EntryExitPointChecker.check(smInfo, originalContextSm, vertex, getMessageAcceptor());
    }
  }

  /**
   * The three transition checks run independently, in this order.
   */
  private void checkFlatStateMachine(SMInfo smInfo, StateMachine originalContextSm, Transition transition) {
    TransitionChecker.checkTriggers(smInfo, originalContextSm, transition, this);
    TransitionChecker.checkForCycles(smInfo, originalContextSm, transition, this);
    TransitionChecker.checkCompositeStateEnterWithoutEntryPoint(smInfo, originalContextSm, transition, this);
  }
}
