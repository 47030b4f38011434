/*
 * Boolean checks for a protocol. A single base protocol and the list of event blocks are each
 * judged by their own method.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Protocol}.
 */
public interface ProtocolValidator {
	boolean validate();

	boolean validateBase(Protocol value);
	boolean validateProtocolEvents(EList<ProtocolEvents> value);
}
