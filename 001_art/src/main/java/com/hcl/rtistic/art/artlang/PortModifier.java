package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Port Modifier</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isService <em>Service</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isBehavior <em>Behavior</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isNotify <em>Notify</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isUnwired <em>Unwired</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isPublish <em>Publish</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.PortModifier#isSubscribe <em>Subscribe</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier()
 * @model
 */
public interface PortModifier extends EObject {
	/**
	 * Returns the value of the '<em><b>Service</b></em>' attribute.
	 * @return the value of the '<em>Service</em>' attribute.
	 * @see #setService(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Service()
	 * @model
	 */
	boolean isService();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isService <em>Service</em>}' attribute.
	 * @param value the new value of the '<em>Service</em>' attribute.
	 * @see #isService()
	 */
	void setService(boolean value);

	/**
	 * Returns the value of the '<em><b>Behavior</b></em>' attribute.
	 * @return the value of the '<em>Behavior</em>' attribute.
	 * @see #setBehavior(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Behavior()
	 * @model
	 */
	boolean isBehavior();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isBehavior <em>Behavior</em>}' attribute.
	 * @param value the new value of the '<em>Behavior</em>' attribute.
	 * @see #isBehavior()
	 */
	void setBehavior(boolean value);

	/**
	 * Returns the value of the '<em><b>Notify</b></em>' attribute.
	 * @return the value of the '<em>Notify</em>' attribute.
	 * @see #setNotify(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Notify()
	 * @model
	 */
	boolean isNotify();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isNotify <em>Notify</em>}' attribute.
	 * @param value the new value of the '<em>Notify</em>' attribute.
	 * @see #isNotify()
	 */
	void setNotify(boolean value);

	/**
	 * Returns the value of the '<em><b>Unwired</b></em>' attribute.
	 * @return the value of the '<em>Unwired</em>' attribute.
	 * @see #setUnwired(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Unwired()
	 * @model
	 */
	boolean isUnwired();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isUnwired <em>Unwired</em>}' attribute.
	 * @param value the new value of the '<em>Unwired</em>' attribute.
	 * @see #isUnwired()
	 */
	void setUnwired(boolean value);

	/**
	 * Returns the value of the '<em><b>Publish</b></em>' attribute.
	 * @return the value of the '<em>Publish</em>' attribute.
	 * @see #setPublish(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Publish()
	 * @model
	 */
	boolean isPublish();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isPublish <em>Publish</em>}' attribute.
	 * @param value the new value of the '<em>Publish</em>' attribute.
	 * @see #isPublish()
	 */
	void setPublish(boolean value);

	/**
	 * Returns the value of the '<em><b>Subscribe</b></em>' attribute.
	 * @return the value of the '<em>Subscribe</em>' attribute.
	 * @see #setSubscribe(boolean)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPortModifier_Subscribe()
	 * @model
	 */
	boolean isSubscribe();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.PortModifier#isSubscribe <em>Subscribe</em>}' attribute.
	 * @param value the new value of the '<em>Subscribe</em>' attribute.
	 * @see #isSubscribe()
	 */
	void setSubscribe(boolean value);

} // PortModifier
