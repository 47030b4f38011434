package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Class</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#getTriggerOperations <em>Trigger Operations</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#getStateMachine <em>State Machine</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#getCodeSnippet <em>Code Snippet</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#getBaseCode <em>Base Code</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Class#isAbstract <em>Abstract</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_()
 * @model
 */
public interface Class extends PackagedElement, NamedElement, Template, InheritableElement {
	/**
	 * Returns the value of the '<em><b>Base</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Class}.
	 * @return the value of the '<em>Base</em>' reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_Base()
	 * @model
	 */
	EList<Class> getBase();

	/**
	 * Returns the value of the '<em><b>Trigger Operations</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.TriggerOperations}.
	 * @return the value of the '<em>Trigger Operations</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_TriggerOperations()
	 * @model containment="true"
	 */
	EList<TriggerOperations> getTriggerOperations();

	/**
	 * Returns the value of the '<em><b>State Machine</b></em>' containment reference.
	 * @return the value of the '<em>State Machine</em>' containment reference.
	 * @see #setStateMachine(TopStateMachine)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_StateMachine()
	 * @model containment="true"
	 */
	TopStateMachine getStateMachine();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Class#getStateMachine <em>State Machine</em>}' containment reference.
	 * @param value the new value of the '<em>State Machine</em>' containment reference.
	 * @see #getStateMachine()
	 */
	void setStateMachine(TopStateMachine value);

	/**
	 * Returns the value of the '<em><b>Code Snippet</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.CodeSnippet}.
	 * @return the value of the '<em>Code Snippet</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_CodeSnippet()
	 * @model containment="true"
	 */
	EList<CodeSnippet> getCodeSnippet();

	/**
	 * Returns the value of the '<em><b>Base Code</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * @return the value of the '<em>Base Code</em>' attribute list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_BaseCode()
	 * @model
	 */
	EList<String> getBaseCode();

	/**
	 * Returns the value of the '<em><b>Abstract</b></em>' attribute.
	 * @return the value of the '<em>Abstract</em>' attribute.
	 * @see #setAbstract(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getClass_Abstract()
	 * @model
	 */
	boolean isAbstract();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Class#isAbstract <em>Abstract</em>}' attribute.
	 * @param value the new value of the '<em>Abstract</em>' attribute.
	 * @see #isAbstract()
	 */
	void setAbstract(boolean value);

} // Class
