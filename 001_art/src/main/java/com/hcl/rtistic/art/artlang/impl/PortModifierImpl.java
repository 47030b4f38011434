package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.PortModifier;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Port Modifier</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isService <em>Service</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isBehavior <em>Behavior</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isNotify <em>Notify</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isUnwired <em>Unwired</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isPublish <em>Publish</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PortModifierImpl#isSubscribe <em>Subscribe</em>}</li>
 * </ul>
 */
public class PortModifierImpl extends MinimalEObjectImpl.Container implements PortModifier {
	/**
	 * The default value of the '{@link #isService() <em>Service</em>}' attribute.
	 * @see #isService()
	 */
	protected static final boolean SERVICE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isService() <em>Service</em>}' attribute.
	 * @see #isService()
	 */
	protected boolean service = SERVICE_EDEFAULT;

	/**
	 * The default value of the '{@link #isBehavior() <em>Behavior</em>}' attribute.
	 * @see #isBehavior()
	 */
	protected static final boolean BEHAVIOR_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isBehavior() <em>Behavior</em>}' attribute.
	 * @see #isBehavior()
	 */
	protected boolean behavior = BEHAVIOR_EDEFAULT;

	/**
	 * The default value of the '{@link #isNotify() <em>Notify</em>}' attribute.
	 * @see #isNotify()
	 */
	protected static final boolean NOTIFY_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isNotify() <em>Notify</em>}' attribute.
	 * @see #isNotify()
	 */
	protected boolean notify = NOTIFY_EDEFAULT;

	/**
	 * The default value of the '{@link #isUnwired() <em>Unwired</em>}' attribute.
	 * @see #isUnwired()
	 */
	protected static final boolean UNWIRED_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isUnwired() <em>Unwired</em>}' attribute.
	 * @see #isUnwired()
	 */
	protected boolean unwired = UNWIRED_EDEFAULT;

	/**
	 * The default value of the '{@link #isPublish() <em>Publish</em>}' attribute.
	 * @see #isPublish()
	 */
	protected static final boolean PUBLISH_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isPublish() <em>Publish</em>}' attribute.
	 * @see #isPublish()
	 */
	protected boolean publish = PUBLISH_EDEFAULT;

	/**
	 * The default value of the '{@link #isSubscribe() <em>Subscribe</em>}' attribute.
	 * @see #isSubscribe()
	 */
	protected static final boolean SUBSCRIBE_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isSubscribe() <em>Subscribe</em>}' attribute.
	 * @see #isSubscribe()
	 */
	protected boolean subscribe = SUBSCRIBE_EDEFAULT;

	protected PortModifierImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PORT_MODIFIER;
	}

	@Override
	public boolean isService() {
		return service;
	}

	@Override
	public void setService(boolean newService) {
		boolean oldService = service;
		service = newService;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__SERVICE, oldService, service));
	}

	@Override
	public boolean isBehavior() {
		return behavior;
	}

	@Override
	public void setBehavior(boolean newBehavior) {
		boolean oldBehavior = behavior;
		behavior = newBehavior;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__BEHAVIOR, oldBehavior, behavior));
	}

	@Override
	public boolean isNotify() {
		return notify;
	}

	@Override
	public void setNotify(boolean newNotify) {
		boolean oldNotify = notify;
		notify = newNotify;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__NOTIFY, oldNotify, notify));
	}

	@Override
	public boolean isUnwired() {
		return unwired;
	}

	@Override
	public void setUnwired(boolean newUnwired) {
		boolean oldUnwired = unwired;
		unwired = newUnwired;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__UNWIRED, oldUnwired, unwired));
	}

	@Override
	public boolean isPublish() {
		return publish;
	}

	@Override
	public void setPublish(boolean newPublish) {
		boolean oldPublish = publish;
		publish = newPublish;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__PUBLISH, oldPublish, publish));
	}

	@Override
	public boolean isSubscribe() {
		return subscribe;
	}

	@Override
	public void setSubscribe(boolean newSubscribe) {
		boolean oldSubscribe = subscribe;
		subscribe = newSubscribe;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.PORT_MODIFIER__SUBSCRIBE, oldSubscribe, subscribe));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PORT_MODIFIER__SERVICE:
				return isService();
			case ArtlangPackage.PORT_MODIFIER__BEHAVIOR:
				return isBehavior();
			case ArtlangPackage.PORT_MODIFIER__NOTIFY:
				return isNotify();
			case ArtlangPackage.PORT_MODIFIER__UNWIRED:
				return isUnwired();
			case ArtlangPackage.PORT_MODIFIER__PUBLISH:
				return isPublish();
			case ArtlangPackage.PORT_MODIFIER__SUBSCRIBE:
				return isSubscribe();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PORT_MODIFIER__SERVICE:
				setService((Boolean)newValue);
				return;
			case ArtlangPackage.PORT_MODIFIER__BEHAVIOR:
				setBehavior((Boolean)newValue);
				return;
			case ArtlangPackage.PORT_MODIFIER__NOTIFY:
				setNotify((Boolean)newValue);
				return;
			case ArtlangPackage.PORT_MODIFIER__UNWIRED:
				setUnwired((Boolean)newValue);
				return;
			case ArtlangPackage.PORT_MODIFIER__PUBLISH:
				setPublish((Boolean)newValue);
				return;
			case ArtlangPackage.PORT_MODIFIER__SUBSCRIBE:
				setSubscribe((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PORT_MODIFIER__SERVICE:
				setService(SERVICE_EDEFAULT);
				return;
			case ArtlangPackage.PORT_MODIFIER__BEHAVIOR:
				setBehavior(BEHAVIOR_EDEFAULT);
				return;
			case ArtlangPackage.PORT_MODIFIER__NOTIFY:
				setNotify(NOTIFY_EDEFAULT);
				return;
			case ArtlangPackage.PORT_MODIFIER__UNWIRED:
				setUnwired(UNWIRED_EDEFAULT);
				return;
			case ArtlangPackage.PORT_MODIFIER__PUBLISH:
				setPublish(PUBLISH_EDEFAULT);
				return;
			case ArtlangPackage.PORT_MODIFIER__SUBSCRIBE:
				setSubscribe(SUBSCRIBE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PORT_MODIFIER__SERVICE:
				return service != SERVICE_EDEFAULT;
			case ArtlangPackage.PORT_MODIFIER__BEHAVIOR:
				return behavior != BEHAVIOR_EDEFAULT;
			case ArtlangPackage.PORT_MODIFIER__NOTIFY:
				return notify != NOTIFY_EDEFAULT;
			case ArtlangPackage.PORT_MODIFIER__UNWIRED:
				return unwired != UNWIRED_EDEFAULT;
			case ArtlangPackage.PORT_MODIFIER__PUBLISH:
				return publish != PUBLISH_EDEFAULT;
			case ArtlangPackage.PORT_MODIFIER__SUBSCRIBE:
				return subscribe != SUBSCRIBE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuilder result = new StringBuilder(super.toString());
		result.append(" (service: ");
		result.append(service);
		result.append(", behavior: ");
		result.append(behavior);
		result.append(", notify: ");
		result.append(notify);
		result.append(", unwired: ");
		result.append(unwired);
		result.append(", publish: ");
		result.append(publish);
		result.append(", subscribe: ");
		result.append(subscribe);
		result.append(')');
		return result.toString();
	}

} //PortModifierImpl
