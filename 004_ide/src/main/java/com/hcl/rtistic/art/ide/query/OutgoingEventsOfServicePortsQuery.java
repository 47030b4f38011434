/*
 * Sets up the inherited service-port event query with its own id and EventDirection.OUT, and gives
 * its title, description and documentation path.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.EventDirection;

import org.eclipse.emf.ecore.EObject;

/**
 * Detailed info of events which capsules can send over their service ports
 */
public class OutgoingEventsOfServicePortsQuery extends EventsOfServicePortsQuery {
	public OutgoingEventsOfServicePortsQuery(IArtQueryService artQueryService) {
		super(artQueryService, "query.service_ports_outgoing_events", EventDirection.OUT);
	}

	@Override
	public String getTitle(EObject contextElement) {
		return "Outgoing events on service ports";
	}

	@Override
	public String getDescription(EObject contextElement) {
		// A null context gives generic text; otherwise the text names the element's description.
		if (contextElement == null) {
			return "Find the events a capsule can send on its service ports";
		} else {
			String elementDesc = AllRTMiscUtils.getElementDescription(contextElement);
			return "The events which " + elementDesc +
					" can send on its service ports";
		}
	}

	@Override
	public String getDocURL() {
		return getBaseDocURL() + "outgoing-events-on-service-ports";
	}
}
