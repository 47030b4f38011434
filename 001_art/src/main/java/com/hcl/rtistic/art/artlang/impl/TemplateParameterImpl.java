/*
 * Adds an optional default value string to a named template parameter, kept in a plain field that
 * starts as null. setDefault is the only writer of that field after construction: eSet and eUnset
 * both route through it. As a result, any change, including an unset, sends a SET notification
 * when listeners are attached. eIsSet compares the field against the null default. toString
 * appends the value to the named-element text produced by the superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.TemplateParameter;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Template Parameter</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TemplateParameterImpl#getDefault <em>Default</em>}</li>
 * </ul>
 */
public class TemplateParameterImpl extends NamedElementImpl implements TemplateParameter {
	/**
	 * The default value of the '{@link #getDefault() <em>Default</em>}' attribute.
	 * @see #getDefault()
	 */
	protected static final String DEFAULT_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDefault() <em>Default</em>}' attribute.
	 * @see #getDefault()
	 */
	protected String default_ = DEFAULT_EDEFAULT;

	protected TemplateParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TEMPLATE_PARAMETER;
	}

	@Override
	public String getDefault() {
		return default_;
	}

	@Override
	public void setDefault(String newDefault) {
		String oldDefault = default_;
		default_ = newDefault;
		// The old value is captured before the write so the notification can carry both values.
		// The check skips building the event when no adapter is listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TEMPLATE_PARAMETER__DEFAULT, oldDefault, default_));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE_PARAMETER__DEFAULT:
				return getDefault();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE_PARAMETER__DEFAULT:
				setDefault((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE_PARAMETER__DEFAULT:
				setDefault(DEFAULT_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TEMPLATE_PARAMETER__DEFAULT:
				// With DEFAULT_EDEFAULT null, the first branch is always taken, so the feature is
				// set exactly when default_ holds a non-null string. The equals branch would only
				// matter for a non-null default.
				return DEFAULT_EDEFAULT == null ? default_ != null : !DEFAULT_EDEFAULT.equals(default_);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, without the default value.
		if (eIsProxy()) return super.toString();

		// For a default of "0" the result is the superclass text followed by " (default: 0)". A
		// null default is appended as "null".
		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (default: ");
		result.append(default_);
		result.append(')');
		return result.toString();
	}

} //TemplateParameterImpl
