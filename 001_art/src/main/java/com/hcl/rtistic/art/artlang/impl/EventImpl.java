/*
 * Model object for a named event with an optional base event and a datatype string. Its direction
 * is not stored; it is read from the enclosing container when that container is a ProtocolEvents.
 * The redefined element is the resolved base event. eGet, eSet, eUnset and eIsSet switch on
 * feature IDs and fall back to the superclass. eDerivedOperationID maps the generic
 * RedefinableElement operation onto this class's ID, so that eInvoke dispatches it to
 * getRedefinedElement.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.RedefinableElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Event</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.EventImpl#getBaseEvent <em>Base Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.EventImpl#getDatatype <em>Datatype</em>}</li>
 * </ul>
 */
public class EventImpl extends NamedElementImpl implements Event {
	/**
	 * The cached value of the '{@link #getBaseEvent() <em>Base Event</em>}' reference.
	 * @see #getBaseEvent()
	 */
	protected Event baseEvent;

	/**
	 * The default value of the '{@link #getDatatype() <em>Datatype</em>}' attribute.
	 * @see #getDatatype()
	 */
	protected static final String DATATYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDatatype() <em>Datatype</em>}' attribute.
	 * @see #getDatatype()
	 */
	protected String datatype = DATATYPE_EDEFAULT;

	protected EventImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EVENT;
	}

	@Override
	public Event getBaseEvent() {
		// Lazy proxy resolution: the field is overwritten with the resolved event, and a RESOLVE
		// notification fires only when that object differs from the proxy.
		if (baseEvent != null && baseEvent.eIsProxy()) {
			InternalEObject oldBaseEvent = (InternalEObject)baseEvent;
			baseEvent = (Event)eResolveProxy(oldBaseEvent);
			if (baseEvent != oldBaseEvent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.EVENT__BASE_EVENT, oldBaseEvent, baseEvent));
			}
		}
		return baseEvent;
	}

	/**
	 * Raw field, possibly an unresolved proxy; eGet uses it when resolve is false.
	 */
	public Event basicGetBaseEvent() {
		return baseEvent;
	}

	@Override
	public void setBaseEvent(Event newBaseEvent) {
		Event oldBaseEvent = baseEvent;
		baseEvent = newBaseEvent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.EVENT__BASE_EVENT, oldBaseEvent, baseEvent));
	}

	@Override
	public String getDatatype() {
		return datatype;
	}

	@Override
	public void setDatatype(String newDatatype) {
		String oldDatatype = datatype;
		datatype = newDatatype;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.EVENT__DATATYPE, oldDatatype, datatype));
	}

	@Override
	public EventDirection getDirection() {
		// Returns null when the event has no container or when its container is not a
		// ProtocolEvents. The direction is recomputed on every call.
		return eContainer() instanceof ProtocolEvents protocolEvents ? protocolEvents.getDirection() : null;
	}

	@Override
	public RedefinableElement getRedefinedElement() {
		// Goes through getBaseEvent, so callers of the generic operation get a resolved object, or
		// null when no base event is set.
		return getBaseEvent();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.EVENT__BASE_EVENT:
				if (resolve) return getBaseEvent();
				return basicGetBaseEvent();
			case ArtlangPackage.EVENT__DATATYPE:
				return getDatatype();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.EVENT__BASE_EVENT:
				setBaseEvent((Event)newValue);
				return;
			case ArtlangPackage.EVENT__DATATYPE:
				setDatatype((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.EVENT__BASE_EVENT:
				// Unsetting reuses the setter, so listeners see a SET to null.
				setBaseEvent((Event)null);
				return;
			case ArtlangPackage.EVENT__DATATYPE:
				setDatatype(DATATYPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.EVENT__BASE_EVENT:
				return baseEvent != null;
			case ArtlangPackage.EVENT__DATATYPE:
				// The default is null, so any non-null datatype, even an empty one, counts as set.
				return DATATYPE_EDEFAULT == null ? datatype != null : !DATATYPE_EDEFAULT.equals(datatype);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedOperationID(int baseOperationID, Class<?> baseClass) {
		// Translates a RedefinableElement operation ID into the ID this class uses. Other
		// RedefinableElement operations give -1, and other base classes go to the superclass.
		if (baseClass == RedefinableElement.class) {
			switch (baseOperationID) {
				case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT: return ArtlangPackage.EVENT___GET_REDEFINED_ELEMENT;
				default: return -1;
			}
		}
		return super.eDerivedOperationID(baseOperationID, baseClass);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			// The direction has no stored feature; invoking it by ID computes the value from the
			// container each time.
			case ArtlangPackage.EVENT___GET_DIRECTION:
				return getDirection();
			case ArtlangPackage.EVENT___GET_REDEFINED_ELEMENT:
				return getRedefinedElement();
		}
		return super.eInvoke(operationID, arguments);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text; otherwise the datatype is appended, printed as
		// "null" when absent.
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (datatype: ");
		result.append(datatype);
		result.append(')');
		return result.toString();
	}

} //EventImpl
