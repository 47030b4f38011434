/*
 * Models a transition as a named element with three non-containment references: an optional base
 * transition it redefines, a source vertex and a target vertex. Each reference getter resolves a
 * proxy on demand, stores the resolved object in place of the proxy and sends a RESOLVE
 * notification. The basicGet variants return the raw field without resolving, and eGet picks
 * between the two by its resolve flag. eInvoke exposes two derived operations, isInternal and
 * getRedefinedElement; the latter answers with the resolved base transition.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Transition</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TransitionImpl#getBaseTransition <em>Base Transition</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TransitionImpl#getSource <em>Source</em>}</li>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.TransitionImpl#getTarget <em>Target</em>}</li>
 * </ul>
 */
public class TransitionImpl extends NamedElementImpl implements Transition {
	/**
	 * The cached value of the '{@link #getBaseTransition() <em>Base Transition</em>}' reference.
	 * @see #getBaseTransition()
	 */
	protected Transition baseTransition;

	/**
	 * The cached value of the '{@link #getSource() <em>Source</em>}' reference.
	 * @see #getSource()
	 */
	protected Vertex source;

	/**
	 * The cached value of the '{@link #getTarget() <em>Target</em>}' reference.
	 * @see #getTarget()
	 */
	protected Vertex target;

	protected TransitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TRANSITION;
	}

	@Override
	public Transition getBaseTransition() {
		// Only a proxy is resolved; a null or already loaded reference is returned as is. If
		// resolution fails, eResolveProxy hands back the same proxy, and the identity check below
		// then suppresses the notification.
		if (baseTransition != null && baseTransition.eIsProxy()) {
			InternalEObject oldBaseTransition = (InternalEObject)baseTransition;
			baseTransition = (Transition)eResolveProxy(oldBaseTransition);
			if (baseTransition != oldBaseTransition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRANSITION__BASE_TRANSITION, oldBaseTransition, baseTransition));
			}
		}
		return baseTransition;
	}

	/**
	 * Raw field access without proxy resolution, used by eGet when resolve is false. The result
	 * may therefore be an unresolved proxy.
	 */
	public Transition basicGetBaseTransition() {
		return baseTransition;
	}

	@Override
	public void setBaseTransition(Transition newBaseTransition) {
		// This is a plain non-containment write. There is no inverse bookkeeping on the referenced
		// transition, just the field write and a SET notification carrying the old and new values.
		// setSource and setTarget follow the same shape.
		Transition oldBaseTransition = baseTransition;
		baseTransition = newBaseTransition;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRANSITION__BASE_TRANSITION, oldBaseTransition, baseTransition));
	}

	@Override
	public Vertex getSource() {
		// This follows the same resolve-and-replace pattern as the base transition. Once the
		// resolved vertex is stored, later calls skip resolution because the field no longer holds
		// a proxy.
		if (source != null && source.eIsProxy()) {
			InternalEObject oldSource = (InternalEObject)source;
			source = (Vertex)eResolveProxy(oldSource);
			if (source != oldSource) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRANSITION__SOURCE, oldSource, source));
			}
		}
		return source;
	}

	public Vertex basicGetSource() {
		return source;
	}

	@Override
	public void setSource(Vertex newSource) {
		Vertex oldSource = source;
		source = newSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRANSITION__SOURCE, oldSource, source));
	}

	@Override
	public Vertex getTarget() {
		if (target != null && target.eIsProxy()) {
			InternalEObject oldTarget = (InternalEObject)target;
			target = (Vertex)eResolveProxy(oldTarget);
			if (target != oldTarget) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ArtlangPackage.TRANSITION__TARGET, oldTarget, target));
			}
		}
		return target;
	}

	public Vertex basicGetTarget() {
		return target;
	}

	@Override
	public void setTarget(Vertex newTarget) {
		Vertex oldTarget = target;
		target = newTarget;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ArtlangPackage.TRANSITION__TARGET, oldTarget, target));
	}

	@Override
	public boolean isInternal() {
		// A transition counts as internal only when all four hold: it is a TriggeredTransition, it
		// has no source, it has no target, and its direct container is a NestedStateMachine. For
		// example, a triggered transition with a source set returns false even inside a nested
		// state machine. A plain Transition always fails the first test.
		return this instanceof TriggeredTransition && getSource() == null && getTarget() == null
				&& eContainer() instanceof NestedStateMachine;
	}

	@Override
	public RedefinableElement getRedefinedElement() {
		// Redefinition is expressed only through the base transition. This returns the resolved
		// base transition, or null when none is set.
		return getBaseTransition();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.TRANSITION__BASE_TRANSITION:
				// With resolve false the stored value is returned even if it is still a proxy, so
				// callers can inspect references without triggering resolution.
				if (resolve) return getBaseTransition();
				return basicGetBaseTransition();
			case ArtlangPackage.TRANSITION__SOURCE:
				if (resolve) return getSource();
				return basicGetSource();
			case ArtlangPackage.TRANSITION__TARGET:
				if (resolve) return getTarget();
				return basicGetTarget();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.TRANSITION__BASE_TRANSITION:
				setBaseTransition((Transition)newValue);
				return;
			case ArtlangPackage.TRANSITION__SOURCE:
				setSource((Vertex)newValue);
				return;
			case ArtlangPackage.TRANSITION__TARGET:
				setTarget((Vertex)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRANSITION__BASE_TRANSITION:
				// Unsetting writes null through the setter, so listeners receive a SET
				// notification to null rather than an UNSET.
				setBaseTransition((Transition)null);
				return;
			case ArtlangPackage.TRANSITION__SOURCE:
				setSource((Vertex)null);
				return;
			case ArtlangPackage.TRANSITION__TARGET:
				setTarget((Vertex)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.TRANSITION__BASE_TRANSITION:
				// A reference counts as set whenever the field is non-null, including when it
				// still holds an unresolved proxy.
				return baseTransition != null;
			case ArtlangPackage.TRANSITION__SOURCE:
				return source != null;
			case ArtlangPackage.TRANSITION__TARGET:
				return target != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedOperationID(int baseOperationID, Class<?> baseClass) {
		// Maps RedefinableElement's getRedefinedElement operation ID to this class's own ID, so
		// reflective invocation reaches the override here. Any other RedefinableElement operation
		// maps to -1, meaning this class has no counterpart for it.
		if (baseClass == RedefinableElement.class) {
			switch (baseOperationID) {
				case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT: return ArtlangPackage.TRANSITION___GET_REDEFINED_ELEMENT;
				default: return -1;
			}
		}
		return super.eDerivedOperationID(baseOperationID, baseClass);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			// Neither operation takes parameters, so arguments is not read. isInternal's boolean
			// is autoboxed for the Object result.
			case ArtlangPackage.TRANSITION___IS_INTERNAL:
				return isInternal();
			case ArtlangPackage.TRANSITION___GET_REDEFINED_ELEMENT:
				return getRedefinedElement();
		}
		return super.eInvoke(operationID, arguments);
	}

} //TransitionImpl
