/*
 * Boolean checks for a port group. The shared modifier is checked once, apart from the list of
 * ports it applies to.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Ports}.
 */
public interface PortsValidator {
	boolean validate();

	boolean validateModifier(PortModifier value);
	boolean validatePort(EList<Port> value);
}
