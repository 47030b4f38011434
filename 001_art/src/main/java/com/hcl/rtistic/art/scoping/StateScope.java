/*
 * Builds a case-sensitive Xtext scope of the states defined directly in one state machine, either
 * a capsule's top machine or a composite state's nested machine. Each constructor first builds its
 * parent scope from the base capsule or base state, recursing up the inheritance chain. As a
 * result, local names are looked up first and inherited ones after. A visited set passed down the
 * recursion stops the chain when an element comes round a second time.
 */
package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Vertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.AbstractScope;

public class StateScope extends AbstractScope
{
	private List<IEObjectDescription> elementDescriptions = new ArrayList<IEObjectDescription>();

	public StateScope(Capsule capsule) 
	{
		this(capsule, new HashSet<Capsule>());
	}
	
	public StateScope(State compositeState)
	{
		this(compositeState, new HashSet<State>());
	}
	
	private StateScope(State compositeState, Set<State> visited)
	{
		super(getParentScope(compositeState, visited), false);
		
		NestedStateMachine nestedSM = compositeState.getStateMachine();
		
		if (nestedSM != null)
		{
	        Iterator<Vertex> iter = nestedSM.getSubvertex().iterator();
	        
	        while (iter.hasNext())
	        {
	        	Vertex vertex = iter.next();   

	        	// Only State vertices are offered, so other Vertex kinds in the same machine
	        	// cannot be referenced through this scope.
	        	if (vertex instanceof State)
	        	{
	        		elementDescriptions.add(new NamedElementDescription(vertex));
	        	}
	        }
		}
	}
	
	private StateScope(Capsule capsule, Set<Capsule> visited) 
	{
		super(getParentScope(capsule, visited), false);
		
		TopStateMachine topSM = capsule.getStateMachine();
		
		if (topSM != null)
		{
	        Iterator<Vertex> iter = topSM.getSubvertex().iterator();
	        
	        while (iter.hasNext())
	        {
	        	Vertex vertex = iter.next();   

	        	if (vertex instanceof State)
	        	{
	        		elementDescriptions.add(new NamedElementDescription(vertex));
	        	}
	        }
		}
	}
	
	private static IScope getParentScope(Capsule capsule, Set<Capsule> visited)
	{
		// The capsule is marked before recursing into its base. A cycle such as A based on B based
		// on A therefore adds A and B, then yields the null scope when A is reached again.
		if (capsule.getBase() != null && !visited.contains(capsule))
		{
			visited.add(capsule);
			return new StateScope(capsule.getBase(), visited);
		}
		
		return IScope.NULLSCOPE;
	}

	private static IScope getParentScope(State compositeState, Set<State> visited)
	{
		if (compositeState.getBaseState() != null && !visited.contains(compositeState))
		{
			visited.add(compositeState);
			return new StateScope(compositeState.getBaseState(), visited);
		}
		
		return IScope.NULLSCOPE;
	}

	@Override
	protected Iterable<IEObjectDescription> getAllLocalElements() 
	{
		return elementDescriptions;
	}
}
