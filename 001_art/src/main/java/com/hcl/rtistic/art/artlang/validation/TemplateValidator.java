package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.TemplateParameter;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Template}.
 */
public interface TemplateValidator {
	boolean validate();

	/**
	 * Receives all template parameters together in one list.
	 */
	boolean validateTemplateParameter(EList<TemplateParameter> value);
}
