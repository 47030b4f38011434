package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Property}.
 */
public interface PropertyValidator {
	boolean validate();

	/**
	 * Only the value is passed to a check here, and no method in this interface receives the name.
	 */
	boolean validateValue(String value);
}
