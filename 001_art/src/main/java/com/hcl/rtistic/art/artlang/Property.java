package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Property</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Property#getValue <em>Value</em>}</li>
 * </ul>
 */
public interface Property extends NamedElement {
	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(String)
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Property#getValue <em>Value</em>}' attribute.
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #getValue()
	 */
	void setValue(String value);

	/**
	 * Unlike getValue, this accessor has no matching setter, so callers can only read it through
	 * this interface.
	 */
	String getStringValue();

} // Property
