package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>State Machine</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.StateMachine#getSubvertex <em>Subvertex</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.StateMachine#getTransition <em>Transition</em>}</li>
 * </ul>
 */
public interface StateMachine extends EObject {
	/**
	 * Returns the value of the '<em><b>Subvertex</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Vertex}.
	 * @return the value of the '<em>Subvertex</em>' reference list.
	 */
	EList<Vertex> getSubvertex();

	/**
	 * Returns the value of the '<em><b>Transition</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Transition}.
	 * @return the value of the '<em>Transition</em>' reference list.
	 */
	EList<Transition> getTransition();

} // StateMachine
