/*
 * Boolean checks for a trigger operation. Its parameters reach validateParameter as one EMF list.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.TriggerOperationParameter;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.TriggerOperation}.
 */
public interface TriggerOperationValidator {
	boolean validate();

	boolean validateParameter(EList<TriggerOperationParameter> value);
}
