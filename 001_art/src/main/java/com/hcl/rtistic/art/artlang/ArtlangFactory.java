package com.hcl.rtistic.art.artlang;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * @see com.hcl.rtistic.art.artlang.ArtlangPackage
 */
public interface ArtlangFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 */
	ArtlangFactory eINSTANCE = com.hcl.rtistic.art.artlang.impl.ArtlangFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Package</em>'.
	 * @return a new object of class '<em>Package</em>'.
	 */
	Package createPackage();

	/**
	 * Returns a new object of class '<em>Packaged Element</em>'.
	 * @return a new object of class '<em>Packaged Element</em>'.
	 */
	PackagedElement createPackagedElement();

	/**
	 * Returns a new object of class '<em>Protocol</em>'.
	 * @return a new object of class '<em>Protocol</em>'.
	 */
	Protocol createProtocol();

	/**
	 * Returns a new object of class '<em>Protocol Events</em>'.
	 * @return a new object of class '<em>Protocol Events</em>'.
	 */
	ProtocolEvents createProtocolEvents();

	/**
	 * Returns a new object of class '<em>Event</em>'.
	 * @return a new object of class '<em>Event</em>'.
	 */
	Event createEvent();

	/**
	 * Returns a new object of class '<em>Capsule</em>'.
	 * @return a new object of class '<em>Capsule</em>'.
	 */
	Capsule createCapsule();

	/**
	 * Returns a new object of class '<em>Ports</em>'.
	 * @return a new object of class '<em>Ports</em>'.
	 */
	Ports createPorts();

	/**
	 * Returns a new object of class '<em>Port Modifier</em>'.
	 * @return a new object of class '<em>Port Modifier</em>'.
	 */
	PortModifier createPortModifier();

	/**
	 * Returns a new object of class '<em>Port</em>'.
	 * @return a new object of class '<em>Port</em>'.
	 */
	Port createPort();

	/**
	 * Returns a new object of class '<em>Excluded Port</em>'.
	 * @return a new object of class '<em>Excluded Port</em>'.
	 */
	ExcludedPort createExcludedPort();

	/**
	 * Returns a new object of class '<em>Parts</em>'.
	 * @return a new object of class '<em>Parts</em>'.
	 */
	Parts createParts();

	/**
	 * Returns a new object of class '<em>Part</em>'.
	 * @return a new object of class '<em>Part</em>'.
	 */
	Part createPart();

	/**
	 * Returns a new object of class '<em>Excluded Part</em>'.
	 * @return a new object of class '<em>Excluded Part</em>'.
	 */
	ExcludedPart createExcludedPart();

	/**
	 * Returns a new object of class '<em>Connector</em>'.
	 * @return a new object of class '<em>Connector</em>'.
	 */
	Connector createConnector();

	/**
	 * Returns a new object of class '<em>Connector End</em>'.
	 * @return a new object of class '<em>Connector End</em>'.
	 */
	ConnectorEnd createConnectorEnd();

	/**
	 * Returns a new object of class '<em>Class</em>'.
	 * @return a new object of class '<em>Class</em>'.
	 */
	Class createClass();

	/**
	 * Returns a new object of class '<em>Trigger Operations</em>'.
	 * @return a new object of class '<em>Trigger Operations</em>'.
	 */
	TriggerOperations createTriggerOperations();

	/**
	 * Returns a new object of class '<em>Trigger Operation</em>'.
	 * @return a new object of class '<em>Trigger Operation</em>'.
	 */
	TriggerOperation createTriggerOperation();

	/**
	 * Returns a new object of class '<em>Trigger Operation Parameter</em>'.
	 * @return a new object of class '<em>Trigger Operation Parameter</em>'.
	 */
	TriggerOperationParameter createTriggerOperationParameter();

	/**
	 * Returns a new object of class '<em>State Machine</em>'.
	 * @return a new object of class '<em>State Machine</em>'.
	 */
	StateMachine createStateMachine();

	/**
	 * Returns a new object of class '<em>Top State Machine</em>'.
	 * @return a new object of class '<em>Top State Machine</em>'.
	 */
	TopStateMachine createTopStateMachine();

	/**
	 * Returns a new object of class '<em>Nested State Machine</em>'.
	 * @return a new object of class '<em>Nested State Machine</em>'.
	 */
	NestedStateMachine createNestedStateMachine();

	/**
	 * Returns a new object of class '<em>Vertex</em>'.
	 * @return a new object of class '<em>Vertex</em>'.
	 */
	Vertex createVertex();

	/**
	 * Returns a new object of class '<em>State</em>'.
	 * @return a new object of class '<em>State</em>'.
	 */
	State createState();

	/**
	 * Returns a new object of class '<em>Excluded State</em>'.
	 * @return a new object of class '<em>Excluded State</em>'.
	 */
	ExcludedState createExcludedState();

	/**
	 * Returns a new object of class '<em>Junction</em>'.
	 * @return a new object of class '<em>Junction</em>'.
	 */
	Junction createJunction();

	/**
	 * Returns a new object of class '<em>Choice</em>'.
	 * @return a new object of class '<em>Choice</em>'.
	 */
	Choice createChoice();

	/**
	 * Returns a new object of class '<em>Entry Point</em>'.
	 * @return a new object of class '<em>Entry Point</em>'.
	 */
	EntryPoint createEntryPoint();

	/**
	 * Returns a new object of class '<em>Exit Point</em>'.
	 * @return a new object of class '<em>Exit Point</em>'.
	 */
	ExitPoint createExitPoint();

	/**
	 * Returns a new object of class '<em>Transition</em>'.
	 * @return a new object of class '<em>Transition</em>'.
	 */
	Transition createTransition();

	/**
	 * Returns a new object of class '<em>Initial Transition</em>'.
	 * @return a new object of class '<em>Initial Transition</em>'.
	 */
	InitialTransition createInitialTransition();

	/**
	 * Returns a new object of class '<em>Triggered Transition</em>'.
	 * @return a new object of class '<em>Triggered Transition</em>'.
	 */
	TriggeredTransition createTriggeredTransition();

	/**
	 * Returns a new object of class '<em>Non Triggered Transition</em>'.
	 * @return a new object of class '<em>Non Triggered Transition</em>'.
	 */
	NonTriggeredTransition createNonTriggeredTransition();

	/**
	 * Returns a new object of class '<em>Excluded Transition</em>'.
	 * @return a new object of class '<em>Excluded Transition</em>'.
	 */
	ExcludedTransition createExcludedTransition();

	/**
	 * Returns a new object of class '<em>Trigger</em>'.
	 * @return a new object of class '<em>Trigger</em>'.
	 */
	Trigger createTrigger();

	/**
	 * Returns a new object of class '<em>Effect</em>'.
	 * @return a new object of class '<em>Effect</em>'.
	 */
	Effect createEffect();

	/**
	 * Returns a new object of class '<em>Guard</em>'.
	 * @return a new object of class '<em>Guard</em>'.
	 */
	Guard createGuard();

	/**
	 * Returns a new object of class '<em>Named Element</em>'.
	 * @return a new object of class '<em>Named Element</em>'.
	 */
	NamedElement createNamedElement();

	/**
	 * Returns a new object of class '<em>Code Snippet</em>'.
	 * @return a new object of class '<em>Code Snippet</em>'.
	 */
	CodeSnippet createCodeSnippet();

	/**
	 * Returns a new object of class '<em>Properties</em>'.
	 * @return a new object of class '<em>Properties</em>'.
	 */
	Properties createProperties();

	/**
	 * Returns a new object of class '<em>Property</em>'.
	 * @return a new object of class '<em>Property</em>'.
	 */
	Property createProperty();

	/**
	 * Returns a new object of class '<em>Template Parameter</em>'.
	 * @return a new object of class '<em>Template Parameter</em>'.
	 */
	TemplateParameter createTemplateParameter();

	/**
	 * Returns a new object of class '<em>Template</em>'.
	 * @return a new object of class '<em>Template</em>'.
	 */
	Template createTemplate();

	/**
	 * Returns a new object of class '<em>Type Template Parameter</em>'.
	 * @return a new object of class '<em>Type Template Parameter</em>'.
	 */
	TypeTemplateParameter createTypeTemplateParameter();

	/**
	 * Returns a new object of class '<em>Non Type Template Parameter</em>'.
	 * @return a new object of class '<em>Non Type Template Parameter</em>'.
	 */
	NonTypeTemplateParameter createNonTypeTemplateParameter();

	/**
	 * Returns a new object of class '<em>Redefinable Element</em>'.
	 * @return a new object of class '<em>Redefinable Element</em>'.
	 */
	RedefinableElement createRedefinableElement();

	/**
	 * Returns a new object of class '<em>Inheritable Element</em>'.
	 * @return a new object of class '<em>Inheritable Element</em>'.
	 */
	InheritableElement createInheritableElement();

	/**
	 * Returns a new object of class '<em>Entry Action</em>'.
	 * @return a new object of class '<em>Entry Action</em>'.
	 */
	EntryAction createEntryAction();

	/**
	 * Returns a new object of class '<em>Exit Action</em>'.
	 * @return a new object of class '<em>Exit Action</em>'.
	 */
	ExitAction createExitAction();

	/**
	 * Returns the package supported by this factory.
	 * @return the package supported by this factory.
	 */
	ArtlangPackage getArtlangPackage();

} //ArtlangFactory
