package com.hcl.rtistic.art.scoping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.AbstractScope;

/**
 * A scope over the element descriptions that are added to it; it has no parent scope.
 */
public class ModelElementScope extends AbstractScope
{
	private List<IEObjectDescription> elementDescriptions = new ArrayList<IEObjectDescription>();

	public ModelElementScope()
	{
		super(IScope.NULLSCOPE, false);
	}

	public void addElementDescription(IEObjectDescription elementDescription)
	{
		elementDescriptions.add(elementDescription);
	}

	@Override
	protected Iterable<IEObjectDescription> getAllLocalElements()
	{
		return elementDescriptions;
	}
}
