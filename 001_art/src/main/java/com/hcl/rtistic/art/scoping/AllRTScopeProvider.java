package com.hcl.rtistic.art.scoping;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Trigger;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.FilteringScope;

/**
 * This class contains custom scoping description.
 * 
 * Elements of state machines, capsules and protocols are looked up by their simple name within their context
 * (including the inherited elements). The types (protocols, capsules and classes) are looked up by the delegate
 * (the local resource, then the global scope across the Art files), keeping only the elements of the referenced type.
 */
public class AllRTScopeProvider extends AbstractAllRTScopeProvider
{
	@Override
	public IScope getScope(EObject context, EReference reference)
	{
		if (reference == ArtlangPackage.Literals.TRANSITION__SOURCE || reference == ArtlangPackage.Literals.TRANSITION__TARGET)
		{
			StateMachine sm = EcoreUtil2.getContainerOfType(context, StateMachine.class);
			
			return sm != null ? new VertexScope(sm, reference == ArtlangPackage.Literals.TRANSITION__SOURCE) : IScope.NULLSCOPE;
		}
		else if (reference == ArtlangPackage.Literals.STATE__BASE_STATE)
		{
			return getBaseStateScope(context);
		}
		else if (reference == ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION)
		{
			return getBaseTransitionScope(context);
		}
		else if (reference == ArtlangPackage.Literals.PORT__BASE_PORT)
		{
			Capsule base = getBaseCapsule(context);
			
			return base != null ? createScope(AllRTModelUtils._Capsule.getAllPorts(base)) : IScope.NULLSCOPE;
		}
		else if (reference == ArtlangPackage.Literals.PART__BASE_PART)
		{
			Capsule base = getBaseCapsule(context);
			
			return base != null ? createScope(AllRTModelUtils._Capsule.getAllParts(base)) : IScope.NULLSCOPE;
		}
		else if (reference == ArtlangPackage.Literals.EVENT__BASE_EVENT)
		{
			return getBaseEventScope(context);
		}
		else if (reference == ArtlangPackage.Literals.TRIGGER__PORT)
		{
			return getPortScope(EcoreUtil2.getContainerOfType(context, Capsule.class));
		}
		else if (reference == ArtlangPackage.Literals.TRIGGER__EVENT)
		{
			return getTriggerEventScope(context);
		}
		else if (reference == ArtlangPackage.Literals.TRIGGER__TRIGGER_OPERATION)
		{
			com.hcl.rtistic.art.artlang.Class cls = EcoreUtil2.getContainerOfType(context, com.hcl.rtistic.art.artlang.Class.class);
			
			return cls != null ? new TriggerOperationScope(cls, context instanceof Trigger ? (Trigger)context : null) : IScope.NULLSCOPE;
		}
		else if (reference == ArtlangPackage.Literals.CONNECTOR_END__PART)
		{
			Capsule capsule = EcoreUtil2.getContainerOfType(context, Capsule.class);
			
			if (capsule == null) return IScope.NULLSCOPE;
			
			return createScope(AllRTModelUtils._Capsule.getAllParts(capsule).stream().filter(part -> !(part instanceof ExcludedPart)).toList());
		}
		else if (reference == ArtlangPackage.Literals.CONNECTOR_END__PORT)
		{
			return getConnectorEndPortScope(context);
		}
		
		// Types (Port.type, Part.type, Capsule.base, Class.base, Protocol.base): the delegate looks them up in the
		// resource and across the Art files; the global scope holds all named elements, so keep those of the referenced type
		EClass type = reference.getEReferenceType();
		
		return new FilteringScope(super.getScope(context, reference), description -> type.isSuperTypeOf(description.getEClass()));
	}
	
	/**
	 * A redefined or excluded state is a state of the base capsule (or of the redefined composite state, for a nested state).
	 */
	private IScope getBaseStateScope(EObject context)
	{
		StateMachine sm = EcoreUtil2.getContainerOfType(context, StateMachine.class);
		
		if (sm instanceof NestedStateMachine)
		{
			State baseState = sm.eContainer() instanceof State ? resolved(((State)sm.eContainer()).getBaseState()) : null;
			
			return baseState != null ? new StateScope(baseState) : IScope.NULLSCOPE;
		}
		
		Capsule base = getBaseCapsule(context);
		
		return base != null ? new StateScope(base) : IScope.NULLSCOPE;
	}
	
	/**
	 * A redefined or excluded transition is a transition of the base capsule (or of the redefined composite state, for a
	 * transition of a nested state machine). Unnamed transitions cannot be referenced.
	 */
	private IScope getBaseTransitionScope(EObject context)
	{
		StateMachine sm = EcoreUtil2.getContainerOfType(context, StateMachine.class);
		IScope scope = IScope.NULLSCOPE;
		
		if (sm instanceof NestedStateMachine)
		{
			State baseState = sm.eContainer() instanceof State ? resolved(((State)sm.eContainer()).getBaseState()) : null;
			
			if (baseState != null) scope = new TransitionScope(baseState);
		}
		else
		{
			Capsule base = getBaseCapsule(context);
			
			if (base != null) scope = new TransitionScope(base);
		}
		
		return new FilteringScope(scope, description -> !description.getName().isEmpty());
	}
	
	/**
	 * A redefined event is an event of the base protocol, with the same direction.
	 */
	private IScope getBaseEventScope(EObject context)
	{
		Protocol protocol = EcoreUtil2.getContainerOfType(context, Protocol.class);
		Protocol base = protocol != null ? resolved(protocol.getBase()) : null;
		
		if (base == null) return IScope.NULLSCOPE;
		
		ProtocolEvents protocolEvents = EcoreUtil2.getContainerOfType(context, ProtocolEvents.class);
		EventDirection direction = protocolEvents != null ? protocolEvents.getDirection() : null;
		
		return createScope(AllRTModelUtils._Protocol.getAllEvents(base, direction, false));
	}
	
	/**
	 * The events that can be received on the port of the trigger: the in-events of its protocol, or the out-events if the
	 * port is conjugated. rtBound and rtUnbound are included (a check reports them for non-notifying ports).
	 */
	private IScope getTriggerEventScope(EObject context)
	{
		if (!(context instanceof Trigger)) return IScope.NULLSCOPE;
		
		Port port = resolved(((Trigger)context).getPort());
		Protocol protocol = port != null ? resolved(port.getType()) : null;
		
		if (protocol == null) return IScope.NULLSCOPE;
		
		EventDirection direction = AllRTModelUtils._Port.isConjugated(port) ? EventDirection.OUT : EventDirection.IN;
		
		return createScope(AllRTModelUtils._Protocol.getAllEvents(protocol, direction, true));
	}
	
	/**
	 * The port of a connector end is a port of the part's capsule when a part is given, otherwise a port of the capsule.
	 */
	private IScope getConnectorEndPortScope(EObject context)
	{
		if (context instanceof ConnectorEnd && ((ConnectorEnd)context).getPart() != null)
		{
			Part part = resolved(((ConnectorEnd)context).getPart());
			Capsule partType = part != null ? resolved(part.getType()) : null;
			
			return getPortScope(partType);
		}
		
		return getPortScope(EcoreUtil2.getContainerOfType(context, Capsule.class));
	}
	
	/**
	 * The own and inherited ports of the capsule, without the excluded ones.
	 */
	private IScope getPortScope(Capsule capsule)
	{
		if (capsule == null) return IScope.NULLSCOPE;
		
		return createScope(AllRTModelUtils._Capsule.getAllPorts(capsule).stream().filter(port -> !(port instanceof ExcludedPort)).toList());
	}
	
	private Capsule getBaseCapsule(EObject context)
	{
		Capsule capsule = EcoreUtil2.getContainerOfType(context, Capsule.class);
		
		return capsule != null ? resolved(capsule.getBase()) : null;
	}
	
	private static IScope createScope(List<? extends NamedElement> elements)
	{
		ModelElementScope scope = new ModelElementScope();
		
		for (NamedElement element : elements)
		{
			if (element.getName() != null)
			{
				scope.addElementDescription(new NamedElementDescription(element));
			}
		}
		
		return scope;
	}
	
	private static <T extends EObject> T resolved(T element)
	{
		return element != null && !element.eIsProxy() ? element : null;
	}
}
