/*
 * A State vertex with a non-containment baseState reference, resolved from a proxy on access, and
 * at most one contained NestedStateMachine. isComposite is true exactly when a nested machine is
 * present. getRedefinedElement returns the resolved base state. eDerivedOperationID maps the
 * RedefinableElement operation ID to STATE___GET_REDEFINED_ELEMENT, so eInvoke dispatches it to
 * this override. setStateMachine works in order: detach the old machine, attach the new one, store
 * it with basicSetStateMachine, then dispatch the chained notifications once.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>State</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.StateImpl#getBaseState <em>Base State</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.StateImpl#getStateMachine <em>State Machine</em>}</li>
 * </ul>
 */
public class StateImpl extends VertexImpl implements State {
	/**
	 * The cached value of the '{@link #getBaseState() <em>Base State</em>}' reference.
	 * @see #getBaseState()
	 */
	protected State baseState;

	/**
	 * The cached value of the '{@link #getStateMachine() <em>State Machine</em>}' containment reference.
	 * @see #getStateMachine()
	 */
	protected NestedStateMachine stateMachine;

	protected StateImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.STATE;
	}

	@Override
	public State getBaseState() {
		// If the proxy cannot be resolved, eResolveProxy returns it unchanged, and the identity
		// check then skips the RESOLVE notification.
		if (baseState != null && baseState.eIsProxy()) {
			InternalEObject oldBaseState = (InternalEObject)baseState;
			baseState = (State)eResolveProxy(oldBaseState);
			if (baseState != oldBaseState) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.STATE__BASE_STATE, oldBaseState, baseState));
			}
		}
		return baseState;
	}

	/**
	 * Returns the stored reference without resolving; eGet uses it when resolve is false.
	 */
	public State basicGetBaseState() {
		return baseState;
	}

	@Override
	public void setBaseState(State newBaseState) {
		State oldBaseState = baseState;
		// baseState is not contained, so setting it leaves the target's container alone.
		baseState = newBaseState;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.STATE__BASE_STATE, oldBaseState, baseState));
	}

	@Override
	public NestedStateMachine getStateMachine() {
		return stateMachine;
	}

	public NotificationChain basicSetStateMachine(NestedStateMachine newStateMachine, NotificationChain msgs) {
		NestedStateMachine oldStateMachine = stateMachine;
		stateMachine = newStateMachine;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.STATE__STATE_MACHINE, oldStateMachine, newStateMachine);
			// The first notification becomes the chain; a later one is appended to it.
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setStateMachine(NestedStateMachine newStateMachine) {
		// Identity comparison. Setting the same machine again only sends a notification whose old
		// and new values are equal.
		if (newStateMachine != stateMachine) {
			NotificationChain msgs = null;
			if (stateMachine != null)
				msgs = ((InternalEObject)stateMachine).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.STATE__STATE_MACHINE, null, msgs);
			if (newStateMachine != null)
				msgs = ((InternalEObject)newStateMachine).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.STATE__STATE_MACHINE, null, msgs);
			msgs = basicSetStateMachine(newStateMachine, msgs);
			// Dispatching after the field is stored means listeners see the new state.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.STATE__STATE_MACHINE, newStateMachine, newStateMachine));
	}

	@Override
	public boolean isComposite() {
		// Composite is derived from the containment: a state with no nested machine returns false.
		return getStateMachine() != null;
	}

	@Override
	public RedefinableElement getRedefinedElement() {
		// Goes through getBaseState so that a proxy base is resolved before it is returned.
		return getBaseState();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.STATE__STATE_MACHINE:
				// The nested machine has already been detached, so only the field is cleared and a
				// notification is chained, which avoids a second inverse call.
				return basicSetStateMachine(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.STATE__BASE_STATE:
				// Reflective callers can skip proxy resolution by passing resolve as false.
				if (resolve) return getBaseState();
				return basicGetBaseState();
			case ArtlangPackage.STATE__STATE_MACHINE:
				return getStateMachine();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.STATE__BASE_STATE:
				setBaseState((State)newValue);
				return;
			case ArtlangPackage.STATE__STATE_MACHINE:
				setStateMachine((NestedStateMachine)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.STATE__BASE_STATE:
				setBaseState((State)null);
				return;
			case ArtlangPackage.STATE__STATE_MACHINE:
				// Going through the setter with null detaches the current nested machine and
				// notifies listeners.
				setStateMachine((NestedStateMachine)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.STATE__BASE_STATE:
				return baseState != null;
			case ArtlangPackage.STATE__STATE_MACHINE:
				return stateMachine != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedOperationID(int baseOperationID, Class<?> baseClass) {
		if (baseClass == RedefinableElement.class) {
			switch (baseOperationID) {
				// This mapping lets a reflective invocation through the RedefinableElement
				// operation ID reach this class's override rather than the base version, which
				// returns null.
				case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT: return ArtlangPackage.STATE___GET_REDEFINED_ELEMENT;
				default: return -1;
			}
		}
		return super.eDerivedOperationID(baseOperationID, baseClass);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			case ArtlangPackage.STATE___IS_COMPOSITE:
				// The boolean result is boxed because eInvoke returns Object.
				return isComposite();
			case ArtlangPackage.STATE___GET_REDEFINED_ELEMENT:
				return getRedefinedElement();
		}
		return super.eInvoke(operationID, arguments);
	}

} //StateImpl
