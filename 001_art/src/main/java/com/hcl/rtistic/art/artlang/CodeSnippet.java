package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Code Snippet</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.CodeSnippet#getCode <em>Code</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCodeSnippet()
 * @model
 */
public interface CodeSnippet extends NamedElement, PackagedElement {
	/**
	 * Returns the value of the '<em><b>Code</b></em>' attribute.
	 * @return the value of the '<em>Code</em>' attribute.
	 * @see #setCode(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getCodeSnippet_Code()
	 * @model
	 */
	String getCode();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.CodeSnippet#getCode <em>Code</em>}' attribute.
	 * @param value the new value of the '<em>Code</em>' attribute.
	 * @see #getCode()
	 */
	void setCode(String value);

	/**
	 * @model kind="operation"
	 */
	String getUserVisibleName();

} // CodeSnippet
