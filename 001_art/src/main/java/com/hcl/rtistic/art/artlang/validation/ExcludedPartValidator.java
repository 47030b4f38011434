package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.ExcludedPart}.
 */
public interface ExcludedPartValidator {
	/**
	 * Declares no feature checks, leaving the parameterless validate as the entire contract.
	 */
	boolean validate();

}
