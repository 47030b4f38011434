/*
 * Turns artlang model objects back into token sequences for Xtext serialization. The sequence
 * method first checks that an object belongs to ArtlangPackage, then switches on its classifier ID
 * to pick a per-type method. Most per-type methods hand the object to the inherited generic
 * sequencer, which works out the sequence from the serialization context and the object's feature
 * values. The rest feed a fixed set of single values to a SequenceFeeder in constraint order,
 * using grammar element handles from the injected grammarAccess, and then call finish. When an
 * error acceptor is present, those methods first report any required value that the
 * transient-value service marks as transient.
 */
package com.hcl.rtistic.art.serializer;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.EntryAction;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.NonTypeTemplateParameter;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggerOperations;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.TypeTemplateParameter;
import com.hcl.rtistic.art.services.AllRTGrammarAccess;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.xtext.serializer.ISerializationContext;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService.ValueTransient;

/**
 * Per-type sequencing for the artlang metamodel. It plugs into Xtext by extending the delegating
 * semantic sequencer, which supplies the genericSequencer, errorAcceptor, transientValues and
 * diagnosticProvider used below.
 */
@SuppressWarnings("all")
public class AllRTSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	/**
	 * Injected by Guice. It supplies the grammar elements that the hand-fed methods pass to the
	 * feeder, so that each value is tied to its place in the matching grammar rule. Only the
	 * feeder-based methods use it.
	 */
	@Inject
	private AllRTGrammarAccess grammarAccess;
	
	/**
	 * Entry point for every object to be serialized. Contained objects fed through a feeder come
	 * back through here as well, so dispatch has to cover each artlang type that can appear in
	 * text.
	 */
	@Override
	public void sequence(ISerializationContext context, EObject semanticObject) {
		// Classifier IDs are numbered per package, so the package is checked before the switch.
		// Without this check, an object from another package whose class has ID 5 would be cast to
		// Capsule and fail with a ClassCastException.
		EPackage epackage = semanticObject.eClass().getEPackage();
		context.getParserRule();
		context.getAssignedAction();
		context.getEnabledBooleanParameters();
		// ArtlangPackage.eINSTANCE is the single package object, so identity comparison is enough
		// here; any other package skips the switch entirely.
		if (epackage == ArtlangPackage.eINSTANCE)
			switch (semanticObject.eClass().getClassifierID()) {
			// The case constants must equal the classifier IDs in ArtlangPackage; if the metamodel
			// gains or reorders classes, these numbers shift and objects reach the wrong method.
			// For example, a Capsule has ID 5, is cast here and passed to sequence_Capsule, and
			// the return then skips the error report at the end.
			case 5:
				sequence_Capsule(context, (Capsule) semanticObject); 
				return; 
			case 26:
				sequence_Choice(context, (Choice) semanticObject); 
				return; 
			case 15:
				sequence_Class(context, (com.hcl.rtistic.art.artlang.Class) semanticObject); 
				return; 
			case 38:
				sequence_CodeSnippet(context, (CodeSnippet) semanticObject); 
				return; 
			case 13:
				sequence_Connector(context, (Connector) semanticObject); 
				return; 
			case 14:
				sequence_ConnectorEnd(context, (ConnectorEnd) semanticObject); 
				return; 
			// IDs 35, 47, 48 and 36 lead to the four methods that feed a single CODE value.
			case 35:
				sequence_Effect(context, (Effect) semanticObject); 
				return; 
			case 47:
				sequence_EntryAction(context, (EntryAction) semanticObject); 
				return; 
			case 27:
				sequence_EntryPoint(context, (EntryPoint) semanticObject); 
				return; 
			case 4:
				sequence_Event(context, (Event) semanticObject); 
				return; 
			// IDs 12, 9, 24 and 33 lead to the methods that feed one cross-reference without
			// resolving it.
			case 12:
				sequence_ExcludedPart(context, (ExcludedPart) semanticObject); 
				return; 
			case 9:
				sequence_ExcludedPort(context, (ExcludedPort) semanticObject); 
				return; 
			case 24:
				sequence_ExcludedState(context, (ExcludedState) semanticObject); 
				return; 
			case 33:
				sequence_ExcludedTransition(context, (ExcludedTransition) semanticObject); 
				return; 
			case 48:
				sequence_ExitAction(context, (ExitAction) semanticObject); 
				return; 
			case 28:
				sequence_ExitPoint(context, (ExitPoint) semanticObject); 
				return; 
			case 36:
				sequence_Guard(context, (Guard) semanticObject); 
				return; 
			case 30:
				sequence_InitialTransition(context, (InitialTransition) semanticObject); 
				return; 
			case 25:
				sequence_Junction(context, (Junction) semanticObject); 
				return; 
			case 21:
				sequence_NestedStateMachine(context, (NestedStateMachine) semanticObject); 
				return; 
			case 32:
				sequence_NonTriggeredTransition(context, (NonTriggeredTransition) semanticObject); 
				return; 
			case 44:
				sequence_NonTypeTemplateParameter(context, (NonTypeTemplateParameter) semanticObject); 
				return; 
			case 0:
				sequence_Package(context, (com.hcl.rtistic.art.artlang.Package) semanticObject); 
				return; 
			case 11:
				sequence_Part(context, (Part) semanticObject); 
				return; 
			case 10:
				sequence_Parts(context, (Parts) semanticObject); 
				return; 
			case 7:
				sequence_PortModifier(context, (PortModifier) semanticObject); 
				return; 
			case 8:
				sequence_Port(context, (Port) semanticObject); 
				return; 
			case 6:
				sequence_Ports(context, (Ports) semanticObject); 
				return; 
			case 39:
				sequence_Properties(context, (Properties) semanticObject); 
				return; 
			case 40:
				sequence_Property(context, (Property) semanticObject); 
				return; 
			case 2:
				sequence_Protocol(context, (Protocol) semanticObject); 
				return; 
			case 3:
				sequence_ProtocolEvents(context, (ProtocolEvents) semanticObject); 
				return; 
			case 23:
				sequence_State(context, (State) semanticObject); 
				return; 
			case 20:
				sequence_TopStateMachine(context, (TopStateMachine) semanticObject); 
				return; 
			case 34:
				sequence_Trigger(context, (Trigger) semanticObject); 
				return; 
			case 17:
				sequence_TriggerOperation(context, (TriggerOperation) semanticObject); 
				return; 
			case 18:
				sequence_TriggerOperationParameter(context, (TriggerOperationParameter) semanticObject); 
				return; 
			case 16:
				sequence_TriggerOperations(context, (TriggerOperations) semanticObject); 
				return; 
			case 31:
				sequence_TriggeredTransition(context, (TriggeredTransition) semanticObject); 
				return; 
			case 43:
				sequence_TypeTemplateParameter(context, (TypeTemplateParameter) semanticObject); 
				return; 
			}
		// Reached for an object from a foreign package, or for an artlang ID that has no case,
		// such as 1 or 19. With no error acceptor set, the object is skipped silently and nothing
		// is sequenced for it.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * No fixed constraint is spelled out for Capsule, so the generic sequencer derives the token
	 * order from the context and from whichever features are set.
	 */
	protected void sequence_Capsule(ISerializationContext context, Capsule semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Choice follows the same generic path as Capsule.
	 */
	protected void sequence_Choice(ISerializationContext context, Choice semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The fully qualified name avoids a clash with java.lang.Class, which Java imports implicitly.
	 */
	protected void sequence_Class(ISerializationContext context, com.hcl.rtistic.art.artlang.Class semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (name=PROPERTY_NAME code=CODE)
	 */
	protected void sequence_CodeSnippet(ISerializationContext context, CodeSnippet semanticObject) {
		// Checks run only when errors are being collected. A value marked transient, such as an
		// unset name, produces a missing-feature diagnostic, but the feeding below still runs with
		// whatever the getter returns.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.NAMED_ELEMENT__NAME) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.NAMED_ELEMENT__NAME));
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.CODE_SNIPPET__CODE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.CODE_SNIPPET__CODE));
		}
		// The feeder is bound to this context and object. Values are accepted in the order the
		// constraint lists them: name first, then code.
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getCodeSnippetAccess().getNamePROPERTY_NAMEParserRuleCall_1_0(), semanticObject.getName());
		feeder.accept(grammarAccess.getCodeSnippetAccess().getCodeCODETerminalRuleCall_3_0(), semanticObject.getCode());
		// finish completes the sequence for this object and comes after the last accept.
		feeder.finish();
	}
	
	
	/**
	 * Connector feeds its two ends as contained objects, so each end comes back through sequence
	 * to this generic method.
	 */
	protected void sequence_ConnectorEnd(ISerializationContext context, ConnectorEnd semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (end1=ConnectorEnd end2=ConnectorEnd)
	 */
	protected void sequence_Connector(ISerializationContext context, Connector semanticObject) {
		// Both ends are required and are checked separately, so a connector with neither end set
		// yields two diagnostics.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.CONNECTOR__END1) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.CONNECTOR__END1));
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.CONNECTOR__END2) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.CONNECTOR__END2));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Each end is fed against a parser rule call rather than a terminal, so it is sequenced as
		// a nested object in its own turn.
		feeder.accept(grammarAccess.getConnectorAccess().getEnd1ConnectorEndParserRuleCall_1_0(), semanticObject.getEnd1());
		feeder.accept(grammarAccess.getConnectorAccess().getEnd2ConnectorEndParserRuleCall_3_0(), semanticObject.getEnd2());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     code=CODE
	 */
	protected void sequence_Effect(ISerializationContext context, Effect semanticObject) {
		// Effect, EntryAction, ExitAction and Guard share one shape: a single required CODE value
		// with nothing else assigned.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.EFFECT__CODE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.EFFECT__CODE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The code string is fed against the CODE terminal call, so its text form comes from the
		// value conversion for that terminal.
		feeder.accept(grammarAccess.getEffectAccess().getCodeCODETerminalRuleCall_0(), semanticObject.getCode());
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     code=CODE
	 */
	protected void sequence_EntryAction(ISerializationContext context, EntryAction semanticObject) {
		// Same single-value pattern as Effect, checked against the entry action's own code
		// feature.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.ENTRY_ACTION__CODE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.ENTRY_ACTION__CODE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		feeder.accept(grammarAccess.getEntryActionAccess().getCodeCODETerminalRuleCall_0(), semanticObject.getCode());
		feeder.finish();
	}
	
	
	/**
	 * Entry points go through the generic sequencer, with no constraint written out here.
	 */
	protected void sequence_EntryPoint(ISerializationContext context, EntryPoint semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Events also use the generic path.
	 */
	protected void sequence_Event(ISerializationContext context, Event semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     basePart=[Part|PartID]
	 */
	protected void sequence_ExcludedPart(ISerializationContext context, ExcludedPart semanticObject) {
		// The feature checked here is the basePart literal of Part, which is the same feature read
		// by eGet below.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.PART__BASE_PART) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.PART__BASE_PART));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// eGet with resolve set to false returns the stored reference as it is, possibly still a
		// proxy, so sequencing does not force other resources to load. The feeder then renders the
		// referenced part as a PartID token.
		feeder.accept(grammarAccess.getExcludedPartAccess().getBasePartPartIDTerminalRuleCall_1_0_1(), semanticObject.eGet(ArtlangPackage.Literals.PART__BASE_PART, false));
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     basePort=[Port|PortID]
	 */
	protected void sequence_ExcludedPort(ISerializationContext context, ExcludedPort semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.PORT__BASE_PORT) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.PORT__BASE_PORT));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Same unresolved-reference pattern as ExcludedPart, rendered as a PortID token.
		feeder.accept(grammarAccess.getExcludedPortAccess().getBasePortPortIDTerminalRuleCall_1_0_1(), semanticObject.eGet(ArtlangPackage.Literals.PORT__BASE_PORT, false));
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     baseState=[State|StateID]
	 */
	protected void sequence_ExcludedState(ISerializationContext context, ExcludedState semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.STATE__BASE_STATE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.STATE__BASE_STATE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The base state is fed unresolved and rendered as a StateID token.
		feeder.accept(grammarAccess.getExcludedStateAccess().getBaseStateStateIDTerminalRuleCall_1_0_1(), semanticObject.eGet(ArtlangPackage.Literals.STATE__BASE_STATE, false));
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     baseTransition=[Transition|TransitionID]
	 */
	protected void sequence_ExcludedTransition(ISerializationContext context, ExcludedTransition semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The base transition is fed unresolved and rendered as a TransitionID token.
		feeder.accept(grammarAccess.getExcludedTransitionAccess().getBaseTransitionTransitionIDTerminalRuleCall_1_0_1(), semanticObject.eGet(ArtlangPackage.Literals.TRANSITION__BASE_TRANSITION, false));
		feeder.finish();
	}
	
	
	/**
	 * Constraint:
	 *     code=CODE
	 */
	protected void sequence_ExitAction(ISerializationContext context, ExitAction semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.EXIT_ACTION__CODE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.EXIT_ACTION__CODE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// Same single CODE value as Effect and EntryAction, read from the exit action's own code
		// feature.
		feeder.accept(grammarAccess.getExitActionAccess().getCodeCODETerminalRuleCall_0(), semanticObject.getCode());
		feeder.finish();
	}
	
	
	/**
	 * Exit points mirror entry points and use the generic sequencer.
	 */
	protected void sequence_ExitPoint(ISerializationContext context, ExitPoint semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     code=CODE
	 */
	protected void sequence_Guard(ISerializationContext context, Guard semanticObject) {
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.GUARD__CODE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.GUARD__CODE));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The guard's code is fed as one CODE token, in the same way as the action bodies above.
		feeder.accept(grammarAccess.getGuardAccess().getCodeCODETerminalRuleCall_0(), semanticObject.getCode());
		feeder.finish();
	}
	
	
	/**
	 * Initial transitions have no fixed constraint here, so the generic sequencer decides their
	 * layout from the context.
	 */
	protected void sequence_InitialTransition(ISerializationContext context, InitialTransition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Junction(ISerializationContext context, Junction semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Nested state machines, like the top-level one, are left to the generic sequencer.
	 */
	protected void sequence_NestedStateMachine(ISerializationContext context, NestedStateMachine semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Non-triggered transitions are sequenced generically, the same as triggered ones further
	 * down.
	 */
	protected void sequence_NonTriggeredTransition(ISerializationContext context, NonTriggeredTransition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Template parameters of both kinds take the generic path.
	 */
	protected void sequence_NonTypeTemplateParameter(ISerializationContext context, NonTypeTemplateParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The fully qualified name avoids a clash with java.lang.Package. ID 0 in the switch reaches
	 * this method.
	 */
	protected void sequence_Package(ISerializationContext context, com.hcl.rtistic.art.artlang.Package semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Part(ISerializationContext context, Part semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * The Parts and Ports containers, and their elements, all use the generic sequencer.
	 */
	protected void sequence_Parts(ISerializationContext context, Parts semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_PortModifier(ISerializationContext context, PortModifier semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Port(ISerializationContext context, Port semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Ports(ISerializationContext context, Ports semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Properties and Property share the generic path; only CodeSnippet, which also carries a name
	 * and code, is fed by hand.
	 */
	protected void sequence_Properties(ISerializationContext context, Properties semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Property(ISerializationContext context, Property semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_ProtocolEvents(ISerializationContext context, ProtocolEvents semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Protocols and their event groups are sequenced generically.
	 */
	protected void sequence_Protocol(ISerializationContext context, Protocol semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_State(ISerializationContext context, State semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TopStateMachine(ISerializationContext context, TopStateMachine semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (type=CODE name=ID)
	 */
	protected void sequence_TriggerOperationParameter(ISerializationContext context, TriggerOperationParameter semanticObject) {
		// The type is checked before the name, matching the constraint order of type then name;
		// each missing value yields its own diagnostic.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.TRIGGER_OPERATION_PARAMETER__TYPE) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.TRIGGER_OPERATION_PARAMETER__TYPE));
			if (transientValues.isValueTransient(semanticObject, ArtlangPackage.Literals.NAMED_ELEMENT__NAME) == ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, ArtlangPackage.Literals.NAMED_ELEMENT__NAME));
		}
		SequenceFeeder feeder = createSequencerFeeder(context, semanticObject);
		// The type is fed as CODE and the name as ID, so the parameter's type precedes its name in
		// the output. Swapping these two calls would put the values out of step with the
		// constraint order.
		feeder.accept(grammarAccess.getTriggerOperationParameterAccess().getTypeCODETerminalRuleCall_0_0(), semanticObject.getType());
		feeder.accept(grammarAccess.getTriggerOperationParameterAccess().getNameIDTerminalRuleCall_1_0(), semanticObject.getName());
		feeder.finish();
	}
	
	
	/**
	 * Trigger operations, their container and triggers are sequenced generically, while their
	 * parameters are fed by hand above.
	 */
	protected void sequence_TriggerOperation(ISerializationContext context, TriggerOperation semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TriggerOperations(ISerializationContext context, TriggerOperations semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Trigger(ISerializationContext context, Trigger semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_TriggeredTransition(ISerializationContext context, TriggeredTransition semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Type template parameters take the generic path, like their non-type counterparts.
	 */
	protected void sequence_TypeTemplateParameter(ISerializationContext context, TypeTemplateParameter semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
}
