package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Trigger Operation</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.TriggerOperation#getParameter <em>Parameter</em>}</li>
 * </ul>
 */
public interface TriggerOperation extends NamedElement {
	/**
	 * Returns the value of the '<em><b>Parameter</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.TriggerOperationParameter}.
	 * @return the value of the '<em>Parameter</em>' reference list.
	 */
	EList<TriggerOperationParameter> getParameter();

} // TriggerOperation
