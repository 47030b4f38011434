/*
 * Describes a vertex relative to a reference state machine, naming vertices that belong to nested
 * machines by their composite state.
 */
package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.xtext.naming.QualifiedName;

public class VertexDescription extends NamedElementDescription
{
	private Vertex vertex;
	private StateMachine refContext;
	
	public VertexDescription(Vertex vertex, StateMachine refContext)
	{
		super(vertex);
		
		this.vertex = vertex;
		this.refContext = refContext;
	}
	
	@Override
	public QualifiedName getQualifiedName() 
	{  
	    // A vertex held by a different machine is treated as sitting in a composite state's nested
	    // machine. Its name becomes two parts: the state name, then the vertex name.
	    if (vertex.eContainer() != refContext)
	    {
	    	State compositeState = (State)vertex.eContainer().eContainer();
	    	return QualifiedName.create(compositeState.getName(), this.getNameOfElement());
	    }
	    	
	    return super.getQualifiedName();
	}
	
	@Override
	public QualifiedName getName() 
	{
		return getQualifiedName();
	}
}
