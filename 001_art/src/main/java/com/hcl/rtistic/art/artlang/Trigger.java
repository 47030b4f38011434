package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Trigger</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getPort <em>Port</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getEvent <em>Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#isAnyEvent <em>Any Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getTriggerOperation <em>Trigger Operation</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getParameterType <em>Parameter Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getGuard <em>Guard</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Trigger#getProperties <em>Properties</em>}</li>
 * </ul>
 */
public interface Trigger extends EObject {
	/**
	 * Returns the value of the '<em><b>Port</b></em>' reference.
	 * @return the value of the '<em>Port</em>' reference.
	 * @see #setPort(Port)
	 */
	Port getPort();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#getPort <em>Port</em>}' reference.
	 * @param value the new value of the '<em>Port</em>' reference.
	 * @see #getPort()
	 */
	void setPort(Port value);

	/**
	 * Returns the value of the '<em><b>Event</b></em>' reference.
	 * @return the value of the '<em>Event</em>' reference.
	 * @see #setEvent(Event)
	 */
	Event getEvent();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#getEvent <em>Event</em>}' reference.
	 * @param value the new value of the '<em>Event</em>' reference.
	 * @see #getEvent()
	 */
	void setEvent(Event value);

	/**
	 * Returns the value of the '<em><b>Any Event</b></em>' attribute.
	 * @return the value of the '<em>Any Event</em>' attribute.
	 * @see #setAnyEvent(boolean)
	 */
	boolean isAnyEvent();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#isAnyEvent <em>Any Event</em>}' attribute.
	 * @param value the new value of the '<em>Any Event</em>' attribute.
	 * @see #isAnyEvent()
	 */
	void setAnyEvent(boolean value);

	/**
	 * Returns the value of the '<em><b>Trigger Operation</b></em>' reference.
	 * @return the value of the '<em>Trigger Operation</em>' reference.
	 * @see #setTriggerOperation(TriggerOperation)
	 */
	TriggerOperation getTriggerOperation();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#getTriggerOperation <em>Trigger Operation</em>}' reference.
	 * @param value the new value of the '<em>Trigger Operation</em>' reference.
	 * @see #getTriggerOperation()
	 */
	void setTriggerOperation(TriggerOperation value);

	/**
	 * Returns the value of the '<em><b>Parameter Type</b></em>' attribute list.
	 * The list contents are of type {@link java.lang.String}.
	 * @return the value of the '<em>Parameter Type</em>' attribute list.
	 */
	EList<String> getParameterType();

	/**
	 * Returns the value of the '<em><b>Guard</b></em>' reference.
	 * @return the value of the '<em>Guard</em>' reference.
	 * @see #setGuard(Guard)
	 */
	Guard getGuard();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#getGuard <em>Guard</em>}' reference.
	 * @param value the new value of the '<em>Guard</em>' reference.
	 * @see #getGuard()
	 */
	void setGuard(Guard value);

	/**
	 * Returns the value of the '<em><b>Properties</b></em>' reference.
	 * @return the value of the '<em>Properties</em>' reference.
	 * @see #setProperties(Properties)
	 */
	Properties getProperties();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Trigger#getProperties <em>Properties</em>}' reference.
	 * @param value the new value of the '<em>Properties</em>' reference.
	 * @see #getProperties()
	 */
	void setProperties(Properties value);

} // Trigger
