/*
 * Protocol element that keeps its own name, an optional contained Properties, a non-containment
 * base Protocol that is resolved from a proxy on access, and containment lists of ProtocolEvents
 * and CodeSnippet. Name and properties match features of NamedElement. eBaseStructuralFeatureID
 * and eDerivedStructuralFeatureID convert between the NamedElement feature IDs and this class's
 * IDs, so reflective code that uses NamedElement IDs reaches these fields. setProperties works in
 * a fixed order: detach the old child, attach the new one, store it with basicSetProperties, then
 * dispatch the combined notifications once.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Protocol</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolImpl#getProperties <em>Properties</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolImpl#getBase <em>Base</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolImpl#getProtocolEvents <em>Protocol Events</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ProtocolImpl#getCodeSnippet <em>Code Snippet</em>}</li>
 * </ul>
 */
public class ProtocolImpl extends PackagedElementImpl implements Protocol {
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

	/**
	 * The cached value of the '{@link #getBase() <em>Base</em>}' reference.
	 * @see #getBase()
	 */
	protected Protocol base;

	/**
	 * The cached value of the '{@link #getProtocolEvents() <em>Protocol Events</em>}' containment reference list.
	 * @see #getProtocolEvents()
	 */
	protected EList<ProtocolEvents> protocolEvents;

	/**
	 * The cached value of the '{@link #getCodeSnippet() <em>Code Snippet</em>}' containment reference list.
	 * @see #getCodeSnippet()
	 */
	protected EList<CodeSnippet> codeSnippet;

	protected ProtocolImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PROTOCOL;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PROTOCOL__NAME, oldName, name));
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	public NotificationChain basicSetProperties(Properties newProperties, NotificationChain msgs) {
		Properties oldProperties = properties;
		properties = newProperties;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.PROTOCOL__PROPERTIES, oldProperties, newProperties);
			// The first notification becomes the chain itself; any later one is appended, so
			// setProperties dispatches everything together.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setProperties(Properties newProperties) {
		// Identity comparison. Setting the same object again changes nothing and sends only a
		// notification whose old and new values are equal.
		if (newProperties != properties) {
			NotificationChain msgs = null;
			if (properties != null)
				msgs = ((InternalEObject)properties).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.PROTOCOL__PROPERTIES, null, msgs);
			if (newProperties != null)
				msgs = ((InternalEObject)newProperties).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.PROTOCOL__PROPERTIES, null, msgs);
			msgs = basicSetProperties(newProperties, msgs);
			// Dispatching only after the field is stored means listeners see a consistent state.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PROTOCOL__PROPERTIES, newProperties, newProperties));
	}

	@Override
	public Protocol getBase() {
		// The base can be a proxy that points into another resource. eResolveProxy returns the
		// proxy itself when it cannot be resolved, in which case the identity check skips the
		// RESOLVE notification.
		if (base != null && base.eIsProxy()) {
			InternalEObject oldBase = (InternalEObject)base;
			base = (Protocol)eResolveProxy(oldBase);
			if (base != oldBase) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.PROTOCOL__BASE, oldBase, base));
			}
		}
		return base;
	}

	/**
	 * Returns the stored reference without resolving; eGet uses it when resolve is false.
	 */
	public Protocol basicGetBase() {
		return base;
	}

	@Override
	public void setBase(Protocol newBase) {
		Protocol oldBase = base;
		// base is a plain reference with no inverse, so the target's container does not change.
		base = newBase;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PROTOCOL__BASE, oldBase, base));
	}

	@Override
	public EList<ProtocolEvents> getProtocolEvents() {
		if (protocolEvents == null) {
			protocolEvents = new EObjectContainmentEList<ProtocolEvents>(ProtocolEvents.class, this, ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS);
		}
		return protocolEvents;
	}

	@Override
	public EList<CodeSnippet> getCodeSnippet() {
		if (codeSnippet == null) {
			codeSnippet = new EObjectContainmentEList<CodeSnippet>(CodeSnippet.class, this, ArtlangPackage.PROTOCOL__CODE_SNIPPET);
		}
		return codeSnippet;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL__PROPERTIES:
				// The contained Properties has already been detached, so only the field is cleared
				// and a notification is chained; calling setProperties here would start another
				// inverse call.
				return basicSetProperties(null, msgs);
			case ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS:
				return ((InternalEList<?>)getProtocolEvents()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.PROTOCOL__CODE_SNIPPET:
				return ((InternalEList<?>)getCodeSnippet()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL__NAME:
				return getName();
			case ArtlangPackage.PROTOCOL__PROPERTIES:
				return getProperties();
			case ArtlangPackage.PROTOCOL__BASE:
				// Reflective callers can read the unresolved proxy by passing resolve as false.
				if (resolve) return getBase();
				return basicGetBase();
			case ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS:
				return getProtocolEvents();
			case ArtlangPackage.PROTOCOL__CODE_SNIPPET:
				return getCodeSnippet();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL__NAME:
				setName((String)newValue);
				return;
			case ArtlangPackage.PROTOCOL__PROPERTIES:
				setProperties((Properties)newValue);
				return;
			case ArtlangPackage.PROTOCOL__BASE:
				setBase((Protocol)newValue);
				return;
			case ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS:
				getProtocolEvents().clear();
				// Clearing before addAll detaches the old children. newValue must be a Collection
				// of ProtocolEvents to pass the unchecked cast.
				getProtocolEvents().addAll((Collection<? extends ProtocolEvents>)newValue);
				return;
			case ArtlangPackage.PROTOCOL__CODE_SNIPPET:
				getCodeSnippet().clear();
				getCodeSnippet().addAll((Collection<? extends CodeSnippet>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL__NAME:
				setName(NAME_EDEFAULT);
				return;
			case ArtlangPackage.PROTOCOL__PROPERTIES:
				// Going through setProperties with null detaches the old Properties and notifies
				// listeners.
				setProperties((Properties)null);
				return;
			case ArtlangPackage.PROTOCOL__BASE:
				setBase((Protocol)null);
				return;
			case ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS:
				getProtocolEvents().clear();
				return;
			case ArtlangPackage.PROTOCOL__CODE_SNIPPET:
				getCodeSnippet().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROTOCOL__NAME:
				// With a null default, any non-null name counts as set.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case ArtlangPackage.PROTOCOL__PROPERTIES:
				return properties != null;
			case ArtlangPackage.PROTOCOL__BASE:
				return base != null;
			case ArtlangPackage.PROTOCOL__PROTOCOL_EVENTS:
				// Both lists are read from their fields, so checking does not create them, and
				// empty lists count as unset.
				return protocolEvents != null && !protocolEvents.isEmpty();
			case ArtlangPackage.PROTOCOL__CODE_SNIPPET:
				return codeSnippet != null && !codeSnippet.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		// For example, PROTOCOL__NAME maps to NAMED_ELEMENT__NAME. Any other ID of this class
		// returns -1, meaning NamedElement has no matching feature.
		if (baseClass == NamedElement.class) {
			switch (derivedFeatureID) {
				case ArtlangPackage.PROTOCOL__NAME: return ArtlangPackage.NAMED_ELEMENT__NAME;
				case ArtlangPackage.PROTOCOL__PROPERTIES: return ArtlangPackage.NAMED_ELEMENT__PROPERTIES;
				default: return -1;
			}
		}
		// No feature of this class belongs to InheritableElement, so every ID maps to -1.
		if (baseClass == InheritableElement.class) {
			switch (derivedFeatureID) {
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == NamedElement.class) {
			switch (baseFeatureID) {
				// The reverse mapping: NAMED_ELEMENT__PROPERTIES becomes PROTOCOL__PROPERTIES, so
				// reflective access through NamedElement IDs lands on this class's fields.
				case ArtlangPackage.NAMED_ELEMENT__NAME: return ArtlangPackage.PROTOCOL__NAME;
				case ArtlangPackage.NAMED_ELEMENT__PROPERTIES: return ArtlangPackage.PROTOCOL__PROPERTIES;
				default: return -1;
			}
		}
		if (baseClass == InheritableElement.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		// Base classes other than the two handled above fall through to the superclass mapping.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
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

} //ProtocolImpl
