package com.hcl.rtistic.art.artlang.validation;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.ExcludedPort}.
 */
public interface ExcludedPortValidator {
	/**
	 * Only the parameterless check is required, so there is no per-feature method to implement.
	 */
	boolean validate();

}
