/*
 * Collects the vertices one end of a transition may refer to within a state machine, with isSource
 * choosing source-end or target-end rules. Besides the machine's own vertices, it adds connection
 * points of its composite states' nested machines, named as state plus point. The parent scope is
 * built first from the base capsule's top machine or the base state's nested machine, recursing up
 * the inheritance chain. A visited set of machines ends any cycle.
 */
package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Vertex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.AbstractScope;

public class VertexScope extends AbstractScope
{
	private List<IEObjectDescription> elementDescriptions = new ArrayList<IEObjectDescription>();

	public VertexScope(StateMachine containerStateMachine, boolean isSource) 
	{
		this(containerStateMachine, isSource, new HashSet<StateMachine>());
	}
	
	private VertexScope(StateMachine containerStateMachine, boolean isSource, Set<StateMachine> visited)
	{
		super(getParentScope(containerStateMachine, isSource, visited), false);
		
		// Exit points of nested machines are offered for a source end, entry points for a target
		// end.
		EClass pointType = isSource ?  ArtlangPackage.Literals.EXIT_POINT : ArtlangPackage.Literals.ENTRY_POINT;

		for(EObject vertex : containerStateMachine.getSubvertex())
		{
			// Skip the vertices that are excluded for the given transition end
			if (!(isSource ? 
					(vertex instanceof ExitPoint || (vertex instanceof EntryPoint && AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)vertex))) :
		    	    (vertex instanceof EntryPoint && !AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)vertex))))
			{
				// Reached at a source end by any vertex except exit points and history entry
				// points. At a target end it is reached by any vertex except non-history entry
				// points.
				elementDescriptions.add(new VertexDescription((Vertex)vertex, containerStateMachine));
				
		        if (vertex instanceof State && ((State)vertex).getStateMachine() != null)
		        {
		        	StateMachine nestedMachine = ((State)vertex).getStateMachine(); 
		        	
	       			for(EObject subvertex : nestedMachine.getSubvertex())
		       		{		
	       				
		       			// The class must equal pointType exactly, and history entry points are
		       			// dropped. A target may therefore name S.e for a plain entry point e of
		       			// state S, but never a history one.
		       			if (subvertex.eClass().equals(pointType) && (!(subvertex instanceof EntryPoint) || !AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)subvertex)))
		       			{
		       				elementDescriptions.add(new VertexDescription((Vertex)subvertex, containerStateMachine));
		       			}
		       		}
		        }
			}
		}
	}
	
	private static IScope getParentScope(StateMachine sm, boolean isSource, Set<StateMachine> visited)
	{
		StateMachine inheritedSM = null;
	    
		if (sm instanceof TopStateMachine)
		{
		    Capsule capsule = EcoreUtil2.getContainerOfType(sm, Capsule.class);
		    
		    // A top machine outside any capsule, or in a capsule with no base, has no inherited
		    // parent.
		    if (capsule == null || capsule.getBase() == null) return IScope.NULLSCOPE;
		    
		    inheritedSM = capsule.getBase().getStateMachine();
		}
		else
		{
			State compositeState = (State)((NestedStateMachine)sm).eContainer();
				
	        if (compositeState == null || compositeState.getBaseState() == null) return IScope.NULLSCOPE;
	        
	        inheritedSM = compositeState.getBaseState().getStateMachine();
		}
		
		if (inheritedSM != null && !visited.contains(inheritedSM))
		{
			visited.add(inheritedSM);
		    return new VertexScope(inheritedSM, isSource, visited);						
		}
		
		return IScope.NULLSCOPE;
	}

	@Override
	protected Iterable<IEObjectDescription> getAllLocalElements() 
	{
		return elementDescriptions;
	}
}
