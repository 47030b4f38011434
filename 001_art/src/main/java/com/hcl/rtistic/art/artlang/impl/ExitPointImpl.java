package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExitPoint;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Exit Point</b></em>'.
 */
public class ExitPointImpl extends VertexImpl implements ExitPoint {
	protected ExitPointImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXIT_POINT;
	}

} //ExitPointImpl
