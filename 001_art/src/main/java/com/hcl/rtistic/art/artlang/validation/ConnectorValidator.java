package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.ConnectorEnd;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Connector}.
 */
public interface ConnectorValidator {
	boolean validate();

	/**
	 * Each end is passed alone, so a rule relating both ends cannot live in either method.
	 */
	boolean validateEnd1(ConnectorEnd value);
	boolean validateEnd2(ConnectorEnd value);
}
