package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Protocol Events</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.ProtocolEvents#getDirection <em>Direction</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.ProtocolEvents#getEvent <em>Event</em>}</li>
 * </ul>
 */
public interface ProtocolEvents extends EObject {
	/**
	 * Returns the value of the '<em><b>Direction</b></em>' attribute.
	 * The literals are from the enumeration {@link com.hcl.rtistic.art.artlang.EventDirection}.
	 * @return the value of the '<em>Direction</em>' attribute.
	 * @see com.hcl.rtistic.art.artlang.EventDirection
	 * @see #setDirection(EventDirection)
	 */
	EventDirection getDirection();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.ProtocolEvents#getDirection <em>Direction</em>}' attribute.
	 * @param value the new value of the '<em>Direction</em>' attribute.
	 * @see com.hcl.rtistic.art.artlang.EventDirection
	 * @see #getDirection()
	 */
	void setDirection(EventDirection value);

	/**
	 * Returns the value of the '<em><b>Event</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.Event}.
	 * @return the value of the '<em>Event</em>' reference list.
	 */
	EList<Event> getEvent();

} // ProtocolEvents
