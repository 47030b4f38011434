package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/**
 * Helper class containing methods to check for duplicate names in scopes.
 * </p>
 */
public class ScopeChecker {

   /**
    * Returns the name used to compare the element against other elements of the same scope,
    * or null if the element is not compared at all.
    */
   public static String getNameForScopeCompare(NamedElement named) {
      // CodeSnippets are excluded from the comparison
      if(named instanceof CodeSnippet) {
         return null;  // null means no comparision
      }

      // All other NamedElements we compare with their name
      String nameForScopeCompare = named.getName();

      // except TriggerOperations, where overloads are supported, which is indicated by adding their parameter types into the signature
      if(named instanceof TriggerOperation) {
         // Overloads are told apart by parameter types only, e.g. "op" with parameters of type int
         // and bool compares as "op(int,bool)" and without parameters as "op()". Two operations
         // with the same name and the same type list still clash.
         nameForScopeCompare += "(";
         boolean first = true;
         for (TriggerOperationParameter param : ((TriggerOperation)named).getParameter()) {
            if(!first) {
               nameForScopeCompare += ",";
            }
            nameForScopeCompare += param.getType();
            first = false;
         }
         nameForScopeCompare += ")";
      }

      return nameForScopeCompare;
   }

   /**
    * Returns the scope owning the given element (capsule for ports and parts, class for trigger operations,
    * protocol for events), or null for all other elements.
    */
   public static EObject getOwningScope(EObject object) {
      // Ports and parts belong to their capsule. Other kinds return null, so an identity check
      // against a context element is false for them and they count as inherited.
      if (!(object instanceof Port) && !(object instanceof Part)) {
         if (object instanceof TriggerOperation) {
            return EcoreUtil2.getContainerOfType(object, com.hcl.rtistic.art.artlang.Class.class);
         }
         if (object instanceof Event) {
            return EcoreUtil2.getContainerOfType(object, Protocol.class);
         }
         return null;
      }
      return EcoreUtil2.getContainerOfType(object, Capsule.class);
   }

   /**
    * Checks for duplicate names in the scope.
    * @param contextElement  the element on which the error will be reported and which names would be flagged as duplicates if
    *    declared inside an inherited scope
    * @param scopeElements   all elements in the scope including inherited elements
    * @param scopeElementsDesc  name to use for element types that  has too many possible kinds, i.e.
    *    if all methods in a class hierarchy need to have distinct names
    * @param messageAcceptor
    */
   public static void check(EObject contextElement, Stream<? extends NamedElement> scopeElements, String scopeElementsDesc, ValidationMessageAcceptor messageAcceptor) {
      // The rule's enablement is taken from the configuration that applies at the context element.
      RulesConfiguration rc = RulesConfiguration.get();
      RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(contextElement);
      RulesConfiguration.Rule rule_duplicateNamesInScope = config.getRule(rc.DUPLICATE_NAMES_IN_SCOPE.id);
      if(!rule_duplicateNamesInScope.isEnabled()) {
         return;  // error message is disabled
      }

      // search for duplicates
      Map<String, NamedElement> names = new LinkedHashMap<>();
      Set<NamedElement> duplicates = new LinkedHashSet<>();
      AtomicBoolean hasLocalDuplicate = new AtomicBoolean(false);

      // forEach consumes the stream, so callers must pass a fresh stream for every check.
      scopeElements.forEach((named) -> {
         String nameForScopeCompare = getNameForScopeCompare(named);

         if (nameForScopeCompare == null) {
            return;  // duplicate names are ignored for some elements
         }

         // put() returns the element previously stored under the same compare name and keeps the
         // newer one. With three elements named "a", the pairs (1st,2nd) and (2nd,3rd) are
         // recorded, and the set ends up holding all three once.
         NamedElement duplicate = names.put(nameForScopeCompare, named);
         if (duplicate != null) {
            duplicates.add(duplicate);
            duplicates.add(named);

            // Locality is judged only on the element being replaced in the map. Once one local
            // clash is found the flag stays true.
            if (!hasLocalDuplicate.get()) {
               hasLocalDuplicate.set(getOwningScope(duplicate) == contextElement);
            }
         }
      });

      // A clash that exists only among inherited elements is not reported on this context element.
      if (!hasLocalDuplicate.get()) {
         return;  // no duplicates in the current scope
      }

      // create error message
      String containerKind = AllRTMiscUtils.getKindDescription(contextElement);
      Set<String> duplicateNames = new LinkedHashSet<>();
      // Besides building the related-element JSON, the callback fills duplicateNames, which the
      // message at 159 reads. Plain names are collected, so overloads like "op(int)" and "op(int)"
      // are listed once as "op".
      String jsonRelated = ValidationUtils.getJSONForRelatedElements(duplicates.iterator(), (e) -> {
         duplicateNames.add(e.getName());
         final String inheritedScopePhrase = getOwningScope(e) != contextElement ? "inherited " : "";
         return inheritedScopePhrase + AllRTMiscUtils.getKindDescription(e) + " with duplicated name '" + getNameForScopeCompare(e) + "'.";
      });

      // create default scope name if not given
      if (scopeElementsDesc.isEmpty()) {
         // The TreeSet sorts and deduplicates the kind descriptions. For example, ports and parts
         // give "parts or ports".
         Set<String> elementDescs = new TreeSet<>();
         for (NamedElement d : duplicates) {
            elementDescs.add(AllRTMiscUtils.getKindDescription(d) + "s");
         }

         boolean first = true;
         for (String s : elementDescs) {
            if (!first) {
               scopeElementsDesc += " or ";
            } else {
               first = false;
            }
            scopeElementsDesc += s;
         }
      }

      // "names:" is used when more than one distinct name clashes, otherwise "name:".
      String error = "This " + containerKind + " contains multiple " + scopeElementsDesc + " with the same "
         + (duplicateNames.size() > 1 ? "names: " : "name: ")
         + String.join(", ", duplicateNames.stream().map((name) -> "'" + name + "'").collect(Collectors.toList())
      );

      // finally report the error to the context element
      rule_duplicateNamesInScope.report(messageAcceptor,
         error,
         contextElement instanceof com.hcl.rtistic.art.artlang.Package ? null : contextElement,  // except for the top package, we report the error to ourselves
         contextElement instanceof NamedElement ? ArtlangPackage.Literals.NAMED_ELEMENT__NAME : null,
         ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated
      );
   }

   /**
    * Checks for duplicate names in the scope of a state machine.
    * Related elements and the decision whether a duplicate is local are based on the original elements, and the error is reported to the original state machine.
    * @param smInfo  information about the state machine after inheritance has been resolved; used to lookup the original element for an element
    * @param originalContextSm  the original state machine to which errors should be reported
    * @param smElements   all elements in the state machine scope including inherited elements
    * @param scopeElementsDesc   name to use for element types that  has too many possible kinds, i.e.
    *    if all methods in a class hierarchy need to have distinct names
    * @param messageAcceptor
    */
   public static void check(AllRTModelUtils._StateMachine.SMInfo smInfo, StateMachine originalContextSm, Stream<? extends NamedElement> smElements, String scopeElementsDesc, ValidationMessageAcceptor messageAcceptor) {
      RulesConfiguration rc = RulesConfiguration.get();
      RulesConfiguration.ContextualConfig config = rc.getRuleConfigFromContext(originalContextSm);
      RulesConfiguration.Rule rule_duplicateNamesInScope = config.getRule(rc.DUPLICATE_NAMES_IN_SCOPE.id);
      if(!rule_duplicateNamesInScope.isEnabled()) {
         return;  // error message is disabled
      }

      // search for duplicates
      Map<String, NamedElement> names = new LinkedHashMap<>();
      Set<NamedElement> duplicates = new LinkedHashSet<>();

      smElements.forEach((named) -> {
         // Null entries in the stream are skipped.
         if(named == null) {
            return;
         }

         String nameForScopeCompare = getNameForScopeCompare(named);
         if (nameForScopeCompare == null) {
            return;  // duplicate names are ignored for some elements
         }

         // history entry points are not checked for duplicate names
         if(named instanceof EntryPoint && AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)named)) {
            return;
         }

         NamedElement duplicate = names.put(nameForScopeCompare, named);
         if (duplicate != null) {
            duplicates.add(duplicate);
            duplicates.add(named);
         }
      });

      // Return early so that originals are only looked up when there is a clash.
      if(duplicates.isEmpty()) {
         return;
      }

      // map the duplicates to their original elements
      AtomicBoolean hasLocalDuplicate = new AtomicBoolean(false);
      List<NamedElement> originalDuplicates = new ArrayList<>();

      for(NamedElement duplicate : duplicates) {
         // Duplicates without an original element are left out of both the locality decision and
         // the related elements.
         NamedElement originalElement = smInfo.getOriginalElement(duplicate);
         if(originalElement == null) {
            continue;
         }
         originalDuplicates.add(originalElement);
         // Unlike the check above, both members of each clashing pair are tested for locality
         // here.
         if (!hasLocalDuplicate.get()) {
             // Local means the original is a direct child of the original state machine. Elements
             // nested deeper count as non-local.
             hasLocalDuplicate.set(originalElement.eContainer() == originalContextSm);
         }
      }

      if (!hasLocalDuplicate.get()) {
         return;  // no duplicates in the current state machine
      }

      // create error message
      Set<String> duplicateNames = new LinkedHashSet<>();
      String jsonRelated = ValidationUtils.getJSONForRelatedElements(originalDuplicates.iterator(), (e) -> {
          // Here the compare name, including any parameter types, is used in the message. Elements
          // without one are not added to the listed names.
          String duplicatedName = getNameForScopeCompare(e);
         if(duplicatedName == null) {
            return null;
         }
         duplicateNames.add(duplicatedName);
         final String inheritedScopePhrase = e.eContainer() != originalContextSm ? "inherited " : "";
         return inheritedScopePhrase + AllRTMiscUtils.getKindDescription(e) + " with duplicated name '" + getNameForScopeCompare(e) + "'.";
      });

      // finally report the error to the original state machine
      String nested = originalContextSm.eContainer() instanceof State ? "nested " : "";
      String error = "This " + nested + "state machine contains multiple " + scopeElementsDesc + " with the same "
              + (duplicateNames.size() > 1 ? "names: " : "name: ")
              + String.join(", ", duplicateNames.stream().map((name) -> "'" + name + "'").collect(Collectors.toList())
      );

      rule_duplicateNamesInScope.report(messageAcceptor, error, originalContextSm, null, ValidationMessageAcceptor.INSIGNIFICANT_INDEX, jsonRelated);
   }
}
