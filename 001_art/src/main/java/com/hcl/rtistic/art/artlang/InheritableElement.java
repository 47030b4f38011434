package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Inheritable Element</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getInheritableElement()
 * @model
 */
public interface InheritableElement extends EObject {
} // InheritableElement
