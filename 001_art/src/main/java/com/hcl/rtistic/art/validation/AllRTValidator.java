/*
 * Combines the four listed validators so Xtext runs all their checks as one.
 */
package com.hcl.rtistic.art.validation;

import org.eclipse.xtext.validation.ComposedChecks;

@ComposedChecks(validators = {
		ARTValidators.class,
		ChoiceChecker.class,
		PartChecker.class,
		InheritedStateMachineChecker.class
})
public class AllRTValidator extends AbstractAllRTValidator {

}
