/*
 * Runs the declarative validation checks for AllRT models. Xtext dispatches each @Check method by
 * the type of model element it receives. Each method hands the element to a static checker,
 * passing this validator as the message acceptor through which problems are reported. Several
 * methods first skip elements from the predefined library, and ports of the excluded kind are
 * skipped too. A Capsule, Class or Protocol goes through more than one method, one per concern.
 */
package com.hcl.rtistic.art.validation;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;

import java.util.stream.Stream;

import org.eclipse.xtext.validation.Check;
import org.eclipse.xtext.validation.EValidatorRegistrar;

public class ARTValidators extends AbstractAllRTValidator {

	@Override
	public void register(EValidatorRegistrar registrar) {
		// Nothing to do
	}

	@Check
	public void checkElementHasValidName(NamedElement element) {
		// Predefined library elements return before their names are checked. The same skip guards
		// protocol scopes and protocol inheritance.
		if (AllRTLibraryUtils.isPredefinedElement(element)) return;

		NameChecker.check(element, this);
	}

	@Check
	public void checkScopeForDuplicates(Protocol proto) {
		if (AllRTLibraryUtils.isPredefinedElement(proto)) return;

		// In-events and out-events are passed as two separate streams with their own labels, so
		// each direction is checked in its own call.
		ScopeChecker.check(proto, AllRTModelUtils._Protocol.getAllEvents(proto, EventDirection.IN, false).stream(), "in-events", this);
		ScopeChecker.check(proto, AllRTModelUtils._Protocol.getAllEvents(proto, EventDirection.OUT, false).stream(), "out-events", this);
	}

	@Check
	public void checkScopeForDuplicates(Capsule cap) {
		// Parts and ports are joined into one stream and checked in a single call with an empty
		// label.
		ScopeChecker.check(cap, Stream.concat(AllRTModelUtils._Capsule.getAllParts(cap).stream(), AllRTModelUtils._Capsule.getAllPorts(cap).stream()), "", this);
	}

	@Check
	public void checkInheritance(Capsule cap) {
		InheritanceChecker.check(cap, this);
	}
	
	@Check
	public void checkInheritance(com.hcl.rtistic.art.artlang.Class cls) {
		InheritanceChecker.check(cls, this);
	}
	
	@Check
	public void checkInheritance(Protocol protocol) {
		if (AllRTLibraryUtils.isPredefinedElement(protocol)) return;
		InheritanceChecker.check(protocol, this);
	}

	@Check
	public void checkComposition(Capsule cap) {
		CompositionChecker.check(cap, this);
	}

	@Check
	public void checkScopeForDuplicates(com.hcl.rtistic.art.artlang.Class cls) {
		ScopeChecker.check(cls, AllRTModelUtils._Class.getAllTriggerOperations(cls).stream(), "trigger operations", this);
	}

	@Check
	public void checkStateMachineHasInitialTransition(StateMachine sm) {
		InitialTransitionChecker.check(sm, this);
	}

	@Check
	public void checkNestedStateMachine(NestedStateMachine nestedSM) {
		NestedStateMachineChecker.check(nestedSM, this);
	}

	@Check
	public void checkPropertyValue(Property prop) {
		PropertyChecker.check(prop, this);
	}

	@Check
	public void checkCodeSnippet(CodeSnippet codeSnippet) {
		CodeSnippetChecker.check(codeSnippet, this);
	}

	@Check
	public void checkPartMultiplicity(Part part) {
		PartMultiplicityChecker.check(part, this);
	}

	@Check
	public void checkTransition(Transition transition) {
		TransitionChecker.check(transition, this);
	}

	@Check
	public void checkPort(Port port) {
		// Excluded ports return before PortChecker sees them.
		if (port instanceof ExcludedPort) return;
		
		PortChecker.check(port, this);
	}

	@Check
	public void checkConnector(Connector connector) {
		ConnectorChecker.check(connector, this);
	}

	@Check
	public void checkTrigger(Trigger trigger) {
		TriggerChecker.check(trigger, this);
	}
}
