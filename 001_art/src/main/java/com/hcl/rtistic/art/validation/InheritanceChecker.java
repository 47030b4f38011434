/*
 * Detects circular inheritance by a depth-first walk over the bases of inheritable elements.
 * hasInheritanceCycle keeps the current chain in a deque used as a stack, plus a set of every base
 * already visited. The check method runs it from one element and reports only when the cycle
 * passes through that element, either directly or through intermediate bases. An element that
 * merely inherits from a cycle elsewhere is not reported.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

/** Checks for entities related element inheritance. */
public class InheritanceChecker {

  /**
   * Returns true as soon as a base is already on the current path, leaving path as the chain that
   * closed the cycle, newest first. Bases visited earlier on another branch are skipped, so shared
   * ancestors are walked once. The start element is not pushed, so the path contains it only if it
   * is reached again.
   */
  private static boolean hasInheritanceCycle(InheritableElement element, Set<InheritableElement> bases, Deque<InheritableElement> path) {
    for (InheritableElement base: AllRTModelUtils._InheritableElement.getBases(element)) {
      if (path.contains(base)) {
        return true;
      }
      // A base already in the visited set is skipped here, even if it was never on the current
      // path.
      if (!bases.add(base)) {
        continue;
      }
      path.push(base);
      boolean result = hasInheritanceCycle(base, bases, path);
      if (result) {
        return result;
      } else {
        // Backtracking pops the base so the path again matches the current recursion depth.
        path.pop();
      }
    }
    return false;
  }

  public static void check(InheritableElement element, ValidationMessageAcceptor messageAcceptor) {
    RulesConfiguration rc = RulesConfiguration.get();
    ContextualConfig config = rc.getRuleConfigFromContext(element);
    Rule rule_circularInheritance = config.getRule(rc.CIRCULAR_INHERITANCE.id);
    // A disabled rule skips the walk entirely.
    if (!rule_circularInheritance.isEnabled()) {
      return;
    }
    Deque<InheritableElement> path = new ArrayDeque<>();
    // For A -> B -> A the walk pushes B, then A, then finds B on the path, leaving path [A, B]. It
    // contains A and has size 2, so A is reported as an intermediate cycle.
    if (hasInheritanceCycle(element, new HashSet<>(), path)) {
      // Intermediate inheritance
      // A -> B, A -> C, C -> D, D -> E, E -> C (Cycle!)
      // path: [E,D,C]
      // Generalization -> Generalization
      if (path.size() > 1 && path.contains(element)) {
        // descendingIterator lists the path from the oldest push to the newest, so [A, B] is
        // listed as B, A: in inheritance order, starting at the element's first base.
        String jsonRelated = ValidationUtils.getJSONForRelatedElements(path.descendingIterator(),
        e -> AllRTMiscUtils.getElementDescription(e, true) + " on the inheritance cycle");
        rule_circularInheritance.report(messageAcceptor, "The " +
            AllRTMiscUtils.getElementDescription(element) + " inherits from itself through an inheritance cycle.", element,
            ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1, jsonRelated);
      }
      // Generalization -> Self
      else if (path.size() == 1 && path.getFirst() == element){
        // A single-element path equal to the element means it names itself as a base, e.g. A -> A.
        rule_circularInheritance.report(messageAcceptor, "The " +
            AllRTMiscUtils.getElementDescription(element) + " inherits from itself.", element,
            ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
      }
    }
  }
}
