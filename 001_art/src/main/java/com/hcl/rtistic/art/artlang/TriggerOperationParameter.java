package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Trigger Operation Parameter</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggerOperationParameter#getType <em>Type</em>}</li>
 * </ul>
 */
public interface TriggerOperationParameter extends NamedElement {
	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #setType(String)
	 */
	String getType();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.TriggerOperationParameter#getType <em>Type</em>}' attribute.
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 */
	void setType(String value);

} // TriggerOperationParameter
