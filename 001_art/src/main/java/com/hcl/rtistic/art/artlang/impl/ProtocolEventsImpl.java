/*
 * Groups a containment list of Event objects under one EventDirection, whose default is IN.
 * Extending MinimalEObjectImpl.Container lets it own the events. setDirection swaps null for IN,
 * so the setter never stores null. eIsSet compares the direction with IN by identity, so IN
 * reports unset even when set explicitly. The reflective methods map the DIRECTION and EVENT
 * feature IDs; other IDs go to the superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ProtocolEvents;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Protocol Events</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolEventsImpl#getDirection <em>Direction</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolEventsImpl#getEvent <em>Event</em>}</li>
 * </ul>
 */
public class ProtocolEventsImpl extends MinimalEObjectImpl.Container implements ProtocolEvents {
	/**
	 * The default value of the '{@link #getDirection() <em>Direction</em>}' attribute.
	 * @see #getDirection()
	 */
	protected static final EventDirection DIRECTION_EDEFAULT = EventDirection.IN;

	/**
	 * The cached value of the '{@link #getDirection() <em>Direction</em>}' attribute.
	 * @see #getDirection()
	 */
	protected EventDirection direction = DIRECTION_EDEFAULT;

	/**
	 * The cached value of the '{@link #getEvent() <em>Event</em>}' containment reference list.
	 * @see #getEvent()
	 */
	protected EList<Event> event;

	protected ProtocolEventsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PROTOCOL_EVENTS;
	}

	@Override
	public EventDirection getDirection() {
		return direction;
	}

	@Override
	public void setDirection(EventDirection newDirection) {
		EventDirection oldDirection = direction;
		// Null falls back to IN, so callers such as eSet(null) and eUnset both end with IN stored.
		direction = newDirection == null ? DIRECTION_EDEFAULT : newDirection;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PROTOCOL_EVENTS__DIRECTION, oldDirection, direction));
	}

	@Override
	public EList<Event> getEvent() {
		if (event == null) {
			// Created lazily. Events added here get this object as their container under feature
			// PROTOCOL_EVENTS__EVENT.
			event = new EObjectContainmentEList<Event>(Event.class, this, ArtlangPackage.PROTOCOL_EVENTS__EVENT);
		}
		return event;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL_EVENTS__EVENT:
				// Called when a contained Event is detached elsewhere. It removes the Event from
				// the list without another inverse call and chains the notification.
				return ((InternalEList<?>)getEvent()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL_EVENTS__DIRECTION:
				return getDirection();
			case ArtlangPackage.PROTOCOL_EVENTS__EVENT:
				return getEvent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL_EVENTS__DIRECTION:
				// The cast accepts null, which setDirection turns into IN.
				setDirection((EventDirection)newValue);
				return;
			case ArtlangPackage.PROTOCOL_EVENTS__EVENT:
				// Clearing first detaches the current events; each element of the unchecked
				// Collection cast is then contained here.
				getEvent().clear();
				getEvent().addAll((Collection<? extends Event>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL_EVENTS__DIRECTION:
				setDirection(DIRECTION_EDEFAULT);
				return;
			case ArtlangPackage.PROTOCOL_EVENTS__EVENT:
				// Unset empties the list but keeps the list object.
				getEvent().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL_EVENTS__DIRECTION:
				// Enum constants are singletons, so identity comparison is enough. A direction of
				// IN reads as unset whether or not it was set explicitly.
				return direction != DIRECTION_EDEFAULT;
			case ArtlangPackage.PROTOCOL_EVENTS__EVENT:
				// Reads the field directly, so the check does not create the list. An empty list
				// counts as unset.
				return event != null && !event.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (direction: ");
		// Only the direction is printed; the events are left out.
		result.append(direction);
		result.append(')');
		return result.toString();
	}

} //ProtocolEventsImpl
