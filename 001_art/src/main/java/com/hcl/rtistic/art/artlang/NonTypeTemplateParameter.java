package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Non Type Template Parameter</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.NonTypeTemplateParameter#getType <em>Type</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNonTypeTemplateParameter()
 * @model
 */
public interface NonTypeTemplateParameter extends TemplateParameter {
	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see #setType(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNonTypeTemplateParameter_Type()
	 * @model
	 */
	String getType();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.NonTypeTemplateParameter#getType <em>Type</em>}' attribute.
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 */
	void setType(String value);

} // NonTypeTemplateParameter
