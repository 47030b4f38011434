/*
 * Boolean checks for a state machine. Its vertices and its transitions each arrive as a whole EMF
 * list to one method.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.StateMachine}.
 */
public interface StateMachineValidator {
	boolean validate();

	boolean validateSubvertex(EList<Vertex> value);
	boolean validateTransition(EList<Transition> value);
}
