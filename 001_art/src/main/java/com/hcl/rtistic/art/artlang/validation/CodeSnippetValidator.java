package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.CodeSnippet}.
 */
public interface CodeSnippetValidator {
	boolean validate();

	/**
	 * The code arrives as a String reference, so null and empty text can both reach this method.
	 */
	boolean validateCode(String value);
}
