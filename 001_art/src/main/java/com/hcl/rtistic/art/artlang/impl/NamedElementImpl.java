/*
 * Holds a name string and one contained properties object, and exposes each through typed getters
 * and setters and through EMF's feature-ID dispatch in eGet, eSet, eUnset and eIsSet. Each setter
 * stores the value and then, if any adapter is listening, sends a SET notification carrying the
 * old and new values. Replacing the properties object goes through setProperties, which detaches
 * the old child, attaches the new one and gathers every resulting notification into one chain
 * before dispatching it, while basicSetProperties only swaps the field. Feature IDs not handled
 * here fall through to the superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Properties;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Named Element</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NamedElementImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NamedElementImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 */
public class NamedElementImpl extends MinimalEObjectImpl.Container implements NamedElement {
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference.
	 * @see #getProperties()
	 */
	protected Properties properties;

	protected NamedElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.NAMED_ELEMENT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value is captured before it is overwritten so the notification can report the
		// change; there is no equality check, so setting the same name again still notifies.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.NAMED_ELEMENT__NAME, oldName, name));
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Swaps the field without touching the child's container link and appends its notification to
	 * msgs instead of sending it. It returns the chain, or null when nothing is listening and msgs
	 * was null, and the caller must dispatch it.
	 */
	public NotificationChain basicSetProperties(Properties newProperties, NotificationChain msgs) {
		Properties oldProperties = properties;
		properties = newProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.NAMED_ELEMENT__PROPERTIES, oldProperties, newProperties);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setProperties(Properties newProperties) {
		// Compares by identity: passing the object already held skips the container bookkeeping
		// and only emits a touch notification whose old and new values are equal.
		if (newProperties != properties) {
			NotificationChain msgs = null;
			// The old child is told to drop this object as its container before the new child is
			// attached; the offset from EOPPOSITE_FEATURE_BASE marks this as a containment with no
			// explicit opposite feature.
			if (properties != null)
				msgs = ((InternalEObject)properties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NAMED_ELEMENT__PROPERTIES, null, msgs);
			if (newProperties != null)
				msgs = ((InternalEObject)newProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NAMED_ELEMENT__PROPERTIES, null, msgs);
			msgs = basicSetProperties(newProperties, msgs);
			// A single dispatch sends the detach, attach and set notifications gathered above.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.NAMED_ELEMENT__PROPERTIES, newProperties, newProperties));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.NAMED_ELEMENT__PROPERTIES:
				// Reached when the contained properties object is moved elsewhere; only the field
				// is cleared, because the child is already detaching itself.
				return basicSetProperties(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.NAMED_ELEMENT__NAME:
				return getName();
			case ArtlangPackage.NAMED_ELEMENT__PROPERTIES:
				return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.NAMED_ELEMENT__NAME:
				setName((String)newValue);
				return;
			case ArtlangPackage.NAMED_ELEMENT__PROPERTIES:
				setProperties((Properties)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NAMED_ELEMENT__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ArtlangPackage.NAMED_ELEMENT__PROPERTIES:
				setProperties((Properties)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NAMED_ELEMENT__NAME:
				// With a null default this reduces to name != null, so an empty string still
				// counts as set.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ArtlangPackage.NAMED_ELEMENT__PROPERTIES:
				return properties != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (name: ");
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //NamedElementImpl
