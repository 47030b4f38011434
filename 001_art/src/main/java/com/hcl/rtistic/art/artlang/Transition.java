package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Transition</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Transition#getBaseTransition <em>Base Transition</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Transition#getSource <em>Source</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Transition#getTarget <em>Target</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Transition#isInternal <em>Internal</em>}</li>
 * </ul>
 */
public interface Transition extends NamedElement, RedefinableElement {
	/**
	 * Returns the value of the '<em><b>Base Transition</b></em>' reference.
	 * @return the value of the '<em>Base Transition</em>' reference.
	 * @see #setBaseTransition(Transition)
	 */
	Transition getBaseTransition();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Transition#getBaseTransition <em>Base Transition</em>}' reference.
	 * @param value the new value of the '<em>Base Transition</em>' reference.
	 * @see #getBaseTransition()
	 */
	void setBaseTransition(Transition value);

	/**
	 * Returns the value of the '<em><b>Source</b></em>' reference.
	 * @return the value of the '<em>Source</em>' reference.
	 * @see #setSource(Vertex)
	 */
	Vertex getSource();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Transition#getSource <em>Source</em>}' reference.
	 * @param value the new value of the '<em>Source</em>' reference.
	 * @see #getSource()
	 */
	void setSource(Vertex value);

	/**
	 * Returns the value of the '<em><b>Target</b></em>' reference.
	 * @return the value of the '<em>Target</em>' reference.
	 * @see #setTarget(Vertex)
	 */
	Vertex getTarget();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Transition#getTarget <em>Target</em>}' reference.
	 * @param value the new value of the '<em>Target</em>' reference.
	 * @see #getTarget()
	 */
	void setTarget(Vertex value);

	/**
	 * Returns the value of the '<em><b>Internal</b></em>' attribute.
	 * @return the value of the '<em>Internal</em>' attribute.
	 */
	boolean isInternal();

    /**
     * This redeclares the RedefinableElement accessor unchanged, so the result is typed
     * RedefinableElement rather than Transition, and callers must cast to use it as a transition.
     * The typed link is getBaseTransition, which, unlike this accessor, has a setter. isInternal
     * above is likewise read-only here, with no setter declared.
     */
    @Override
    RedefinableElement getRedefinedElement();

} // Transition
