/*
 * Owns two containment lists, vertices and transitions, and creates each one lazily on first
 * access. Extending MinimalEObjectImpl.Container lets it hold children. The reflective methods map
 * the STATE_MACHINE__SUBVERTEX and STATE_MACHINE__TRANSITION feature IDs onto these lists and pass
 * other IDs to the superclass. eSet replaces a list's contents, eUnset empties it, and eIsSet
 * treats a list that is empty or not yet created as unset. eInverseRemove takes a child out of
 * whichever list holds it when the child is detached elsewhere.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>State Machine</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.StateMachineImpl#getSubvertex <em>Subvertex</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.StateMachineImpl#getTransition <em>Transition</em>}</li>
 * </ul>
 */
public class StateMachineImpl extends MinimalEObjectImpl.Container implements StateMachine {
	/**
	 * The cached value of the '{@link #getSubvertex() <em>Subvertex</em>}' containment reference list.
	 * @see #getSubvertex()
	 */
	protected EList<Vertex> subvertex;

	/**
	 * The cached value of the '{@link #getTransition() <em>Transition</em>}' containment reference list.
	 * @see #getTransition()
	 */
	protected EList<Transition> transition;

	protected StateMachineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.STATE_MACHINE;
	}

	@Override
	public EList<Vertex> getSubvertex() {
		if (subvertex == null) {
			// Created lazily. Each Vertex added records this machine as its container under
			// STATE_MACHINE__SUBVERTEX.
			subvertex = new EObjectContainmentEList<Vertex>(Vertex.class, this, ArtlangPackage.STATE_MACHINE__SUBVERTEX);
		}
		return subvertex;
	}

	@Override
	public EList<Transition> getTransition() {
		if (transition == null) {
			// Same lazy pattern for transitions, recorded under STATE_MACHINE__TRANSITION.
			transition = new EObjectContainmentEList<Transition>(Transition.class, this, ArtlangPackage.STATE_MACHINE__TRANSITION);
		}
		return transition;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.STATE_MACHINE__SUBVERTEX:
				// Removes the detached vertex without another inverse call and chains the
				// notification into msgs.
				return ((InternalEList<?>)getSubvertex()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.STATE_MACHINE__TRANSITION:
				return ((InternalEList<?>)getTransition()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.STATE_MACHINE__SUBVERTEX:
				return getSubvertex();
			case ArtlangPackage.STATE_MACHINE__TRANSITION:
				return getTransition();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.STATE_MACHINE__SUBVERTEX:
				// Clearing first detaches the old vertices. newValue must be a Collection of
				// Vertex to pass the unchecked cast.
				getSubvertex().clear();
				getSubvertex().addAll((Collection<? extends Vertex>)newValue);
				return;
			case ArtlangPackage.STATE_MACHINE__TRANSITION:
				// The same replace-in-place order for transitions.
				getTransition().clear();
				getTransition().addAll((Collection<? extends Transition>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.STATE_MACHINE__SUBVERTEX:
				// Unset empties the list but keeps the list object, so later getSubvertex calls
				// return the same instance.
				getSubvertex().clear();
				return;
			case ArtlangPackage.STATE_MACHINE__TRANSITION:
				getTransition().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.STATE_MACHINE__SUBVERTEX:
				// Reads the fields directly, so checking does not create either list.
				return subvertex != null && !subvertex.isEmpty();
			case ArtlangPackage.STATE_MACHINE__TRANSITION:
				return transition != null && !transition.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //StateMachineImpl
