/*
 * Gathers the events a capsule can receive or send through its service ports, with the direction
 * fixed per subclass by eventDirection, and lists each event once with the ports that carry it as
 * children. run first scans all ports, skipping non-service ports and those without a protocol.
 * Before reading them, it loads the port, its protocol and each event through the shared
 * loaded-resource set. A set removes duplicate events, while a multimap remembers every port per
 * event. The events are then sorted by fully qualified name and turned into root items whose
 * descriptions name the carrying ports.
 */
package com.hcl.rtistic.art.ide.query;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Base implementation for the {@link IncomingEventsOfServicePortsQuery} and {@link OutgoingEventsOfServicePortsQuery}.
 */
public abstract class EventsOfServicePortsQuery extends ArtQueryImpl {

    EventDirection eventDirection;
    
    public EventsOfServicePortsQuery(IArtQueryService artQueryService, String id, EventDirection eventDirection) {
        super(artQueryService, id);
        this.eventDirection = eventDirection;
    }
    
    @Override
    public boolean isApplicableFor(EObject contextElement) {
        return contextElement instanceof Capsule;
    }

    @Override
    public void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
        // A conjugated port swaps the direction of its protocol's events, so for the incoming
        // query a conjugated port contributes the protocol's OUT events.
        EventDirection oppositeEventDirection = eventDirection == EventDirection.IN ? EventDirection.OUT : EventDirection.IN;

        Capsule capsule = (Capsule) contextElement;
        
        //First collect the set of relevant events, and a map of event to ports
        Set<Event> events = new HashSet<>();
        ListMultimap<Event,Port> portsForEvent = ArrayListMultimap.create();

        for(Port port : AllRTModelUtils._Capsule.getAllPorts(capsule)) {
            if (!port.isService()) {
                continue;
            }
            
            //Make sure the Port details are loaded
            artQueryService.ensureLoaded(loadedResources, port, access);
            
            Protocol protocol = port.getType();
            if (protocol == null) {
                continue;
            }
            
            //Make sure the Protocol details are loaded
            artQueryService.ensureLoaded(loadedResources, protocol, access);
            
            // The third argument is true only for the incoming query on a notify port.
            List<Event> relevantEvents = AllRTModelUtils._Protocol.getAllEvents(protocol, 
                    port.isConjugated() ? oppositeEventDirection : eventDirection, 
                            eventDirection == EventDirection.IN && port.isNotify());
            
            for(Event event : relevantEvents) {
                //Make sure the Event details are loaded
                artQueryService.ensureLoaded(loadedResources, event, access);
                
                events.add(event);
                portsForEvent.put(event, port);
            }
        }            
        
        //Now add the events to the root level, sorted by fully qualified name
        List<Event> sortedEvents = events.stream().sorted((Event e1, Event e2) -> {
            String name1 = AllRTMiscUtils.getFullyQualifiedName(e1);
            String name2 = AllRTMiscUtils.getFullyQualifiedName(e2);

            if (name1 != null && name2 != null) {
                return name1.compareTo(name2);
            }
            // If either qualified name is null, the order falls back to the difference of the hash
            // codes.
            return e1.hashCode() - e2.hashCode();
        }).collect(Collectors.toList());
        
        for(Event event : sortedEvents) {
            Protocol container = EcoreUtil2.getContainerOfType(event, Protocol.class);
            
            List<Port> ports = portsForEvent.get(event);
            
            //Description for event, including the ports it comes in on
            String description = AllRTMiscUtils.getElementDescription(container);
            // For an event carried by two ports, the description becomes the protocol's
            // description followed by "; received on 'p1', 'p2'", or "; sent on" for the outgoing
            // direction.
            List<QueryResultItem> childItems = new ArrayList<>();
            
            for(Port port : ports) {
                if (childItems.isEmpty()) {
                    description += eventDirection == EventDirection.IN ? "; received on " : "; sent on ";
                } else {
                    description += ", ";
                }
                
                description += "'" + port.getName() + "'";
                // Each child label is built from the port's flags. For example, a behavior,
                // unwired, conjugated port p of protocol P with multiplicity 2 gives "behavior
                // unwired p~ : P[2]", while multiplicity "1" adds no brackets.
                String portUnparsed = "";
                if (port.isBehavior()) {
                    portUnparsed += "behavior ";
                }
                if (!port.isWired()) {
                    portUnparsed += "unwired ";
                }
                portUnparsed += port.getName() + (port.isConjugated() ? "~" : "") + " : "
                            + AllRTMiscUtils.getNameFromReference(port, port.getType());
                if (!"1".equals(port.getMultiplicityString())) {
                    portUnparsed += "[" + port.getMultiplicityString() + "]";
                }
                
                artQueryService.addQueryResultItem(port, portUnparsed, "", childItems, null);
            }

            // The event item is created only after the port loop, so its description already lists
            // every port. The collected port items are attached afterwards through setChildren
            // rather than passed in.
            QueryResultItem queryResultItem = artQueryService.addQueryResultItem(event, AllRTMiscUtils.getElementDescription(event), description, queryResult.elements, null);
            if (queryResultItem != null) {
                queryResultItem.setChildren(childItems);
            }
        }
    }
}
