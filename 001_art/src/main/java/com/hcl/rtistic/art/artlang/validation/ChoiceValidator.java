package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Choice}.
 */
public interface ChoiceValidator {
	/**
	 * No feature checks are declared, so the parameterless validate is the whole contract an
	 * implementor owes.
	 */
	boolean validate();

}
