package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Packaged Element</b></em>'.
 *
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPackagedElement()
 * @model
 */
public interface PackagedElement extends EObject {
} // PackagedElement
