package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Part</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getBasePart <em>Base Part</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getType <em>Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getLower <em>Lower</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getUpper <em>Upper</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getCodeMultiplicity <em>Code Multiplicity</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Part#getCodeSnippet <em>Code Snippet</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart()
 * @model
 */
public interface Part extends NamedElement, RedefinableElement {
	/**
	 * Returns the value of the '<em><b>Base Part</b></em>' reference.
	 * @return the value of the '<em>Base Part</em>' reference.
	 * @see #setBasePart(Part)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_BasePart()
	 * @model
	 */
	Part getBasePart();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Part#getBasePart <em>Base Part</em>}' reference.
	 * @param value the new value of the '<em>Base Part</em>' reference.
	 * @see #getBasePart()
	 */
	void setBasePart(Part value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' reference.
	 * @return the value of the '<em>Type</em>' reference.
	 * @see #setType(Capsule)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_Type()
	 * @model
	 */
	Capsule getType();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Part#getType <em>Type</em>}' reference.
	 * @param value the new value of the '<em>Type</em>' reference.
	 * @see #getType()
	 */
	void setType(Capsule value);

	/**
	 * Returns the value of the '<em><b>Lower</b></em>' attribute.
	 * The default value is <code>"-1"</code>.
	 * @return the value of the '<em>Lower</em>' attribute.
	 * @see #setLower(int)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_Lower()
	 * @model default="-1"
	 */
	int getLower();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Part#getLower <em>Lower</em>}' attribute.
	 * @param value the new value of the '<em>Lower</em>' attribute.
	 * @see #getLower()
	 */
	void setLower(int value);

	/**
	 * Returns the value of the '<em><b>Upper</b></em>' attribute.
	 * The default value is <code>"-1"</code>.
	 * @return the value of the '<em>Upper</em>' attribute.
	 * @see #setUpper(int)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_Upper()
	 * @model default="-1"
	 */
	int getUpper();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Part#getUpper <em>Upper</em>}' attribute.
	 * @param value the new value of the '<em>Upper</em>' attribute.
	 * @see #getUpper()
	 */
	void setUpper(int value);

	/**
	 * Returns the value of the '<em><b>Code Multiplicity</b></em>' attribute.
	 * @return the value of the '<em>Code Multiplicity</em>' attribute.
	 * @see #setCodeMultiplicity(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_CodeMultiplicity()
	 * @model
	 */
	String getCodeMultiplicity();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Part#getCodeMultiplicity <em>Code Multiplicity</em>}' attribute.
	 * @param value the new value of the '<em>Code Multiplicity</em>' attribute.
	 * @see #getCodeMultiplicity()
	 */
	void setCodeMultiplicity(String value);

	/**
	 * Returns the value of the '<em><b>Code Snippet</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.CodeSnippet}.
	 * @return the value of the '<em>Code Snippet</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPart_CodeSnippet()
	 * @model containment="true"
	 */
	EList<CodeSnippet> getCodeSnippet();

	/**
	 * @model kind="operation"
	 */
	RedefinableElement getRedefinedElement();

	/**
	 * @model kind="operation"
	 */
	PartKind getKind();

	/**
	 * @model kind="operation"
	 */
	String getMultiplicityString();

} // Part
