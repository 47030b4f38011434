package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Effect}.
 */
public interface EffectValidator {
	boolean validate();

	/**
	 * The effect body comes as plain text, and nothing in this signature excludes a null
	 * reference.
	 */
	boolean validateCode(String value);
}
