/*
 * Answers the internal-transitions query for a state that sits in a state machine. run takes the
 * transitions AllRTModelUtils returns for that state machine and keeps only the internal ones. For
 * each one it builds a trigger summary string and a tree of child items. A transition in a capsule
 * gets its ports, sorted by name, with the triggered events under each port. A transition anywhere
 * else gets its trigger operations. Each element it reports is first passed to ensureLoaded with
 * the shared loadedResources set.
 */
package com.hcl.rtistic.art.ide.query;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggeredTransition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Detailed info of internal transitions of a state
 */
public class InternalTransitionsQuery extends ArtQueryImpl {
	public InternalTransitionsQuery(IArtQueryService artQueryService) {
		super(artQueryService, "query.internal_transitions");
	}

	@Override
	public boolean isApplicableFor(EObject contextElement) {
		// The query is offered only for a State that belongs to a state machine, and null fails
		// the instanceof test; run relies on this when it casts and uses the state machine without
		// checks.
		if (!(contextElement instanceof State))
			return false;

		var state = (State) contextElement;

		// is the state in a state machine?
		NestedStateMachine nestedSM = state.getStateMachine();
		if (nestedSM == null)
			return false;

		return true;
	}

	@Override
	public String getTitle(EObject contextElement) {
		return "Internal transitions";
	}

	@Override
	public String getDescription(EObject contextElement) {
		// A null context gives the generic text shown before a state is chosen; any other context
		// must be a State, because of the cast below.
		if (contextElement == null) {
			return "Find the internal transitions of a state";
		} else {
			String qualifiedStateName = AllRTMiscUtils.getQualifiedStateName((State) contextElement);
			return "Internal transitions of state '" + qualifiedStateName + "'";
		}
	}

	@Override
	public String getDocURL() {
		return getBaseDocURL() + "internal-transitions";
	}

	/**
	 * Pairs the event of a port trigger with its any-event flag; event may be null, and getName
	 * then shows "*".
	 */
	static class EventForTrigger {
		Event event;
		boolean isAsterisk;

		EventForTrigger(Event event, boolean isAsterisk) {
			this.event = event;
			this.isAsterisk = isAsterisk;
		}

		String getName() {
			return (event != null) ? event.getName() : "*";
		}
	}

	/**
	 * Run query and add query results to the given result
	 */
	@Override
	public void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
		var state = (State) contextElement;

		NestedStateMachine nestedSM = state.getStateMachine();

		for (Transition transition : AllRTModelUtils._StateMachine.getAllTransitions(nestedSM)) {
			if (!transition.isInternal())
				continue;

			// Internal transitions are taken to be TriggeredTransition so that their triggers can
			// be read.
			var triggeredTrans = (TriggeredTransition) transition;

			artQueryService.ensureLoaded(loadedResources, transition, access);

			// crawl up to state and guess if this internal transition is defined in a
			// capsule or class
			State containerState = EcoreUtil2.getContainerOfType(transition, State.class);

			// The nearest enclosing Capsule or Class decides how triggers are rendered; anything
			// that is not a Capsule, including a missing container, takes the operation branch
			// below.
			EObject containerCapsuleOrClass = EcoreUtil3.getContainerOfTypes(containerState,
					Arrays.asList(Capsule.class, com.hcl.rtistic.art.artlang.Class.class));

			// ports removes duplicate ports used by several triggers, while eventsForPort keeps
			// one entry per trigger in trigger order, so a port can list the same event twice.
			Set<Port> ports = new HashSet<>();
			ListMultimap<Port, EventForTrigger> eventsForPort = ArrayListMultimap.create();
			List<TriggerOperation> triggerOps = new ArrayList<>();

			var childItems = new ArrayList<QueryResultItem>();

			// add single query result item for transition described by trigger
			String triggerString = "";
			// Example: triggers p.a and q.* give " on p.a, q.*", and a class trigger for op with
			// int and bool parameters gives " on op(int,bool)"; with no triggers the string stays
			// empty.
			boolean firstTrigger = true;
			for (var trigger : triggeredTrans.getTrigger()) {
				if (firstTrigger) {
					triggerString += " on ";
					firstTrigger = false;
				} else {
					triggerString += ", ";
				}

				if (containerCapsuleOrClass instanceof Capsule) {
					Port port = trigger.getPort();
					Event event = trigger.getEvent();

					triggerString += AllRTMiscUtils.getNameFromReference(trigger, port);
					triggerString += ".";
					triggerString += (trigger.isAnyEvent() ? "*" : AllRTMiscUtils.getNameFromReference(trigger, event));

					// A trigger whose port is unresolved still shows in the string but adds no
					// port child.
					if (port != null) {
						ports.add(port);

						artQueryService.ensureLoaded(loadedResources, port, access);

						eventsForPort.put(port, new EventForTrigger(event, trigger.isAnyEvent()));

						if (event != null) {
							artQueryService.ensureLoaded(loadedResources, event, access);
						}
					}
				} else { // is a class, not a capsule
					TriggerOperation triggerOp = trigger.getTriggerOperation();
					triggerString += AllRTMiscUtils.getNameFromReference(trigger, triggerOp) + "(";

					boolean firstParam = true;
					if (triggerOp != null) {
						for (var param : triggerOp.getParameter()) {
							if (!firstParam)
								triggerString += ",";
							triggerString += param.getType();
							firstParam = false;
						}
						triggerOps.add(triggerOp);
					}
					triggerString += ")";
				}
			}

			if (!triggerOps.isEmpty()) {
				// Operations are ordered by name; when either name is null, the difference of
				// their hash codes orders them instead.
				triggerOps.sort((top1, top2) -> {
					String name1 = top1.getName();
					String name2 = top2.getName();
					if (name1 == null || name2 == null)
						return top1.hashCode() - top2.hashCode();
					else
						return name1.compareTo(name2);
				});

				// Each operation becomes a child item labelled with its name, with its parameter
				// types in parentheses as the description, for example "(int,bool)".
				for (var triggerOp : triggerOps) {
					String desc = "(";
					boolean firstParam = true;
					if (triggerOp != null) {
						for (var param : triggerOp.getParameter()) {
							if (!firstParam)
								desc += ",";
							desc += param.getType();
							firstParam = false;
						}
					}
					desc += ")";
					artQueryService.addQueryResultItem(triggerOp, triggerOp.getName(), desc, childItems, null);
				}
			}

			if (!ports.isEmpty()) {
				// A HashSet has no fixed order, so ports are sorted by name, with the same hash
				// code fallback when a name is null.
				List<Port> sortedPorts = ports.stream().sorted((p1, p2) -> {
					String name1 = p1.getName();
					String name2 = p2.getName();
					if (name1 == null || name2 == null)
						return p1.hashCode() - p2.hashCode();
					else
						return name1.compareTo(name2);
				}).collect(Collectors.toList());

				// add ports and events (in *any* events (*)) to query result item tree
				for (Port port : sortedPorts) {
					List<EventForTrigger> events = eventsForPort.get(port);

					List<QueryResultItem> childEventItems = new ArrayList<>();
					for (EventForTrigger event : events) {
						var eventItem = artQueryService.addQueryResultItem(event.event, event.getName(), "", childEventItems, null);

						// An any-event trigger gets the event icon and, if the port has a
						// protocol, child items for that protocol's events: OUT events for a
						// conjugated port and IN events otherwise, with the port's notify flag
						// passed along.
						if (event.isAsterisk) {
							// add events of protocol in *any* events ("*")
							eventItem.iconId = "symbol-event";

							Protocol protocol = port.getType();

							List<QueryResultItem> childEventForAsteriskItems = new ArrayList<>();
							if (protocol != null) {
								for (var eventForAsterisk : AllRTModelUtils._Protocol.getAllEvents(protocol,
										port.isConjugated() ? EventDirection.OUT : EventDirection.IN, port.isNotify())) {
									artQueryService.ensureLoaded(loadedResources, eventForAsterisk, access);
									artQueryService.addQueryResultItem(eventForAsterisk, eventForAsterisk.getName(),
											"", childEventForAsteriskItems, null);
								}
								eventItem.setChildren(childEventForAsteriskItems);
							}
						}
					}

					// Port items are added after the operation items, so operations come first in
					// childItems; the event items are attached only if a port item comes back.
					var portItem = artQueryService.addQueryResultItem(port, port.getName(), "", childItems, null);
					if (portItem != null) {
						portItem.setChildren(childEventItems);
					}
				}
			}

			// The description is "in " plus the container description plus the trigger string, and
			// the children are attached only when an item is returned.
			var queryResultItem = artQueryService.addQueryResultItem(transition, transition.getName(),
					"in " + AllRTMiscUtils.getElementDescription(containerCapsuleOrClass) + triggerString, queryResult.elements, null);
			if (queryResultItem != null) {
				queryResultItem.setChildren(childItems);
			}
		}
	}
}
