/*
 * Incoming-event variant of the service-port events query: it fixes the direction to IN and
 * supplies the id, title, description and documentation anchor shown for it.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.EventDirection;

import org.eclipse.emf.ecore.EObject;

public class IncomingEventsOfServicePortsQuery extends EventsOfServicePortsQuery {

    public IncomingEventsOfServicePortsQuery(IArtQueryService artQueryService) {
        // With IN, conjugated service ports contribute their protocol's OUT events, and notify
        // ports pass true to the event lookup.
        super(artQueryService, "query.service_ports_incoming_events", EventDirection.IN);
    }

    @Override
    public String getTitle(EObject contextElement) {
        return "Incoming events on service ports";
    }

    @Override
    public String getDescription(EObject contextElement) {
        if (contextElement == null) {
            return "Find the events a capsule can receive on its service ports";
        } else {
            String elementDesc = AllRTMiscUtils.getElementDescription(contextElement);
            return "The events which " + elementDesc + " can receive on its service ports";
        }
    }
    
    @Override
    public String getDocURL() {
        return getBaseDocURL() + "incoming-events-on-service-ports";
    }
}
