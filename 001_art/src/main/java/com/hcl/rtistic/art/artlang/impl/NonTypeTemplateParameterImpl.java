/*
 * Adds a type string to a template parameter, stored in a field that starts at a null default. The
 * setter records the old and new values and notifies listeners, and the reflective eGet, eSet,
 * eUnset and eIsSet route the type feature by ID while passing every other ID to the template
 * parameter superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NonTypeTemplateParameter;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Non Type Template Parameter</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NonTypeTemplateParameterImpl#getType <em>Type</em>}</li>
 * </ul>
 */
public class NonTypeTemplateParameterImpl extends TemplateParameterImpl implements NonTypeTemplateParameter {
	/**
	 * The default value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected static final String TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getType() <em>Type</em>}' attribute.
	 * @see #getType()
	 */
	protected String type = TYPE_EDEFAULT;

	protected NonTypeTemplateParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.NON_TYPE_TEMPLATE_PARAMETER;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String newType) {
		String oldType = type;
		// There is no equality check, so reassigning the same string still sends a SET
		// notification when adapters are attached.
		type = newType;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.NON_TYPE_TEMPLATE_PARAMETER__TYPE, oldType, type));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.NON_TYPE_TEMPLATE_PARAMETER__TYPE:
				return getType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.NON_TYPE_TEMPLATE_PARAMETER__TYPE:
				setType((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NON_TYPE_TEMPLATE_PARAMETER__TYPE:
				// Unsetting stores the null default through the setter, so listeners learn of the
				// change.
				setType(TYPE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NON_TYPE_TEMPLATE_PARAMETER__TYPE:
				// Because the default is null, this is just type != null; an empty string counts
				// as set.
				return TYPE_EDEFAULT == null ? type != null : !TYPE_EDEFAULT.equals(type);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies are printed in the superclass form alone; otherwise a type of int makes the
		// result end with " (type: int)".
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (type: ");
		result.append(type);
		result.append(')');
		return result.toString();
	}

} //NonTypeTemplateParameterImpl
