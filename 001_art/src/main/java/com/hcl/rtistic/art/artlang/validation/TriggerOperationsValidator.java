package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.TriggerOperation;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.TriggerOperations}.
 */
public interface TriggerOperationsValidator {
	boolean validate();

	/**
	 * Checks the list of operations as a whole in one call.
	 */
	boolean validateTriggerOperation(EList<TriggerOperation> value);
}
