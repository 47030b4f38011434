/*
 * Declares boolean checks for a trigger. validate takes no argument, and each other method
 * receives a single feature, such as a port, an event, a guard or properties.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.TriggerOperation;

import org.eclipse.emf.common.util.EList;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Trigger}.
 */
public interface TriggerValidator {
	boolean validate();

	boolean validatePort(Port value);
	boolean validateEvent(Event value);
	/**
	 * The any-event flag is a boolean checked apart from validateEvent, so no single method here
	 * sees both values together.
	 */
	boolean validateAnyEvent(boolean value);
	boolean validateTriggerOperation(TriggerOperation value);
	/**
	 * Parameter types arrive as a list of strings, not as typed objects.
	 */
	boolean validateParameterType(EList<String> value);
	boolean validateGuard(Guard value);
	boolean validateProperties(Properties value);
}
