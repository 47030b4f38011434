/*
 * Flags a trigger that receives the rtBound or rtUnbound event on a port whose notify flag is off,
 * reporting it through the rule taken from the trigger's own context configuration.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Trigger;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Checks custom rules imposed on triggers.
 * </p>
 */
public class TriggerChecker {


   public static void check(Trigger trigger, ValidationMessageAcceptor messageAcceptor) {
      RulesConfiguration rc = RulesConfiguration.get();
      RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(trigger);
      RulesConfiguration.Rule rule_boundUnboundTriggerForNonNotifyingPort = config.getRule(rc.BOUND_UNBOUND_TRIGGER_FOR_NON_NOTIFYING_PORT.id);

      // check rtBound / rtUnbound triggers for ports which are not notifying
      Port port = trigger.getPort();
      Event event = trigger.getEvent();

      // A trigger with no port or no event is skipped, and the event name must match "rtBound" or
      // "rtUnbound" exactly, case included.
      if(port != null && event != null && !port.isNotify() && ("rtBound".equals(event.getName()) || "rtUnbound".equals(event.getName()))) {
         // The error is attached to the trigger itself, with no feature and an empty array of
         // extra data.
         rule_boundUnboundTriggerForNonNotifyingPort.report(messageAcceptor,
            "The event '" + event.getName() + "' cannot be received on the port '" + port.getName() + "' because it is not a notifying port.",
            trigger, null, ValidationMessageAcceptor.INSIGNIFICANT_INDEX, new String[0]);
      }
   }
}
