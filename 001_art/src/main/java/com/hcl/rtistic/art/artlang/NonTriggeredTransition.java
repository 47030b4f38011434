package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Non Triggered Transition</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.NonTriggeredTransition#getGuard <em>Guard</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.NonTriggeredTransition#getEffect <em>Effect</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNonTriggeredTransition()
 * @model
 */
public interface NonTriggeredTransition extends Transition {
	/**
	 * Returns the value of the '<em><b>Guard</b></em>' containment reference.
	 * @return the value of the '<em>Guard</em>' containment reference.
	 * @see #setGuard(Guard)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNonTriggeredTransition_Guard()
	 * @model containment="true"
	 */
	Guard getGuard();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.NonTriggeredTransition#getGuard <em>Guard</em>}' containment reference.
	 * @param value the new value of the '<em>Guard</em>' containment reference.
	 * @see #getGuard()
	 */
	void setGuard(Guard value);

	/**
	 * Returns the value of the '<em><b>Effect</b></em>' containment reference.
	 * @return the value of the '<em>Effect</em>' containment reference.
	 * @see #setEffect(Effect)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getNonTriggeredTransition_Effect()
	 * @model containment="true"
	 */
	Effect getEffect();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.NonTriggeredTransition#getEffect <em>Effect</em>}' containment reference.
	 * @param value the new value of the '<em>Effect</em>' containment reference.
	 * @see #getEffect()
	 */
	void setEffect(Effect value);

} // NonTriggeredTransition
