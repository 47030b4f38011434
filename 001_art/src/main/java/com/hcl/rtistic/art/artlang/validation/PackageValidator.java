package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.PackagedElement;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Package}.
 */
public interface PackageValidator {
	boolean validate();

	/**
	 * The whole list comes in one call, so the implementor handles both the per-element and the
	 * empty-list cases.
	 */
	boolean validatePackagedElement(EList<PackagedElement> value);
}
