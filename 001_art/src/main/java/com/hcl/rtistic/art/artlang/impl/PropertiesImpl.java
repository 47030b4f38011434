/*
 * Holds a containment list of Property children on a named element and exposes a display form of
 * its name. getProperty creates the list on first use. The reflective methods eGet, eSet, eUnset,
 * eIsSet and eInverseRemove handle only the PROPERTIES__PROPERTY feature ID, and eInvoke handles
 * only the getUserVisibleName operation ID. Every other ID is passed to the superclass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;

import java.lang.reflect.InvocationTargetException;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Properties</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.impl.PropertiesImpl#getProperty <em>Property</em>}</li>
 * </ul>
 */
public class PropertiesImpl extends NamedElementImpl implements Properties {
	/**
	 * The cached value of the '{@link #getProperty() <em>Property</em>}' containment reference list.
	 * @see #getProperty()
	 */
	protected EList<Property> property;

	protected PropertiesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PROPERTIES;
	}

	@Override
	public EList<Property> getProperty() {
		if (property == null) {
			// Created lazily. A containment list records this object as the container of each
			// Property added, under feature PROPERTIES__PROPERTY, so adding a Property that sits
			// in another container moves it here.
			property = new EObjectContainmentEList<Property>(Property.class, this, ArtlangPackage.PROPERTIES__PROPERTY);
		}
		return property;
	}

	@Override
	public String getUserVisibleName() {
		// Each "!" in the name becomes "::", so "a!b!c" is shown as "a::b::c". A null name yields
		// null instead of throwing.
		return getName() == null ? null : getName().replace("!", "::");
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ArtlangPackage.PROPERTIES__PROPERTY:
				// EMF calls this when a contained Property is detached elsewhere. basicRemove
				// drops it from the list without another inverse call and adds any notification to
				// msgs.
				return ((InternalEList<?>)getProperty()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ArtlangPackage.PROPERTIES__PROPERTY:
				return getProperty();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ArtlangPackage.PROPERTIES__PROPERTY:
				// Replaces the list contents: clearing first detaches the old children, then each
				// element of the unchecked Collection cast is contained here.
				getProperty().clear();
				getProperty().addAll((Collection<? extends Property>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROPERTIES__PROPERTY:
				getProperty().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ArtlangPackage.PROPERTIES__PROPERTY:
				// Reads the field rather than calling getProperty, so a check does not create the
				// list. An empty list counts as unset.
				return property != null && !property.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			// Routes the reflective operation ID to getUserVisibleName.
			case ArtlangPackage.PROPERTIES___GET_USER_VISIBLE_NAME:
				return getUserVisibleName();
		}
		return super.eInvoke(operationID, arguments);
	}

} //PropertiesImpl
