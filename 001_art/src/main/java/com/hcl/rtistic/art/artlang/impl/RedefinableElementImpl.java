/*
 * Base implementation whose getRedefinedElement returns null. eInvoke routes that operation ID to
 * it, so a subclass such as StateImpl can override the method and reflective calls reach the
 * override.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.RedefinableElement;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Redefinable Element</b></em>'.
 */
public class RedefinableElementImpl extends MinimalEObjectImpl.Container implements RedefinableElement {
	protected RedefinableElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.REDEFINABLE_ELEMENT;
	}

	@Override
	public RedefinableElement getRedefinedElement() {
		// Null means this element redefines nothing. StateImpl overrides this to return its base
		// state.
		return null;
	}

	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			case ArtlangPackage.REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT:
				return getRedefinedElement();
		}
		return super.eInvoke(operationID, arguments);
	}

} //RedefinableElementImpl
