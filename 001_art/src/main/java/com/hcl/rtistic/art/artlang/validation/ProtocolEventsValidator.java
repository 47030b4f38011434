/*
 * Boolean checks for a block of protocol events. One direction value is checked separately from
 * the whole event list it covers.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.ProtocolEvents}.
 */
public interface ProtocolEventsValidator {
	boolean validate();

	boolean validateDirection(EventDirection value);
	boolean validateEvent(EList<Event> value);
}
