/*
 * Model object that holds a code string along with the name it inherits. It also offers a display
 * name in which each "!" in the name becomes "::". The typed getter and setter own the field. The
 * reflective eGet, eSet, eUnset and eIsSet switch on the feature ID, send the code feature to
 * those accessors and pass every other ID to the superclass, so a change made either way fires the
 * same SET notification. eInvoke routes the user-visible-name operation in the same way.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Code Snippet</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.CodeSnippetImpl#getCode <em>Code</em>}</li>
 * </ul>
 */
public class CodeSnippetImpl extends NamedElementImpl implements CodeSnippet {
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

	protected CodeSnippetImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CODE_SNIPPET;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public void setCode(String newCode) {
		String oldCode = code;
		code = newCode;
		// The field is assigned before the notification is built, so listeners receive both the
		// old and the new value; with no adapters attached, nothing is sent.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.CODE_SNIPPET__CODE, oldCode, code));
	}

	@Override
	public String getUserVisibleName() {
		// A null name yields null instead of throwing. Example: the name "Top!Init" becomes
		// "Top::Init".
		return getName() == null ? null : getName().replace("!", "::");
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.CODE_SNIPPET__CODE:
				return getCode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.CODE_SNIPPET__CODE:
				setCode((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CODE_SNIPPET__CODE:
				// Unsetting goes through setCode, so it notifies just like setting the value to
				// null.
				setCode(CODE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.CODE_SNIPPET__CODE:
				// The default is null, so the code counts as set exactly when it is non-null; an
				// empty string therefore counts as set.
				return CODE_EDEFAULT == null ? code != null : !CODE_EDEFAULT.equals(code);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			case ArtlangPackage.CODE_SNIPPET___GET_USER_VISIBLE_NAME:
				return getUserVisibleName();
		}
		return super.eInvoke(operationID, arguments);
	}

	@Override
	public String toString() {
		// A proxy returns only the superclass text; otherwise " (code: ...)" is appended, with the
		// code printed as "null" when absent.
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (code: ");
		result.append(code);
		result.append(')');
		return result.toString();
	}

} //CodeSnippetImpl
