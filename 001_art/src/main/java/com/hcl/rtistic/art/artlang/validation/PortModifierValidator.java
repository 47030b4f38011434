/*
 * Boolean checks for port modifier flags. Each of the six flags has its own method taking one
 * boolean, so no single method sees a combination of flags.
 */
package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.PortModifier}.
 */
public interface PortModifierValidator {
	boolean validate();

	boolean validateService(boolean value);
	boolean validateBehavior(boolean value);
	boolean validateNotify(boolean value);
	boolean validateUnwired(boolean value);
	boolean validatePublish(boolean value);
	boolean validateSubscribe(boolean value);
}
