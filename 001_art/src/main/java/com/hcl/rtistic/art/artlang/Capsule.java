package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Capsule</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getPorts <em>Ports</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getParts <em>Parts</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getConnectors <em>Connectors</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getStateMachine <em>State Machine</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getCodeSnippet <em>Code Snippet</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#getBaseCode <em>Base Code</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Capsule#isAbstract <em>Abstract</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule()
 * @model
 */
public interface Capsule extends PackagedElement, NamedElement, Template, InheritableElement {
	/**
	 * Returns the value of the '<em><b>Base</b></em>' reference.
	 * @return the value of the '<em>Base</em>' reference.
	 * @see #setBase(Capsule)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_Base()
	 * @model
	 */
	Capsule getBase();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Capsule#getBase <em>Base</em>}' reference.
	 * @param value the new value of the '<em>Base</em>' reference.
	 * @see #getBase()
	 */
	void setBase(Capsule value);

	/**
	 * Returns the value of the '<em><b>Ports</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Ports}.
	 * @return the value of the '<em>Ports</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_Ports()
	 * @model containment="true"
	 */
	EList<Ports> getPorts();

	/**
	 * Returns the value of the '<em><b>Parts</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Parts}.
	 * @return the value of the '<em>Parts</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_Parts()
	 * @model containment="true"
	 */
	EList<Parts> getParts();

	/**
	 * Returns the value of the '<em><b>Connectors</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Connector}.
	 * @return the value of the '<em>Connectors</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_Connectors()
	 * @model containment="true"
	 */
	EList<Connector> getConnectors();

	/**
	 * Returns the value of the '<em><b>State Machine</b></em>' containment reference.
	 * @return the value of the '<em>State Machine</em>' containment reference.
	 * @see #setStateMachine(TopStateMachine)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_StateMachine()
	 * @model containment="true"
	 */
	TopStateMachine getStateMachine();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Capsule#getStateMachine <em>State Machine</em>}' containment reference.
	 * @param value the new value of the '<em>State Machine</em>' containment reference.
	 * @see #getStateMachine()
	 */
	void setStateMachine(TopStateMachine value);

	/**
	 * Returns the value of the '<em><b>Code Snippet</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.CodeSnippet}.
	 * @return the value of the '<em>Code Snippet</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_CodeSnippet()
	 * @model containment="true"
	 */
	EList<CodeSnippet> getCodeSnippet();

	/**
	 * Returns the value of the '<em><b>Base Code</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * @return the value of the '<em>Base Code</em>' attribute list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_BaseCode()
	 * @model
	 */
	EList<String> getBaseCode();

	/**
	 * Returns the value of the '<em><b>Abstract</b></em>' attribute.
	 * @return the value of the '<em>Abstract</em>' attribute.
	 * @see #setAbstract(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCapsule_Abstract()
	 * @model
	 */
	boolean isAbstract();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Capsule#isAbstract <em>Abstract</em>}' attribute.
	 * @param value the new value of the '<em>Abstract</em>' attribute.
	 * @see #isAbstract()
	 */
	void setAbstract(boolean value);

} // Capsule
