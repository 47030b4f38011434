package com.hcl.rtistic.art.artlang;

/**
 * A representation of the model object '<em><b>Event</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Event#getBaseEvent <em>Base Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.Event#getDatatype <em>Datatype</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEvent()
 * @model
 */
public interface Event extends NamedElement, RedefinableElement {
	/**
	 * Returns the value of the '<em><b>Base Event</b></em>' reference.
	 * @return the value of the '<em>Base Event</em>' reference.
	 * @see #setBaseEvent(Event)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEvent_BaseEvent()
	 * @model
	 */
	Event getBaseEvent();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Event#getBaseEvent <em>Base Event</em>}' reference.
	 * @param value the new value of the '<em>Base Event</em>' reference.
	 * @see #getBaseEvent()
	 */
	void setBaseEvent(Event value);

	/**
	 * Returns the value of the '<em><b>Datatype</b></em>' attribute.
	 * @return the value of the '<em>Datatype</em>' attribute.
	 * @see #setDatatype(String)
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getEvent_Datatype()
	 * @model
	 */
	String getDatatype();

	/**
	 * Sets the value of the '{@link com.hcl.rtistic.art.artlang.Event#getDatatype <em>Datatype</em>}' attribute.
	 * @param value the new value of the '<em>Datatype</em>' attribute.
	 * @see #getDatatype()
	 */
	void setDatatype(String value);

	/**
	 * @model kind="operation"
	 */
	EventDirection getDirection();

	/**
	 * @model kind="operation"
	 */
	RedefinableElement getRedefinedElement();

} // Event
