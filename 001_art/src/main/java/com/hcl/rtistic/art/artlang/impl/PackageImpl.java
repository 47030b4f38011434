/*
 * Models a package as a container of packaged elements, held in a containment list that is created
 * on first use. The list keeps container links up to date as elements are added or removed. The
 * reflective eGet, eSet, eUnset and eIsSet route the single list feature by ID and send any other
 * ID to the base EMF object.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.PackagedElement;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Package</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PackageImpl#getPackagedElement <em>Packaged Element</em>}</li>
 * </ul>
 */
public class PackageImpl extends MinimalEObjectImpl.Container implements com.hcl.rtistic.art.artlang.Package {
	/**
	 * The cached value of the '{@link #getPackagedElement() <em>Packaged Element</em>}' containment reference list.
	 * @see #getPackagedElement()
	 */
	protected EList<PackagedElement> packagedElement;

	protected PackageImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PACKAGE;
	}

	@Override
	public EList<PackagedElement> getPackagedElement() {
		// A new package has no list until this getter, eSet or eUnset first touches it.
		if (packagedElement == null) {
			packagedElement = new EObjectContainmentEList<PackagedElement>(PackagedElement.class, this, ArtlangPackage.PACKAGE__PACKAGED_ELEMENT);
		}
		return packagedElement;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.PACKAGE__PACKAGED_ELEMENT:
				// Called when a contained element moves to another container; basicRemove takes it
				// out of the list without calling back into the element.
				return ((InternalEList<?>)getPackagedElement()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PACKAGE__PACKAGED_ELEMENT:
				return getPackagedElement();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PACKAGE__PACKAGED_ELEMENT:
				// eSet replaces the whole content: existing elements are cleared, then the given
				// collection is added in its own order.
				getPackagedElement().clear();
				getPackagedElement().addAll((Collection<? extends PackagedElement>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PACKAGE__PACKAGED_ELEMENT:
				getPackagedElement().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PACKAGE__PACKAGED_ELEMENT:
				// Uses the field, not the getter, so querying an untouched package allocates
				// nothing; an empty list and an absent list both read as unset.
				return packagedElement != null && !packagedElement.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //PackageImpl
