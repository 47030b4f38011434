/*
 * Groups a list of contained ports with one optional contained modifier. The modifier is a single
 * reference managed by setModifier and basicSetModifier, which keep container links consistent and
 * batch notifications, while the ports live in a containment list created lazily. eInverseRemove
 * clears whichever side a departing child came from, and the reflective eGet, eSet, eUnset and
 * eIsSet route both features by ID, passing other IDs to the base EMF object.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;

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
 * An implementation of the model object '<em><b>Ports</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortsImpl#getModifier <em>Modifier</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortsImpl#getPort <em>Port</em>}</li>
 * </ul>
 */
public class PortsImpl extends MinimalEObjectImpl.Container implements Ports {
	/**
	 * The cached value of the '{@link #getModifier() <em>Modifier</em>}' containment reference.
	 * @see #getModifier()
	 */
	protected PortModifier modifier;

	/**
	 * The cached value of the '{@link #getPort() <em>Port</em>}' containment reference list.
	 * @see #getPort()
	 */
	protected EList<Port> port;

	protected PortsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PORTS;
	}

	@Override
	public PortModifier getModifier() {
		return modifier;
	}

	/**
	 * Swaps the modifier field and queues a SET notification on msgs, creating the chain if msgs
	 * is null, without sending it; setModifier and eInverseRemove use it so that container
	 * handling happens only once.
	 */
	public NotificationChain basicSetModifier(PortModifier newModifier, NotificationChain msgs) {
		PortModifier oldModifier = modifier;
		modifier = newModifier;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORTS__MODIFIER, oldModifier, newModifier);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setModifier(PortModifier newModifier) {
		// Identity check: setting the modifier already held only produces a touch notification
		// whose old and new values are equal.
		if (newModifier != modifier) {
			NotificationChain msgs = null;
			// Order matters: the old modifier is detached before the new one is attached, and the
			// field is swapped last, so every notification lands on one chain that is dispatched
			// once.
			if (modifier != null)
				msgs = ((InternalEObject)modifier).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.PORTS__MODIFIER, null, msgs);
			if (newModifier != null)
				msgs = ((InternalEObject)newModifier).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.PORTS__MODIFIER, null, msgs);
			msgs = basicSetModifier(newModifier, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORTS__MODIFIER, newModifier, newModifier));
	}

	@Override
	public EList<Port> getPort() {
		// Created on first access; ports added to it become contained by this object and are
		// removed from any former container.
		if (port == null) {
			port = new EObjectContainmentEList<Port>(Port.class, this, ArtlangPackage.PORTS__PORT);
		}
		return port;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.PORTS__MODIFIER:
				// When another container takes the modifier, only the field is cleared; a
				// departing port is removed from the list by basicRemove, with no call back into
				// the child.
				return basicSetModifier(null, msgs);
			case ArtlangPackage.PORTS__PORT:
				return ((InternalEList<?>)getPort()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PORTS__MODIFIER:
				return getModifier();
			case ArtlangPackage.PORTS__PORT:
				return getPort();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PORTS__MODIFIER:
				setModifier((PortModifier)newValue);
				return;
			case ArtlangPackage.PORTS__PORT:
				// Clearing before addAll makes eSet replace the ports rather than append to them.
				getPort().clear();
				getPort().addAll((Collection<? extends Port>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PORTS__MODIFIER:
				setModifier((PortModifier)null);
				return;
			case ArtlangPackage.PORTS__PORT:
				getPort().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PORTS__MODIFIER:
				return modifier != null;
			case ArtlangPackage.PORTS__PORT:
				// Checks the field directly so an untouched object does not allocate its list;
				// null and empty both mean unset, while the modifier counts as set only when it is
				// non-null.
				return port != null && !port.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //PortsImpl
