/*
 * Computes the outline label for each model object. Parameters, unnamed events and the built-in
 * bound/unbound events, and history entry points get null. Parts, code snippets, guards, effects,
 * entry/exit actions and properties get fixed or derived labels. Everything else falls to a shared
 * default: an optional «excluded» prefix, the element's own name or a name made up by
 * getNameWhenMissing, and a "~" mark for conjugated ports.
 */
package com.hcl.rtistic.art.ide.outline;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;

/**
 * Provides the names of Document Symbols shown in the outline view.
 */
public class ArtDocumentSymbolNameProvider extends DocumentSymbolMapper.DocumentSymbolNameProvider {
	
	/**
	 * Entry points that are not history entry points are not returned here and go on to the
	 * default naming below.
	 */
	@Override
	public String getName(EObject object) {
		// ---------- Parameters (not shown) ---------
		if (object instanceof TriggerOperationParameter
			|| object instanceof TemplateParameter) {
			return null;
			
		// ---------- Events ---------
		} else if (object instanceof Event) {
				String label = ((Event) object).getName();
				if (label==null)
					return null;
				// Other events are labelled with their direction literal, a space, and the name.
				if ("rtBound".equals(label) || "rtUnbound".equals(label))
					label = null;
				else
					label = ((Event)object).getDirection().getLiteral()+" "+label;
				return label;
						
		// ---------- Parts ---------
		} else if (object instanceof Part) {
			// The part kind literal is wrapped in guillemets, e.g. kind "fixed" and name "p" give
			// "«fixed» p".
			return "«"+((Part) object).getKind().getLiteral()+"» "+((Part) object).getName();

		// ---------- Pseudo States ---------
		} else if (object instanceof EntryPoint) {
			if (AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint)object))
				return null;
		} else if (object instanceof CodeSnippet) {
			return ((CodeSnippet) object).getUserVisibleName();
		} else if (object instanceof Effect) {
			return "effect";
		} else if (object instanceof Guard) {
			// A guard directly inside a trigger is labelled differently from a transition guard.
			if (object.eContainer() instanceof Trigger)
				return "trigger guard";
			return "guard";
		} else if (object instanceof EntryAction) {
			return "entry";
		} else if (object instanceof ExitAction) {
			return "exit";
		} else if (object instanceof Properties) {
			return ((Properties) object).getUserVisibleName();
		}

		// ---------- default ---------
		String str = "";
		// Excluded ports, parts and states carry a prefix before their name.
		if (object instanceof ExcludedPort || 
			object instanceof ExcludedPart ||
			object instanceof ExcludedState) {
			str += "«excluded» ";
		}
		// Objects that are not named elements, or whose name is null, fall back to a made-up name.
		String name = (object instanceof NamedElement) ? ((NamedElement)object).getName() : null;
		if (name==null) {
			name = getNameWhenMissing(object);
		}
		// A conjugated port named "p" is shown as "p~".
		if (object instanceof Port && ((Port)object).isConjugated()) {
			name += "~";
		}
		// Null is returned when neither a name nor a fallback name was found.
		if (name!=null) {
			str += name;
			return str;
		}
		return null;
	}
	
	/**
	 * Supplies labels for unnamed objects: "initial" for initial transitions, "source->target" for
	 * other transitions, "state machine" for the top state machine, and null otherwise.
	 */
	private String getNameWhenMissing(EObject object) {
		if (object instanceof InitialTransition) {
			return "initial";
		} else if (object instanceof Transition) {
			Vertex source = ((Transition)object).getSource();
			Vertex target = ((Transition)object).getTarget();
			// InitialTransition is tested first because it would otherwise match the Transition
			// branch.
			return AllRTMiscUtils.getNameFromReference(object, source) + "->" + AllRTMiscUtils.getNameFromReference(object, target);
		} else if (object instanceof TopStateMachine) {
			return "state machine";
		}
		return null;
	}

}
