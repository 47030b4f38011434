package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Ports</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Ports#getModifier <em>Modifier</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Ports#getPort <em>Port</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPorts()
 * @model
 */
public interface Ports extends EObject {
	/**
	 * Returns the value of the '<em><b>Modifier</b></em>' containment reference.
	 * @return the value of the '<em>Modifier</em>' containment reference.
	 * @see #setModifier(PortModifier)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPorts_Modifier()
	 * @model containment="true"
	 */
	PortModifier getModifier();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Ports#getModifier <em>Modifier</em>}' containment reference.
	 * @param value the new value of the '<em>Modifier</em>' containment reference.
	 * @see #getModifier()
	 */
	void setModifier(PortModifier value);

	/**
	 * Returns the value of the '<em><b>Port</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Port}.
	 * @return the value of the '<em>Port</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPorts_Port()
	 * @model containment="true"
	 */
	EList<Port> getPort();

} // Ports
