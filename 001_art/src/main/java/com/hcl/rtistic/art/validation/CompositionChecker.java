/*
 * Detects capsules that contain themselves through fixed parts. hasCompositionCycle walks fixed
 * parts depth first, keeping the current path of parts and capsules on two stacks. check reports
 * only when the starting capsule lies on the cycle found. A longer cycle is reported on the
 * capsule; a capsule holding a fixed part of its own type is reported on that part.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.validation.RulesConfiguration.ContextualConfig;
import com.hcl.rtistic.art.validation.RulesConfiguration.Rule;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.xtext.validation.ValidationMessageAcceptor;

public class CompositionChecker {

	/**
	 * visited holds only the capsules on the current path and drops them on backtrack, so a
	 * capsule reached along two separate paths is not a cycle. When a cycle is found, the method
	 * returns at once and leaves the path on the stacks for the caller.
	 */
	private static boolean hasCompositionCycle(Capsule capsule, Set<Capsule> visited, Deque<Part> pathParts,
			Deque<Capsule> pathCapsules) {
		for (Part part : AllRTModelUtils._Capsule.getAllParts(capsule)) {
			// Parts of any kind other than FIXED, and untyped parts, are not followed.
			if (!part.getKind().equals(PartKind.FIXED))
				continue;
			Capsule t = part.getType();
			if (t == null) 
				continue;
			if (visited.contains(t)) {
				return true;
			}
			visited.add(t);
			pathParts.push(part);
			pathCapsules.push(t);
			boolean result = hasCompositionCycle(t, visited, pathParts, pathCapsules);
			if (result)
				return result;
			pathParts.pop();
			pathCapsules.pop();
			visited.remove(t);
		}
		return false;
	}

	public static void check(Capsule capsule, ValidationMessageAcceptor messageAcceptor) {

		RulesConfiguration rc = RulesConfiguration.get();

		Deque<Part> pathParts = new ArrayDeque<Part>();
		Deque<Capsule> pathCapsules = new ArrayDeque<Capsule>();
		if (hasCompositionCycle(capsule, new HashSet<Capsule>(), pathParts, pathCapsules)) {
			// Take A with fixed part p typed B, and B with fixed part q typed A. The capsule stack
			// ends as A, B and the part stack as q, p, newest first, and descendingIterator lists
			// p then q. For A to B to C to B, A is not on the path and nothing is reported.
			if (pathCapsules.size() > 1 && pathCapsules.contains(capsule)) {
				final ContextualConfig config = rc.getRuleConfigFromContext(capsule);
				Rule rule_circularComposition = config.getRule(rc.CIRCULAR_COMPOSITION.id);
				String jsonRelated = ValidationUtils.getJSONForRelatedElements(pathParts.descendingIterator(), 
						(e) -> "Fixed " + AllRTMiscUtils.getElementDescription(e) + " on the composition cycle");
				rule_circularComposition.report(messageAcceptor, getCapsuleCompositeCycleErrorMessage(capsule), 
						capsule, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1, jsonRelated);
			} else if (pathCapsules.size() == 1 && pathCapsules.getFirst() == capsule) {
				Part part = pathParts.getFirst();
				final ContextualConfig config = rc.getRuleConfigFromContext(part);
				Rule rule_circularComposition = config.getRule(rc.CIRCULAR_COMPOSITION.id);
				rule_circularComposition.report(messageAcceptor, 
						"The fixed " + AllRTMiscUtils.getElementDescription(pathParts.getFirst()) + " of " 
								+ AllRTMiscUtils.getElementDescription(capsule) + " is typed by " 
								+ AllRTMiscUtils.getElementDescription(capsule) + " itself.", 
						part, ArtlangPackage.Literals.NAMED_ELEMENT__NAME, -1);
			}
		}
	}
	
	public static String getCapsuleCompositeCycleErrorMessage(Capsule capsule) {
		return "The " + AllRTMiscUtils.getElementDescription(capsule) 
			+ " contains itself through a cycle in its composite structure.";
	}
}
