package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Template</b></em>'.
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.hcl.rtistic.art.artlang.Template#getTemplateParameter <em>Template Parameter</em>}</li>
 * </ul>
 */
public interface Template extends EObject {
	/**
	 * Returns the value of the '<em><b>Template Parameter</b></em>' reference list.
	 * The list contents are of type {@link com.hcl.rtistic.art.artlang.TemplateParameter}.
	 * @return the value of the '<em>Template Parameter</em>' reference list.
	 */
	EList<TemplateParameter> getTemplateParameter();

} // Template
