package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Template Parameter</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.TemplateParameter#getDefault <em>Default</em>}</li>
 * </ul>
 */
public interface TemplateParameter extends NamedElement {
	/**
	 * Returns the value of the '<em><b>Default</b></em>' attribute.
	 * @return the value of the '<em>Default</em>' attribute.
	 * @see #setDefault(String)
	 */
	String getDefault();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.TemplateParameter#getDefault <em>Default</em>}' attribute.
	 * @param value the new value of the '<em>Default</em>' attribute.
	 * @see #getDefault()
	 */
	void setDefault(String value);

} // TemplateParameter
