package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Connector End</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.ConnectorEnd#getPart <em>Part</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.ConnectorEnd#getPort <em>Port</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnectorEnd()
 * @model
 */
public interface ConnectorEnd extends EObject {
	/**
	 * Returns the value of the '<em><b>Part</b></em>' reference.
	 * @return the value of the '<em>Part</em>' reference.
	 * @see #setPart(Part)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnectorEnd_Part()
	 * @model
	 */
	Part getPart();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.ConnectorEnd#getPart <em>Part</em>}' reference.
	 * @param value the new value of the '<em>Part</em>' reference.
	 * @see #getPart()
	 */
	void setPart(Part value);

	/**
	 * Returns the value of the '<em><b>Port</b></em>' reference.
	 * @return the value of the '<em>Port</em>' reference.
	 * @see #setPort(Port)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getConnectorEnd_Port()
	 * @model
	 */
	Port getPort();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.ConnectorEnd#getPort <em>Port</em>}' reference.
	 * @param value the new value of the '<em>Port</em>' reference.
	 * @see #getPort()
	 */
	void setPort(Port value);

} // ConnectorEnd
