package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Effect</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Effect#getCode <em>Code</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEffect()
 * @model
 */
public interface Effect extends EObject {
	/**
	 * Returns the value of the '<em><b>Code</b></em>' attribute.
	 * @return the value of the '<em>Code</em>' attribute.
	 * @see #setCode(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEffect_Code()
	 * @model
	 */
	String getCode();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Effect#getCode <em>Code</em>}' attribute.
	 * @param value the new value of the '<em>Code</em>' attribute.
	 * @see #getCode()
	 */
	void setCode(String value);

} // Effect
