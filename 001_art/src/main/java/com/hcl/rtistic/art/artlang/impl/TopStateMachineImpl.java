package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.TopStateMachine;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Top State Machine</b></em>'.
 */
public class TopStateMachineImpl extends StateMachineImpl implements TopStateMachine {
	protected TopStateMachineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ArtlangPackage.Literals.TOP_STATE_MACHINE;
	}

} //TopStateMachineImpl
