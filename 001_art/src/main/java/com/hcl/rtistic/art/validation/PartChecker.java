package com.hcl.rtistic.art.validation;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.EValidatorRegistrar;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Validates parts and capsule behavior ports: each reachable port instance must receive exactly as
 * many connections as its instance count allows.
 */
public class PartChecker extends AbstractAllRTValidator {

	@Inject
	ArtLanguageAccess artLanguageAccess;

	@Override
	public void register(EValidatorRegistrar registrar) {}
	

	@Check
	public void checkPart(Part part) {
		// The validator itself is passed as the message acceptor, so reports go into the current
		// Xtext validation run.
		check(part, this);
	}
	

	@Check
	public void checkPort(Port port) {
		/*** Ignore ExcludedPorts. */
		if (port instanceof ExcludedPort)
			return;
		// Behavior ports of the capsule itself are handled here; ports seen through a part are
		// covered by checkPart.
		check(port, this);
	}

	
	
	/**
	 * Check that an instantiation of a capsule is correctly connected to other 
	 * ports with respect to the port capacity/multiplicities.
	 * 
	 * Connections are checked to give a number that is exactly equals to the port capacity.
	 * We must distinguish between a behavior port of a part or a behavior port of capsule which is 
	 * connected exactly once by a capsule (binding)
	 * Both situations throw exactly the same problem message.
	 */
	private void checkConnectionCounts(Port port, Part part, List<ConnectorEnd> ends, Capsule capsuleContext, RulesConfiguration.Rule rule_portPartMultiplicityMismatch, ValidationMessageAcceptor messageAcceptor) {
		
		// Summed over all connectors in capsuleContext, then compared once with the port's
		// instance count; an equal total reports nothing.
		int connectionCountSum = 0;
		List<RelatedElementData> relatedElements = new ArrayList<>();
		
		// A null part means the capsule's own port, so the count comes from the port alone.
		AllRTModelUtils._Port.InstanceCount instanceCount = AllRTModelUtils._Port.instanceCount(port, part);
		String portDesc = (port.isBehavior() ? "behavior " : "") + "port '" + port.getName() + "'";
		if (part != null)
			portDesc += " of part '" + part.getName() + "'";

		/*** The context element is the element that will be highlighted and underlined in the editor. */
		NamedElement contextElement = (part != null ? part : port);

		for (ConnectorEnd ce : ends) {

			// A connector end with no container is skipped rather than counted.
			Connector connector = (Connector) ce.eContainer();
			if (connector == null)
				continue;
			
			// The opposite end is chosen by identity, so which of end1/end2 holds this port does
			// not matter.
			ConnectorEnd remoteEnd = ((connector.getEnd1() == ce) ? connector.getEnd2() : connector.getEnd1());
			
			if (remoteEnd == null || remoteEnd.getPort() == null)
				continue;
			
			// Each connector adds the instance count of the remote port on its part, e.g. a remote
			// port of multiplicity 4 on one part instance adds 4.
			AllRTModelUtils._Port.InstanceCount ic = AllRTModelUtils._Port.instanceCount(remoteEnd.getPort(), remoteEnd.getPart());
			
			
			int connectionCountDelta = ic.count;
			connectionCountSum += connectionCountDelta;
			/*** Search for other connector ends which connect to the same target AND are located in the same capsule (bindings). */
			Collection<ConnectorEnd> otherEnds = artLanguageAccess.getReferencerObjects(remoteEnd.getPort(), ArtlangPackage.eINSTANCE.getConnectorEnd_Port());
			// Other connectors in the same capsule that reach the same remote port on the same
			// part share those instances. Their own counts are subtracted, e.g. 4 minus 1 for a
			// second binding leaves a delta of 3.
			for (ConnectorEnd otherEnd : otherEnds) {
				
				/* Exclude same end of the bindings set if any (we already enter the above for-loop by the same end) */
				if ((otherEnd == remoteEnd) || (otherEnd.getPort() == null) || (otherEnd.getPart() != remoteEnd.getPart()))
					continue;
				
				Connector otherConnector = (Connector) otherEnd.eContainer();	
				if (otherConnector == null || (EcoreUtil2.getContainerOfType(otherConnector, Capsule.class) != capsuleContext))
					continue;
				
				ConnectorEnd otherRemoteEnd = ((otherConnector.getEnd1() == otherEnd) ? otherConnector.getEnd2() : otherConnector.getEnd1());
				
				if (otherRemoteEnd == null || otherRemoteEnd.getPort() == null)
					continue;
				AllRTModelUtils._Port.InstanceCount otherIc = AllRTModelUtils._Port.instanceCount(otherRemoteEnd.getPort(), otherRemoteEnd.getPart());
				connectionCountSum -= otherIc.count;
				connectionCountDelta -= otherIc.count;
			}
			
			// capsuleContext is never null here; every caller checks its capsule first.
			String msg = "connector present in capsule '" + capsuleContext.getName() + "'";
			// Only a delta above 1 is worth mentioning; zero or negative deltas still lower the
			// sum.
			if (connectionCountDelta > 1) {
				msg += " (may yield " + connectionCountDelta + " connections at runtime)";
			}
			ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(remoteEnd, msg));
		}

		// Too many connections; every contributing connector is listed as a related element.
		if (connectionCountSum > instanceCount.count) {
			String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
			rule_portPartMultiplicityMismatch.report(messageAcceptor, "At runtime " + connectionCountSum + " connections want to target the " + portDesc +
					", but only " + AllRTMiscUtils.nounCount(instanceCount.count, "connection", true) + " possible.", contextElement, null, -1, jsonRelated);
		}
		else if (connectionCountSum < instanceCount.count) {
			String msg;
			// No connections at all points at the capsule, where a connector is missing.
			if (connectionCountSum == 0) {
				msg = "The " + portDesc + " is not properly connected.";
				ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(capsuleContext, "a connector is missing in capsule '" + capsuleContext.getName() + "'"));
			}
			else {
				// Solutions are suggested only for multiplicities above 1, since those are the
				// only ones that can be decreased.
				if (AllRTModelUtils._Port.getCapacity(port) > 1)
					ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(port, "possible solution: decrease the multiplicity of the port '" + port.getName() + "'"));
				if ((part != null) && AllRTModelUtils._Part.getCapacity(part) > 1)
					ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(part, "possible solution: decrease the multiplicity of the part '" + part.getName() + "'"));
				ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(capsuleContext, "possible solution: connect more connectors to the port '" + port.getName() + "' in capsule '" + capsuleContext.getName() + "'"));
				
				msg = "At runtime only " + AllRTMiscUtils.nounCount(connectionCountSum, "connection", false) + " will target the " + portDesc + ", but " +
					(part != null ? "their multiplicities allow" : "its multiplicity allows") + " " + AllRTMiscUtils.nounCount(instanceCount.count, "connection", false) + ".";
			}
			String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
			rule_portPartMultiplicityMismatch.report(messageAcceptor, msg, contextElement, null, -1, jsonRelated);
		}

	}

	/**
	 * Check that an instantiation of capsule is correctly connected to other ports with respect to the port capacity/multiplicities.
	 */
	public void check(Part part, ValidationMessageAcceptor messageAcceptor) {

		// Rules are resolved from the element's context, so per-context rule settings apply.
		RulesConfiguration rc = RulesConfiguration.get();
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(part);
		RulesConfiguration.Rule rule_portConnectionError = config.getRule(rc.PORT_CONNECTION_ERROR.id);
		RulesConfiguration.Rule rule_portPartMultiplicityMismatch = config.getRule(rc.PORT_PART_MULTIPLICITY_MISMATCH.id);
		
		// Nothing to do if both rules this method reports are disabled.
		if (!rule_portConnectionError.isEnabled() && !rule_portPartMultiplicityMismatch.isEnabled())
			return;

		Capsule partType = part.getType();
		Capsule partOwner = EcoreUtil2.getContainerOfType(part, Capsule.class);
		// An unresolved type or a part outside any capsule gives no context to count connections
		// in.
		if ((partType == null) || (partOwner == null))
			return;

		List<Port> partTypePorts = AllRTModelUtils._Capsule.getAllPorts(partType);

		for (Port port : partTypePorts) {
			
			// Only user-defined service ports can be connected through a part; excluded ports and
			// predefined protocols are skipped.
			if ((port instanceof ExcludedPort) || !port.isService() || AllRTLibraryUtils.isPredefinedElement(port.getType()))
				continue;
			
			// Collect 3 sets of connector ends :
			//  - referencingEnds : all ends referencing the port of this part (or of no part)
			//  - outsideContextEnds : those in the containing capsule of the part
			//  - insideContextEnds : those in the capsule of the part type
			Collection<ConnectorEnd> ends = artLanguageAccess.getReferencerObjects(port, ArtlangPackage.eINSTANCE.getConnectorEnd_Port());
			List<ConnectorEnd> referencingEnds = new ArrayList<>();
			List<ConnectorEnd> outsideContextEnds = new ArrayList<>();
			List<ConnectorEnd> insideContextEnds = new ArrayList<>();
			for (ConnectorEnd end : ends) {
				// Ends on other parts typed by the same capsule are ignored. Ends with no part are
				// kept; they come from inside the part type.
				if ((end.getPart() != null) && (end.getPart() != part))
					continue;
				referencingEnds.add(end);
				Capsule connectionOwner = EcoreUtil2.getContainerOfType(end, Capsule.class);
				if (connectionOwner == null)
					continue;
				// Ends in any other capsule stay in referencingEnds for the unwired check but are
				// never counted.
				if (connectionOwner == partOwner)
					outsideContextEnds.add(end);
				else if (connectionOwner == partType)
					insideContextEnds.add(end);
			}

			List<RelatedElementData> relatedElements = new ArrayList<>();

			/*** Check whether the port is wired or not, compare with the number of connector ends. */
			if (!port.isWired()) {
				if (referencingEnds.size() > 0) {
					String jsonRelated = ValidationUtils.getJSONForRelatedElements(referencingEnds.iterator(), "connection");
					rule_portConnectionError.report(messageAcceptor, "The port '" + port.getName() + "' of part '" + part.getName() +
							"' is unwired, but is still connected.", part, null, -1, jsonRelated);
				}
			}
			else {
				/*** A behavior port must not be connected inside the capsule of the part type. */
				if (port.isBehavior()) {
					// Inside its own capsule a behavior port terminates locally, so any connector
					// there is an error.
					if (!insideContextEnds.isEmpty()) {
						
						for (ConnectorEnd ce : insideContextEnds)
							ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(ce, "unexpected connector in capsule '" + partType.getName() + "'"));
						String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
						rule_portConnectionError.report(messageAcceptor, "The behavior port '" + port.getName() + "' of part '" + part.getName() +
								"' is connected by " + AllRTMiscUtils.nounCount(insideContextEnds.size(), "connector", false) + " in capsule '" + partType.getName() + "'.", part, null, -1, 
								jsonRelated);
					}
					// Only the outer side is counted for a behavior port.
					checkConnectionCounts(port, part, outsideContextEnds, partOwner, rule_portPartMultiplicityMismatch, messageAcceptor);
				}
				else {
					// A non-behavior port relays between both sides, so each side must fill the
					// full instance count on its own.
					checkConnectionCounts(port, part, outsideContextEnds, partOwner, rule_portPartMultiplicityMismatch, messageAcceptor);
					checkConnectionCounts(port, part, insideContextEnds, partType, rule_portPartMultiplicityMismatch, messageAcceptor);
				}
			} 
		}
	}


	/**
	 * Check that a capsule behavior port is correctly connected to other ports with respect to the port capacity/multiplicities.
	 */
	public void check(Port port, ValidationMessageAcceptor messageAcceptor) {

		RulesConfiguration rc = RulesConfiguration.get();
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(port);
		RulesConfiguration.Rule rule_portConnectionError = config.getRule(rc.PORT_CONNECTION_ERROR.id);
		RulesConfiguration.Rule rule_portPartMultiplicityMismatch = config.getRule(rc.PORT_PART_MULTIPLICITY_MISMATCH.id);

		if ((!rule_portConnectionError.isEnabled() && !rule_portPartMultiplicityMismatch.isEnabled()))
			return;

		// Ports reached through parts are handled by check(Part); here only behavior ports of the
		// owning capsule are checked.
		if (!port.isBehavior())
			return;
		
		if (AllRTLibraryUtils.isPredefinedElement(port.getType()))
			return;
		
		Capsule portOwner = EcoreUtil2.getContainerOfType(port, Capsule.class);
		if (portOwner == null)
			return;

		// Collect a set of connector ends connected to the port in capsule of the port 
		Collection<ConnectorEnd> ends = artLanguageAccess.getReferencerObjects(port, ArtlangPackage.eINSTANCE.getConnectorEnd_Port());
		List<ConnectorEnd> referencingEnds = new ArrayList<>();
		List<ConnectorEnd> outsideContextEnds = new ArrayList<>();

		for (ConnectorEnd end : ends) {
			// Ends with a part address some part's port, not this capsule's own port.
			if (end.getPart() != null)
				continue;
			referencingEnds.add(end);
			Capsule connectionOwner = EcoreUtil2.getContainerOfType(end, Capsule.class);
			if (connectionOwner == null)
				continue;
			if (connectionOwner == portOwner)
				outsideContextEnds.add(end);
		}

		/*** Check whether the port is wired or not, compare with the number of connector ends. */
		if (!port.isWired() && !referencingEnds.isEmpty()) {
			String jsonRelated = ValidationUtils.getJSONForRelatedElements(referencingEnds.iterator(), "connection");
			rule_portConnectionError.report(messageAcceptor, "The port '" + port.getName() + "' is unwired, but is still connected.", port, null, -1, jsonRelated);
		}
		else {
			// Service ports are counted per part by check(Part); here only wired non-service ports
			// are counted, against connectors in the owning capsule.
			if (port.isWired() && !port.isService()) {
				checkConnectionCounts(port, null, outsideContextEnds, portOwner, rule_portPartMultiplicityMismatch, messageAcceptor);
			}
		}
	}
}
