/*
 * Model object that holds a single code string and no name. The typed getter and setter own the
 * field. The reflective eGet, eSet, eUnset and eIsSet switch on the feature ID, send the code
 * feature to those accessors and delegate every other ID to the superclass, so a change made
 * either way fires the same SET notification.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExitAction;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Exit Action</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.ExitActionImpl#getCode <em>Code</em>}</li>
 * </ul>
 */
public class ExitActionImpl extends MinimalEObjectImpl.Container implements ExitAction {
	/**
	 * The default value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * @see #getCode()
	 */
	protected static final String CODE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCode() <em>Code</em>}' attribute.
	 * @see #getCode()
	 */
	protected String code = CODE_EDEFAULT;

	protected ExitActionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXIT_ACTION;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String newCode) {
		String oldCode = code;
		code = newCode;
		// The notification is sent only when it is required, and it carries the previous and the
		// new value after the field is updated.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.EXIT_ACTION__CODE, oldCode, code));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.EXIT_ACTION__CODE:
				return getCode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.EXIT_ACTION__CODE:
				setCode((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.EXIT_ACTION__CODE:
				// Unsetting is a set to the null default, so it notifies like any other set.
				setCode(CODE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.EXIT_ACTION__CODE:
				// With a null default, any non-null code, including an empty string, counts as
				// set.
				return CODE_EDEFAULT == null ? code != null : !CODE_EDEFAULT.equals(code);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy returns only the superclass text; otherwise " (code: ...)" is appended.
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (code: ");
		result.append(code);
		result.append(')');
		return result.toString();
	}

} //ExitActionImpl
