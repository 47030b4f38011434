/*
 * Declares boolean checks for a port. Each feature value, whether flag, base port, protocol type,
 * multiplicity string or upper bound, goes to its own method.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Port}.
 */
public interface PortValidator {
	boolean validate();

	boolean validateRedefine(boolean value);
	boolean validateBasePort(Port value);
	/**
	 * Conjugation arrives as a plain boolean, separate from the protocol passed to validateType.
	 */
	boolean validateConjugated(boolean value);
	boolean validateType(Protocol value);
	boolean validateCodeMultiplicity(String value);
	boolean validateUpper(int value);
}
