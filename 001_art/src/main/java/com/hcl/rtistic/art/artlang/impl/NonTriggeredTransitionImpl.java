/*
 * Adds to a transition an optional contained guard and an optional contained effect, each a single
 * child held in its own field. Both references follow the same pattern: the public setter manages
 * container links and batches notifications, the basic setter only swaps the field and queues its
 * notification, and eInverseRemove uses the basic setter when a child leaves. Reflective access by
 * feature ID covers both references and defers every other ID to the transition superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Non Triggered Transition</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NonTriggeredTransitionImpl#getGuard <em>Guard</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.NonTriggeredTransitionImpl#getEffect <em>Effect</em>}</li>
 * </ul>
 */
public class NonTriggeredTransitionImpl extends TransitionImpl implements NonTriggeredTransition {
	/**
	 * The cached value of the '{@link #getGuard() <em>Guard</em>}' containment reference.
	 * @see #getGuard()
	 */
	protected Guard guard;

	/**
	 * The cached value of the '{@link #getEffect() <em>Effect</em>}' containment reference.
	 * @see #getEffect()
	 */
	protected Effect effect;

	protected NonTriggeredTransitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.NON_TRIGGERED_TRANSITION;
	}

	@Override
	public Guard getGuard() {
		return guard;
	}

	/**
	 * Low-level swap used by setGuard and by eInverseRemove; it queues the SET notification on
	 * msgs, creating the chain when msgs is null, and leaves dispatch to the caller.
	 */
	public NotificationChain basicSetGuard(Guard newGuard, NotificationChain msgs) {
		Guard oldGuard = guard;
		guard = newGuard;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD, oldGuard, newGuard);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setGuard(Guard newGuard) {
		// Assigning the same object skips the detach and attach steps and only sends a touch
		// notification, if anyone is listening.
		if (newGuard != guard) {
			NotificationChain msgs = null;
			// The outgoing guard is detached first; attaching the incoming guard then also removes
			// it from any previous container, so a guard taken from another transition leaves that
			// transition's field cleared.
			if (guard != null)
				msgs = ((InternalEObject)guard).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD, null, msgs);
			if (newGuard != null)
				msgs = ((InternalEObject)newGuard).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD, null, msgs);
			msgs = basicSetGuard(newGuard, msgs);
			// msgs is null only when no step produced a notification, in which case dispatch is
			// skipped.
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD, newGuard, newGuard));
	}

	@Override
	public Effect getEffect() {
		return effect;
	}

	/**
	 * Counterpart of basicSetGuard for the effect, with the same chaining rule and the same duty
	 * for the caller to dispatch.
	 */
	public NotificationChain basicSetEffect(Effect newEffect, NotificationChain msgs) {
		Effect oldEffect = effect;
		effect = newEffect;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT, oldEffect, newEffect);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setEffect(Effect newEffect) {
		// Mirrors setGuard: identity check, detach the old effect, attach the new one, swap the
		// field, then dispatch once.
		if (newEffect != effect) {
			NotificationChain msgs = null;
			if (effect != null)
				msgs = ((InternalEObject)effect).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT, null, msgs);
			if (newEffect != null)
				msgs = ((InternalEObject)newEffect).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT, null, msgs);
			msgs = basicSetEffect(newEffect, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT, newEffect, newEffect));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD:
				// Reached when a contained guard or effect is taken over by another container;
				// only the field is set to null and a notification queued, with no callback to the
				// departing child.
				return basicSetGuard(null, msgs);
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT:
				return basicSetEffect(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD:
				return getGuard();
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT:
				return getEffect();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD:
				setGuard((Guard)newValue);
				return;
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT:
				setEffect((Effect)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD:
				// Unsetting goes through the full setter, so the removed child is detached and
				// listeners are notified.
				setGuard((Guard)null);
				return;
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT:
				setEffect((Effect)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__GUARD:
				// A reference counts as set exactly when it is non-null, which matches eUnset
				// storing null.
				return guard != null;
			case ArtlangPackage.NON_TRIGGERED_TRANSITION__EFFECT:
				return effect != null;
		}
		return super.eIsSet(featureID);
	}

} //NonTriggeredTransitionImpl
