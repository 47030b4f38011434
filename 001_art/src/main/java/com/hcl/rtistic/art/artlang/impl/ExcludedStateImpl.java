/*
 * Subtype of StateImpl that adds no state or behaviour; its only difference is reporting
 * EXCLUDED_STATE as its EClass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExcludedState;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Excluded State</b></em>'.
 */
public class ExcludedStateImpl extends StateImpl implements ExcludedState {
	protected ExcludedStateImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXCLUDED_STATE;
	}

} //ExcludedStateImpl
