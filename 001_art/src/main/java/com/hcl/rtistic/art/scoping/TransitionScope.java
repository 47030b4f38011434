/*
 * Builds a case-sensitive Xtext scope of the transitions declared in a capsule's top state machine
 * or in a composite state's nested machine. The parent scope holds the transitions of the base
 * capsule or base state and is built recursively before the local list is filled. Local
 * transitions are therefore found first and inherited ones after. Every transition of the machine
 * is added, with no filtering by kind.
 */
package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.AbstractScope;

public class TransitionScope extends AbstractScope
{
	private List<IEObjectDescription> elementDescriptions = new ArrayList<IEObjectDescription>();

	public TransitionScope(Capsule capsule) 
	{
		this(capsule, new HashSet<Capsule>());
	}
	
	public TransitionScope(State compositeState)
	{
		// A composite state's parent is built through this same public constructor on its base
		// state, with no visited set, walking the base chain until a state has none.
		super(compositeState.getBaseState() != null ? new TransitionScope(compositeState.getBaseState()) : IScope.NULLSCOPE, false);
		
		NestedStateMachine nestedSM = compositeState.getStateMachine();
		
		if (nestedSM != null)
		{
	        Iterator<Transition> iter = nestedSM.getTransition().iterator();
	        
	        while (iter.hasNext())
	        {
	        	Transition transition = iter.next();
	        		
	        	elementDescriptions.add(new NamedElementDescription(transition));
	        }
		}
	}
	
	private TransitionScope(Capsule capsule, Set<Capsule> visited) 
	{
		super(getParentScope(capsule, visited), false);
		
		TopStateMachine topSM = capsule.getStateMachine();
		
		if (topSM != null)
		{
	        Iterator<Transition> iter = topSM.getTransition().iterator();
	        
	        while (iter.hasNext())
	        {
	        	Transition transition = iter.next();
	        		
	        	elementDescriptions.add(new NamedElementDescription(transition));
	        }
		}
	}
	
	private static IScope getParentScope(Capsule capsule, Set<Capsule> visited)
	{
		// Marking the capsule before recursing makes a base chain that loops back to an already
		// visited capsule end in the null scope.
		if (capsule.getBase() != null && !visited.contains(capsule))
		{
			visited.add(capsule);
			return new TransitionScope(capsule.getBase(), visited);
		}
		
		return IScope.NULLSCOPE;
	}

	@Override
	protected Iterable<IEObjectDescription> getAllLocalElements() 
	{
		return elementDescriptions;
	}
}
