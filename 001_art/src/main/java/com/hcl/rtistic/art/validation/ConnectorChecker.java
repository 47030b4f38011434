/*
 * Validates one connector against three rules that can each be turned off: the ends must join
 * different ports whose conjugations suit their parts and flags, the two ports must share one
 * protocol, and a port reached through a part must be a service port. The check method reads the
 * rule configuration for the connector's context and resolves both ends to a part and a port. It
 * stops early when either port is missing. The helper protocolWithOnlySymmetricEvents exempts from
 * the conjugation rule any protocol whose in and out events pair up by name.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/** Checks for {@link Connector}. */
public class ConnectorChecker {

  /**
   * Each report goes to the given acceptor, with the connector as target, no feature and index -1.
   */
  public static void check(Connector connector, ValidationMessageAcceptor messageAcceptor) {
    RulesConfiguration rc = RulesConfiguration.get();
    ContextualConfig config = rc.getRuleConfigFromContext(connector);
    Rule rule_illegalConnection =
        config.getRule(rc.CONNECTED_PORTS_WITH_INCOMPATIBLE_CONJUGATIONS.id);
    Rule rule_incompatibleProtocolsForConnectedPorts =
        config.getRule(rc.INCOMPATIBLE_PROTOCOLS_FOR_CONNECTED_PORTS.id);
    Rule rule_connectedNonServicePortOnPart = config.getRule(rc.CONNECTED_NON_SERVICE_PORT_ON_PART.id);
    ConnectorEnd end1 = connector.getEnd1();
    ConnectorEnd end2 = connector.getEnd2();
    // A missing end gives a null part and a null port, and an end that names no part gives a null
    // part.
    Part part1 = end1 != null ? end1.getPart() : null;
    Port port1 = end1 != null ? end1.getPort() : null;
    Part part2 = end2 != null ? end2.getPart() : null;
    Port port2 = end2 != null ? end2.getPort() : null;
    // Without both ports none of the rules can be evaluated, so a half-resolved connector produces
    // no messages.
    if (port1 == null || port2 == null) {
      return;
    }
    Protocol protocol1 = port1.getType();
    Protocol protocol2 = port2.getType();

    if (rule_illegalConnection.isEnabled()) {
      // Same part (both null counts as the same) and same port means the connector joins a port to
      // itself. This is reported instead of any conjugation check.
      if (part1 == part2 && port1 == port2) {
      rule_illegalConnection.report(messageAcceptor,
          "This connector must connect different ports.", connector, null, -1);
    } else if (protocol1 != null && protocol1 == protocol2
        && !protocolWithOnlySymmetricEvents(protocol1)) {
      // Conjugation is checked only when both ports share one protocol that has some unmatched
      // event. Two different protocols are left to the protocol-compatibility rule.
      List<RelatedElementData> relatedElements = new ArrayList<>();
      // Opposite conjugation is required when both ends are on parts, when one end is on a part
      // and the other is a non-service behavior port without part, or when neither end has a part
      // and the service flags are equal. Any other case, such as a part port wired to a service
      // port without part, must keep the same conjugation.
      if (part1 != null && part2 != null || part2 != null && part1 == null
          && !port1.isService() && port1.isBehavior()
          || part1 != null && part2 == null && !port2.isService() && port2.isBehavior()
          || part1 == null && part2 == null && port1.isService() == port2.isService()) {
        // should have different conjugation
        if (port1.isConjugated() == port2.isConjugated()) {
          // Both ports have the same conjugation here, so one label describes both related
          // entries.
          String conj = port1.isConjugated() ? "conjugated" : "not conjugated";
          ValidationUtils.addRelatedElement(relatedElements,
              new RelatedElementData(port1, "port '" + port1.getName() + "' (" + conj + ")"));
          ValidationUtils.addRelatedElement(relatedElements,
              new RelatedElementData(port2, "port '" + port2.getName() + "' (" + conj + ")"));
          // The related ports are serialized to JSON and passed with the report so both ports can
          // be pointed at.
          String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
          rule_illegalConnection.report(messageAcceptor,
              "The conjugation of these connected ports is the same but must be different.",
              connector, null, -1, jsonRelated);
        }
      } else {
        // should have same conjugation
        if (port1.isConjugated() != port2.isConjugated()) {
          // The conjugations differ here, so each port gets its own label.
          ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(port1,
              "port '" + port1.getName() + "' (" + (port1.isConjugated() ? "conjugated" : "not conjugated") + ")"));
          ValidationUtils.addRelatedElement(relatedElements, new RelatedElementData(port2,
              "port '" + port2.getName() + "' (" + (port2.isConjugated() ? "conjugated" : "not conjugated") + ")"));
          String jsonRelated = ValidationUtils.getJSONForRelatedElements(relatedElements);
          rule_illegalConnection.report(messageAcceptor,
              "The conjugation of these connected ports is different but must be the same.",
              connector, null, -1, jsonRelated);
        }
      }
    }
    }

    // protocol compatibility
    if (rule_incompatibleProtocolsForConnectedPorts.isEnabled()) {
      // Protocols are compared by identity, and a port without a type is skipped, so an untyped
      // port never triggers this rule.
      if (protocol1 != null && protocol2 != null && protocol1 != protocol2) {
        rule_incompatibleProtocolsForConnectedPorts.report(messageAcceptor,
            "This connector connects two ports with incompatible protocols.", connector, null, -1);
      }
    }

    if (rule_connectedNonServicePortOnPart.isEnabled()) {
      // Each end is checked separately, so a connector between two non-service part ports yields
      // two reports.
      if (part1 != null && !port1.isService()) {
      rule_connectedNonServicePortOnPart.report(messageAcceptor,
          "Connected port '" + port1.getName() + "' of part '" + part1.getName() + "' is not a service port.", connector, null, -1);
    }
    if (part2 != null && !port2.isService()) {
      rule_connectedNonServicePortOnPart.report(messageAcceptor,
          "Connected port '" + port2.getName() + "' of part '" + part2.getName() + "' is not a service port.", connector, null, -1);
    }
    }

  }

  /**
   * Returns true when the in and out lists have equal size and every in event has an out event of
   * the same name. For example, in {a,b} with out {b,a} passes, and in {a} with out {a,c} fails on
   * size. Duplicates are not counted, so in {a,a} with out {a,b} also passes.
   */
  private static boolean protocolWithOnlySymmetricEvents(Protocol protocol) {
    List<Event> inEvents = AllRTModelUtils._Protocol.getAllEvents(protocol, EventDirection.IN, false);
    List<Event> outEvents = AllRTModelUtils._Protocol.getAllEvents(protocol, EventDirection.OUT, false);
    if (inEvents.size() != outEvents.size()) {
      return false;
    }
    for (Event e1 : inEvents) {
      // Names are matched with Objects.equals, so two events with null names count as a match.
      Event e2 = outEvents.stream().filter(e -> Objects.equals(e.getName(), e1.getName())).findFirst().orElse(null);
      if (e2 == null) {
        return false;
      }
    }
    return true;
  }
}
