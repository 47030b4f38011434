/*
 * Extends the state machine model with two contained lists, one of entry actions and one of exit
 * actions, which are created lazily on first access and owned by this object as their container.
 * getEntryCode and getExitCode read the code of the first action in each list, and eInvoke exposes
 * those two methods as reflective operations. The reflective eGet, eSet, eUnset and eIsSet methods
 * route the two list features by ID and pass every other ID to the state machine superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.NestedStateMachine;

import java.lang.reflect.InvocationTargetException;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Nested State Machine</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NestedStateMachineImpl#getEntry <em>Entry</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NestedStateMachineImpl#getExit <em>Exit</em>}</li>
 * </ul>
 */
public class NestedStateMachineImpl extends StateMachineImpl implements NestedStateMachine {
	/**
	 * The cached value of the '{@link #getEntry() <em>Entry</em>}' containment reference list.
	 * @see #getEntry()
	 */
	protected EList<EntryAction> entry;

	/**
	 * The cached value of the '{@link #getExit() <em>Exit</em>}' containment reference list.
	 * @see #getExit()
	 */
	protected EList<ExitAction> exit;

	protected NestedStateMachineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.NESTED_STATE_MACHINE;
	}

	@Override
	public EList<EntryAction> getEntry() {
		// Because creation is lazy, a fresh object holds no list; the containment list makes this
		// object the container of each element added to it.
		if (entry == null) {
			entry = new EObjectContainmentEList<EntryAction>(EntryAction.class, this, ArtlangPackage.NESTED_STATE_MACHINE__ENTRY);
		}
		return entry;
	}

	@Override
	public EList<ExitAction> getExit() {
		if (exit == null) {
			exit = new EObjectContainmentEList<ExitAction>(ExitAction.class, this, ArtlangPackage.NESTED_STATE_MACHINE__EXIT);
		}
		return exit;
	}

	@Override
	public String getEntryCode() {
		// Only the first entry action is consulted: with two actions, the second one's code is
		// ignored, and an empty list yields null. Calling this method creates the list if it did
		// not exist yet.
		return getEntry().isEmpty() ? null : getEntry().get(0).getCode();
	}

	@Override
	public String getExitCode() {
		return getExit().isEmpty() ? null : getExit().get(0).getCode();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.NESTED_STATE_MACHINE__ENTRY:
				// basicRemove drops the element without calling back into it, since the element is
				// already leaving this container.
				return ((InternalEList<?>)getEntry()).basicRemove(otherEnd, msgs);
			case ArtlangPackage.NESTED_STATE_MACHINE__EXIT:
				return ((InternalEList<?>)getExit()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.NESTED_STATE_MACHINE__ENTRY:
				return getEntry();
			case ArtlangPackage.NESTED_STATE_MACHINE__EXIT:
				return getExit();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.NESTED_STATE_MACHINE__ENTRY:
				// Clearing before addAll makes eSet a full replacement rather than an append;
				// cleared elements lose this object as their container.
				getEntry().clear();
				getEntry().addAll((Collection<? extends EntryAction>)newValue);
				return;
			case ArtlangPackage.NESTED_STATE_MACHINE__EXIT:
				getExit().clear();
				getExit().addAll((Collection<? extends ExitAction>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NESTED_STATE_MACHINE__ENTRY:
				getEntry().clear();
				return;
			case ArtlangPackage.NESTED_STATE_MACHINE__EXIT:
				getExit().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NESTED_STATE_MACHINE__ENTRY:
				// Reads the field directly instead of calling getEntry, so checking a feature that
				// was never used does not allocate the list; a null list and an empty list both
				// count as unset.
				return entry != null && !entry.isEmpty();
			case ArtlangPackage.NESTED_STATE_MACHINE__EXIT:
				return exit != null && !exit.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			// Operation IDs are separate from feature IDs; each known ID maps to its Java method,
			// and unknown IDs go to the superclass.
			case ArtlangPackage.NESTED_STATE_MACHINE___GET_ENTRY_CODE:
				return getEntryCode();
			case ArtlangPackage.NESTED_STATE_MACHINE___GET_EXIT_CODE:
				return getExitCode();
		}
		return super.eInvoke(operationID, arguments);
	}

} //NestedStateMachineImpl
