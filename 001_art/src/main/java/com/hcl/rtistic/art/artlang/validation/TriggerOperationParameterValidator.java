package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.TriggerOperationParameter}.
 */
public interface TriggerOperationParameterValidator {
	boolean validate();

	/**
	 * The parameter type is plain text, so nothing in this signature ties it to a model type.
	 */
	boolean validateType(String value);
}
