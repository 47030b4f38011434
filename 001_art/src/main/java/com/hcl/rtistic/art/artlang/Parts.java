package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Parts</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Parts#getKind <em>Kind</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Parts#getPart <em>Part</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getParts()
 * @model
 */
public interface Parts extends EObject {
	/**
	 * Returns the value of the '<em><b>Kind</b></em>' attribute.
	 * The literals are from the enumeration {@link com.hcl.rtistic.art.artlang.PartKind}.
	 * @return the value of the '<em>Kind</em>' attribute.
	 * @see com.hcl.rtistic.art.artlang.PartKind
	 * @see #setKind(PartKind)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getParts_Kind()
	 * @model
	 */
	PartKind getKind();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Parts#getKind <em>Kind</em>}' attribute.
	 * @param value the new value of the '<em>Kind</em>' attribute.
	 * @see com.hcl.rtistic.art.artlang.PartKind
	 * @see #getKind()
	 */
	void setKind(PartKind value);

	/**
	 * Returns the value of the '<em><b>Part</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Part}.
	 * @return the value of the '<em>Part</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getParts_Part()
	 * @model containment="true"
	 */
	EList<Part> getPart();

} // Parts
