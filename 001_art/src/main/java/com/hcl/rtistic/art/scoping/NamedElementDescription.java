package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.artlang.NamedElement;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.AbstractEObjectDescription;

/**
 * Describes a named element by its simple name, as it is referenced from within its context
 * (a state of a state machine, a transition, a trigger operation, ...).
 * An element without a name (e.g. an unnamed transition) gets the empty name.
 */
public class NamedElementDescription extends AbstractEObjectDescription
{
	private NamedElement element;

	public NamedElementDescription(NamedElement element)
	{
		this.element = element;
	}

	public String getNameOfElement()
	{
		return element.getName();
	}

	@Override
	public QualifiedName getQualifiedName()
	{
		String name = getNameOfElement();

		return name != null ? QualifiedName.create(name) : QualifiedName.EMPTY;
	}

	@Override
	public QualifiedName getName()
	{
		String name = getNameOfElement();

		return name != null ? QualifiedName.create(name) : QualifiedName.EMPTY;
	}

	@Override
	public EObject getEObjectOrProxy()
	{
		return element;
	}

	@Override
	public URI getEObjectURI()
	{
		return EcoreUtil.getURI(element);
	}

	@Override
	public EClass getEClass()
	{
		return element.eClass();
	}
}
