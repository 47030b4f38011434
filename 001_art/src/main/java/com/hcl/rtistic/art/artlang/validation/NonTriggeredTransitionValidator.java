/*
 * Boolean checks for a transition without a trigger. The guard and the effect are each checked by
 * their own method.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Guard;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.NonTriggeredTransition}.
 */
public interface NonTriggeredTransitionValidator {
	boolean validate();

	boolean validateGuard(Guard value);
	boolean validateEffect(Effect value);
}
