package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.ConnectorEnd}.
 */
public interface ConnectorEndValidator {
	boolean validate();

	/**
	 * Part and port are checked in separate calls, and neither method sees the other value.
	 */
	boolean validatePart(Part value);
	boolean validatePort(Port value);
}
