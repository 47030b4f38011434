package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.NonTypeTemplateParameter}.
 */
public interface NonTypeTemplateParameterValidator {
	boolean validate();

	/**
	 * The type arrives as a String rather than as a model object.
	 */
	boolean validateType(String value);
}
