/*
 * Gives a named trigger operation an ordered, owned list of parameters, created lazily on first
 * access. eGet, eSet and eUnset go through getParameter, so they never see a null field.
 * eInverseRemove drops a parameter that EMF moves or detaches elsewhere. eIsSet reads the field
 * directly, so a list that was never created reports unset without being allocated.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Trigger Operation</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerOperationImpl#getParameter <em>Parameter</em>}</li>
 * </ul>
 */
public class TriggerOperationImpl extends NamedElementImpl implements TriggerOperation {
	/**
	 * The cached value of the '{@link #getParameter() <em>Parameter</em>}' containment reference list.
	 * @see #getParameter()
	 */
	protected EList<TriggerOperationParameter> parameter;

	protected TriggerOperationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TRIGGER_OPERATION;
	}

	@Override
	public EList<TriggerOperationParameter> getParameter() {
		if (parameter == null) {
			// As a containment list, this gives each added parameter this operation as its
			// container. A parameter already owned elsewhere is moved here.
			parameter = new EObjectContainmentEList<TriggerOperationParameter>(TriggerOperationParameter.class, this, ArtlangPackage.TRIGGER_OPERATION__PARAMETER);
		}
		return parameter;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATION__PARAMETER:
				// basicRemove takes the parameter out without calling back into it, because EMF is
				// already updating the parameter's side of the link. The list's notification is
				// appended to msgs.
				return ((InternalEList<?>)getParameter()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATION__PARAMETER:
				return getParameter();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATION__PARAMETER:
				// Clear-then-add leaves the list holding newValue's elements in its order. The
				// cleared parameters lose this operation as their container.
				getParameter().clear();
				getParameter().addAll((Collection<? extends TriggerOperationParameter>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATION__PARAMETER:
				// Unsetting empties the list and detaches every parameter; the list object itself
				// stays.
				getParameter().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATION__PARAMETER:
				// A never-created list and an empty one both count as unset, so an operation with
				// zero parameters reports the feature as not set.
				return parameter != null && !parameter.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //TriggerOperationImpl
