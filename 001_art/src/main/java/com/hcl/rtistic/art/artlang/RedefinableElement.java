package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Redefinable Element</b></em>'.
 */
public interface RedefinableElement extends EObject {
	/**
	 * No setter is declared here, so the reference is read-only.
	 */
	RedefinableElement getRedefinedElement();
} // RedefinableElement
