/*
 * Model object for a type template parameter. It adds no features to its template-parameter
 * superclass and only reports its own metaclass, so that EMF reflection can identify it.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.TypeTemplateParameter;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Type Template Parameter</b></em>'.
 */
public class TypeTemplateParameterImpl extends TemplateParameterImpl implements TypeTemplateParameter {
	protected TypeTemplateParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// This literal is what eClass() resolves to, which separates this type from other template
		// parameters.
		return ArtlangPackage.Literals.TYPE_TEMPLATE_PARAMETER;
	}

} //TypeTemplateParameterImpl
