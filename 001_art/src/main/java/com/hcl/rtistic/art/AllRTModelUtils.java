/*
 * Collects static helpers that answer queries over parsed model elements of the art language: root
 * elements, properties, inheritance between classes, capsules and protocols, redefinition chains
 * of states, transitions, ports, parts and events, and the inherited contents of capsules,
 * protocols and state machines. Most queries walk a derived element first and then its bases, with
 * a visited set so inheritance cycles end, and with a set of redefined base members so an
 * overridden member is listed only once in its most derived form. Reverse lookups (who inherits
 * from or redefines an element) go through the shared static ArtLanguageAccess, so it must be set
 * before any of them run. The nested _StateMachine class can also build a flat copy of a capsule
 * state machine with its inherited vertices and transitions, plus maps between the copy and the
 * source elements.
 */
package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.Class;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggerOperations;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Each nested class groups static queries for one kind of model element; none of them keeps state
 * except the shared language access below and the maps inside CapsuleSMInfo.
 */
public class AllRTModelUtils {

   /**
    * Shared by every query that needs reverse references (inheriting elements, redefinitions,
    * incoming and outgoing transitions); those calls use it without a null check, so it must be
    * set first.
    */
   private static ArtLanguageAccess artLanguageAccess;


   /**
    * Replaces the shared access for all callers at once, since the field is static and not per
    * thread or per model.
    */
   static public void setArtLanguageAccess(ArtLanguageAccess artLanguageAccess) {
      AllRTModelUtils.artLanguageAccess = artLanguageAccess;
   }

   
   /**
    * The returned Iterable hands out the same Iterator each time, so it can be walked only once; a
    * second for-each loop over it sees no elements.
    */
   static public <T> Iterable<T> iteratorToIterable(final Iterator<T> iterator) {
      return () -> iterator;
   }


   /**
    * Helpers that apply to any named element: root detection, whether it may be referenced, and
    * property lookup.
    */
   public static class _NamedElement {

      /**
       * Returns the object cast to NamedElement when it is a protocol, capsule or class, and null
       * for any other object, so callers can test and cast in one step.
       */
      static public NamedElement isValidRootElement(EObject obj) {
         if ((obj instanceof Protocol) || (obj instanceof Capsule) || (obj instanceof Class)) {
            return (NamedElement)obj;
         } else {
            return null;
         }
      }


      /**
       * Code snippets, property blocks, single properties, trigger operation parameters and
       * template parameters are the kinds reported as not referenceable; every other object gives
       * true.
       */
      static public boolean canBeReferenced(EObject e) {
         if ((e instanceof CodeSnippet) || (e instanceof Properties) || (e instanceof Property) || (e instanceof TriggerOperationParameter) || (e instanceof TemplateParameter)) {
            return false;
         }
         return true;
      }

      /**
       * Returns the first property with the given name, or null when the element has no properties
       * block or no such property; propName must not be null because equals is called on it.
       */
      static public Property getProperty(NamedElement e, String propName) {
         Properties props = e.getProperties();
         if (props == null) {
            return null;
         }
         for (Property p : props.getProperty()) {
            if (propName.equals(p.getName())) {
               return p;
            }
         }
         return null;
      }
      
      

      /**
       * A property name must be known to AllRTProperties for this element, otherwise null comes
       * back even if the element declares a property of that name.
       */
      static public String getPropertyValue(NamedElement e, String propName) {
         AllRTProperties.PropertyInfo propInfo = AllRTProperties.getProperty(e, propName);
         if (propInfo == null) {
            return null;
         }

         // An explicit property on the element wins; its value is returned as stored, which may
         // itself be null.
         Property prop = getProperty(e, propName);
         if (prop != null) {
            return prop.getValue();
         }
         // With no explicit property the default from the property info is used.
         return propInfo.defaultValue;
      }


   }



   /**
    * Inheritance queries over classes, capsules and protocols; classes may have several bases,
    * capsules and protocols at most one.
    */
   public static class _InheritableElement {

      /**
       * Gives the direct bases only: the whole base list for a class, a singleton or empty list
       * for a capsule or protocol; any other kind trips the assertion and yields an empty list
       * when assertions are off.
       */
      static public Iterable<? extends InheritableElement> getBases(InheritableElement e) {
         if (e instanceof Class) {
            return iteratorToIterable(((Class)e).getBase().iterator());
         } else if (e instanceof Capsule) {
            Capsule base = ((Capsule)e).getBase();
            return base == null ? Collections.<Capsule>emptyList() : Collections.singleton(base);
         } else if (e instanceof Protocol) {
            Protocol base = ((Protocol)e).getBase();
            return base == null ? Collections.<Protocol>emptyList() : Collections.singleton(base);
         } else {
            assert false : "Unexpected InheritableElement";
            return Collections.<InheritableElement>emptyList();
         }
      }


      /**
       * Same as the two-argument form without the element itself at the front of the list.
       */
      static public List<InheritableElement> getAllBases(InheritableElement e) {
         return getAllBases(e, false);
      }

      /**
       * Produces all transitive bases in depth-first preorder; with addFirstElement the element
       * heads the list, e.g. C extends B extends A gives [C, B, A].
       */
      static public List<InheritableElement> getAllBases(InheritableElement e, boolean addFirstElement) {
         final Set<InheritableElement> visitedBases = new HashSet<>();
         final List<InheritableElement> result = new ArrayList<>();
         if (addFirstElement) {
            result.add(e);
         }
         AllRTModelUtils._InheritableElement.getAllBases(e, result, visitedBases);
         return result;
      }

      private static void getAllBases(InheritableElement e, final List<InheritableElement> result,
                                      final Set<InheritableElement> visited) {
         // The visited set stops inheritance cycles; each element's own bases are expanded at most
         // once.
         if (visited.contains(e)) {
            return;
         }
         visited.add(e);

         Iterable<? extends InheritableElement> bases = getBases(e);
         // A base is appended before its visited check runs, so a base reached through two paths
         // (two class bases sharing one ancestor) is listed each time it is reached, though its
         // own bases are walked once.
         for (InheritableElement base : bases) {
            result.add(base);
            getAllBases(base, result, visited);
         }
      }

      /**
       * Returns the elements that name e as a base; with directOnly just the first level,
       * otherwise the whole subtree in depth-first preorder.
       */
      static public Iterable<? extends InheritableElement> getInheritingElements(InheritableElement e,
                                                                                boolean directOnly) {
         final List<InheritableElement> inheritingList = new ArrayList<InheritableElement>();
         final Set<InheritableElement> inheritingSet = new HashSet<InheritableElement>();
         _getInheritingElements(e, inheritingList, inheritingSet, directOnly);
         return inheritingList;
      }

      /**
       * Reverse lookup through the base feature matching the element's kind, so a class only finds
       * classes, a capsule only capsules, a protocol only protocols.
       */
      static private void _getInheritingElements(InheritableElement e, final List<InheritableElement> inheritingList,
                                                 final Set<InheritableElement> inheritingSet, boolean directOnly) {
         Collection<InheritableElement> children;
         if (e instanceof Class) {
            children = artLanguageAccess.<InheritableElement>getReferencerObjects(e,
                                                                                  ArtlangPackage.eINSTANCE.getClass_Base());

         } else if (e instanceof Capsule) {
            children = artLanguageAccess.<InheritableElement>getReferencerObjects(e,
                                                                                  ArtlangPackage.eINSTANCE.getCapsule_Base());
         } else if (e instanceof Protocol) {
            children = artLanguageAccess.<InheritableElement>getReferencerObjects(e,
                                                                                  ArtlangPackage.eINSTANCE.getProtocol_Base());
         } else {
            assert false : "Unexpected InheritableElement";
            return;
         }
         for (final InheritableElement child : children) {
            // The set keeps each inheriting element once, even when it is reached along several
            // paths, and also ends the recursion on inheritance cycles.
            if (inheritingSet.contains(child)) {
               continue;
            }
            inheritingList.add(child);
            inheritingSet.add(child);
            // Recursion passes false explicitly so that deeper levels keep expanding once the
            // first call chose a full walk.
            if (!directOnly) {
               _getInheritingElements(child, inheritingList, inheritingSet, false);
            }
         }
      }
   }



   /**
    * Redefinition queries: a redefinable element points to the element it redefines, and these
    * helpers follow that link upward or the reverse link downward.
    */
   public static class _RedefinableElement {
      /**
       * Follows the redefined-element link up to the element that redefines nothing and returns
       * it; non-redefinable objects come back unchanged, and if the chain loops the original
       * element is returned.
       */
      @SuppressWarnings("unchecked")
      static public <T extends EObject> T getRootOfRedefinitionChain(T element) {
         if (!(element instanceof RedefinableElement)) {
            return element;
         }

         RedefinableElement retVal = (RedefinableElement)element;

         Set<RedefinableElement> visited = new HashSet<RedefinableElement>();
         while (!visited.contains(retVal)) {
            visited.add(retVal);
            RedefinableElement redefined = retVal.getRedefinedElement();
            if (redefined == null) {
               return (T)retVal;
            }
            retVal = redefined;
         }
         // Reached only when the walk revisits an element, meaning the links form a cycle with no
         // top.
         return element;
      }


      /**
       * Lists the elements this one redefines, nearest first and without the element itself; null
       * or an element that redefines nothing gives an empty list.
       */
      static public List<RedefinableElement> getRedefinitionChain(RedefinableElement element) {
         List<RedefinableElement> redefs = new ArrayList<RedefinableElement>();

         if (element == null) {
            return redefs;
         }

         RedefinableElement retVal = element;

         Set<RedefinableElement> visited = new HashSet<RedefinableElement>();
         // Stops at the first element seen twice, so a looping chain lists each member once and
         // then ends.
         while (!visited.contains(retVal)) {
            visited.add(retVal);
            RedefinableElement redefined = retVal.getRedefinedElement();
            if (redefined == null) {
               break;
            }
            redefs.add(redefined);
            retVal = redefined;
         }
         return redefs;
      }


      /**
       * Returns only direct redefinitions, found as objects whose base feature points at the
       * element; types other than state, transition, port, part and event give the shared
       * immutable empty list.
       */
      @SuppressWarnings("unchecked")
      static public <T extends EObject> Collection<T> getRedefinitions(T redefElement) {
         Collection<T> redefinitions = Collections.emptyList();

         if (redefElement instanceof State) {
            redefinitions = artLanguageAccess.<T>getReferencerObjects(redefElement,
                                                                      ArtlangPackage.eINSTANCE.getState_BaseState());
         } else if (redefElement instanceof Transition) {
            redefinitions = artLanguageAccess.<T>getReferencerObjects(redefElement,
                                                                      ArtlangPackage.eINSTANCE.getTransition_BaseTransition());
         } else if (redefElement instanceof Port) {
            redefinitions = artLanguageAccess.<T>getReferencerObjects(redefElement,
                                                                      ArtlangPackage.eINSTANCE.getPort_BasePort());
         } else if (redefElement instanceof Part) {
            redefinitions = artLanguageAccess.<T>getReferencerObjects(redefElement,
                                                                      ArtlangPackage.eINSTANCE.getPart_BasePart());
         } else if (redefElement instanceof Event) {
            redefinitions = artLanguageAccess.<T>getReferencerObjects(redefElement,
                                                                      ArtlangPackage.eINSTANCE.getEvent_BaseEvent());
         }
         return redefinitions;
      }


      /**
       * Resolves an element to the most derived redefinition visible from the state machine that
       * contains contextHint, so a reference written in a base state machine can be read in terms
       * of a derived one.
       */
      @SuppressWarnings("unchecked")
      static public <T extends EObject> T getRedefinitionInContext(T element, EObject contextHint) {
         if (element == null || element.eIsProxy() || !(element instanceof RedefinableElement)) {
            return element;
         }

         // Asking for an element in the context of itself needs no lookup.
         if (element == contextHint) {
            return element;
         }

         // if the supplied element has been redefined,
         // then return the innermost redefinition visible in the context
         // for the supplied context hint

         // get the "root element" of the redefinition hierarchy for the supplied element
         T root = getRootOfRedefinitionChain(element);

         // The inheritance chain runs from the base-most state machine down to the context's own
         // one, so membership in it means the state machine is visible from the context.
         StateMachine contextStateMachine = EcoreUtil2.getContainerOfType(contextHint, StateMachine.class);
         List<StateMachine> smInheritanceChain = _StateMachine.getInheritanceChain(contextStateMachine);

         StateMachine sm = EcoreUtil2.getContainerOfType(root, StateMachine.class);
         // When the root of the chain lives in a state machine outside the context's inheritance,
         // the element is returned unchanged.
         if (!smInheritanceChain.contains(sm)) {
            return element;
         }

         // root was referenced into the capsule inheritance hierarchy
         if (smInheritanceChain.size() == 1) {
            // A chain of one means the context has no base state machines, so no redefinition can
            // be visible and the root is the answer.
            return root;
         } else {
            T resultElement = root;

            Collection<T> redefinitions;

            // traverse down the redefinition chain, until a redefinition
            // is found that is within the state machine inheritance set in which
            // the supplied contextHint resides
            boolean found;
            // Each pass moves one level down to the first direct redefinition whose state machine
            // is visible; for example root S in A's machine, redefined by S' in B and S'' in C,
            // with context in C (C extends B extends A), yields S then S' then S'', and the loop
            // ends when no visible redefinition remains.
            do {
               found = false;
               redefinitions = getRedefinitions(resultElement);
               for (T redefiningElement : redefinitions) {
                  sm = EcoreUtil2.getContainerOfType(redefiningElement, StateMachine.class);
                  if (smInheritanceChain.contains(sm)) {
                     resultElement = redefiningElement;
                     found = true;
                     break;
                  }
               }
            } while (found);

            return resultElement;
         }
      }


      /**
       * Maps each redefinable kind to the reference that points at its base, the same features
       * getRedefinitions reads in reverse; other kinds give null.
       */
      static public EStructuralFeature getRedefinitionFeature(RedefinableElement redefElement) {
         if (redefElement instanceof State) {
            return ArtlangPackage.Literals.STATE__BASE_STATE;
         } else if (redefElement instanceof Transition) {
            return ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION;
         } else if (redefElement instanceof Port) {
            return ArtlangPackage.Literals.PORT__BASE_PORT;
         } else if (redefElement instanceof Part) {
            return ArtlangPackage.Literals.PART__BASE_PART;
         } else if (redefElement instanceof Event) {
            return ArtlangPackage.Literals.EVENT__BASE_EVENT;
         } else {
            return null;
         }
      }


   }



   /**
    * Protocol queries: local and inherited events, and recognition of the predefined protocols by
    * name.
    */
   public static class _Protocol {
      /**
       * Names treated as predefined protocols; the list is public and mutable in its elements, so
       * changing it changes what isPredefined and the _Port flags report.
       */
      static public List<String> PREDEFINED_PROTO = Arrays.asList("Log", "Timing", "Frame", "External", "Exception");

      /**
       * Concatenates the events of every event declaration of the protocol itself, keeping
       * declaration order; a null direction keeps all declarations, otherwise only those with that
       * direction.
       */
      static public Stream<Event> getLocalEvents(Protocol protocol, EventDirection direction) {
         Stream<Event> result = Stream.<Event>empty();

         EList<ProtocolEvents> eventDeclarations = protocol.getProtocolEvents();
         for (ProtocolEvents events : eventDeclarations) {
            // events.getDirection() is called before equals, so every declaration is expected to
            // carry a direction when a filter is given.
            if (direction != null && !events.getDirection().equals(direction)) {
               continue;
            }

            result = Stream.concat(result, events.getEvent().stream());
         }

         return result;
      }

      /**
       * Returns the protocol's events followed by those of its bases, with redefined base events
       * left out; includeRTBoundUnbound only affects the protocol passed in.
       */
      static public List<Event> getAllEvents(Protocol protocol, EventDirection direction, boolean includeRTBoundUnbound) {
         final Set<Event> redefinedEvents = new HashSet<>();
         final Set<Protocol> visitedProtocols = new HashSet<>();
         final List<Event> result = new ArrayList<>();
         getAllEvents(protocol, result, redefinedEvents, visitedProtocols, direction, includeRTBoundUnbound);
         return result;
      }


      /**
       * Shared recursion for getAllEvents; the result list, the redefined set and the visited set
       * are threaded through all levels so a derived protocol's choices affect its bases.
       */
      private static void getAllEvents(Protocol protocol,
                                       final List<Event> result,
                                       final Set<Event> redefinedEvents,
                                       final Set<Protocol> visitedProtocols,
                                       EventDirection direction,
                                       boolean includeRTBoundUnbound) {
         // The visited set ends the walk if protocol inheritance loops.
         if (visitedProtocols.contains(protocol)) {
            return;
         }
         visitedProtocols.add(protocol);

         getLocalEvents(protocol, direction).forEach(event -> {
            // Events named rtBound and rtUnbound are dropped here unless the caller asked for
            // them; the return only leaves this lambda step, not the method.
            if (!includeRTBoundUnbound && ("rtBound".equals(event.getName()) || "rtUnbound".equals(event.getName()))) {
               return;
            }

            // Recording the base of a redefining event before its bases are visited is what later
            // hides that base event; e.g. derived event e2 redefining e1 adds e1 to the set, so
            // when the base protocol is walked e1 is skipped.
            Event baseEvent = event.getBaseEvent();
            if (baseEvent != null) {
               redefinedEvents.add(baseEvent);
            }
            if (!redefinedEvents.contains(event)) {
               result.add(event);
            }
         });

         if (protocol.getBase() != null) {
            // Bases are always walked with false, so rtBound and rtUnbound inherited from a base
            // never appear, whatever the caller passed.
            getAllEvents(protocol.getBase(), result, redefinedEvents, visitedProtocols, direction, false);
         }
      }
      

      /**
       * A null protocol, a null name, or a name outside PREDEFINED_PROTO all count as not
       * predefined.
       */
      static public boolean isPredefined(Protocol protocol) {
         if (protocol == null) {
            return false;
         }
         
         final String name = protocol.getName();
         if (name != null && PREDEFINED_PROTO.indexOf(name) > -1) {
            return true;
         }
         
         return false;
      }
   }



   /**
    * Class queries over trigger operations, including those inherited through several bases.
    */
   public static class _Class {

      /**
       * Concatenates the operations of each trigger operation declaration of the class itself, in
       * declaration order, without looking at bases.
       */
      static public Stream<TriggerOperation> getLocalTriggerOperations(Class cls) {
         Stream<TriggerOperation> result = Stream.<TriggerOperation>empty();
         EList<TriggerOperations> triggerOpDeclarations = cls.getTriggerOperations();
         for (TriggerOperations tops : triggerOpDeclarations) {
            result = Stream.concat(result, tops.getTriggerOperation().stream());
         }
         return result;
      }


      /**
       * Builds only the parameter type list, e.g. parameters of types int and bool give "(int,
       * bool)", and none give "()"; the operation name is not part of the result.
       */
      static public String getTriggerDisplayName(TriggerOperation triggerOp) {
         EList<TriggerOperationParameter> params = triggerOp.getParameter();
         if (params.size() > 0) {
            return "(" + String.join(", ", params.stream().map(p -> p.getType()).toArray(String[]::new)) + ")";

         } else {
            return "()";
         }
      }


      /**
       * Returns the class's own operations followed by those of each base, depth-first in base
       * order; redefinition is not checked, so same-named operations from different levels all
       * appear.
       */
      static public List<TriggerOperation> getAllTriggerOperations(Class cls) {
         final Set<Class> visitedClasses = new HashSet<>();
         final List<TriggerOperation> result = new ArrayList<>();
         getAllTriggerOperations(cls, result, visitedClasses);
         return result;
      }


      private static void getAllTriggerOperations(Class cls,
                                                  final List<TriggerOperation> result,
                                                  final Set<Class> visitedClasses) {
         // The visited set prevents both cycles and a shared base being listed twice when two
         // bases inherit from it.
         if (visitedClasses.contains(cls)) {
            return;
         }
         visitedClasses.add(cls);

         getLocalTriggerOperations(cls).forEach(op -> result.add(op));

         for (Class baseClass : cls.getBase()) {
            getAllTriggerOperations(baseClass, result, visitedClasses);
         }
      }

   }


   /**
    * Capsule queries: local and inherited ports, parts and connectors, and the tree of parts
    * reachable through part types.
    */
   public static class _Capsule {

      /**
       * Concatenates the parts of every part declaration of the capsule itself, in order, without
       * bases or redefinition filtering.
       */
      static public Stream<Part> getLocalParts(Capsule capsule) {
         Stream<Part> result = Stream.<Part>empty();
         EList<Parts> partDeclarations = capsule.getParts();
         for (Parts p : partDeclarations) {
            result = Stream.concat(result, p.getPart().stream());
         }
         return result;
      }


      /**
       * Same as getLocalParts but for port declarations.
       */
      static public Stream<Port> getLocalPorts(Capsule capsule) {
         Stream<Port> result = Stream.<Port>empty();
         EList<Ports> portDeclarations = capsule.getPorts();
         for (Ports p : portDeclarations) {
            result = Stream.concat(result, p.getPort().stream());
         }
         return result;
      }


      /**
       * Returns the capsule's own ports, then those of its bases, leaving out base ports that a
       * more derived port redefines.
       */
      static public List<Port> getAllPorts(Capsule capsule) {
         final Set<Port> redefinedPorts = new HashSet<Port>();
         final Set<Capsule> visitedCapsules = new HashSet<Capsule>();
         final List<Port> result = new ArrayList<Port>();
         _Capsule.getAllPorts(capsule, result, redefinedPorts, visitedCapsules);
         return result;
      }


      /**
       * A null capsule is accepted and ends the walk, which also covers a capsule with no base.
       */
      private static void getAllPorts(Capsule capsule,
                                      final List<Port> result,
                                      final Set<Port> redefinedPorts,
                                      final Set<Capsule> visitedCapsules) {
         if (capsule == null || visitedCapsules.contains(capsule)) {
            return;
         }
         visitedCapsules.add(capsule);

         EList<Ports> portDeclarations = capsule.getPorts();
         for (Ports p : portDeclarations) {
            for (Port port : p.getPort()) {
               // The derived capsule is processed before its base, so its redefinitions are
               // recorded before the base ports are checked; e.g. B extends A, B declares p2
               // redefining p1 and q, A declares p1: the result is [p2, q].
               Port basePort = port.getBasePort();
               if (basePort != null) {
                  redefinedPorts.add(basePort);
               }
               if (!redefinedPorts.contains(port)) {
                  result.add(port);
               }
            }
         }

         // Recursion order puts every derived port ahead of the ports of its bases in the result.
         if (capsule.getBase() != null) {
            _Capsule.getAllPorts(capsule.getBase(), result, redefinedPorts, visitedCapsules);
         }
      }


      /**
       * Returns own parts then inherited ones with redefined base parts left out, following the
       * same rules as getAllPorts.
       */
      static public List<Part> getAllParts(Capsule capsule) {
         final Set<Part> redefinedParts = new HashSet<Part>();
         final Set<Capsule> visitedCapsules = new HashSet<Capsule>();
         final List<Part> result = new ArrayList<Part>();
         getAllParts(capsule, result, redefinedParts, visitedCapsules);
         return result;
      }


      private static void getAllParts(Capsule capsule,
                                      final List<Part> result,
                                      final Set<Part> redefinedParts,
                                      final Set<Capsule> visitedCapsules) {
         if (capsule == null || visitedCapsules.contains(capsule)) {
            return;
         }
         visitedCapsules.add(capsule);

         EList<Parts> partDeclarations = capsule.getParts();
         for (Parts p : partDeclarations) {
            for (Part part : p.getPart()) {
               // As with ports, recording the redefined base part first hides it when the base
               // capsule is reached.
               Part basePart = part.getBasePart();
               if (basePart != null) {
                  redefinedParts.add(basePart);
               }
               if (!redefinedParts.contains(part)) {
                  result.add(part);
               }
            }
         }

         if (capsule.getBase() != null) {
            getAllParts(capsule.getBase(), result, redefinedParts, visitedCapsules);
         }
      }


      /**
       * Returns own connectors followed by inherited ones, with no redefinition filtering; null or
       * cyclic bases end the walk.
       */
      static public List<Connector> getAllConnectors(Capsule capsule) {
         final Set<Capsule> visitedCapsules = new HashSet<Capsule>();
         final List<Connector> result = new ArrayList<Connector>();
         getAllConnectors(capsule, result, visitedCapsules);
         return result;
      }


      private static void getAllConnectors(Capsule capsule,
                                           final List<Connector> result,
                                           final Set<Capsule> visitedCapsules) {
         if (capsule == null || visitedCapsules.contains(capsule)) {
            return;
         }
         visitedCapsules.add(capsule);

         EList<Connector> connectors = capsule.getConnectors();
         for (Connector c : connectors) {
            result.add(c);
         }

         if (capsule.getBase() != null) {
            getAllConnectors(capsule.getBase(), result, visitedCapsules);
         }
      }


      /**
       * Lists every path of parts from the capsule down through part types; each path starts at a
       * part of the given capsule, and cycle paths are added only when includeCycleParts is set.
       */
      static public List<List<Part>> getPartsInCompositeStructure(Capsule capsule, boolean includeCycleParts) {
         List<List<Part>> result = new ArrayList<>();
         final Set<Capsule> capsules = new HashSet<Capsule>();
         getPartsInCompositeStructure(capsule, result, capsules, new Stack<>(), includeCycleParts);
         return result;
      }

      /**
       * containerParts holds the current path, and capsules holds the capsules on that path, so
       * cycle detection is per path rather than global.
       */
      private static void getPartsInCompositeStructure(Capsule cap, 
                                                       List<List<Part>> result,
                                                       final Set<Capsule> capsules,
                                                       final Stack<Part> containerParts,
                                                       boolean includeCycleParts) {
         // Only capsules on the current path are marked; they are removed on the way out so a
         // capsule type used in two sibling branches is expanded in both.
         capsules.add(cap);

         // Inherited parts are included, so parts a capsule gets from its bases are expanded too.
         List<Part> capsuleParts = _Capsule.getAllParts(cap);
         for (Part p : capsuleParts) {
            containerParts.push(p);
            Capsule type = p.getType();
            // A part whose type is already on the path would recurse forever; its path is recorded
            // instead, or skipped when includeCycleParts is false.
            if (capsules.contains(type)) {
               // cycle detected
               // dont recurse into type
               if (includeCycleParts) {
                  result.add(new ArrayList<>(containerParts));
               }
            } else {
               _Capsule.getPartsInCompositeStructure(type, result, capsules, containerParts, includeCycleParts);
            }
            containerParts.pop();
         }

         // Each capsule reached through a part adds the path ending at that part after its
         // children, so for A with part b:B and B with part c:C the result is [[b, c], [b]]; the
         // top capsule adds nothing since its path is empty.
         if (!containerParts.isEmpty()) {
            result.add(new ArrayList<>(containerParts));
         }

         // Unmarking on exit is what keeps detection tied to the current path.
         capsules.remove(cap);
      }

      
      
      /**
       * One node of the part tree: a part, the parts found inside its type, and, when the part
       * closes a cycle, the part on the path that has the same type.
       */
      static public class CSPart {
         public CSPart(Part part) {
            this.part = part;
         }
         public Part part;
         public List<CSPart> children = new ArrayList<>();
         
         /**
          * Left null unless the part's type already appears on the path; then its type is not
          * expanded and children stay empty.
          */
         public Part cyclePart;
      }
      
      /**
       * Builds the composite structure as a tree of CSPart nodes, skipping excluded parts and any
       * part the predicate rejects together with everything below it.
       */
      static public List<CSPart> getPartsInCompositeStructure(Capsule capsule, Predicate<Part> predicate) {
         List<CSPart> result = new ArrayList<>();
         final Set<Capsule> capsules = new HashSet<Capsule>();
         getPartsInCompositeStructure(capsule, result, capsules, new ArrayDeque<>(), predicate);
         return result;
      }

      /**
       * The deque holds the path of parts from the top capsule down; nodes are added to the
       * children list of the parent node, so the tree follows the path.
       */
      private static void getPartsInCompositeStructure(Capsule cap, 
                                                       List<CSPart> result,
                                                       final Set<Capsule> capsules,
                                                       final Deque<Part> containerParts,
                                                       Predicate<Part> predicate) {
         capsules.add(cap);

         List<Part> capsuleParts = _Capsule.getAllParts(cap);
         for (Part p : capsuleParts) {
            // Excluded parts and parts failing the predicate are dropped before they are pushed,
            // so nothing below them is visited.
            if (p instanceof ExcludedPart) {
               continue;
            }

            if (!predicate.test(p)) {
               continue;
            }
               
            containerParts.addLast(p);

            CSPart csPart = new CSPart(p);
            result.add(csPart);

            Capsule type = p.getType();
            // A part at the first level is never treated as a cycle, so it is expanded once even
            // when its type is on the path; deeper parts whose type is on the path stop here.
            if (capsules.contains(type) && containerParts.size() > 1) {
               // cycle detected
               
               // find the part causing this cycle
               for (Part cyclePart : containerParts) {
                  // The first part on the path with the cycling type becomes cyclePart; for A with
                  // b:B and B with a:A, the path is [b, a] and a itself matches, since only a has
                  // type A.
                  if (cyclePart.getType() == type) {
                     csPart.cyclePart = cyclePart;
                     break;
                  }
               }
               
               // dont recurse into type
            } else {
               // Non-cyclic parts are expanded into their node's children, keeping the path and
               // capsule set shared with the caller.
               getPartsInCompositeStructure(type, csPart.children, capsules, containerParts, predicate);
            }
            containerParts.removeLast();
         }

         // The part was already removed from the deque in the loop; here the capsule leaves the
         // path so sibling branches may use it again.
         capsules.remove(cap);
      }
   }


   /**
    * State machine queries: naming within a machine, collecting inherited vertices and
    * transitions, the inheritance chain, and building a flat copy of a capsule machine.
    */
   public static class _StateMachine {

      /**
       * Prefixes the element's name with the names of enclosing states, separated by "::", up to
       * the first capsule or class; e.g. state S2 nested in state S1 gives "S1::S2", since the
       * nested and top state machines add nothing.
       */
      static public String getQualifiedNameWithinStateMachine(NamedElement element) {
         if (element == null) {
            return null;
         }

         String hierarchyString = element.getName();
         EObject container = element.eContainer();
         // The walk also stops when it runs out of containers, so an element outside any capsule
         // or class still gets a name from its enclosing states.
         while (!((container instanceof Capsule) || (container instanceof Class))) {
            if (container instanceof State) {
               hierarchyString = ((NamedElement)container).getName() + "::" + hierarchyString;
            }
            container = container.eContainer();
            if (container == null) {
               break;
            }
         }
         return hierarchyString;
      }


      /**
       * Fills each non-null list with the elements of the machine and of its base machines;
       * passing null for a list skips that kind, and the redefinition sets are shared across the
       * whole walk.
       */
      static public void getAllStateMachineElements(StateMachine sm, List<State> statesResult,
                                                    List<Transition> transitionResult, List<Choice> choiceResult,
                                                    List<Junction> junctionResult, List<EntryPoint> entryPointResult,
                                                    List<ExitPoint> exitPointResult) {
         final Set<State> redefinedStates = new HashSet<State>();
         final Set<Transition> redefinedTransitions = new HashSet<Transition>();
         final Set<StateMachine> visitedSMs = new HashSet<StateMachine>();

         getAllStateMachineElements(sm, statesResult, redefinedStates, transitionResult, redefinedTransitions,
                                    choiceResult, junctionResult, entryPointResult, exitPointResult, visitedSMs);
      }


      /**
       * Only transitions are requested, so no vertex loop runs.
       */
      static public List<Transition> getAllTransitions(StateMachine sm) {
         final List<Transition> transitions = new ArrayList<>();
         getAllStateMachineElements(sm, null, transitions, null, null, null, null);
         return transitions;
      }


      /**
       * Only states are requested; base states redefined further down are not repeated.
       */
      static public List<State> getAllStates(StateMachine sm) {
         final List<State> states = new ArrayList<>();
         getAllStateMachineElements(sm, states, null, null, null, null, null);
         return states;
      }


      /**
       * Visits the given machine, then the machine it inherits from, either the base capsule's
       * machine for a top machine or the base state's nested machine for a nested one.
       */
      private static void getAllStateMachineElements(StateMachine sm, List<State> statesResult,
                                                     final Set<State> redefinedStates, List<Transition> transitionResult,
                                                     final Set<Transition> redefinedTransitions,
                                                     List<Choice> choiceResult, List<Junction> junctionResult,
                                                     List<EntryPoint> entryPointResult, List<ExitPoint> exitPointResult,
                                                     final Set<StateMachine> visitedSMs) {
         if (visitedSMs.contains(sm)) {
            return;
         }
         visitedSMs.add(sm);

         // The vertex loop is skipped entirely when no vertex list was requested.
         if (statesResult != null || choiceResult != null || junctionResult != null || entryPointResult != null ||
             exitPointResult != null) {
            for (final Vertex vertex : sm.getSubvertex()) {
               if (vertex instanceof State && statesResult != null) {
                  State state = (State)vertex;
                  State baseState = state.getBaseState();
                  if (baseState != null) {
                     redefinedStates.add(baseState);
                  }
                  if (!redefinedStates.contains(state)) {
                     // A redefining state that is not excluded and has no nested machine is
                     // reported as its base state, so callers see the original declaration; a
                     // redefining state with a nested machine or an excluded state is reported as
                     // itself.
                     if (baseState != null && !(state instanceof ExcludedState) && state.getStateMachine() == null) {
                        statesResult.add(baseState); // return the base state, not the redefinition
                     } else {
                        statesResult.add(state);
                     }
                  }

               } else if (vertex instanceof Choice && choiceResult != null) {
                  choiceResult.add((Choice)vertex);
               } else if (vertex instanceof Junction && junctionResult != null) {
                  junctionResult.add((Junction)vertex);
               } else if (vertex instanceof EntryPoint && entryPointResult != null) {
                  // make sure only a single 'history*' entry point is added
                  if (!_EntryPoint.isDeepHistoryEntryPoint((EntryPoint)vertex) ||
                      !entryPointResult.stream().anyMatch(e -> _EntryPoint.isDeepHistoryEntryPoint(e))) {
                     // The history* check looks at the whole list, so a deep history entry point
                     // from a base machine is dropped when the derived one already added one.
                     entryPointResult.add((EntryPoint)vertex);
                  }
               } else if (vertex instanceof ExitPoint && exitPointResult != null) {
                  exitPointResult.add((ExitPoint)vertex);
               }
            }
         }

         // Transitions follow the same rule as states: a redefining transition records its base
         // first, and because derived machines are visited first the base transition is then
         // skipped.
         if (transitionResult != null) {
            EList<Transition> transitions = sm.getTransition();
            for (Transition t : transitions) {
               Transition baseTransition = t.getBaseTransition();
               if (baseTransition != null) {
                  redefinedTransitions.add(baseTransition);
               }
               if (!redefinedTransitions.contains(t)) {
                  transitionResult.add(t);
               }
            }
         }

         // The base machine is found from the container of sm; machines held anywhere else have no
         // base and the walk ends here.
         StateMachine baseSM = null;
         if (sm.eContainer() instanceof Capsule) {
            if (((Capsule)sm.eContainer()).getBase() != null) {
               baseSM = ((Capsule)sm.eContainer()).getBase().getStateMachine();
            }
         } else if (sm.eContainer() instanceof State) {
            if (((State)sm.eContainer()).getBaseState() != null) {
               baseSM = ((State)sm.eContainer()).getBaseState().getStateMachine();
            }
         }
         if (baseSM != null) {
            getAllStateMachineElements(baseSM, statesResult, redefinedStates, transitionResult, redefinedTransitions,
                                       choiceResult, junctionResult, entryPointResult, exitPointResult, visitedSMs);
         }
      }


      /**
       * Returns the machine preceded by all the machines it inherits from, base-most first; e.g.
       * capsule C extends B extends A gives [A's machine, B's machine, C's machine].
       */
      static public List<StateMachine> getInheritanceChain(StateMachine sm) {
         List<StateMachine> chain = new ArrayList<>(5);
         chain.add(sm);

         Set<StateMachine> visited = new HashSet<StateMachine>();
         StateMachine baseSM = null;
         while (true) {
            baseSM = null;
            if (sm.eContainer() instanceof Capsule) {
               if (((Capsule)sm.eContainer()).getBase() != null) {
                  baseSM = ((Capsule)sm.eContainer()).getBase().getStateMachine();
               }
            } else if (sm.eContainer() instanceof State) {
               if (((State)sm.eContainer()).getBaseState() != null) {
                  baseSM = ((State)sm.eContainer()).getBaseState().getStateMachine();
               }
            }
            // The loop ends when there is no base, the base capsule or state has no machine, or a
            // machine repeats.
            if (baseSM == null || visited.contains(baseSM)) {
               break;
            }
            visited.add(baseSM);
            // Inserting at the front builds the base-first order; the initial capacity of 5 only
            // sizes the list.
            chain.add(0, baseSM);
            sm = baseSM;
         }
         return chain;
      }


      /**
       * Gives access to a machine, its flattened form, and a mapping from flattened elements back
       * to the elements they came from.
       */
      static public interface SMInfo {
         public TopStateMachine getSM();
         public TopStateMachine getSMFlat();
         <T extends NamedElement> T getOriginalElement(T e);


         /**
          * Finds objects that reference obj in its own resource set, optionally only through one
          * feature; an object outside any resource gives an empty list.
          */
         @SuppressWarnings("unchecked")
         default <T extends EObject> Collection<T> getLocalReferencers(EObject obj, EReference feature) {
            if (obj.eResource() == null) {
               return Collections.<T>emptyList();
            }

            ECrossReferenceAdapter crAdapter =
               _ResourceSet.findECrossReferenceAdapter(obj.eResource().getResourceSet());
            // With no cross reference adapter on the resource set, one is attached and stays there
            // for later calls.
            if (crAdapter == null) {
               crAdapter = new ECrossReferenceAdapter();
               obj.eResource().getResourceSet().eAdapters().add(crAdapter);
            }
            final ArrayList<T> referencers = new ArrayList<T>();
            final Collection<EStructuralFeature.Setting> settings = crAdapter.getInverseReferences(obj, false);
            for (final EStructuralFeature.Setting setting : settings) {
               // A null feature keeps references through every feature.
               if (feature != null && setting.getEStructuralFeature() != feature) {
                  continue;
               }
               referencers.add((T)setting.getEObject());
            }
            return referencers;
         }

      }


      /**
       * Holds a capsule machine, its flat copy, and two-way maps between flat and original
       * vertices and transitions, filled by computeInformation.
       */
      static public class CapsuleSMInfo implements SMInfo {
         private TopStateMachine sm;
         private TopStateMachine smFlat;

         // Maps the new vertices to the old vertices
         private Map<Vertex, Vertex> smFlatVertexMap_NewToOld = new HashMap<Vertex, Vertex>();
         // Maps the old vertices to the new vertices
         private Map<Vertex, Vertex> smFlatVertexMap_OldToNew = new HashMap<Vertex, Vertex>();
         // Maps the new transitions to the old transitions
         private Map<Transition, Transition> smFlatTransitionMap_NewToOld = new HashMap<Transition, Transition>();
         // Maps the old transitions to the new transitions
         private Map<Transition, Transition> smFlatTransitionMap_OldToNew = new HashMap<Transition, Transition>();

         /**
          * Only the source machine is set here; the flat machine and maps are filled by
          * computeInformation, so a bare instance returns null from getSMFlat.
          */
         public CapsuleSMInfo(TopStateMachine sm) {
            this.sm = sm;
         }

         @Override
         public TopStateMachine getSM() {
            return sm;
         }

         @Override
         public TopStateMachine getSMFlat() {
            return smFlat;
         }

         /**
          * Records the pair in both directions, and also maps every state the old state redefines
          * to the new vertex, so a transition declared in a base machine that targets the base
          * state finds the flat copy.
          */
         public void linkVertices(Vertex newVertex, Vertex oldVertex) {
            // Map the newly created vertex to the existing vertex
            smFlatVertexMap_NewToOld.put(newVertex, oldVertex);

            // Map the existing vertex to the newly created vertex
            smFlatVertexMap_OldToNew.put(oldVertex, newVertex);

            // The new-to-old map holds only the state passed in, so getOriginalElement returns
            // that state, not any of its bases.
            if (oldVertex instanceof State) {
               List<RedefinableElement> redefChain = _RedefinableElement.getRedefinitionChain((State)oldVertex);
               for (RedefinableElement r : redefChain) {
                  if (r instanceof Vertex) {
                     // Map the existing vertex to the newly created vertex
                     smFlatVertexMap_OldToNew.put((Vertex)r, newVertex);
                  }
               }
            }
         }

         /**
          * Each flat transition maps to exactly one source transition and back; putting the same
          * old transition twice keeps only the last new one.
          */
         public void linkTransitions(Transition newTransition, Transition oldTransition) {
            // Map the newly created transition to the existing transition
            smFlatTransitionMap_NewToOld.put(newTransition, oldTransition);

            // Map the existing transition to the newly created transition
            smFlatTransitionMap_OldToNew.put(oldTransition, newTransition);
         }

         /**
          * Returns null for vertices that were never linked, such as a base state that is not part
          * of any redefinition chain recorded.
          */
         private Vertex getNewVertexFromOld(Vertex oldVertex) {
            Vertex newVertex = smFlatVertexMap_OldToNew.get(oldVertex);
            return newVertex;
         }

         /**
          * Vertices and transitions map back through the new-to-old maps; unknown elements and
          * other kinds give null.
          */
         @SuppressWarnings("unchecked")
         @Override
         public <T extends NamedElement> T getOriginalElement(T e) {
            if (e instanceof Vertex) {
               return (T)smFlatVertexMap_NewToOld.get((Vertex)e);
            } else if (e instanceof Transition) {
               return (T)smFlatTransitionMap_NewToOld.get((Transition)e);
            } else {
               return null;
            }
         }


      }

      /**
       * For a class machine no flattening is done: the machine is its own flat form and every
       * element is its own original.
       */
      static public class ClassSMInfo implements SMInfo {
         public TopStateMachine sm;

         public ClassSMInfo(TopStateMachine sm) {
            this.sm = sm;
         }

         @Override
         public TopStateMachine getSM() {
            return sm;
         }

         @Override
         public TopStateMachine getSMFlat() {
            return sm;
         }

         @Override
         public <T extends NamedElement> T getOriginalElement(T e) {
            return e;
         }
      }

      /**
       * Builds the flat copy in two passes, vertices first so that transitions can then look up
       * the flat source and target of each original transition.
       */
      static public CapsuleSMInfo computeInformation(TopStateMachine sm) {
         CapsuleSMInfo smInfo = new CapsuleSMInfo(sm);

         // Create a flat copy of the state machine, without inheritance associations
         smInfo.smFlat = ArtlangFactory.eINSTANCE.createTopStateMachine();

         // A fresh resource set with a cross reference adapter lets getLocalReferencers find
         // inverse references among flat elements without touching the source model's resource
         // set.
         ResourceSet resourceSet = new ResourceSetImpl();
         resourceSet.eAdapters().add(new ECrossReferenceAdapter());
         // The flat machine needs a resource so getLocalReferencers does not return an empty list
         // for its elements.
         Resource resource = resourceSet.createResource(URI.createFileURI("__flatSM.art"), "art");
         resource.getContents().add(smInfo.smFlat);

         // Flatten the vertices
         flattenVertices(smInfo, sm, smInfo.smFlat);

         // Flatten the transitions
         flattenTransitions(smInfo, sm, smInfo.smFlat);

         return smInfo;
      }


      /**
       * Creates one flat vertex for each state, choice, junction, entry point and exit point
       * collected from the machine and its bases, copying only the name and kind, and recursing
       * into nested machines.
       */
      private static void flattenVertices(CapsuleSMInfo smInfo, StateMachine sm, StateMachine smFlat) {
         List<State> states = new ArrayList<>();
         List<Choice> choices = new ArrayList<>();
         List<Junction> junctions = new ArrayList<>();
         List<EntryPoint> entryPoints = new ArrayList<>();
         List<ExitPoint> exitPoints = new ArrayList<>();

         // The collected states may be base states, since redefining states without a nested
         // machine are reported as their base.
         getAllStateMachineElements(sm, states, null, choices, junctions, entryPoints, exitPoints);

         for (State s : states) {
            // Excluded states stay excluded in flat structure
            State newState = (s instanceof ExcludedState) ? ArtlangFactory.eINSTANCE.createExcludedState() :
                             ArtlangFactory.eINSTANCE.createState();
            newState.setName(s.getName());
            smFlat.getSubvertex().add(newState);
            smInfo.linkVertices(newState, s);

            // A nested machine gets an empty flat nested machine first, so flattenTransitions can
            // later find it through the flat state.
            if (s.getStateMachine() != null) {
               NestedStateMachine newNestedStateMachine = ArtlangFactory.eINSTANCE.createNestedStateMachine();
               newState.setStateMachine(newNestedStateMachine);
               flattenVertices(smInfo, s.getStateMachine(), newNestedStateMachine);
            }
         }
         for (Choice c : choices) {
            Choice newChoice = ArtlangFactory.eINSTANCE.createChoice();
            newChoice.setName(c.getName());
            smFlat.getSubvertex().add(newChoice);
            smInfo.linkVertices(newChoice, c);
         }
         for (Junction j : junctions) {
            Junction newJunction = ArtlangFactory.eINSTANCE.createJunction();
            newJunction.setName(j.getName());
            smFlat.getSubvertex().add(newJunction);
            smInfo.linkVertices(newJunction, j);
         }
         for (EntryPoint ep : entryPoints) {
            EntryPoint newEntryPoint = ArtlangFactory.eINSTANCE.createEntryPoint();
            newEntryPoint.setName(ep.getName());
            smFlat.getSubvertex().add(newEntryPoint);
            smInfo.linkVertices(newEntryPoint, ep);
         }
         for (ExitPoint ep : exitPoints) {
            ExitPoint newExitPoint = ArtlangFactory.eINSTANCE.createExitPoint();
            newExitPoint.setName(ep.getName());
            smFlat.getSubvertex().add(newExitPoint);
            smInfo.linkVertices(newExitPoint, ep);
         }
      }


      /**
       * Adds flat transitions for the machine and its bases, mapping source and target through the
       * vertex maps, and recurses into nested machines first.
       */
      private static void flattenTransitions(CapsuleSMInfo smInfo, StateMachine sm, StateMachine smFlat) {
         List<State> states = new ArrayList<>();
         List<Transition> transitions = new ArrayList<>();

         // States are requested only to find nested machines; transitions come with redefined base
         // transitions already removed.
         getAllStateMachineElements(sm, states, transitions, null, null, null, null);

         for (State s : states) {
            // Recurse into nested state machines
            if (s.getStateMachine() != null) {
               // The flat state was created by flattenVertices for this original state or one it
               // redefines.
               State newState = (State)smInfo.getNewVertexFromOld(s);
               if (newState != null) {
                  // Recurse only when the state has a flat counterpart
                  flattenTransitions(smInfo, s.getStateMachine(), newState.getStateMachine());
               }
            }
         }

         for (Transition t : transitions) {
            // Excluded transitions are omitted in flat structure
            if (t instanceof ExcludedTransition) {
               continue;
            }

            Vertex source = t.getSource();
            // A missing original source maps to null, which is only kept for initial transitions
            // below.
            Vertex newSource = (source != null) ? smInfo.getNewVertexFromOld(source) : null;

            Vertex target = t.getTarget();
            Vertex newTarget = (target != null) ? smInfo.getNewVertexFromOld(target) : null;

            // Excluded states are omitted in flat structure along with their transitions
            if ((newSource instanceof ExcludedState) || (newTarget instanceof ExcludedState)) {
               continue;
            }

            // Ignore transitions without a flat target, or without a flat source unless initial
            if ((newSource == null && !(t instanceof InitialTransition)) || (newTarget == null)) {
               continue;
            }

            // The flat transition is a plain Transition carrying only name, source and target;
            // triggers, effects and guards are not copied.
            Transition newTransition = ArtlangFactory.eINSTANCE.createTransition();
            newTransition.setName(t.getName());
            if (newSource != null) {
               newTransition.setSource(newSource);
            }
            if (newTarget != null) {
               newTransition.setTarget(newTarget);
            }
            smFlat.getTransition().add(newTransition);
            smInfo.linkTransitions(newTransition, t);
         }
      }
   }


   /**
    * Transition queries: effect, triggers reaching a transition, and triggers placed where they
    * are not expected.
    */
   public static class _Transition {

      /**
       * Initial, triggered and non-triggered transitions each carry their own effect; any other
       * kind gives null.
       */
      static public Effect getEffect(Transition trans) {
         if (trans instanceof InitialTransition) {
            return ((InitialTransition)trans).getEffect();
         } else if (trans instanceof TriggeredTransition) {
            return ((TriggeredTransition)trans).getEffect();
         } else if (trans instanceof NonTriggeredTransition) {
            return ((NonTriggeredTransition)trans).getEffect();
         }
         return null;
      }


      /**
       * Collects the triggers that can lead to this transition: its own when triggered, otherwise
       * those of the transitions entering its source, found recursively.
       */
      static public List<Trigger> getTriggers(Transition trans) {
         List<Trigger> result = new ArrayList<Trigger>();
         getTriggers(trans, result);
         return result;
      }

      /**
       * A non-triggered transition leaving a choice, for example, takes the triggers of every
       * transition into that choice, and if those are also non-triggered the search continues
       * further back.
       */
      private static void getTriggers(Transition trans, List<Trigger> triggers) {

         if (trans instanceof TriggeredTransition) {
            triggers.addAll(((TriggeredTransition)trans).getTrigger());
         } else if (trans instanceof NonTriggeredTransition) {

            // recurse to incoming transitions for a non triggered transition
            // i.e., those that reference the source of the supplied trans
            Vertex source = trans.getSource();
            // Passing the transition as context hint limits incoming transitions to those visible
            // from its own machine's inheritance chain.
            List<Transition> incomings = _Vertex.getAllIncomings(source, trans);
            for (Transition incoming : incomings) {
               getTriggers(incoming, triggers);
            }
         }
      }


      /**
       * Reports triggers on a triggered transition leaving a pseudo state: always for a choice or
       * junction, and for an entry or exit point only when transitions in the same top machine
       * target that point, which are added to incomingTransitions.
       */
      static public boolean hasUnexpectedTriggers(Transition transition, _StateMachine.SMInfo smInfo,
                                                  List<Transition> incomingTransitions) {
         Vertex source = transition.getSource();
         // - must be a TriggeredTransition (otherwise it has no Trigger)
         // - triggers are only allowed on transitions leaving an entry point or an exit point which are targets of
         // incoming transitions
         if ((transition instanceof TriggeredTransition) && !((TriggeredTransition)transition).getTrigger().isEmpty() &&
             _Vertex.isPseudoState(source)) {
            // Choices and junctions may never carry triggered outgoing transitions.
            if (!(source instanceof EntryPoint) && !(source instanceof ExitPoint)) {
               return true;
            }

            // find incoming(s) to source: these should reference the source
            // if they are in the same SM as the outgoing trans (and not the inheriting SM)
            Collection<Transition> incomings =
               smInfo.getLocalReferencers(source, ArtlangPackage.eINSTANCE.getTransition_Target());
            boolean hasUnexpectedTriggers = false;
            for (Transition incoming : incomings) {
               // incoming and transition in same SM?
               TopStateMachine topSMForIncoming = EcoreUtil2.getContainerOfType(incoming, TopStateMachine.class);
               TopStateMachine topSMForOutgoing = EcoreUtil2.getContainerOfType(transition, TopStateMachine.class);
               // Incoming transitions from another top machine, such as an inheriting one, do not
               // make the triggers unexpected.
               if (topSMForIncoming == topSMForOutgoing) {
                  hasUnexpectedTriggers |= true;
                  incomingTransitions.add(incoming);
               }
            }

            return hasUnexpectedTriggers;
         }

         return false;
      }


      /**
       * Convenience form that discards the list of incoming transitions.
       */
      static public boolean hasUnexpectedTriggers(Transition transition, _StateMachine.SMInfo smInfo) {
         return hasUnexpectedTriggers(transition, smInfo, new ArrayList<Transition>());
      }

   }


   /**
    * Renders the triggers of a transition as text.
    */
   public static class _TriggeredTransition {
      /**
       * Joins triggers with "," and no spaces: port p with event e gives "p.e", any event on p
       * gives "p.*", and operation op with types int and char gives "op(int,char)".
       */
      static public String getTriggerString(TriggeredTransition trans) {
         boolean firstTrigger = true;
         String triggerString = "";
         for (Trigger trigger : trans.getTrigger()) {
            if (!firstTrigger) {
               triggerString += ",";
            }
            // The any-event flag is checked before the event, so it wins when both are set.
            if (trigger.isAnyEvent()) {
               triggerString += AllRTMiscUtils.getNameFromReference(trigger, trigger.getPort()) + ".*";
            } else if (trigger.getEvent() != null) {
               triggerString += AllRTMiscUtils.getNameFromReference(trigger, trigger.getPort()) + "." +
                                AllRTMiscUtils.getNameFromReference(trigger, trigger.getEvent());
            } else if (trigger.getTriggerOperation() != null) {
               // Names come from the reference text through AllRTMiscUtils rather than from the
               // referenced objects, so unresolved references can still be shown.
               triggerString += AllRTMiscUtils.getNameFromReference(trigger, trigger.getTriggerOperation()) + "(";
               boolean firstParam = true;
               for (TriggerOperationParameter param : trigger.getTriggerOperation().getParameter()) {
                  if (!firstParam) {
                     triggerString += ",";
                  }
                  triggerString += param.getType();
                  firstParam = false;
               }
               triggerString += ")";
            }
            firstTrigger = false;
         }

         return triggerString;
      }
   }


   /**
    * State queries: whether a state is composite, and which state contains an object.
    */
   public static class _State {

      /**
       * a composite state is a state whose nested state machine has any vertex other than entry and exit points,
       * or any non-internal transition
       * (note that internal transitions canot make up a composite state)
       */
      static public boolean isComposite(State s) {
         // No nested machine means the state is simple.
         final StateMachine nestedSm = s.getStateMachine();
         if (nestedSm == null) {
            return false;
         }

         for (Vertex v : nestedSm.getSubvertex()) {
            if (v instanceof EntryPoint || v instanceof ExitPoint) {
               continue;
            }
            return true;
         }

         // only non-internal transitions make up a composite state
         for (Transition t : nestedSm.getTransition()) {
            if (t.isInternal()) {
               continue;
            }
            return true;
         }

         return false;
      }

      /**
       * a composite state is a state whose nested state machine contains any vertex,
       * or any non-internal transition
       */
      static public boolean isComposite_legacy(State s) {
         // Differs from isComposite only in that entry and exit points alone already make the
         // state composite.
         final StateMachine nestedSm = s.getStateMachine();
         if (nestedSm == null) {
            return false;
         }
         if (nestedSm.getSubvertex().size() > 0) {
            return true;
         }
         // internal transitions alone do not make up a composite state
         for (Transition t : nestedSm.getTransition()) {
            if (t.isInternal()) {
               continue;
            }
            return true;
         }

         return false;
      }

      
      /**
       * Retrieve the containing State containing the supplied EObject.
       */
      static public State getContainingState(EObject eObject) {
         // Returns the state owning the nested machine that holds the object, or the state that
         // holds it directly; otherwise null.
         if (eObject == null) {
            return null;
         }

         EObject eContainer = eObject.eContainer();
         // A vertex or transition sits in a nested machine, so the state is one level further up.
         if (eContainer instanceof NestedStateMachine) {
            NestedStateMachine nsm = (NestedStateMachine)eContainer;
            if (nsm.eContainer() instanceof State) {
               return (State)nsm.eContainer();
            }
         } else if (eContainer instanceof State) {
            return (State)eContainer;
         }
         return null;
      }
   }


   /**
    * Vertex queries: pseudo state test and incoming and outgoing transitions across inheritance.
    */
   public static class _Vertex {

      /**
       * Choices, junctions, entry points and exit points count as pseudo states; states do not.
       */
      static public boolean isPseudoState(Vertex v) {
         if ((v instanceof Choice) || (v instanceof Junction) || (v instanceof EntryPoint) ||
             (v instanceof ExitPoint)) {
            return true;
         }
         return false;
      }


      /**
       * Uses the vertex itself as context, so visibility follows the vertex's own machine.
       */
      static public List<Transition> getAllIncomings(Vertex v) {
         return getAllIncomings(v, null);
      }


      static public List<Transition> getAllOutgoings(Vertex v) {
         return getAllOutgoings(v, null);
      }


      /**
       * The context hint decides which inheritance chain of top machines is visible; null falls
       * back to the vertex.
       */
      static public List<Transition> getAllIncomings(Vertex v, EObject contextHint) {
         return getAllIncomingOrOutgoingTransitions(v, (contextHint == null ? v : contextHint),
                                                    ArtlangPackage.eINSTANCE.getTransition_Target());
      }


      static public List<Transition> getAllOutgoings(Vertex v, EObject contextHint) {
         return getAllIncomingOrOutgoingTransitions(v, (contextHint == null ? v : contextHint),
                                                    ArtlangPackage.eINSTANCE.getTransition_Source());
      }


      /**
       * Collects transitions referencing the vertex through transitionRef (target for incoming,
       * source for outgoing), across the vertex's redefinition chain, then keeps only the most
       * derived version of each transition.
       */
      static private List<Transition> getAllIncomingOrOutgoingTransitions(Vertex v, EObject contextHint,
                                                                          EReference transitionRef) {
         LinkedHashSet<Transition> resultSet = new LinkedHashSet<Transition>();

         // find all transitions referencing the (visible) "root" or "inheriting" states
         StateMachine contextStateMachine = EcoreUtil2.getContainerOfType(contextHint, TopStateMachine.class);
         // Only transitions in the top machines of this chain are kept, so transitions of sibling
         // derived capsules are left out.
         List<StateMachine> visibleContexts = _StateMachine.getInheritanceChain(contextStateMachine);

         List<Vertex> visibleVertices = new ArrayList<>();
         visibleVertices.add(v);

         // Redefinitions of the vertex are gathered one level deep, only those in visible
         // machines, alongside every state the vertex redefines.
         if (v instanceof State) {
            // use redefinition chain as follows:
            // - first add base chains
            // - next add overriding chains that inherit from the same base chain, if any

            List<RedefinableElement> redefinedStates = _RedefinableElement.getRedefinitionChain((State)v);
            for (RedefinableElement r : redefinedStates) {
               if (r instanceof State) {
                  visibleVertices.add((State)r);
               }
            }

            // These are direct redefinitions only; redefinitions of redefinitions are not
            // followed.
            Collection<State> redefs =
               artLanguageAccess.<State>getReferencerObjects(v, ArtlangPackage.eINSTANCE.getState_BaseState());
            for (State s : redefs) {
               StateMachine sm = EcoreUtil2.getContainerOfType(s, TopStateMachine.class);
               if (!visibleContexts.contains(sm)) {
                  continue;
               }
               visibleVertices.add(s);
            }
         }

         for (Vertex visibleVertex : visibleVertices) {
            // Excluded states contribute no transitions, and excluded transitions are skipped
            // below.
            if (visibleVertex instanceof ExcludedState) {
               continue;
            }
            final Collection<Transition> referencingTransitions =
               artLanguageAccess.<Transition>getReferencerObjects(visibleVertex, transitionRef);
            for (final Transition refTrans : referencingTransitions) {
               if (refTrans instanceof ExcludedTransition) {
                  continue;
               }

               // The linked set removes duplicates from overlapping vertices while keeping
               // discovery order.
               StateMachine sm = EcoreUtil2.getContainerOfType(refTrans, TopStateMachine.class);
               if (!visibleContexts.contains(sm)) {
                  continue;
               }
               resultSet.add(refTrans);
            }
         }

         // strip out any transitions that were redefined
         List<Transition> result = new ArrayList<Transition>();
         // A transition whose direct redefinition is also in the set is dropped; e.g. t1 in the
         // base and t2 redefining it in the context both found gives only t2.
         for (Transition t : resultSet) {
            Collection<RedefinableElement> redefinitions = _RedefinableElement.getRedefinitions(t);
            boolean hasRedefinitionInSet = false;
            for (RedefinableElement rt : redefinitions) {
               if (resultSet.contains(rt)) {
                  hasRedefinitionInSet = true;
                  break;
               }
            }
            if (!hasRedefinitionInSet) {
               result.add(t);
            }
         }

         return result;
      }

   }


   /**
    * Resource set helper for locating a cross reference adapter.
    */
   public static class _ResourceSet {

      /**
       * Returns the first ECrossReferenceAdapter attached to the resource set, or null when the
       * set is null or has none.
       */
      static public ECrossReferenceAdapter findECrossReferenceAdapter(ResourceSet resourceSet) {
         if (resourceSet == null) {
            return null;
         }

         for (final Adapter adapter : resourceSet.eAdapters()) {
            if (adapter instanceof ECrossReferenceAdapter) {
               return (ECrossReferenceAdapter)adapter;
            }
         }
         return null;
      }
   }


   /**
    * Entry point queries based only on the entry point's name.
    */
   public static class _EntryPoint {
      private static final String DEEP_HISTORY = "history*";
      private static final String SHALLOW_HISTORY = "history";


      /**
       * An entry point named history or history* is a history entry point; any other name, or
       * null, is not.
       */
      public static boolean isHistoryEntryPoint(EntryPoint ep) {
         if (isDeepHistoryEntryPoint(ep) || isShallowHistoryEntryPoint(ep)) {
            return true;
         }
         return false;
      }


      /**
       * Deep history is the exact name history*, which getAllStateMachineElements keeps to one per
       * collected list.
       */
      public static boolean isDeepHistoryEntryPoint(EntryPoint ep) {
         return (ep == null ? false : DEEP_HISTORY.equals(ep.getName()));
      }


      public static boolean isShallowHistoryEntryPoint(EntryPoint ep) {
         return (ep == null ? false : SHALLOW_HISTORY.equals(ep.getName()));
      }
   }


   /**
    * Port flags and capacity, where flags report false on ports typed by a predefined protocol
    * even if set in the model.
    */
   public static class _Port {
      /**
       * Each flag is true only when set on the port and the port's protocol is not predefined; the
       * same rule holds for conjugated, notify and publish.
       */
      static public boolean isWired(Port p) {
         if (p.isWired() && !_Protocol.isPredefined(p.getType())) {
            return true;
         }
         return false;
      }

      static public boolean isConjugated(Port p) {
         if (p.isConjugated() && !_Protocol.isPredefined(p.getType())) {
            return true;
         }
         return false;
      }

      static public boolean isNotify(Port p) {
         if (p.isNotify() && !_Protocol.isPredefined(p.getType())) {
            return true;
         }
         return false;
      }

      static public boolean isPublish(Port p) {
         if (p.isPublish() && !_Protocol.isPredefined(p.getType())) {
            return true;
         }
         return false;
      }

      /**
       * The declared upper bound is used only with no code multiplicity and an upper bound other
       * than -1; e.g. upper 4 gives 4, while a code multiplicity or upper -1 gives 1.
       */
      static public int getCapacity(Port p) {
         // return upper bound if no code multiplicity is defined
         if (p.getCodeMultiplicity() == null && p.getUpper() != -1) {
            return p.getUpper();
         } else {
            return 1;
         }
      }


      /**
       * Result of instanceCount: the product of capacities, and whether the port or the part had a
       * code multiplicity.
       */
      static public class InstanceCount {
         public int count;
         public boolean portCodeMultiplicity;
         public boolean partCodeMultiplicity;

         /**
          * Defaults describe a single instance with no code multiplicity.
          */
         public InstanceCount() {
            count = 1;
            portCodeMultiplicity = false;
            partCodeMultiplicity = false;
         }
      }

      /**
       * A null part counts as capacity 1 with no code multiplicity, so the count is then the port
       * capacity alone.
       */
      static public InstanceCount instanceCount(Port port, Part part) {
         InstanceCount ic = new InstanceCount();
         ic.portCodeMultiplicity = (port.getCodeMultiplicity() != null);
         ic.partCodeMultiplicity = (part != null ? (part.getCodeMultiplicity() != null) : false);
         final int portMultiplicity = getCapacity(port);
         final int partMultiplicity = (part != null ? _Part.getCapacity(part) : 1);
         // E.g. port upper 4 and part upper 3, neither with code multiplicity, gives 12; a code
         // multiplicity on either side makes that factor 1.
         ic.count = portMultiplicity * partMultiplicity;
         return ic;
      }
   }


   /**
    * Part capacity follows the same rule as port capacity.
    */
   public static class _Part {
      static public int getCapacity(Part p) {
         // return upper bound if no code multiplicity is defined
         if (p.getCodeMultiplicity() == null && p.getUpper() != -1) {
            return p.getUpper();
         } else {
            return 1;
         }
      }
   }
}
