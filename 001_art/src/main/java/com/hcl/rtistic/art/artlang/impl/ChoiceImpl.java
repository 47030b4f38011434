/*
 * Choice model object with no features of its own: it only reports the CHOICE metaclass and
 * inherits all state and behavior from VertexImpl.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Choice;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Choice</b></em>'.
 */
public class ChoiceImpl extends VertexImpl implements Choice {
	protected ChoiceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.CHOICE;
	}

} //ChoiceImpl
