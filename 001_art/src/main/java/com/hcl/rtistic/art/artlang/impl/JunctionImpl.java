/*
 * Gives the Junction model class its runtime type; it adds no state or behavior to the vertex it
 * extends and only reports the JUNCTION metaclass to EMF.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Junction;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Junction</b></em>'.
 */
public class JunctionImpl extends VertexImpl implements Junction {
	protected JunctionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.JUNCTION;
	}

} //JunctionImpl
