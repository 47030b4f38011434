package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Connector</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Connector#getEnd1 <em>End1</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Connector#getEnd2 <em>End2</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnector()
 * @model
 */
public interface Connector extends EObject {
	/**
	 * Returns the value of the '<em><b>End1</b></em>' containment reference.
	 * @return the value of the '<em>End1</em>' containment reference.
	 * @see #setEnd1(ConnectorEnd)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnector_End1()
	 * @model containment="true"
	 */
	ConnectorEnd getEnd1();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Connector#getEnd1 <em>End1</em>}' containment reference.
	 * @param value the new value of the '<em>End1</em>' containment reference.
	 * @see #getEnd1()
	 */
	void setEnd1(ConnectorEnd value);

	/**
	 * Returns the value of the '<em><b>End2</b></em>' containment reference.
	 * @return the value of the '<em>End2</em>' containment reference.
	 * @see #setEnd2(ConnectorEnd)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnector_End2()
	 * @model containment="true"
	 */
	ConnectorEnd getEnd2();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Connector#getEnd2 <em>End2</em>}' containment reference.
	 * @param value the new value of the '<em>End2</em>' containment reference.
	 * @see #getEnd2()
	 */
	void setEnd2(ConnectorEnd value);

} // Connector
