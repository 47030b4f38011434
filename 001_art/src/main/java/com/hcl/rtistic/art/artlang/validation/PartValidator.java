/*
 * Declares boolean checks for a part. validate takes no argument, and each other method receives
 * one feature value.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Part;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Part}.
 */
public interface PartValidator {
	boolean validate();

	boolean validateRedefine(boolean value);
	boolean validateBasePart(Part value);
	boolean validateType(Capsule value);
	/**
	 * Lower and upper bounds go to separate methods, so neither one sees both values to compare
	 * them.
	 */
	boolean validateLower(int value);
	boolean validateUpper(int value);
	boolean validateCodeMultiplicity(String value);
	boolean validateCodeSnippet(EList<CodeSnippet> value);
}
