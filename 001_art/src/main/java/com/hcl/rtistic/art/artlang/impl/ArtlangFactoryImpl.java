/*
 * Builds empty instances of the artlang model classes and converts the EventDirection and PartKind
 * enums to and from strings, as the EMF factory for the artlang package. init() first asks the
 * global EPackage registry for a factory already registered under the package's namespace URI and
 * only builds a new one when none is found or the lookup fails. Generic callers such as resource
 * loaders go through create(EClass), which reads the classifier ID and forwards to the matching
 * typed create method; each typed method just instantiates the corresponding Impl class. The two
 * string methods follow the same pattern, switching on the data type's classifier ID and
 * delegating to the enum helpers at the bottom. The numeric case labels in all three switches must
 * stay in step with the package's classifier numbering, or an ID would build or parse the wrong
 * type.
 */
package com.hcl.rtistic.art.artlang.impl;

import com.hcl.rtistic.art.artlang.ArtlangFactory;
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
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.ExcludedTransition;
import com.hcl.rtistic.art.artlang.ExitAction;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.NonTriggeredTransition;
import com.hcl.rtistic.art.artlang.NonTypeTemplateParameter;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.Template;
import com.hcl.rtistic.art.artlang.TemplateParameter;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.artlang.TriggerOperationParameter;
import com.hcl.rtistic.art.artlang.TriggerOperations;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.artlang.TypeTemplateParameter;
import com.hcl.rtistic.art.artlang.Vertex;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ArtlangFactoryImpl extends EFactoryImpl implements ArtlangFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static ArtlangFactory init() {
		// The registry lookup and the cast to ArtlangFactory are both inside the try, so a
		// ClassCastException from a registered factory of another type is logged like any other
		// exception rather than escaping init.
		try {
			ArtlangFactory theArtlangFactory = (ArtlangFactory)EPackage.Registry.INSTANCE.getEFactory("http://www.hcl.com/rtistic/artlang");
			// A null result means nothing is registered for that namespace URI, so control falls
			// through to the fallback below.
			if (theArtlangFactory != null) {
				return theArtlangFactory;
			}
		}
		catch (Exception exception) {
			// Logging keeps the failure visible without stopping initialization, because the
			// method still returns a usable factory below.
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached both when the registry has no entry and when the lookup threw; each such call
		// returns a separate new instance, so repeated calls on that path do not share one
		// factory.
		return new ArtlangFactoryImpl();
	}

	// Case labels are the classifier IDs of the package's classes.
	public EObject create(EClass eClass) {
		// Worked example: an EClass whose classifier ID is 23 takes the case that calls
		// createState and yields a new StateImpl, while ID 5 yields a CapsuleImpl through
		// createCapsule. IDs 0 through 48 each map to exactly one creator.
		switch (eClass.getClassifierID()) {
			case 0: return createPackage();
			case 1: return createPackagedElement();
			case 2: return createProtocol();
			case 3: return createProtocolEvents();
			case 4: return createEvent();
			case 5: return createCapsule();
			case 6: return createPorts();
			case 7: return createPortModifier();
			case 8: return createPort();
			case 9: return createExcludedPort();
			case 10: return createParts();
			case 11: return createPart();
			case 12: return createExcludedPart();
			case 13: return createConnector();
			case 14: return createConnectorEnd();
			case 15: return createClass();
			case 16: return createTriggerOperations();
			case 17: return createTriggerOperation();
			case 18: return createTriggerOperationParameter();
			case 19: return createStateMachine();
			case 20: return createTopStateMachine();
			case 21: return createNestedStateMachine();
			case 22: return createVertex();
			case 23: return createState();
			case 24: return createExcludedState();
			case 25: return createJunction();
			case 26: return createChoice();
			case 27: return createEntryPoint();
			case 28: return createExitPoint();
			case 29: return createTransition();
			case 30: return createInitialTransition();
			case 31: return createTriggeredTransition();
			case 32: return createNonTriggeredTransition();
			case 33: return createExcludedTransition();
			case 34: return createTrigger();
			case 35: return createEffect();
			case 36: return createGuard();
			case 37: return createNamedElement();
			case 38: return createCodeSnippet();
			case 39: return createProperties();
			case 40: return createProperty();
			case 41: return createTemplateParameter();
			case 42: return createTemplate();
			case 43: return createTypeTemplateParameter();
			case 44: return createNonTypeTemplateParameter();
			case 45: return createRedefinableElement();
			case 46: return createInheritableElement();
			case 47: return createEntryAction();
			case 48: return createExitAction();
			default:
				// Any ID outside 0 through 48 ends here, and the message carries the EClass name
				// so the unexpected class can be identified from the error.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	// 49 is the EventDirection data type, 50 the PartKind data type.
	public Object createFromString(EDataType eDataType, String initialValue) {
		// Parsing is delegated to the enum-specific helpers, which throw IllegalArgumentException
		// for text that names no enumerator, so a bad literal fails here instead of producing
		// null.
		switch (eDataType.getClassifierID()) {
			case 49:
				return createEventDirectionFromString(eDataType, initialValue);
			case 50:
				return createPartKindFromString(eDataType, initialValue);
			default:
				// A data type ID other than 49 or 50 is rejected, with its name included in the
				// message.
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Reverse of createFromString, dispatching on the same two IDs; a null instance value comes
	 * back as null through the helpers rather than as the text "null".
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 49:
				return convertEventDirectionToString(eDataType, instanceValue);
			case 50:
				return convertPartKindToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public com.hcl.rtistic.art.artlang.Package createPackage() {
		// The return type is fully qualified because an unqualified Package in this file would
		// resolve to java.lang.Package. Like every typed creator here, it sets no features and no
		// container on the new object.
		PackageImpl package_ = new PackageImpl();
		return package_;
	}

	@Override
	public PackagedElement createPackagedElement() {
		// Typed creators like this are also called directly by code that knows the concrete type,
		// bypassing the ID switch in create.
		PackagedElementImpl packagedElement = new PackagedElementImpl();
		return packagedElement;
	}

	@Override
	public Protocol createProtocol() {
		ProtocolImpl protocol = new ProtocolImpl();
		return protocol;
	}

	@Override
	public ProtocolEvents createProtocolEvents() {
		ProtocolEventsImpl protocolEvents = new ProtocolEventsImpl();
		return protocolEvents;
	}

	@Override
	public Event createEvent() {
		EventImpl event = new EventImpl();
		return event;
	}

	@Override
	public Capsule createCapsule() {
		CapsuleImpl capsule = new CapsuleImpl();
		return capsule;
	}

	@Override
	public Ports createPorts() {
		PortsImpl ports = new PortsImpl();
		return ports;
	}

	@Override
	public PortModifier createPortModifier() {
		PortModifierImpl portModifier = new PortModifierImpl();
		return portModifier;
	}

	@Override
	public Port createPort() {
		PortImpl port = new PortImpl();
		return port;
	}

	@Override
	public ExcludedPort createExcludedPort() {
		ExcludedPortImpl excludedPort = new ExcludedPortImpl();
		return excludedPort;
	}

	@Override
	public Parts createParts() {
		PartsImpl parts = new PartsImpl();
		return parts;
	}

	@Override
	public Part createPart() {
		PartImpl part = new PartImpl();
		return part;
	}

	@Override
	public ExcludedPart createExcludedPart() {
		ExcludedPartImpl excludedPart = new ExcludedPartImpl();
		return excludedPart;
	}

	@Override
	public Connector createConnector() {
		ConnectorImpl connector = new ConnectorImpl();
		return connector;
	}

	@Override
	public ConnectorEnd createConnectorEnd() {
		ConnectorEndImpl connectorEnd = new ConnectorEndImpl();
		return connectorEnd;
	}

	@Override
	public com.hcl.rtistic.art.artlang.Class createClass() {
		// Fully qualified for the same reason as createPackage, since an unqualified Class would
		// resolve to java.lang.Class.
		ClassImpl class_ = new ClassImpl();
		return class_;
	}

	@Override
	public TriggerOperations createTriggerOperations() {
		TriggerOperationsImpl triggerOperations = new TriggerOperationsImpl();
		return triggerOperations;
	}

	@Override
	public TriggerOperation createTriggerOperation() {
		TriggerOperationImpl triggerOperation = new TriggerOperationImpl();
		return triggerOperation;
	}

	@Override
	public TriggerOperationParameter createTriggerOperationParameter() {
		TriggerOperationParameterImpl triggerOperationParameter = new TriggerOperationParameterImpl();
		return triggerOperationParameter;
	}

	@Override
	public StateMachine createStateMachine() {
		StateMachineImpl stateMachine = new StateMachineImpl();
		return stateMachine;
	}

	@Override
	public TopStateMachine createTopStateMachine() {
		// A TopStateMachineImpl is returned as the TopStateMachine interface, which adds nothing
		// beyond StateMachine's subvertex and transition lists.
		TopStateMachineImpl topStateMachine = new TopStateMachineImpl();
		return topStateMachine;
	}

	@Override
	public NestedStateMachine createNestedStateMachine() {
		NestedStateMachineImpl nestedStateMachine = new NestedStateMachineImpl();
		return nestedStateMachine;
	}

	@Override
	public Vertex createVertex() {
		VertexImpl vertex = new VertexImpl();
		return vertex;
	}

	@Override
	public State createState() {
		// StateImpl is built here with no base state and no nested state machine assigned; callers
		// set those links afterwards.
		StateImpl state = new StateImpl();
		return state;
	}

	@Override
	public ExcludedState createExcludedState() {
		ExcludedStateImpl excludedState = new ExcludedStateImpl();
		return excludedState;
	}

	@Override
	public Junction createJunction() {
		JunctionImpl junction = new JunctionImpl();
		return junction;
	}

	@Override
	public Choice createChoice() {
		ChoiceImpl choice = new ChoiceImpl();
		return choice;
	}

	@Override
	public EntryPoint createEntryPoint() {
		EntryPointImpl entryPoint = new EntryPointImpl();
		return entryPoint;
	}

	@Override
	public ExitPoint createExitPoint() {
		ExitPointImpl exitPoint = new ExitPointImpl();
		return exitPoint;
	}

	@Override
	public Transition createTransition() {
		TransitionImpl transition = new TransitionImpl();
		return transition;
	}

	@Override
	public InitialTransition createInitialTransition() {
		InitialTransitionImpl initialTransition = new InitialTransitionImpl();
		return initialTransition;
	}

	@Override
	public TriggeredTransition createTriggeredTransition() {
		// Triggered transitions carry their own trigger list, guard and effect on top of the
		// Transition source, target and base, all left unset at creation.
		TriggeredTransitionImpl triggeredTransition = new TriggeredTransitionImpl();
		return triggeredTransition;
	}

	@Override
	public NonTriggeredTransition createNonTriggeredTransition() {
		NonTriggeredTransitionImpl nonTriggeredTransition = new NonTriggeredTransitionImpl();
		return nonTriggeredTransition;
	}

	@Override
	public ExcludedTransition createExcludedTransition() {
		ExcludedTransitionImpl excludedTransition = new ExcludedTransitionImpl();
		return excludedTransition;
	}

	@Override
	public Trigger createTrigger() {
		TriggerImpl trigger = new TriggerImpl();
		return trigger;
	}

	@Override
	public Effect createEffect() {
		EffectImpl effect = new EffectImpl();
		return effect;
	}

	@Override
	public Guard createGuard() {
		GuardImpl guard = new GuardImpl();
		return guard;
	}

	@Override
	public NamedElement createNamedElement() {
		NamedElementImpl namedElement = new NamedElementImpl();
		return namedElement;
	}

	@Override
	public CodeSnippet createCodeSnippet() {
		CodeSnippetImpl codeSnippet = new CodeSnippetImpl();
		return codeSnippet;
	}

	@Override
	public Properties createProperties() {
		PropertiesImpl properties = new PropertiesImpl();
		return properties;
	}

	@Override
	public Property createProperty() {
		PropertyImpl property = new PropertyImpl();
		return property;
	}

	@Override
	public TemplateParameter createTemplateParameter() {
		TemplateParameterImpl templateParameter = new TemplateParameterImpl();
		return templateParameter;
	}

	@Override
	public Template createTemplate() {
		TemplateImpl template = new TemplateImpl();
		return template;
	}

	@Override
	public TypeTemplateParameter createTypeTemplateParameter() {
		TypeTemplateParameterImpl typeTemplateParameter = new TypeTemplateParameterImpl();
		return typeTemplateParameter;
	}

	@Override
	public NonTypeTemplateParameter createNonTypeTemplateParameter() {
		NonTypeTemplateParameterImpl nonTypeTemplateParameter = new NonTypeTemplateParameterImpl();
		return nonTypeTemplateParameter;
	}

	@Override
	public RedefinableElement createRedefinableElement() {
		RedefinableElementImpl redefinableElement = new RedefinableElementImpl();
		return redefinableElement;
	}

	@Override
	public InheritableElement createInheritableElement() {
		InheritableElementImpl inheritableElement = new InheritableElementImpl();
		return inheritableElement;
	}

	@Override
	public EntryAction createEntryAction() {
		EntryActionImpl entryAction = new EntryActionImpl();
		return entryAction;
	}

	@Override
	public ExitAction createExitAction() {
		ExitActionImpl exitAction = new ExitActionImpl();
		return exitAction;
	}

	public EventDirection createEventDirectionFromString(EDataType eDataType, String initialValue) {
		// EventDirection.get maps the string to an enumerator and returns null when nothing
		// matches; that null becomes an IllegalArgumentException naming both the rejected text and
		// the data type.
		EventDirection result = EventDirection.get(initialValue);
		// Failing fast here keeps a null enum value from being stored silently in a model
		// attribute during loading.
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertEventDirectionToString(EDataType eDataType, Object instanceValue) {
		// The enumerator's own toString supplies the serialized text, so whatever
		// createEventDirectionFromString accepts depends on that enum's get and toString staying
		// consistent.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public PartKind createPartKindFromString(EDataType eDataType, String initialValue) {
		// Same pattern as the EventDirection parser: PartKind.get returns null for an unknown
		// string, and the method throws instead of returning it.
		PartKind result = PartKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertPartKindToString(EDataType eDataType, Object instanceValue) {
		// Null passes through as null; otherwise the PartKind enumerator's toString is the stored
		// form.
		return instanceValue == null ? null : instanceValue.toString();
	}

	@Override
	public ArtlangPackage getArtlangPackage() {
		// Cast of the package that EFactoryImpl holds for this factory; it is the typed view used
		// by callers that need artlang-specific package metadata.
		return (ArtlangPackage)getEPackage();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static ArtlangPackage getPackage() {
		// Static access that ignores any factory instance and returns the package singleton
		// directly.
		return ArtlangPackage.eINSTANCE;
	}

} //ArtlangFactoryImpl
