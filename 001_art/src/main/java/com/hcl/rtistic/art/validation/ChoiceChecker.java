/*
 * Validates one choice vertex of a state machine as seen through SMInfo, which may include
 * elements inherited from other state machines. check maps the choice to its original element,
 * reads three rules from the configuration in that element's context, and collects the outgoing
 * transitions. A choice is reported when it has no outgoing transitions, no 'else' transition, or
 * more than one. A choice defined inside originalContextSm is reported on itself. An inherited one
 * is reported on originalContextSm, with the choice and any else transitions attached as
 * related-element JSON.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.validation.EValidatorRegistrar;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class ChoiceChecker extends AbstractAllRTValidator {
	@Override
	public void register(EValidatorRegistrar registrar) {
		// Nothing to do
	}
	
	public static void check(AllRTModelUtils._StateMachine.SMInfo smInfo, StateMachine originalContextSm, Choice choice, ValidationMessageAcceptor messageAcceptor) {
		final Choice originalChoice = smInfo.getOriginalElement(choice);

		RulesConfiguration rc = RulesConfiguration.get();
		// Rules can be configured in context
		final ContextualConfig config = rc.getRuleConfigFromContext(originalChoice);
		Rule rule_choiceWithoutOutgoingTransitions = config.getRule(rc.CHOICE_WITHOUT_OUTGOING_TRANSITIONS.id);
		Rule rule_choiceWithoutElseTransition = config.getRule(rc.CHOICE_WITHOUT_ELSE_TRANSITION.id);
		Rule rule_choiceWithTooManyElseTransitions = config.getRule(rc.CHOICE_WITH_TOO_MANY_ELSE_TRANSITIONS.id);

		if (!ValidationUtils.shouldValidateStateMachine(originalContextSm)) return;

		// Outgoings are the transitions that SMInfo finds referencing this choice through the
		// Transition source feature.
		Collection<Transition> outgoings = smInfo.getLocalReferencers(choice, ArtlangPackage.eINSTANCE.getTransition_Source());

		if (!outgoings.isEmpty()) {
			List<Transition> elseTransitions = new ArrayList<Transition>();
			for (Transition t : outgoings) {
				final Transition originalTransition = smInfo.getOriginalElement(t);
				// Triggered transitions never count as 'else', whatever their guard.
				if (!(originalTransition instanceof NonTriggeredTransition)) {
					continue;
				}
				Guard guard = ((NonTriggeredTransition) originalTransition).getGuard();
				// A missing guard counts as an 'else' transition, just like the literal guard
				// 'else'. The code is trimmed before comparing, so guards null, ' else ' and 'x >
				// 0' give two else transitions.
				if (guard == null) {
					elseTransitions.add(originalTransition);
					continue;
				}
				String guardCode = guard.getCode().trim();

				if ("else".equals(guardCode)) {
					elseTransitions.add(originalTransition);
				}
			}

			if (elseTransitions.isEmpty()) {
				// isAncestor separates a choice defined in this state machine from one it
				// inherits. Only a local choice is reported on itself, using the rule from the
				// choice's own context.
				if (EcoreUtil.isAncestor(originalContextSm, originalChoice)) {
					rule_choiceWithoutElseTransition.report(messageAcceptor, "A choice should have an outgoing 'else' transition.", originalChoice, null, -1);
					return;
				}
				// Choice comes from inheritance.
				RelatedElementData relatedChoice = new RelatedElementData(originalChoice, 
						"Inherited " + AllRTMiscUtils.getElementDescription(originalChoice));
				String jsonRelated = ValidationUtils.getJSONForRelatedElement(relatedChoice);
				// We finally report on the state machine, using the rule as configured in its context
				final ContextualConfig config2 = rc.getRuleConfigFromContext(originalContextSm);
				Rule rule_choiceWithoutElseTransition2 = config2.getRule(rc.CHOICE_WITHOUT_ELSE_TRANSITION.id);
				rule_choiceWithoutElseTransition2.report(messageAcceptor, 
						"This state machine contains an inherited choice without an outgoing 'else' transition.", 
						originalContextSm, null, -1, jsonRelated);
			} else if (elseTransitions.size() > 1) {
				// Every else transition becomes a related element, so the report can point at each
				// of them.
				List<RelatedElementData> relatedElements = new ArrayList<RelatedElementData>();
				for (Transition elseTransition : elseTransitions) {
					ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(elseTransition, "'else' transition"));
				}
				if (EcoreUtil.isAncestor(originalContextSm, originalChoice)) {
					String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
					rule_choiceWithTooManyElseTransitions.report(messageAcceptor, "This choice has more than one outgoing 'else' transition.", 
							originalChoice, null, -1, jsonRelated);
					return;
				}
				// Choice comes from inheritance.
				RelatedElementData relatedChoice = new RelatedElementData(originalChoice, 
						"Inherited " + AllRTMiscUtils.getElementDescription(originalChoice));
				// For an inherited choice, the choice itself is placed first, ahead of the else
				// transitions.
				ValidationUtils.addRelatedElementFirst(relatedElements, relatedChoice);
				String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
				// We finally report on the state machine, using the rule as configured in its context
				final ContextualConfig config2 = rc.getRuleConfigFromContext(originalContextSm);
				Rule rule_choiceWithTooManyElseTransitions2 = config2.getRule(rc.CHOICE_WITH_TOO_MANY_ELSE_TRANSITIONS.id);
				rule_choiceWithTooManyElseTransitions2.report(messageAcceptor, 
						"This state machine contains an inherited choice with more than one outgoing 'else' transition.", 
						originalContextSm, null, -1, jsonRelated);
			}
		} else {
			if (EcoreUtil.isAncestor(originalContextSm, originalChoice)) {
				rule_choiceWithoutOutgoingTransitions.report(messageAcceptor, "A choice must have at least one outgoing transition.", originalChoice, null, -1);	
			} else {
				// With no local outgoings, an inherited choice is reported only when its original
				// has no outgoings at all, or when this state machine has transitions entering it.
				// A choice whose original has outgoings and which nothing here targets is left
				// unreported.
				List<Transition> originalOutgoings = AllRTModelUtils._Vertex.getAllOutgoings(originalChoice);
				Collection<Transition> incomings = smInfo.getLocalReferencers(choice, ArtlangPackage.eINSTANCE.getTransition_Target());
				if (originalOutgoings.isEmpty() || !incomings.isEmpty()) {
					RelatedElementData relatedChoice = new RelatedElementData(originalChoice, 
							"Inherited " + AllRTMiscUtils.getElementDescription(originalChoice));
					String jsonRelated = ValidationUtils.getJSONForRelatedElement(relatedChoice);
					// We finally report on the state machine, using the rule as configured in its context
					final ContextualConfig config2 = rc.getRuleConfigFromContext(originalContextSm);
					Rule rule_choiceWithoutOutgoingTransitions2 = config2.getRule(rc.CHOICE_WITHOUT_OUTGOING_TRANSITIONS.id);
					rule_choiceWithoutOutgoingTransitions2.report(messageAcceptor, 
							"This state machine contains an inherited choice without any outgoing transitions.", 
							originalContextSm, null, -1, jsonRelated);
				}
			}
		}
	}
}
