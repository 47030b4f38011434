package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Effect;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.InitialTransition}.
 */
public interface InitialTransitionValidator {
	boolean validate();

	/**
	 * Only the effect is checked here, and unlike NonTriggeredTransitionValidator there is no
	 * guard method.
	 */
	boolean validateEffect(Effect value);
}
