/*
 * Reports entry and exit points used implicitly as deep history: vertices of the flattened state
 * machine that have incoming transitions but no outgoing ones. History entry points and machines
 * excluded by shouldValidateStateMachine are skipped. An exit point fed directly from an entry
 * point in the same container is accepted. A vertex owned by the context machine is reported on
 * itself, while an inherited one is reported on the context state machine with the vertex attached
 * as a related element.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTModelUtils._StateMachine.SMInfo;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.Collection;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Stateless; its static check is called for each entry or exit point of a flattened state machine.
 */
public class EntryExitPointChecker {

  /**
   * The vertex belongs to the flattened machine of smInfo, while originalContextSm is the original
   * machine whose context applies. Messages are placed on original elements, never on flat copies.
   */
  public static void check(SMInfo smInfo, StateMachine originalContextSm, Vertex vertex, ValidationMessageAcceptor messageAcceptor) {

    // History entry points are not checked here
    if (vertex instanceof EntryPoint && AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint) vertex)) {
      return;
    }

    // Maps the flat copy back to the model element it came from, which decides both the rule
    // configuration and where a local message lands.
    Vertex originalVertex = smInfo.getOriginalElement(vertex);

    RulesConfiguration rc = RulesConfiguration.get();
    ContextualConfig config = rc.getRuleConfigFromContext(originalVertex);
    Rule rule_implicitUseOfDeepHistory = config.getRule(rc.IMPLICIT_USE_OF_DEEP_HISTORY.id);

    if (!ValidationUtils.shouldValidateStateMachine(originalContextSm)) {
      return;
    }

    Collection<Transition> outgoings; // outgoing transitions from this vertex
    Collection<Transition> incomings; // incoming transitions to this vertex
    // Referencers are looked up in the flat machine through the Transition source and target
    // features, so only transitions of the flattened machine count.
    outgoings = smInfo.getLocalReferencers(vertex, ArtlangPackage.eINSTANCE.getTransition_Source());
    incomings = smInfo.getLocalReferencers(vertex, ArtlangPackage.eINSTANCE.getTransition_Target());

    // A vertex with both incoming and outgoing transitions, or with no incoming ones, passes. Only
    // incoming-without-outgoing counts as use as deep history.
    if (!incomings.isEmpty() && outgoings.isEmpty()) {
      // Only the first incoming transition is inspected for the local-connection exemption.
      Vertex sourceOfIncoming = incomings.iterator().next().getSource();
      // Local connection between exit point and entry point is always fine
      boolean isLocalTransition = vertex instanceof ExitPoint && sourceOfIncoming instanceof EntryPoint
          && sourceOfIncoming.eContainer() == vertex.eContainer();
      if (!isLocalTransition) {
        // isAncestor is true when the original vertex lies in the containment tree of the context
        // machine, so a locally owned vertex gets the warning on itself.
        if (EcoreUtil.isAncestor(originalContextSm, originalVertex)) {
          // this vertex is owned by the original context and used as deep history
          rule_implicitUseOfDeepHistory.report(messageAcceptor,
              "Use of " + AllRTMiscUtils.getKindDescription(originalVertex, true)
                  + " as deep history is discouraged.",
              originalVertex, null, -1);
        } else {
          // this vertex is inherited and used as deep history
          RelatedElementData relatedVertex =
              new RelatedElementData(originalVertex, "Inherited " + AllRTMiscUtils.getElementDescription(originalVertex));
          String jsonRelated = ValidationUtils.getJSONForRelatedElement(relatedVertex);
          // The configuration is read again for the context state machine because the report is
          // placed there, so that machine's rule settings apply.
          ContextualConfig config2 = rc.getRuleConfigFromContext(originalContextSm);
          Rule rule_implicitUseOfDeepHistory2 = config2.getRule(rc.IMPLICIT_USE_OF_DEEP_HISTORY.id);
          rule_implicitUseOfDeepHistory2.report(messageAcceptor,
              "This state machine contains an inherited "
                  + AllRTMiscUtils.getKindDescription(originalVertex)
                  + " that is used as deep history, which is discouraged.",
              originalContextSm, null, -1, jsonRelated);
        }
      }
    }
  }
}
