package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Trigger Operations</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggerOperations#getTriggerOperation <em>Trigger Operation</em>}</li>
 * </ul>
 */
public interface TriggerOperations extends EObject {
	/**
	 * Returns the value of the '<em><b>Trigger Operation</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.TriggerOperation}.
	 * @return the value of the '<em>Trigger Operation</em>' reference list.
	 */
	EList<TriggerOperation> getTriggerOperation();

} // TriggerOperations
