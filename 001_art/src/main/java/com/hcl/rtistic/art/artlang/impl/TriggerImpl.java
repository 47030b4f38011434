/*
 * Represents a trigger built from references to a port, an event and a trigger operation, an
 * any-event flag, a list of parameter type strings, and two owned children: a guard and a
 * properties object. The three references resolve proxies lazily in their getters, and the string
 * list is created on first access. The guard and properties setters keep each child's container
 * link in step through eInverseRemove and eInverseAdd, collecting every notification into one
 * chain before dispatching it. eGet, eSet, eUnset and eIsSet dispatch on the feature ID to these
 * getters, setters and fields.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;

/**
 * An implementation of the model object '<em><b>Trigger</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getPort <em>Port</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getEvent <em>Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#isAnyEvent <em>Any Event</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getTriggerOperation <em>Trigger Operation</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getParameterType <em>Parameter Type</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getGuard <em>Guard</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 */
public class TriggerImpl extends MinimalEObjectImpl.Container implements Trigger {
	/**
	 * The cached value of the '{@link #getPort() <em>Port</em>}' reference.
	 * @see #getPort()
	 */
	protected Port port;

	/**
	 * The cached value of the '{@link #getEvent() <em>Event</em>}' reference.
	 * @see #getEvent()
	 */
	protected Event event;

	/**
	 * The default value of the '{@link #isAnyEvent() <em>Any Event</em>}' attribute.
	 * @see #isAnyEvent()
	 */
	protected static final boolean ANY_EVENT_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isAnyEvent() <em>Any Event</em>}' attribute.
	 * @see #isAnyEvent()
	 */
	protected boolean anyEvent = ANY_EVENT_EDEFAULT;

	/**
	 * The cached value of the '{@link #getTriggerOperation() <em>Trigger Operation</em>}' reference.
	 * @see #getTriggerOperation()
	 */
	protected TriggerOperation triggerOperation;

	/**
	 * The cached value of the '{@link #getParameterType() <em>Parameter Type</em>}' attribute list.
	 * @see #getParameterType()
	 */
	protected EList<String> parameterType;

	/**
	 * The cached value of the '{@link #getGuard() <em>Guard</em>}' containment reference.
	 * @see #getGuard()
	 */
	protected Guard guard;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference.
	 * @see #getProperties()
	 */
	protected Properties properties;

	protected TriggerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TRIGGER;
	}

	@Override
	public Port getPort() {
		// A proxied port is resolved on first access and the result is stored, so later calls
		// return it directly. A RESOLVE notification reports the swap from proxy to loaded object.
		if (port != null && port.eIsProxy()) {
			InternalEObject oldPort = (InternalEObject)port;
			port = (Port)eResolveProxy(oldPort);
			if (port != oldPort) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRIGGER__PORT, oldPort, port));
			}
		}
		return port;
	}

	/**
	 * Returns the field without resolving; eGet uses it when resolve is false.
	 */
	public Port basicGetPort() {
		return port;
	}

	@Override
	public void setPort(Port newPort) {
		Port oldPort = port;
		port = newPort;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__PORT, oldPort, port));
	}

	@Override
	public Event getEvent() {
		// Same resolve-and-replace pattern as getPort, applied to the event reference.
		if (event != null && event.eIsProxy()) {
			InternalEObject oldEvent = (InternalEObject)event;
			event = (Event)eResolveProxy(oldEvent);
			if (event != oldEvent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRIGGER__EVENT, oldEvent, event));
			}
		}
		return event;
	}

	public Event basicGetEvent() {
		return event;
	}

	@Override
	public void setEvent(Event newEvent) {
		Event oldEvent = event;
		event = newEvent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__EVENT, oldEvent, event));
	}

	@Override
	public boolean isAnyEvent() {
		return anyEvent;
	}

	@Override
	public void setAnyEvent(boolean newAnyEvent) {
		boolean oldAnyEvent = anyEvent;
		// Only the flag changes. The event reference is left untouched, so both may hold values at
		// the same time.
		anyEvent = newAnyEvent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__ANY_EVENT, oldAnyEvent, anyEvent));
	}

	@Override
	public TriggerOperation getTriggerOperation() {
		// Same resolve-and-replace pattern, for the trigger operation. This is a plain reference:
		// the operation is not owned by this trigger, and setting it does no container
		// bookkeeping.
		if (triggerOperation != null && triggerOperation.eIsProxy()) {
			InternalEObject oldTriggerOperation = (InternalEObject)triggerOperation;
			triggerOperation = (TriggerOperation)eResolveProxy(oldTriggerOperation);
			if (triggerOperation != oldTriggerOperation) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRIGGER__TRIGGER_OPERATION, oldTriggerOperation, triggerOperation));
			}
		}
		return triggerOperation;
	}

	public TriggerOperation basicGetTriggerOperation() {
		return triggerOperation;
	}

	@Override
	public void setTriggerOperation(TriggerOperation newTriggerOperation) {
		TriggerOperation oldTriggerOperation = triggerOperation;
		triggerOperation = newTriggerOperation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__TRIGGER_OPERATION, oldTriggerOperation, triggerOperation));
	}

	@Override
	public EList<String> getParameterType() {
		if (parameterType == null) {
			// EDataTypeEList holds plain strings rather than model objects, so adding entries sets
			// no container. It still notifies listeners of changes under this feature ID. A
			// trigger that is never asked for its parameter types never allocates the list.
			parameterType = new EDataTypeEList<String>(String.class, this, ArtlangPackage.TRIGGER__PARAMETER_TYPE);
		}
		return parameterType;
	}

	@Override
	public Guard getGuard() {
		// The guard is a containment reference, so no proxy resolution happens here and the field
		// is returned directly.
		return guard;
	}

	/**
	 * Writes the field but queues the SET notification into msgs instead of sending it. This lets
	 * setGuard dispatch it together with the container-change notifications from the inverse
	 * calls. When msgs is null, this notification starts the chain. The guard's own container link
	 * is not touched here.
	 */
	public NotificationChain basicSetGuard(Guard newGuard, NotificationChain msgs) {
		Guard oldGuard = guard;
		guard = newGuard;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__GUARD, oldGuard, newGuard);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setGuard(Guard newGuard) {
		// For a different guard, the old guard is detached first (its container becomes null). The
		// new one is then attached (its container becomes this trigger, and it leaves any previous
		// container). Finally the field is stored and all collected notifications are dispatched
		// in one go. EOPPOSITE_FEATURE_BASE minus the feature ID tells the child this is a
		// containment link with no declared opposite. Passing the current guard again skips all of
		// this and only emits a SET whose old and new values are the same object.
		if (newGuard != guard) {
			NotificationChain msgs = null;
			if (guard != null)
				msgs = ((InternalEObject)guard).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.TRIGGER__GUARD, null, msgs);
			if (newGuard != null)
				msgs = ((InternalEObject)newGuard).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.TRIGGER__GUARD, null, msgs);
			msgs = basicSetGuard(newGuard, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__GUARD, newGuard, newGuard));
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Same deferred-notification write as basicSetGuard, for the properties child.
	 */
	public NotificationChain basicSetProperties(Properties newProperties, NotificationChain msgs) {
		Properties oldProperties = properties;
		properties = newProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__PROPERTIES, oldProperties, newProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setProperties(Properties newProperties) {
		// Same detach, attach, store and dispatch sequence as setGuard. For example,
		// setProperties(null) with an existing child p first queues p's removal from this
		// container, then queues a SET from p to null, and dispatches both together.
		if (newProperties != properties) {
			NotificationChain msgs = null;
			if (properties != null)
				msgs = ((InternalEObject)properties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.TRIGGER__PROPERTIES, null, msgs);
			if (newProperties != null)
				msgs = ((InternalEObject)newProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.TRIGGER__PROPERTIES, null, msgs);
			msgs = basicSetProperties(newProperties, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRIGGER__PROPERTIES, newProperties, newProperties));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// EMF calls this when the guard or properties child is moved to another container or
		// removed. Clearing the field through the basic setter stops this trigger from pointing at
		// a child it no longer owns, and the resulting notification joins the caller's chain.
		switch (featureID) {
			case ArtlangPackage.TRIGGER__GUARD:
				return basicSetGuard(null, msgs);
			case ArtlangPackage.TRIGGER__PROPERTIES:
				return basicSetProperties(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER__PORT:
				if (resolve) return getPort();
				return basicGetPort();
			case ArtlangPackage.TRIGGER__EVENT:
				if (resolve) return getEvent();
				return basicGetEvent();
			case ArtlangPackage.TRIGGER__ANY_EVENT:
				// The primitive flag is autoboxed into a Boolean for the Object result.
				return isAnyEvent();
			case ArtlangPackage.TRIGGER__TRIGGER_OPERATION:
				if (resolve) return getTriggerOperation();
				return basicGetTriggerOperation();
			case ArtlangPackage.TRIGGER__PARAMETER_TYPE:
				return getParameterType();
			case ArtlangPackage.TRIGGER__GUARD:
				return getGuard();
			case ArtlangPackage.TRIGGER__PROPERTIES:
				return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER__PORT:
				setPort((Port)newValue);
				return;
			case ArtlangPackage.TRIGGER__EVENT:
				setEvent((Event)newValue);
				return;
			case ArtlangPackage.TRIGGER__ANY_EVENT:
				// The cast unboxes newValue, so a reflective set of this attribute needs a
				// non-null Boolean; null throws NullPointerException.
				setAnyEvent((Boolean)newValue);
				return;
			case ArtlangPackage.TRIGGER__TRIGGER_OPERATION:
				setTriggerOperation((TriggerOperation)newValue);
				return;
			case ArtlangPackage.TRIGGER__PARAMETER_TYPE:
				// Replaces the list contents with the given collection in its order; newValue must
				// be a Collection of String.
				getParameterType().clear();
				getParameterType().addAll((Collection<? extends String>)newValue);
				return;
			case ArtlangPackage.TRIGGER__GUARD:
				// Guard and properties go through their setters rather than the fields, so
				// container links and notifications stay consistent on reflective writes.
				setGuard((Guard)newValue);
				return;
			case ArtlangPackage.TRIGGER__PROPERTIES:
				setProperties((Properties)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER__PORT:
				setPort((Port)null);
				return;
			case ArtlangPackage.TRIGGER__EVENT:
				setEvent((Event)null);
				return;
			case ArtlangPackage.TRIGGER__ANY_EVENT:
				// Unsetting restores false through the setter, so the change is notified like any
				// other write.
				setAnyEvent(ANY_EVENT_EDEFAULT);
				return;
			case ArtlangPackage.TRIGGER__TRIGGER_OPERATION:
				setTriggerOperation((TriggerOperation)null);
				return;
			case ArtlangPackage.TRIGGER__PARAMETER_TYPE:
				// The list object is kept and only emptied; eIsSet then reports unset because it
				// is empty.
				getParameterType().clear();
				return;
			case ArtlangPackage.TRIGGER__GUARD:
				setGuard((Guard)null);
				return;
			case ArtlangPackage.TRIGGER__PROPERTIES:
				setProperties((Properties)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER__PORT:
				return port != null;
			case ArtlangPackage.TRIGGER__EVENT:
				return event != null;
			case ArtlangPackage.TRIGGER__ANY_EVENT:
				// The flag counts as set only when true, since false equals the default.
				return anyEvent != ANY_EVENT_EDEFAULT;
			case ArtlangPackage.TRIGGER__TRIGGER_OPERATION:
				return triggerOperation != null;
			case ArtlangPackage.TRIGGER__PARAMETER_TYPE:
				// A never-created list and an empty one both count as unset.
				return parameterType != null && !parameterType.isEmpty();
			case ArtlangPackage.TRIGGER__GUARD:
				return guard != null;
			case ArtlangPackage.TRIGGER__PROPERTIES:
				return properties != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form.
		if (eIsProxy()) return super.toString();

		// Only the two attribute values are appended; references and children are omitted. For
		// example, anyEvent true with types int and bool gives the superclass text plus "
		// (anyEvent: true, parameterType: [int, bool])". A list that was never created prints as
		// null.
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (anyEvent: ");
		result.append(anyEvent);
		result.append(", parameterType: ");
		result.append(parameterType);
		result.append(')');
		return result.toString();
	}

} //TriggerImpl
