package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.TemplateParameter}.
 */
public interface TemplateParameterValidator {
	boolean validate();

	/**
	 * The default is the only value passed here, and it arrives as plain text.
	 */
	boolean validateDefault(String value);
}
