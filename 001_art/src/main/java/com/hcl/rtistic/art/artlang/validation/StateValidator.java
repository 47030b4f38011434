/*
 * Boolean checks for a state: its redefine flag, its base state and an optional nested state
 * machine, each passed on its own.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.State}.
 */
public interface StateValidator {
	boolean validate();

	boolean validateRedefine(boolean value);
	boolean validateBaseState(State value);
	boolean validateStateMachine(NestedStateMachine value);
}
