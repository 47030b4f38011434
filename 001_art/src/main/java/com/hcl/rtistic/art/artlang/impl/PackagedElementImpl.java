/*
 * Base runtime class for the elements a package's list holds; it has no features of its own,
 * reports the PACKAGED_ELEMENT metaclass, and extends the container-tracking EMF base so each
 * instance can sit inside a package.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.PackagedElement;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Packaged Element</b></em>'.
 */
public class PackagedElementImpl extends MinimalEObjectImpl.Container implements PackagedElement {
	protected PackagedElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.PACKAGED_ELEMENT;
	}

} //PackagedElementImpl
