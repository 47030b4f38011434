/*
 * Owns an ordered list of trigger operations, the type a Trigger refers to through its
 * triggerOperation reference. The list is created lazily by getTriggerOperation. eGet, eSet,
 * eUnset and eInverseRemove all reach the field through that getter, so none of them handle null.
 * eIsSet reads the field directly, so a holder whose list was never created reports the feature as
 * unset without allocating it.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperations;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Trigger Operations</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TriggerOperationsImpl#getTriggerOperation <em>Trigger Operation</em>}</li>
 * </ul>
 */
public class TriggerOperationsImpl extends MinimalEObjectImpl.Container implements TriggerOperations {
	/**
	 * The cached value of the '{@link #getTriggerOperation() <em>Trigger Operation</em>}' containment reference list.
	 * @see #getTriggerOperation()
	 */
	protected EList<TriggerOperation> triggerOperation;

	protected TriggerOperationsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TRIGGER_OPERATIONS;
	}

	@Override
	public EList<TriggerOperation> getTriggerOperation() {
		// Lazy creation means a holder that is never queried allocates no list. Being a
		// containment list, it makes this holder the container of each operation added, moving an
		// operation here if another container held it.
		if (triggerOperation == null) {
			triggerOperation = new EObjectContainmentEList<TriggerOperation>(TriggerOperation.class, this, ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION);
		}
		return triggerOperation;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION:
				// EMF calls this when a contained operation is moved elsewhere or detached.
				// basicRemove takes it out of the list without calling back into it, and appends
				// the list's notification to msgs.
				return ((InternalEList<?>)getTriggerOperation()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION:
				return getTriggerOperation();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION:
				// Clearing first means the list ends up holding exactly the elements of newValue,
				// in that order. Operations removed by the clear lose this holder as their
				// container.
				getTriggerOperation().clear();
				getTriggerOperation().addAll((Collection<? extends TriggerOperation>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION:
				// Unsetting empties the list and detaches every operation; the list object stays
				// allocated.
				getTriggerOperation().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRIGGER_OPERATIONS__TRIGGER_OPERATION:
				// A never-created list and an empty one both report unset, so a holder with zero
				// operations is treated as not having the feature.
				return triggerOperation != null && !triggerOperation.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //TriggerOperationsImpl
