package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Triggered Transition</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggeredTransition#getTrigger <em>Trigger</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggeredTransition#getGuard <em>Guard</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggeredTransition#getEffect <em>Effect</em>}</li>
 * </ul>
 */
public interface TriggeredTransition extends Transition {
	/**
	 * Returns the value of the '<em><b>Trigger</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Trigger}.
	 * @return the value of the '<em>Trigger</em>' reference list.
	 */
	EList<Trigger> getTrigger();

	/**
	 * Returns the value of the '<em><b>Guard</b></em>' reference.
	 * @return the value of the '<em>Guard</em>' reference.
	 * @see #setGuard(Guard)
	 */
	Guard getGuard();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.TriggeredTransition#getGuard <em>Guard</em>}' reference.
	 * @param value the new value of the '<em>Guard</em>' reference.
	 * @see #getGuard()
	 */
	void setGuard(Guard value);

	/**
	 * Returns the value of the '<em><b>Effect</b></em>' reference.
	 * @return the value of the '<em>Effect</em>' reference.
	 * @see #setEffect(Effect)
	 */
	Effect getEffect();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.TriggeredTransition#getEffect <em>Effect</em>}' reference.
	 * @param value the new value of the '<em>Effect</em>' reference.
	 * @see #getEffect()
	 */
	void setEffect(Effect value);

} // TriggeredTransition
