package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Port</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Port#getBasePort <em>Base Port</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Port#isConjugated <em>Conjugated</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Port#getType <em>Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Port#getCodeMultiplicity <em>Code Multiplicity</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Port#getUpper <em>Upper</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort()
 * @model
 */
public interface Port extends NamedElement, RedefinableElement {
	/**
	 * Returns the value of the '<em><b>Base Port</b></em>' reference.
	 * @return the value of the '<em>Base Port</em>' reference.
	 * @see #setBasePort(Port)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort_BasePort()
	 * @model
	 */
	Port getBasePort();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Port#getBasePort <em>Base Port</em>}' reference.
	 * @param value the new value of the '<em>Base Port</em>' reference.
	 * @see #getBasePort()
	 */
	void setBasePort(Port value);

	/**
	 * Returns the value of the '<em><b>Conjugated</b></em>' attribute.
	 * @return the value of the '<em>Conjugated</em>' attribute.
	 * @see #setConjugated(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort_Conjugated()
	 * @model
	 */
	boolean isConjugated();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Port#isConjugated <em>Conjugated</em>}' attribute.
	 * @param value the new value of the '<em>Conjugated</em>' attribute.
	 * @see #isConjugated()
	 */
	void setConjugated(boolean value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' reference.
	 * @return the value of the '<em>Type</em>' reference.
	 * @see #setType(Protocol)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort_Type()
	 * @model
	 */
	Protocol getType();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Port#getType <em>Type</em>}' reference.
	 * @param value the new value of the '<em>Type</em>' reference.
	 * @see #getType()
	 */
	void setType(Protocol value);

	/**
	 * Returns the value of the '<em><b>Code Multiplicity</b></em>' attribute.
	 * @return the value of the '<em>Code Multiplicity</em>' attribute.
	 * @see #setCodeMultiplicity(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort_CodeMultiplicity()
	 * @model
	 */
	String getCodeMultiplicity();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Port#getCodeMultiplicity <em>Code Multiplicity</em>}' attribute.
	 * @param value the new value of the '<em>Code Multiplicity</em>' attribute.
	 * @see #getCodeMultiplicity()
	 */
	void setCodeMultiplicity(String value);

	/**
	 * Returns the value of the '<em><b>Upper</b></em>' attribute.
	 * The default value is <code>"-1"</code>.
	 * @return the value of the '<em>Upper</em>' attribute.
	 * @see #setUpper(int)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPort_Upper()
	 * @model default="-1"
	 */
	int getUpper();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Port#getUpper <em>Upper</em>}' attribute.
	 * @param value the new value of the '<em>Upper</em>' attribute.
	 * @see #getUpper()
	 */
	void setUpper(int value);

	/**
	 * @model kind="operation"
	 */
	boolean isService();

	/**
	 * @model kind="operation"
	 */
	boolean isBehavior();

	/**
	 * @model kind="operation"
	 */
	boolean isNotify();

	/**
	 * @model kind="operation"
	 */
	RedefinableElement getRedefinedElement();

	/**
	 * @model kind="operation"
	 */
	String getMultiplicityString();

	/**
	 * @model kind="operation"
	 */
	boolean isWired();

	/**
	 * @model kind="operation"
	 */
	boolean isPublish();

	/**
	 * @model kind="operation"
	 */
	boolean isSubscribe();

} // Port
