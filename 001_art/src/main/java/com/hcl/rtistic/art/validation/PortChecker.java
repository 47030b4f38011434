/*
 * Runs a series of independent checks on a single port declaration, each guarded by its own rule
 * taken from the configuration for the port's context. The checks read the wired, publish,
 * subscribe, behavior, service, notify and conjugated flags, the 'registration' and
 * 'registration_name' properties, the port's protocol and the modifier of the enclosing Ports
 * group. All rules are looked up first, and no check depends on the outcome of another, so each
 * problem is reported on its own.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class PortChecker {
	
	/**
	 * Static entry point that keeps no state between calls; every problem goes to the given
	 * acceptor.
	 */
	public static void check(Port port, ValidationMessageAcceptor messageAcceptor) {

		RulesConfiguration rc = RulesConfiguration.get();
		RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(port);
		RulesConfiguration.Rule rule_unwiredPortBothPublisherAndSubscriber = config.getRule(rc.UNWIRED_PORT_BOTH_PUBLISHER_AND_SUBSCRIBER.id);
		RulesConfiguration.Rule rule_unwiredPortWithAutoRegNeitherPublisherNorSubscriber = config.getRule(rc.UNWIRED_PORT_WITH_AUTO_REG_NEITHER_PUBLISHER_NOR_SUBSCRIBER.id);
		RulesConfiguration.Rule rule_wiredPortWithUnwiredProperties = config.getRule(rc.WIRED_PORT_WITH_UNWIRED_PROPERTIES.id);
		RulesConfiguration.Rule rule_unwiredPortRegNameSameAsPortName = config.getRule(rc.UNWIRED_PORT_REGNAME_SAME_AS_PORT_NAME.id);
		RulesConfiguration.Rule rule_unwiredPortNotBehavior = config.getRule(rc.UNWIRED_PORT_NOT_BEHAVIOR.id);
		RulesConfiguration.Rule rule_portBothNonServiceAndNonBehavior = config.getRule(rc.PORT_BOTH_NON_SERVICE_AND_NON_BEHAVIOR.id);
		RulesConfiguration.Rule rule_servicePortWithoutEvents = config.getRule(rc.SERVICE_PORT_WITHOUT_EVENTS.id);
		RulesConfiguration.Rule rule_timerServicePort = config.getRule(rc.TIMER_SERVICE_PORT.id);
		RulesConfiguration.Rule rule_portWithPredefinedProtocolNotCorrectlyDeclared = config.getRule(rc.PORT_WITH_PREDEFINED_PROTOCOL_NOT_CORRECTLY_DECLARED.id);

		// Each block below is gated by its own rule, so a disabled rule also skips the model
		// queries it needs.
		if (rule_unwiredPortBothPublisherAndSubscriber.isEnabled()) {
			if (!port.isWired() && port.isPublish() && port.isSubscribe())
				rule_unwiredPortBothPublisherAndSubscriber.report(messageAcceptor, "An unwired port cannot be both a publisher and a subscriber at the same time.",
						port, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		}

		if (rule_unwiredPortWithAutoRegNeitherPublisherNorSubscriber.isEnabled()) {
			if (!port.isWired() && !port.isPublish() && !port.isSubscribe()) {
				String registration = AllRTModelUtils._NamedElement.getPropertyValue(port, "registration");
				// A missing property yields null, which also fails this equals test, so only a
				// registration value of exactly "application" suppresses the report.
				if (!"application".equals(registration)) {
					rule_unwiredPortWithAutoRegNeitherPublisherNorSubscriber.report(messageAcceptor,
							"An unwired port with automatic registration must either be a publisher or a subscriber.", port, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
			}
		}

		if (rule_wiredPortWithUnwiredProperties.isEnabled()) {
			// The two properties are checked separately and each report is placed on the property
			// element itself rather than on the port.
			if (port.isWired()) {
				Property propRegistration = AllRTModelUtils._NamedElement.getProperty(port, "registration");
				if (propRegistration != null) {
					rule_wiredPortWithUnwiredProperties.report(messageAcceptor, "The property 'registration' is only applicable for unwired ports.", propRegistration,
							ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
				Property propRegistrationName = AllRTModelUtils._NamedElement.getProperty(port, "registration_name");
				if (propRegistrationName != null) {
					rule_wiredPortWithUnwiredProperties.report(messageAcceptor, "The property 'registration_name' is only applicable for unwired ports.", propRegistrationName,
							ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
			}
		}
		
		if (rule_unwiredPortRegNameSameAsPortName.isEnabled()) {
			if (!port.isWired()) {
				Property propRegistrationName = AllRTModelUtils._NamedElement.getProperty(port, "registration_name");
				// Skipped when the property or the port name is null; e.g. port p with
				// registration_name set to p is reported as redundant.
				if (   (propRegistrationName != null) && (port.getName() != null)
				    && (port.getName().equals(propRegistrationName.getStringValue()))) {
					rule_unwiredPortRegNameSameAsPortName.report(messageAcceptor, "The property 'registration_name' is unnecessary since it is set to the port's name.", propRegistrationName,
							ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
			}
		}

		if (rule_unwiredPortNotBehavior.isEnabled()) {
			if (!port.isWired() && !port.isBehavior())
				rule_unwiredPortNotBehavior.report(messageAcceptor, "An unwired port must be a behavior port.", port, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		}

		// Reported only when both flags are off, so a port that is service or behavior, or both,
		// passes.
		if (rule_portBothNonServiceAndNonBehavior.isEnabled()) {
			if (!port.isService() && !port.isBehavior())
				rule_portBothNonServiceAndNonBehavior.report(messageAcceptor, "A port cannot be both non-service and non-behavior at the same time.", port, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
		}

		// The shared block runs when either rule is enabled, and each rule is tested again inside
		// because only one of them may be on.
		if (       rule_servicePortWithoutEvents.isEnabled()
				|| rule_timerServicePort.isEnabled()) {
			if (port.isService()) {
				Protocol protocol = port.getType();
				// A missing type or an unresolved proxy skips both protocol-based checks.
				if ((protocol != null) && !protocol.eIsProxy()) {
					if (rule_timerServicePort.isEnabled()) {
						// Only the predefined protocol named Timing matches; a user protocol that
						// merely has that name does not.
						if (AllRTLibraryUtils.isPredefinedElement(protocol) && "Timing".equals(protocol.getName())) {
							rule_timerServicePort.report(messageAcceptor, "A Timing port should not be a service port.", port, null, -1, new String[0]);
						}
					}

					if (rule_servicePortWithoutEvents.isEnabled()) {
						List<Event> events = AllRTModelUtils._Protocol.getAllEvents(protocol, null, true);
						// A notify port counts every event; otherwise events named rtBound and
						// rtUnbound are left out, so a protocol holding only those two gives 0 for
						// a plain service port but 2 for a notify port.
						long eventCount = port.isNotify() ? events.size() : events.stream().filter(e -> !("rtBound".equals(e.getName()) || "rtUnbound".equals(e.getName()))).count();
						if (eventCount == 0) {
							// The protocol is attached as a related element so the problem points
							// to where events are missing.
							String jsonRelated = ValidationUtils.getJSONForRelatedElement(new RelatedElementData(protocol, "Protocol without events"));
							rule_servicePortWithoutEvents.report(messageAcceptor, "A service port should have at least one event in its protocol.", port, null, -1, jsonRelated);
						}
					}

				}
			}
		}

		/*** Hint when a port with a predefined protocol is declared with keywords that do not apply to it */
		if (rule_portWithPredefinedProtocolNotCorrectlyDeclared.isEnabled()) {
			// Applies only to ports typed by a predefined protocol; every keyword that does not
			// fit is collected, quoted, into one list.
			if (AllRTModelUtils._Protocol.isPredefined(port.getType())) {
				ArrayList<String> keyWords = new ArrayList<>();
				if (port.isConjugated()) {
					keyWords.add("'conjugated'");
				}
				
				EObject eContainer = port.eContainer();
				// Modifier keywords come from the enclosing Ports declaration, not from the port;
				// a port held by any other container can only add 'conjugated'.
				if (eContainer != null && eContainer instanceof Ports) {
					PortModifier portModifier = ((Ports) eContainer).getModifier();
					if (portModifier != null) {
						if (portModifier.isNotify()) {
							keyWords.add("'notify'");
						}
						if (portModifier.isPublish()) {
							keyWords.add("'publish'");
						}
						if (portModifier.isSubscribe()) {
							keyWords.add("'subscribe'");
						}
						if (portModifier.isUnwired()) {
							keyWords.add("'unwired'");
						}
					}
				}
				
				if (keyWords.size() > 0) {				
					// All collected keywords go into a single report, e.g. a conjugated notify
					// port gives "... port should not be declared as 'conjugated', 'notify'".
					String message = String.format("%s port should not be declared as %s", AllRTMiscUtils.addArticle(port.getType().getName()), String.join(", ", keyWords));
					rule_portWithPredefinedProtocolNotCorrectlyDeclared.report(messageAcceptor, message, port, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
				}
			}
		}
	}
}
