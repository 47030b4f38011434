/*
 * Declares boolean checks for a capsule. validate takes no argument, so anything it checks must
 * come from the implementing object. Each other method receives one feature value: a single
 * object, an EMF list or a string list.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.TopStateMachine;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Capsule}.
 */
public interface CapsuleValidator {
	boolean validate();

	boolean validateBase(Capsule value);
	boolean validatePorts(EList<Ports> value);
	boolean validateParts(EList<Parts> value);
	boolean validateConnectors(EList<Connector> value);
	boolean validateStateMachine(TopStateMachine value);
	/**
	 * This method and validateCodeSnippets both take an EList of CodeSnippet, so a caller can only
	 * tell them apart by name.
	 */
	boolean validateCodeSnippet(EList<CodeSnippet> value);
	boolean validateBaseCode(EList<String> value);
	boolean validateCodeSnippets(EList<CodeSnippet> value);
}
