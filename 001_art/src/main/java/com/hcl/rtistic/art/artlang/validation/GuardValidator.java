package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Guard}.
 */
public interface GuardValidator {
	boolean validate();

	/**
	 * Guard text arrives as a String, so both null and empty text can reach this check.
	 */
	boolean validateCode(String value);
}
