/*
 * Subtype of TransitionImpl that adds no fields or behaviour of its own; its only difference is
 * reporting EXCLUDED_TRANSITION as its EClass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExcludedTransition;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Excluded Transition</b></em>'.
 */
public class ExcludedTransitionImpl extends TransitionImpl implements ExcludedTransition {
	protected ExcludedTransitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXCLUDED_TRANSITION;
	}

} //ExcludedTransitionImpl
