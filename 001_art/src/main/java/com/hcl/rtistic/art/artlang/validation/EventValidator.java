package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Event;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Event}.
 */
public interface EventValidator {
	boolean validate();

	/**
	 * A primitive boolean, so unlike validateBaseEvent this check can never receive null.
	 */
	boolean validateRedefine(boolean value);
	boolean validateBaseEvent(Event value);
	boolean validateDatatype(String value);
}
