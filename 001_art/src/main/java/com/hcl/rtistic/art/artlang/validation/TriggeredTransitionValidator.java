/*
 * Boolean checks for a transition that has triggers. Keywords and triggers arrive as lists, while
 * guard and effect are single objects.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.Trigger;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.TriggeredTransition}.
 */
public interface TriggeredTransitionValidator {
	boolean validate();

	boolean validateKeywords(EList<String> value);
	/**
	 * The whole trigger list comes in one call, so this method can compare triggers with each
	 * other.
	 */
	boolean validateTrigger(EList<Trigger> value);
	boolean validateGuard(Guard value);
	boolean validateEffect(Effect value);
}
