/*
 * Subtype of PartImpl that adds no state or behaviour; its only difference is reporting
 * EXCLUDED_PART as its EClass.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.ExcludedPart;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Excluded Part</b></em>'.
 */
public class ExcludedPartImpl extends PartImpl implements ExcludedPart {
	protected ExcludedPartImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.EXCLUDED_PART;
	}

} //ExcludedPartImpl
