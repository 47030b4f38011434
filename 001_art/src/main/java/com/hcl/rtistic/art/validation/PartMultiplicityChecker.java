/*
 * Checks one part's multiplicity bounds against its kind and against each other, reporting through
 * two rules read from the rule configuration that applies to the part's context.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class PartMultiplicityChecker {
	
	/**
	 * Check the multiplicity of a part.
	 */
	public static void check(Part part, ValidationMessageAcceptor messageAcceptor) {

		RulesConfiguration rc = RulesConfiguration.get();
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(part);
		RulesConfiguration.Rule rule_partKindMultiplicityInconsistency = config.getRule(rc.PART_KIND_MULTIPLICITY_INCONSISTENCY.id);
		RulesConfiguration.Rule rule_partMultiplicityError =  config.getRule(rc.PART_MULTIPLICITY_ERROR.id);

		
		// Returns early only when both rules are disabled; otherwise each check below still calls
		// report on its own rule.
		if (!rule_partKindMultiplicityInconsistency.isEnabled() && !rule_partMultiplicityError.isEnabled())
			return;
		
		if (part.getKind() == PartKind.FIXED) {
			// A fixed part is flagged when either bound is 0, e.g. lower 0 and upper 3.
			if ((part.getLower() == 0) || (part.getUpper() == 0)) {
				rule_partKindMultiplicityInconsistency.report(messageAcceptor, "A fixed part should not have a 0 upper or lower multiplicity", part, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
		}
		else if (part.getKind() == PartKind.OPTIONAL) {
			if (part.getLower() > 0)
				rule_partKindMultiplicityInconsistency.report(messageAcceptor, "An optional part should not have a lower multiplicity higher than 0", part, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		}

		// Skipped when either bound is -1; equal bounds also fail, e.g. lower 2 and upper 2 gives
		// 2 >= 2 and is reported.
		if ((part.getLower() != -1) && (part.getUpper() != -1) && (part.getLower() >= part.getUpper())) {
			rule_partMultiplicityError.report(messageAcceptor, "Lower multiplicity (" + part.getLower() + ") must be less than the upper multiplicity (" + part.getUpper() + ")",
				part, "[", "]", RulesConfiguration.NO_RELATED_ELEMENTS);
		}
	}


}
