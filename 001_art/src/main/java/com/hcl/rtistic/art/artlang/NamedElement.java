package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Named Element</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.NamedElement#getName <em>Name</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.NamedElement#getProperties <em>Properties</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNamedElement()
 * @model
 */
public interface NamedElement extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNamedElement_Name()
	 * @model
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.NamedElement#getName <em>Name</em>}' attribute.
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Properties</b></em>' containment reference.
	 * @return the value of the '<em>Properties</em>' containment reference.
	 * @see #setProperties(Properties)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNamedElement_Properties()
	 * @model containment="true"
	 */
	Properties getProperties();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.NamedElement#getProperties <em>Properties</em>}' containment reference.
	 * @param value the new value of the '<em>Properties</em>' containment reference.
	 * @see #getProperties()
	 */
	void setProperties(Properties value);

} // NamedElement
