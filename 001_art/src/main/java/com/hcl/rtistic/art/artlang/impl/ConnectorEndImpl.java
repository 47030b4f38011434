/*
 * Model object that names one end of a connection through two plain references, a part and a port.
 * Each getter resolves a proxy lazily: it replaces the cached field with the resolved object and
 * fires a RESOLVE notification when the object changed. The basicGet variants return the field
 * untouched. The reflective eGet picks between the two according to its resolve flag. eSet, eUnset
 * and eIsSet map the part and port IDs to the setters and null checks, and hand every other ID to
 * the superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Connector End</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ConnectorEndImpl#getPart <em>Part</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ConnectorEndImpl#getPort <em>Port</em>}</li>
 * </ul>
 */
public class ConnectorEndImpl extends MinimalEObjectImpl.Container implements ConnectorEnd {
	/**
	 * The cached value of the '{@link #getPart() <em>Part</em>}' reference.
	 * @see #getPart()
	 */
	protected Part part;

	/**
	 * The cached value of the '{@link #getPort() <em>Port</em>}' reference.
	 * @see #getPort()
	 */
	protected Port port;

	protected ConnectorEndImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CONNECTOR_END;
	}

	@Override
	public Part getPart() {
		// Only a non-null proxy is resolved. If eResolveProxy hands back the same object, the
		// field keeps the proxy and no notification is sent.
		if (part != null && part.eIsProxy()) {
			InternalEObject oldPart = (InternalEObject)part;
			part = (Part)eResolveProxy(oldPart);
			if (part != oldPart) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.CONNECTOR_END__PART, oldPart, part));
			}
		}
		return part;
	}

	/**
	 * Returns the stored reference without resolving, so the result may still be a proxy; eGet
	 * uses it when resolve is false.
	 */
	public Part basicGetPart() {
		return part;
	}

	@Override
	public void setPart(Part newPart) {
		Part oldPart = part;
		// No inverse update is made on the old or new part; the setter only sends a SET
		// notification carrying both values.
		part = newPart;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR_END__PART, oldPart, part));
	}

	@Override
	public Port getPort() {
		if (port != null && port.eIsProxy()) {
			InternalEObject oldPort = (InternalEObject)port;
			port = (Port)eResolveProxy(oldPort);
			if (port != oldPort) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.CONNECTOR_END__PORT, oldPort, port));
			}
		}
		return port;
	}

	/**
	 * Same as basicGetPart: the raw port field, possibly still a proxy.
	 */
	public Port basicGetPort() {
		return port;
	}

	@Override
	public void setPort(Port newPort) {
		Port oldPort = port;
		port = newPort;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CONNECTOR_END__PORT, oldPort, port));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR_END__PART:
				// With resolve true, the lookup may overwrite the stored proxy; with false, the
				// field is left as is.
				if (resolve) return getPart();
				return basicGetPart();
			case ArtlangPackage.CONNECTOR_END__PORT:
				if (resolve) return getPort();
				return basicGetPort();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR_END__PART:
				setPart((Part)newValue);
				return;
			case ArtlangPackage.CONNECTOR_END__PORT:
				setPort((Port)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR_END__PART:
				// Unset means null, so eIsSet afterwards reports false for this feature.
				setPart((Part)null);
				return;
			case ArtlangPackage.CONNECTOR_END__PORT:
				setPort((Port)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CONNECTOR_END__PART:
				return part != null;
			case ArtlangPackage.CONNECTOR_END__PORT:
				return port != null;
		}
		return super.eIsSet(featureID);
	}

} //ConnectorEndImpl
