package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Properties;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.NamedElement}.
 */
public interface NamedElementValidator {
	boolean validate();

	boolean validateName(String value);
	/**
	 * Takes a single Properties reference rather than a list, so there is no empty-list case, only
	 * null or a value.
	 */
	boolean validateProperties(Properties value);
}
