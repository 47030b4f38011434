package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Package</b></em>'.
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Package#getPackagedElement <em>Packaged Element</em>}</li>
 * </ul>
 *
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPackage()
 * @model
 */
public interface Package extends EObject {
	/**
	 * Returns the value of the '<em><b>Packaged Element</b></em>' containment reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.PackagedElement}.
	 * @return the value of the '<em>Packaged Element</em>' containment reference list.
	 * @see com.hcl.rtistic.art.artlang.ArtlangPackage#getPackage_PackagedElement()
	 * @model containment="true"
	 */
	EList<PackagedElement> getPackagedElement();

} // Package
