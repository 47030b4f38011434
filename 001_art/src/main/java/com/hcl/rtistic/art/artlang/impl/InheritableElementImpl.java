/*
 * Model object with no fields or operations of its own. Its only behaviour is reporting
 * INHERITABLE_ELEMENT as its EClass, and everything else comes from the EMF container base.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.InheritableElement;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Inheritable Element</b></em>'.
 */
public class InheritableElementImpl extends MinimalEObjectImpl.Container implements InheritableElement {
	protected InheritableElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.INHERITABLE_ELEMENT;
	}

} //InheritableElementImpl
