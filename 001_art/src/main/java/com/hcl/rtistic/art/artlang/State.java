package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>State</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.State#getBaseState <em>Base State</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.State#getStateMachine <em>State Machine</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.State#isComposite <em>Composite</em>}</li>
 * </ul>
 */
public interface State extends Vertex, RedefinableElement {
	/**
	 * Returns the value of the '<em><b>Base State</b></em>' reference.
	 * @return the value of the '<em>Base State</em>' reference.
	 * @see #setBaseState(State)
	 */
	State getBaseState();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.State#getBaseState <em>Base State</em>}' reference.
	 * @param value the new value of the '<em>Base State</em>' reference.
	 * @see #getBaseState()
	 */
	void setBaseState(State value);

	/**
	 * Returns the value of the '<em><b>State Machine</b></em>' reference.
	 * @return the value of the '<em>State Machine</em>' reference.
	 * @see #setStateMachine(NestedStateMachine)
	 */
	NestedStateMachine getStateMachine();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.State#getStateMachine <em>State Machine</em>}' reference.
	 * @param value the new value of the '<em>State Machine</em>' reference.
	 * @see #getStateMachine()
	 */
	void setStateMachine(NestedStateMachine value);

	/**
	 * Returns the value of the '<em><b>Composite</b></em>' attribute.
	 * @return the value of the '<em>Composite</em>' attribute.
	 */
	boolean isComposite();

	/**
	 * This redeclares the inherited accessor with the same return type, so callers get a
	 * RedefinableElement, not a State, and must cast to use it as one. The typed State link is
	 * getBaseState. isComposite above also has no setter here.
	 */
	@Override
	RedefinableElement getRedefinedElement();
} // State
