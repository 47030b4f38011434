/*
 * Boolean checks for nested state machine entry and exit. Each has a String and an EList overload,
 * and the compiler picks one by the argument's static type.
 */
package com.hcl.rtistic.art.artlang.validation;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.NestedStateMachine}.
 */
public interface NestedStateMachineValidator {
	boolean validate();

	boolean validateEntry(String value);
	boolean validateExit(String value);
	/**
	 * A bare null argument matches both validateEntry overloads and will not compile.
	 */
	boolean validateEntry(EList<String> value);
	boolean validateExit(EList<String> value);
}
