package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.EntryPoint;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Entry Point</b></em>'.
 */
public class EntryPointImpl extends VertexImpl implements EntryPoint {
	protected EntryPointImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.ENTRY_POINT;
	}

} //EntryPointImpl
