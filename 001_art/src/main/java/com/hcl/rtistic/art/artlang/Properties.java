package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Properties</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Properties#getProperty <em>Property</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getProperties()
 * @model
 */
public interface Properties extends NamedElement {
	/**
	 * Returns the value of the '<em><b>Property</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Property}.
	 * @return the value of the '<em>Property</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getProperties_Property()
	 * @model containment="true"
	 */
	EList<Property> getProperty();

	/**
	 * @model kind="operation"
	 */
	String getUserVisibleName();

} // Properties
