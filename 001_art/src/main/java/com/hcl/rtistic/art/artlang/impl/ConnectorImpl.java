/*
 * Model object that owns two connector ends through containment references. The public setter
 * changes an end in two levels. First it detaches the old end and attaches the new one with
 * eInverseRemove and eInverseAdd on those ends. Then basicSetEnd1 or basicSetEnd2 stores the
 * field, and every notification is collected into one chain that is dispatched once at the end.
 * When an end leaves this container, eInverseRemove here clears the field through the basicSet
 * method without calling back into the end.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ConnectorEnd;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Connector</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ConnectorImpl#getEnd1 <em>End1</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ConnectorImpl#getEnd2 <em>End2</em>}</li>
 * </ul>
 */
public class ConnectorImpl extends MinimalEObjectImpl.Container implements Connector {
	/**
	 * The cached value of the '{@link #getEnd1() <em>End1</em>}' containment reference.
	 * @see #getEnd1()
	 */
	protected ConnectorEnd end1;

	/**
	 * The cached value of the '{@link #getEnd2() <em>End2</em>}' containment reference.
	 * @see #getEnd2()
	 */
	protected ConnectorEnd end2;

	protected ConnectorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CONNECTOR;
	}

	@Override
	public ConnectorEnd getEnd1() {
		return end1;
	}

	/**
	 * Stores the field and appends a SET notification to msgs, or starts the chain with it when
	 * msgs is null. It never dispatches, so the caller must.
	 */
	public NotificationChain basicSetEnd1(ConnectorEnd newEnd1, NotificationChain msgs) {
		ConnectorEnd oldEnd1 = end1;
		end1 = newEnd1;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR__END1, oldEnd1, newEnd1);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setEnd1(ConnectorEnd newEnd1) {
		// Identity check: assigning the end already held skips inverse handling, and the else
		// branch still sends a SET notification whose old and new values are both that end.
		if (newEnd1 != end1) {
			NotificationChain msgs = null;
			// The old end is told first that it no longer belongs here. EOPPOSITE_FEATURE_BASE
			// minus the feature ID is how the container-side feature is passed when no explicit
			// opposite exists.
			if (end1 != null)
				msgs = ((InternalEObject)end1).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CONNECTOR__END1, null, msgs);
			// Attaching the new end can remove it from a previous container, and those
			// notifications join the same chain.
			if (newEnd1 != null)
				msgs = ((InternalEObject)newEnd1).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CONNECTOR__END1, null, msgs);
			// The field update comes last, so all notifications, this one included, fire together
			// at dispatch.
			msgs = basicSetEnd1(newEnd1, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR__END1, newEnd1, newEnd1));
	}

	@Override
	public ConnectorEnd getEnd2() {
		return end2;
	}

	public NotificationChain basicSetEnd2(ConnectorEnd newEnd2, NotificationChain msgs) {
		ConnectorEnd oldEnd2 = end2;
		end2 = newEnd2;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR__END2, oldEnd2, newEnd2);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setEnd2(ConnectorEnd newEnd2) {
		// Same protocol as setEnd1, applied to the second end.
		if (newEnd2 != end2) {
			NotificationChain msgs = null;
			if (end2 != null)
				msgs = ((InternalEObject)end2).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CONNECTOR__END2, null, msgs);
			if (newEnd2 != null)
				msgs = ((InternalEObject)newEnd2).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.CONNECTOR__END2, null, msgs);
			msgs = basicSetEnd2(newEnd2, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR__END2, newEnd2, newEnd2));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Reached when an end is removed from this container. Clearing through basicSet avoids a
		// second inverse call into that end.
		switch (featureID) {
			case ArtlangPackage.CONNECTOR__END1:
				return basicSetEnd1(null, msgs);
			case ArtlangPackage.CONNECTOR__END2:
				return basicSetEnd2(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR__END1:
				// Containment references are returned directly; the resolve flag is not consulted
				// for them.
				return getEnd1();
			case ArtlangPackage.CONNECTOR__END2:
				return getEnd2();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR__END1:
				setEnd1((ConnectorEnd)newValue);
				return;
			case ArtlangPackage.CONNECTOR__END2:
				setEnd2((ConnectorEnd)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR__END1:
				// Unsetting goes through the setter, so the old end is also detached from this
				// container.
				setEnd1((ConnectorEnd)null);
				return;
			case ArtlangPackage.CONNECTOR__END2:
				setEnd2((ConnectorEnd)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR__END1:
				return end1 != null;
			case ArtlangPackage.CONNECTOR__END2:
				return end2 != null;
		}
		return super.eIsSet(featureID);
	}

} //ConnectorImpl
