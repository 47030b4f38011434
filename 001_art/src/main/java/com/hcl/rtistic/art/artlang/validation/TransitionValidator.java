/*
 * Boolean checks for a transition. Source and target vertices go to separate methods, so neither
 * method sees the full source-to-target pair.
 */
package com.hcl.rtistic.art.artlang.validation;

import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;

/**
 * A sample validator interface for {@link com.hcl.rtistic.art.artlang.Transition}.
 */
public interface TransitionValidator {
	boolean validate();

	boolean validateBaseTransition(Transition value);
	boolean validateSource(Vertex value);
	boolean validateTarget(Vertex value);
	boolean validateRedefine(boolean value);
}
