/*
 * Boolean checks for a group of parts: its kind and its list of parts.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Parts}.
 */
public interface PartsValidator {
	boolean validate();

	/**
	 * Both the PartKind and the String overload accept null, so a bare null argument does not
	 * compile.
	 */
	boolean validateKind(PartKind value);
	boolean validateKind(String value);
	boolean validatePart(EList<Part> value);
}
