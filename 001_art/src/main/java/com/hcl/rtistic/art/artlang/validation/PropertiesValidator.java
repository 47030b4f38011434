package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Property;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Properties}.
 */
public interface PropertiesValidator {
	boolean validate();

	/**
	 * The full property list arrives in one call, so the implementor decides how empty or
	 * duplicate entries are handled.
	 */
	boolean validateProperty(EList<Property> value);
}
