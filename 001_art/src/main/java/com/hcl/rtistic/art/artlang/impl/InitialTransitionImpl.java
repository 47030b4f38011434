/*
 * Transition subtype that adds one contained effect. setEffect detaches any old effect and
 * attaches the new one through inverse calls. It then stores the effect via basicSetEffect,
 * gathering all notifications into one chain that is dispatched at the end. eInverseRemove lets a
 * departing effect clear the field without a call back into it. Reflective access handles the
 * effect ID and passes the rest to TransitionImpl.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.InitialTransition;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Initial Transition</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.InitialTransitionImpl#getEffect <em>Effect</em>}</li>
 * </ul>
 */
public class InitialTransitionImpl extends TransitionImpl implements InitialTransition {
	/**
	 * The cached value of the '{@link #getEffect() <em>Effect</em>}' containment reference.
	 * @see #getEffect()
	 */
	protected Effect effect;

	protected InitialTransitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.INITIAL_TRANSITION;
	}

	@Override
	public Effect getEffect() {
		return effect;
	}

	/**
	 * Updates the field and adds a SET notification to the chain, or starts the chain when msgs is
	 * null; dispatching is left to the caller.
	 */
	public NotificationChain basicSetEffect(Effect newEffect, NotificationChain msgs) {
		Effect oldEffect = effect;
		effect = newEffect;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ArtlangPackage.INITIAL_TRANSITION__EFFECT, oldEffect, newEffect);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setEffect(Effect newEffect) {
		// The same effect by identity skips inverse work; the else branch still notifies, with old
		// and new values both equal to it.
		if (newEffect != effect) {
			NotificationChain msgs = null;
			// The current effect is released first. The offset from EOPPOSITE_FEATURE_BASE
			// identifies this containment feature from the container side.
			if (effect != null)
				msgs = ((InternalEObject)effect).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.INITIAL_TRANSITION__EFFECT, null, msgs);
			if (newEffect != null)
				msgs = ((InternalEObject)newEffect).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ArtlangPackage.INITIAL_TRANSITION__EFFECT, null, msgs);
			// Stored last, so the detach, attach and set notifications are all delivered by the
			// single dispatch.
			msgs = basicSetEffect(newEffect, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.INITIAL_TRANSITION__EFFECT, newEffect, newEffect));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.INITIAL_TRANSITION__EFFECT:
				return basicSetEffect(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.INITIAL_TRANSITION__EFFECT:
				// The contained effect is returned as is; resolve is not consulted.
				return getEffect();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.INITIAL_TRANSITION__EFFECT:
				setEffect((Effect)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.INITIAL_TRANSITION__EFFECT:
				// Unset goes through setEffect, so the old effect is also detached from this
				// transition.
				setEffect((Effect)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.INITIAL_TRANSITION__EFFECT:
				return effect != null;
		}
		return super.eIsSet(featureID);
	}

} //InitialTransitionImpl
