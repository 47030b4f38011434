/*
 * Model object for a vertex. It adds nothing to NamedElementImpl and only reports its own
 * metaclass, so that EMF reflection identifies it as a vertex.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Vertex</b></em>'.
 */
public class VertexImpl extends NamedElementImpl implements Vertex {
	protected VertexImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.VERTEX;
	}

} //VertexImpl
