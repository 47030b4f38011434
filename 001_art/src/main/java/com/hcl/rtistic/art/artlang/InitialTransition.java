package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Initial Transition</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.InitialTransition#getEffect <em>Effect</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getInitialTransition()
 * @model
 */
public interface InitialTransition extends Transition {
	/**
	 * Returns the value of the '<em><b>Effect</b></em>' containment reference.
	 * @return the value of the '<em>Effect</em>' containment reference.
	 * @see #setEffect(Effect)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getInitialTransition_Effect()
	 * @model containment="true"
	 */
	Effect getEffect();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.InitialTransition#getEffect <em>Effect</em>}' containment reference.
	 * @param value the new value of the '<em>Effect</em>' containment reference.
	 * @see #getEffect()
	 */
	void setEffect(Effect value);

} // InitialTransition
