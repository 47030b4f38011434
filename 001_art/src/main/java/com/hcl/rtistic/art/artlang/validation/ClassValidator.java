/*
 * Declares boolean checks for a class element. validate takes no argument, while each other method
 * receives the value of one feature to judge.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.TriggerOperations;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Class}.
 */
public interface ClassValidator {
	boolean validate();

	/**
	 * This base check receives a list of classes, not a single base object as in the capsule
	 * validator.
	 */
	boolean validateBase(EList<com.hcl.rtistic.art.artlang.Class> value);
	boolean validateTriggerOperations(EList<TriggerOperations> value);
	boolean validateStateMachine(TopStateMachine value);
	boolean validateCodeSnippet(EList<CodeSnippet> value);
	boolean validateBaseCode(EList<String> value);
	boolean validateCodeSnippets(EList<CodeSnippet> value);
}
