/*
 * After Xtext links a model, walks every element and gives each redefining part, port, state,
 * event or transition the name of the element it redefines. The walk starts in afterModelLinked
 * and goes down through defaultCase, which visits every child. Each case copies a name and returns
 * null.
 */
package com.hcl.rtistic.art;

import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.util.ArtlangSwitch;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.xtext.diagnostics.IDiagnosticConsumer;
import org.eclipse.xtext.linking.lazy.LazyLinker;

/**
 * Copy the 'name' from base element to the derived element
 */
public class AllRTLinker extends LazyLinker {

	static class ParseModelSwitch extends ArtlangSwitch<EObject> {
		
		@Override
		public EObject casePart(Part part) {
			setNameOfRedefiningElement(part, ArtlangPackage.Literals.PART__BASE_PART);
			// Returning null lets the generated switch fall through to defaultCase, so the
			// children of this element are visited too.
			return null;
		}

		@Override
		public EObject casePort(Port port) {
			setNameOfRedefiningElement(port, ArtlangPackage.Literals.PORT__BASE_PORT);
			return null;
		}

		@Override
		public EObject caseState(State state) {
			setNameOfRedefiningElement(state, ArtlangPackage.Literals.STATE__BASE_STATE);
			return null;
		}

		@Override
		public EObject caseEvent(Event event) {
			setNameOfRedefiningElement(event, ArtlangPackage.Literals.EVENT__BASE_EVENT);
			return null;
		}

		@Override
		public EObject caseTransition(Transition transition) {
			setNameOfRedefiningElement(transition, ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION);
			return null;
		}

		@Override
		public EObject defaultCase(EObject object) {
			// DO NOT remove!
			// This method is overridden to avoid behavior of the superclass. 
			// Normally the default case is to return the input object without traversing it.
			// Here all contained elements are traversed.
			for (EObject eObject: object.eContents()) {
				doSwitch(eObject);
			}
			return object;
		}
	}
	
	/**
	 * Reads the base reference with resolve set to false, so no proxy is resolved here. An
	 * unresolved proxy gives the name AllRTMiscUtils takes from the unbound reference, and a
	 * resolved NamedElement gives its own name. A null or any other value leaves the name
	 * unchanged.
	 */
	static void setNameOfRedefiningElement(NamedElement redefiningElement, EStructuralFeature f) {
		Object referenced = redefiningElement.eGet(f, false);
		if (referenced == null) {
			return;
		}
		if (referenced instanceof EObject && ((EObject)referenced).eIsProxy()) {
			String name = AllRTMiscUtils.getNameFromUnboundReference(redefiningElement, referenced); 
			redefiningElement.setName(name);
		} else if (referenced instanceof NamedElement) {
			redefiningElement.setName(((NamedElement)referenced).getName());
		}
	}
	
	/**
	 * One switch per linker instance, reused for every linked model.
	 */
	private ParseModelSwitch parseModelSwitch = new ParseModelSwitch();
	
	@Override
	protected void afterModelLinked(EObject model, IDiagnosticConsumer diagnosticsConsumer) {
		parseModelSwitch.doSwitch(model);
	}
}
