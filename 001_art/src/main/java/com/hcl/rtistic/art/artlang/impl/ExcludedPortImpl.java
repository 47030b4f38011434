/*
 * Subtype of PortImpl that adds no state or behaviour; its only difference is reporting
 * EXCLUDED_PORT as its EClass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExcludedPort;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Excluded Port</b></em>'.
 */
public class ExcludedPortImpl extends PortImpl implements ExcludedPort {
	protected ExcludedPortImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXCLUDED_PORT;
	}

} //ExcludedPortImpl
