/*
 * Builds the Ecore metamodel for the artlang language and registers it under its namespace URI. It
 * defines 49 classes and 2 enumerations, along with their references, attributes, operations and
 * supertypes. The static init() is the entry point: it reuses or creates the single instance, then
 * runs createPackageContents, initializePackageContents and freeze, in that order, and finally
 * registers the result. The first phase fills the EClass and EEnum fields with bare objects that
 * carry numeric IDs. The second phase names, types and links them. Every accessor finds its
 * feature or operation by its position in the owning class's own lists, so creation order and
 * accessor indices must stay in step.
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

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Single metamodel instance for artlang. The private constructor leaves init() as the only way to
 * obtain one. The getters return the classes, features and operations that the rest of the program
 * uses to inspect or reflectively change artlang models.
 */
public class ArtlangPackageImpl extends EPackageImpl implements ArtlangPackage {
	/**
	 * One handle per metaclass. Each stays null until createPackageContents runs; every feature
	 * and operation accessor below dereferences one of these, so calling an accessor before then
	 * throws a NullPointerException.
	 */
	private EClass packageEClass = null;
	private EClass packagedElementEClass = null;
	private EClass protocolEClass = null;
	private EClass protocolEventsEClass = null;
	private EClass eventEClass = null;
	private EClass capsuleEClass = null;
	private EClass portsEClass = null;
	private EClass portModifierEClass = null;
	private EClass portEClass = null;
	private EClass excludedPortEClass = null;
	private EClass partsEClass = null;
	private EClass partEClass = null;
	private EClass excludedPartEClass = null;
	private EClass connectorEClass = null;
	private EClass connectorEndEClass = null;
	private EClass classEClass = null;
	private EClass triggerOperationsEClass = null;
	private EClass triggerOperationEClass = null;
	private EClass triggerOperationParameterEClass = null;
	private EClass stateMachineEClass = null;
	private EClass topStateMachineEClass = null;
	private EClass nestedStateMachineEClass = null;
	private EClass vertexEClass = null;
	private EClass stateEClass = null;
	private EClass excludedStateEClass = null;
	private EClass junctionEClass = null;
	private EClass choiceEClass = null;
	private EClass entryPointEClass = null;
	private EClass exitPointEClass = null;
	private EClass transitionEClass = null;
	private EClass initialTransitionEClass = null;
	private EClass triggeredTransitionEClass = null;
	private EClass nonTriggeredTransitionEClass = null;
	private EClass excludedTransitionEClass = null;
	private EClass triggerEClass = null;
	private EClass effectEClass = null;
	private EClass guardEClass = null;
	private EClass namedElementEClass = null;
	private EClass codeSnippetEClass = null;
	private EClass propertiesEClass = null;
	private EClass propertyEClass = null;
	private EClass templateParameterEClass = null;
	private EClass templateEClass = null;
	private EClass typeTemplateParameterEClass = null;
	private EClass nonTypeTemplateParameterEClass = null;
	private EClass redefinableElementEClass = null;
	private EClass inheritableElementEClass = null;
	private EClass entryActionEClass = null;
	private EClass exitActionEClass = null;
	/**
	 * Handles for the two enumerations. createEEnum gives them classifier IDs 49 and 50, after the
	 * 49 classes numbered 0 to 48.
	 */
	private EEnum eventDirectionEEnum = null;
	private EEnum partKindEEnum = null;
	/**
	 * Hands the namespace URI and the shared factory instance to the library base class, tying
	 * this package to the factory that creates model objects. The constructor is private, so only
	 * init() builds an instance.
	 */
	private ArtlangPackageImpl() {
		super("http://www.hcl.com/rtistic/artlang", ArtlangFactory.eINSTANCE);
	}
	/**
	 * Static guard shared by all callers of init(). Once true, later calls skip construction and
	 * return whatever the global registry holds for the namespace URI.
	 */
	private static boolean isInited = false;
	/**
	 * Returns the fully built artlang package. Only the first call builds it; later calls just
	 * look it up.
	 */
	public static ArtlangPackage init() {
		// Already built, so the package comes from the global registry. getEPackage is used rather
		// than get because it resolves a registry entry that is still only a descriptor.
		if (isInited) return (ArtlangPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.hcl.com/rtistic/artlang");
		// The registry may already hold an entry for this URI, for example a lazily loading
		// descriptor, or it may hold none. Both cases fall through to the next line.
		Object registeredArtlangPackage = EPackage.Registry.INSTANCE.get("http://www.hcl.com/rtistic/artlang");
		// An existing instance of this class is reused; a descriptor, or no entry at all, leads to
		// a fresh instance.
		ArtlangPackageImpl theArtlangPackage = registeredArtlangPackage instanceof ArtlangPackageImpl ? (ArtlangPackageImpl)registeredArtlangPackage : new ArtlangPackageImpl();
		// The flag is set before the contents are built, so a nested init() call made during
		// construction returns early instead of starting a second build.
		isInited = true;
		// Phase one: creates every class, feature, operation and enumeration with its numeric ID.
		// The next line needs these objects to exist first.
		theArtlangPackage.createPackageContents();
		// Phase two: sets names, supertypes, types and multiplicities on the objects created in
		// phase one.
		theArtlangPackage.initializePackageContents();
		// Freezing happens only after both phases, once the metamodel is complete. After this
		// point the metamodel is meant to stay unchanged.
		theArtlangPackage.freeze();
		EPackage.Registry.INSTANCE.put("http://www.hcl.com/rtistic/artlang", theArtlangPackage);
		return theArtlangPackage;
	}
	/**
	 * Classifier accessors return the stored handle without any lookup. The result is null before
	 * createPackageContents has run.
	 */
	public EClass getPackage() {
		return packageEClass;
	}
	/**
	 * The index counts only the features this class declares itself, in the order
	 * createPackageContents added them. Inherited features are not in this list. Reordering the
	 * createEReference or createEAttribute calls for a class would silently make these accessors
	 * return the wrong feature or fail the cast.
	 */
	public EReference getPackage_PackagedElement() {
		return (EReference)packageEClass.getEStructuralFeatures().get(0);
	}
	public EClass getPackagedElement() {
		return packagedElementEClass;
	}
	public EClass getProtocol() {
		return protocolEClass;
	}
	/**
	 * Index 0 here is the same reference that createPackageContents created with feature ID 2. The
	 * ID counts all features including the two inherited from NamedElement, while
	 * getEStructuralFeatures holds only the three features Protocol declares.
	 */
	public EReference getProtocol_Base() {
		return (EReference)protocolEClass.getEStructuralFeatures().get(0);
	}
	public EReference getProtocol_ProtocolEvents() {
		return (EReference)protocolEClass.getEStructuralFeatures().get(1);
	}
	public EReference getProtocol_CodeSnippet() {
		return (EReference)protocolEClass.getEStructuralFeatures().get(2);
	}
	public EClass getProtocolEvents() {
		return protocolEventsEClass;
	}
	/**
	 * The cast to EAttribute or EReference must match the kind created at that position.
	 * ProtocolEvents creates an attribute first and then a reference, so index 0 is an attribute
	 * and index 1 is a reference.
	 */
	public EAttribute getProtocolEvents_Direction() {
		return (EAttribute)protocolEventsEClass.getEStructuralFeatures().get(0);
	}
	public EReference getProtocolEvents_Event() {
		return (EReference)protocolEventsEClass.getEStructuralFeatures().get(1);
	}
	public EClass getEvent() {
		return eventEClass;
	}
	/**
	 * baseEvent is a single, non-containment reference to another Event, and datatype is a single
	 * string. Both sit at positions 0 and 1 of Event's own features.
	 */
	public EReference getEvent_BaseEvent() {
		return (EReference)eventEClass.getEStructuralFeatures().get(0);
	}
	public EAttribute getEvent_Datatype() {
		return (EAttribute)eventEClass.getEStructuralFeatures().get(1);
	}
	/**
	 * Operation accessors index into the class's own operations, again in creation order. No
	 * parameters are ever added to these operations, so each one is declared with an empty
	 * parameter list.
	 */
	public EOperation getEvent__GetDirection() {
		return (EOperation)eventEClass.getEOperations().get(0);
	}
	/**
	 * Event declares its own getRedefinedElement at position 1, created with operation ID 2. It
	 * redeclares the operation Event inherits from RedefinableElement, which holds operation ID 0.
	 */
	public EOperation getEvent__GetRedefinedElement() {
		return (EOperation)eventEClass.getEOperations().get(1);
	}
	public EClass getCapsule() {
		return capsuleEClass;
	}
	/**
	 * Capsule's eight own features. Positions 0 to 5 are references and 6 to 7 are attributes,
	 * mirroring the order of the createEReference and createEAttribute calls for capsuleEClass.
	 */
	public EReference getCapsule_Base() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(0);
	}
	public EReference getCapsule_Ports() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(1);
	}
	public EReference getCapsule_Parts() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(2);
	}
	public EReference getCapsule_Connectors() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(3);
	}
	public EReference getCapsule_StateMachine() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(4);
	}
	public EReference getCapsule_CodeSnippet() {
		return (EReference)capsuleEClass.getEStructuralFeatures().get(5);
	}
	/**
	 * baseCode is a many-valued string attribute with an upper bound of -1, so its value is a list
	 * of strings rather than a single string.
	 */
	public EAttribute getCapsule_BaseCode() {
		return (EAttribute)capsuleEClass.getEStructuralFeatures().get(6);
	}
	public EAttribute getCapsule_Abstract() {
		return (EAttribute)capsuleEClass.getEStructuralFeatures().get(7);
	}
	public EClass getPorts() {
		return portsEClass;
	}
	/**
	 * Ports groups one optional modifier and any number of ports. Both are containment references,
	 * so deleting a Ports object also removes its modifier and its ports.
	 */
	public EReference getPorts_Modifier() {
		return (EReference)portsEClass.getEStructuralFeatures().get(0);
	}
	public EReference getPorts_Port() {
		return (EReference)portsEClass.getEStructuralFeatures().get(1);
	}
	public EClass getPortModifier() {
		return portModifierEClass;
	}
	/**
	 * Six boolean flags on a port modifier, at positions 0 to 5. No default literal is given, so
	 * each starts as the boolean type's default.
	 */
	public EAttribute getPortModifier_Service() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(0);
	}
	public EAttribute getPortModifier_Behavior() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(1);
	}
	public EAttribute getPortModifier_Notify() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(2);
	}
	public EAttribute getPortModifier_Unwired() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(3);
	}
	public EAttribute getPortModifier_Publish() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(4);
	}
	public EAttribute getPortModifier_Subscribe() {
		return (EAttribute)portModifierEClass.getEStructuralFeatures().get(5);
	}
	public EClass getPort() {
		return portEClass;
	}
	/**
	 * Port's own features alternate between references and attributes: basePort, conjugated, type,
	 * codeMultiplicity, upper. Each accessor's cast must follow that alternation.
	 */
	public EReference getPort_BasePort() {
		return (EReference)portEClass.getEStructuralFeatures().get(0);
	}
	public EAttribute getPort_Conjugated() {
		return (EAttribute)portEClass.getEStructuralFeatures().get(1);
	}
	public EReference getPort_Type() {
		return (EReference)portEClass.getEStructuralFeatures().get(2);
	}
	public EAttribute getPort_CodeMultiplicity() {
		return (EAttribute)portEClass.getEStructuralFeatures().get(3);
	}
	/**
	 * upper is an int whose default literal is "-1", so a port that never had upper set reads -1.
	 */
	public EAttribute getPort_Upper() {
		return (EAttribute)portEClass.getEStructuralFeatures().get(4);
	}
	/**
	 * Port declares eight boolean, string or element-returning operations, at positions 0 to 7
	 * with operation IDs 1 to 8. ID 0 is taken by the getRedefinedElement operation Port inherits
	 * from RedefinableElement.
	 */
	public EOperation getPort__IsService() {
		return (EOperation)portEClass.getEOperations().get(0);
	}
	public EOperation getPort__IsBehavior() {
		return (EOperation)portEClass.getEOperations().get(1);
	}
	public EOperation getPort__IsNotify() {
		return (EOperation)portEClass.getEOperations().get(2);
	}
	public EOperation getPort__GetRedefinedElement() {
		return (EOperation)portEClass.getEOperations().get(3);
	}
	public EOperation getPort__GetMultiplicityString() {
		return (EOperation)portEClass.getEOperations().get(4);
	}
	public EOperation getPort__IsWired() {
		return (EOperation)portEClass.getEOperations().get(5);
	}
	public EOperation getPort__IsPublish() {
		return (EOperation)portEClass.getEOperations().get(6);
	}
	public EOperation getPort__IsSubscribe() {
		return (EOperation)portEClass.getEOperations().get(7);
	}
	/**
	 * ExcludedPort declares nothing of its own. It only subclasses Port, so it carries all of
	 * Port's features and operations.
	 */
	public EClass getExcludedPort() {
		return excludedPortEClass;
	}
	public EClass getParts() {
		return partsEClass;
	}
	/**
	 * kind is typed by the PartKind enumeration, and part is a containment list of Part objects.
	 */
	public EAttribute getParts_Kind() {
		return (EAttribute)partsEClass.getEStructuralFeatures().get(0);
	}
	public EReference getParts_Part() {
		return (EReference)partsEClass.getEStructuralFeatures().get(1);
	}
	public EClass getPart() {
		return partEClass;
	}
	/**
	 * Part's six own features: two references, three attributes and then one more reference. This
	 * interleaving is why positions 2 to 4 cast to EAttribute while positions 0, 1 and 5 cast to
	 * EReference.
	 */
	public EReference getPart_BasePart() {
		return (EReference)partEClass.getEStructuralFeatures().get(0);
	}
	public EReference getPart_Type() {
		return (EReference)partEClass.getEStructuralFeatures().get(1);
	}
	public EAttribute getPart_Lower() {
		return (EAttribute)partEClass.getEStructuralFeatures().get(2);
	}
	public EAttribute getPart_Upper() {
		return (EAttribute)partEClass.getEStructuralFeatures().get(3);
	}
	public EAttribute getPart_CodeMultiplicity() {
		return (EAttribute)partEClass.getEStructuralFeatures().get(4);
	}
	public EReference getPart_CodeSnippet() {
		return (EReference)partEClass.getEStructuralFeatures().get(5);
	}
	/**
	 * Part declares three operations at positions 0 to 2, created with operation IDs 1 to 3 after
	 * the one it inherits.
	 */
	public EOperation getPart__GetRedefinedElement() {
		return (EOperation)partEClass.getEOperations().get(0);
	}
	public EOperation getPart__GetKind() {
		return (EOperation)partEClass.getEOperations().get(1);
	}
	public EOperation getPart__GetMultiplicityString() {
		return (EOperation)partEClass.getEOperations().get(2);
	}
	public EClass getExcludedPart() {
		return excludedPartEClass;
	}
	public EClass getConnector() {
		return connectorEClass;
	}
	/**
	 * A connector owns its two ends through single containment references, so each end belongs to
	 * exactly one connector.
	 */
	public EReference getConnector_End1() {
		return (EReference)connectorEClass.getEStructuralFeatures().get(0);
	}
	public EReference getConnector_End2() {
		return (EReference)connectorEClass.getEStructuralFeatures().get(1);
	}
	public EClass getConnectorEnd() {
		return connectorEndEClass;
	}
	/**
	 * A connector end points to a part and a port by non-containment references. Both are
	 * optional, with lower bound 0.
	 */
	public EReference getConnectorEnd_Part() {
		return (EReference)connectorEndEClass.getEStructuralFeatures().get(0);
	}
	public EReference getConnectorEnd_Port() {
		return (EReference)connectorEndEClass.getEStructuralFeatures().get(1);
	}
	/**
	 * Returns the metaclass handle for the artlang Class type.
	 */
	public EClass getClass_() {
		return classEClass;
	}
	/**
	 * Class's own features start with base. Unlike Capsule.base, this one is many-valued and
	 * non-unique, so the same Class may appear in the list more than once.
	 */
	public EReference getClass_Base() {
		return (EReference)classEClass.getEStructuralFeatures().get(0);
	}
	public EReference getClass_TriggerOperations() {
		return (EReference)classEClass.getEStructuralFeatures().get(1);
	}
	public EReference getClass_StateMachine() {
		return (EReference)classEClass.getEStructuralFeatures().get(2);
	}
	public EReference getClass_CodeSnippet() {
		return (EReference)classEClass.getEStructuralFeatures().get(3);
	}
	public EAttribute getClass_BaseCode() {
		return (EAttribute)classEClass.getEStructuralFeatures().get(4);
	}
	public EAttribute getClass_Abstract() {
		return (EAttribute)classEClass.getEStructuralFeatures().get(5);
	}
	public EClass getTriggerOperations() {
		return triggerOperationsEClass;
	}
	/**
	 * TriggerOperations has a single feature, a containment list of TriggerOperation objects.
	 */
	public EReference getTriggerOperations_TriggerOperation() {
		return (EReference)triggerOperationsEClass.getEStructuralFeatures().get(0);
	}
	public EClass getTriggerOperation() {
		return triggerOperationEClass;
	}
	/**
	 * A trigger operation contains its parameters in order, and each parameter carries a single
	 * string type attribute.
	 */
	public EReference getTriggerOperation_Parameter() {
		return (EReference)triggerOperationEClass.getEStructuralFeatures().get(0);
	}
	public EClass getTriggerOperationParameter() {
		return triggerOperationParameterEClass;
	}
	public EAttribute getTriggerOperationParameter_Type() {
		return (EAttribute)triggerOperationParameterEClass.getEStructuralFeatures().get(0);
	}
	public EClass getStateMachine() {
		return stateMachineEClass;
	}
	/**
	 * subvertex and transition are the two containment lists every state machine holds. They are
	 * inherited by both TopStateMachine and NestedStateMachine, which accounts for
	 * NestedStateMachine's own features starting at feature ID 2.
	 */
	public EReference getStateMachine_Subvertex() {
		return (EReference)stateMachineEClass.getEStructuralFeatures().get(0);
	}
	public EReference getStateMachine_Transition() {
		return (EReference)stateMachineEClass.getEStructuralFeatures().get(1);
	}
	/**
	 * TopStateMachine declares nothing beyond StateMachine. Capsule and Class each contain at most
	 * one through their stateMachine references.
	 */
	public EClass getTopStateMachine() {
		return topStateMachineEClass;
	}
	public EClass getNestedStateMachine() {
		return nestedStateMachineEClass;
	}
	/**
	 * A nested state machine contains lists of entry and exit actions. Its two string-returning
	 * operations sit at positions 0 and 1; it inherits no operations, so their IDs are also 0 and
	 * 1.
	 */
	public EReference getNestedStateMachine_Entry() {
		return (EReference)nestedStateMachineEClass.getEStructuralFeatures().get(0);
	}
	public EReference getNestedStateMachine_Exit() {
		return (EReference)nestedStateMachineEClass.getEStructuralFeatures().get(1);
	}
	public EOperation getNestedStateMachine__GetEntryCode() {
		return (EOperation)nestedStateMachineEClass.getEOperations().get(0);
	}
	public EOperation getNestedStateMachine__GetExitCode() {
		return (EOperation)nestedStateMachineEClass.getEOperations().get(1);
	}
	public EClass getVertex() {
		return vertexEClass;
	}
	public EClass getState() {
		return stateEClass;
	}
	/**
	 * A State has an optional baseState reference and at most one contained NestedStateMachine, so
	 * nesting goes from State to NestedStateMachine to further vertices.
	 */
	public EReference getState_BaseState() {
		return (EReference)stateEClass.getEStructuralFeatures().get(0);
	}
	public EReference getState_StateMachine() {
		return (EReference)stateEClass.getEStructuralFeatures().get(1);
	}
	/**
	 * isComposite and getRedefinedElement are State's own operations at positions 0 and 1, with
	 * IDs 1 and 2 after the inherited one.
	 */
	public EOperation getState__IsComposite() {
		return (EOperation)stateEClass.getEOperations().get(0);
	}
	public EOperation getState__GetRedefinedElement() {
		return (EOperation)stateEClass.getEOperations().get(1);
	}
	public EClass getExcludedState() {
		return excludedStateEClass;
	}
	/**
	 * Junction, Choice, EntryPoint and ExitPoint are plain Vertex subclasses with no features of
	 * their own, so each carries only the inherited name and properties.
	 */
	public EClass getJunction() {
		return junctionEClass;
	}
	public EClass getChoice() {
		return choiceEClass;
	}
	public EClass getEntryPoint() {
		return entryPointEClass;
	}
	public EClass getExitPoint() {
		return exitPointEClass;
	}
	public EClass getTransition() {
		return transitionEClass;
	}
	/**
	 * Every transition has optional baseTransition, source and target references. source and
	 * target point to any Vertex without containing it; the vertices themselves live in the state
	 * machine's subvertex list.
	 */
	public EReference getTransition_BaseTransition() {
		return (EReference)transitionEClass.getEStructuralFeatures().get(0);
	}
	public EReference getTransition_Source() {
		return (EReference)transitionEClass.getEStructuralFeatures().get(1);
	}
	public EReference getTransition_Target() {
		return (EReference)transitionEClass.getEStructuralFeatures().get(2);
	}
	public EOperation getTransition__IsInternal() {
		return (EOperation)transitionEClass.getEOperations().get(0);
	}
	public EOperation getTransition__GetRedefinedElement() {
		return (EOperation)transitionEClass.getEOperations().get(1);
	}
	public EClass getInitialTransition() {
		return initialTransitionEClass;
	}
	/**
	 * InitialTransition's effect is its own feature at position 0, yet it was created with feature
	 * ID 5. IDs 0 to 4 are taken by name and properties from NamedElement plus the three
	 * Transition references.
	 */
	public EReference getInitialTransition_Effect() {
		return (EReference)initialTransitionEClass.getEStructuralFeatures().get(0);
	}
	public EClass getTriggeredTransition() {
		return triggeredTransitionEClass;
	}
	/**
	 * A triggered transition contains any number of triggers plus at most one guard and one
	 * effect.
	 */
	public EReference getTriggeredTransition_Trigger() {
		return (EReference)triggeredTransitionEClass.getEStructuralFeatures().get(0);
	}
	public EReference getTriggeredTransition_Guard() {
		return (EReference)triggeredTransitionEClass.getEStructuralFeatures().get(1);
	}
	public EReference getTriggeredTransition_Effect() {
		return (EReference)triggeredTransitionEClass.getEStructuralFeatures().get(2);
	}
	public EClass getNonTriggeredTransition() {
		return nonTriggeredTransitionEClass;
	}
	/**
	 * A non-triggered transition has only an optional guard and effect, at positions 0 and 1 and
	 * feature IDs 5 and 6.
	 */
	public EReference getNonTriggeredTransition_Guard() {
		return (EReference)nonTriggeredTransitionEClass.getEStructuralFeatures().get(0);
	}
	public EReference getNonTriggeredTransition_Effect() {
		return (EReference)nonTriggeredTransitionEClass.getEStructuralFeatures().get(1);
	}
	public EClass getExcludedTransition() {
		return excludedTransitionEClass;
	}
	public EClass getTrigger() {
		return triggerEClass;
	}
	/**
	 * Trigger has no supertype, so its feature IDs 0 to 6 equal its positions. The order port,
	 * event, anyEvent, triggerOperation, parameterType, guard, properties mixes references and
	 * attributes, and each cast follows that order.
	 */
	public EReference getTrigger_Port() {
		return (EReference)triggerEClass.getEStructuralFeatures().get(0);
	}
	public EReference getTrigger_Event() {
		return (EReference)triggerEClass.getEStructuralFeatures().get(1);
	}
	public EAttribute getTrigger_AnyEvent() {
		return (EAttribute)triggerEClass.getEStructuralFeatures().get(2);
	}
	public EReference getTrigger_TriggerOperation() {
		return (EReference)triggerEClass.getEStructuralFeatures().get(3);
	}
	/**
	 * parameterType is a many-valued, non-unique string list, so repeated type strings are kept.
	 */
	public EAttribute getTrigger_ParameterType() {
		return (EAttribute)triggerEClass.getEStructuralFeatures().get(4);
	}
	public EReference getTrigger_Guard() {
		return (EReference)triggerEClass.getEStructuralFeatures().get(5);
	}
	public EReference getTrigger_Properties() {
		return (EReference)triggerEClass.getEStructuralFeatures().get(6);
	}
	public EClass getEffect() {
		return effectEClass;
	}
	/**
	 * Effect and Guard each hold a single string code attribute and nothing else.
	 */
	public EAttribute getEffect_Code() {
		return (EAttribute)effectEClass.getEStructuralFeatures().get(0);
	}
	public EClass getGuard() {
		return guardEClass;
	}
	public EAttribute getGuard_Code() {
		return (EAttribute)guardEClass.getEStructuralFeatures().get(0);
	}
	public EClass getNamedElement() {
		return namedElementEClass;
	}
	/**
	 * name and properties are the two features that every NamedElement subclass inherits at
	 * feature IDs 0 and 1. That is why most classes' own feature IDs start at 2.
	 */
	public EAttribute getNamedElement_Name() {
		return (EAttribute)namedElementEClass.getEStructuralFeatures().get(0);
	}
	public EReference getNamedElement_Properties() {
		return (EReference)namedElementEClass.getEStructuralFeatures().get(1);
	}
	public EClass getCodeSnippet() {
		return codeSnippetEClass;
	}
	/**
	 * CodeSnippet's code attribute gets feature ID 2 after the two inherited NamedElement
	 * features. Its getUserVisibleName operation is ID 0 because none of its supertypes declare
	 * operations.
	 */
	public EAttribute getCodeSnippet_Code() {
		return (EAttribute)codeSnippetEClass.getEStructuralFeatures().get(0);
	}
	public EOperation getCodeSnippet__GetUserVisibleName() {
		return (EOperation)codeSnippetEClass.getEOperations().get(0);
	}
	public EClass getProperties() {
		return propertiesEClass;
	}
	/**
	 * Properties contains an ordered list of Property objects, and each Property holds a single
	 * string value.
	 */
	public EReference getProperties_Property() {
		return (EReference)propertiesEClass.getEStructuralFeatures().get(0);
	}
	public EOperation getProperties__GetUserVisibleName() {
		return (EOperation)propertiesEClass.getEOperations().get(0);
	}
	public EClass getProperty() {
		return propertyEClass;
	}
	public EAttribute getProperty_Value() {
		return (EAttribute)propertyEClass.getEStructuralFeatures().get(0);
	}
	public EOperation getProperty__GetStringValue() {
		return (EOperation)propertyEClass.getEOperations().get(0);
	}
	public EClass getTemplateParameter() {
		return templateParameterEClass;
	}
	/**
	 * TemplateParameter adds default at feature ID 2. TypeTemplateParameter adds nothing, while
	 * NonTypeTemplateParameter adds type at ID 3.
	 */
	public EAttribute getTemplateParameter_Default() {
		return (EAttribute)templateParameterEClass.getEStructuralFeatures().get(0);
	}
	public EClass getTemplate() {
		return templateEClass;
	}
	/**
	 * templateParameter is the only feature of Template. As a supertype of Capsule and Class, it
	 * pushes their own feature IDs to start at 3.
	 */
	public EReference getTemplate_TemplateParameter() {
		return (EReference)templateEClass.getEStructuralFeatures().get(0);
	}
	public EClass getTypeTemplateParameter() {
		return typeTemplateParameterEClass;
	}
	public EClass getNonTypeTemplateParameter() {
		return nonTypeTemplateParameterEClass;
	}
	/**
	 * type is NonTypeTemplateParameter's only own feature, at position 0 and feature ID 3.
	 */
	public EAttribute getNonTypeTemplateParameter_Type() {
		return (EAttribute)nonTypeTemplateParameterEClass.getEStructuralFeatures().get(0);
	}
	public EClass getRedefinableElement() {
		return redefinableElementEClass;
	}
	/**
	 * The single getRedefinedElement operation with ID 0 that Event, Port, Part, State and
	 * Transition inherit. Each of those redeclares it at a higher ID.
	 */
	public EOperation getRedefinableElement__GetRedefinedElement() {
		return (EOperation)redefinableElementEClass.getEOperations().get(0);
	}
	public EClass getInheritableElement() {
		return inheritableElementEClass;
	}
	public EClass getEntryAction() {
		return entryActionEClass;
	}
	/**
	 * EntryAction and ExitAction each carry one string code attribute at position and ID 0.
	 */
	public EAttribute getEntryAction_Code() {
		return (EAttribute)entryActionEClass.getEStructuralFeatures().get(0);
	}
	public EClass getExitAction() {
		return exitActionEClass;
	}
	public EAttribute getExitAction_Code() {
		return (EAttribute)exitActionEClass.getEStructuralFeatures().get(0);
	}
	/**
	 * Enumeration accessors return the stored EEnum handles. They are null until
	 * createPackageContents has run.
	 */
	public EEnum getEventDirection() {
		return eventDirectionEEnum;
	}
	public EEnum getPartKind() {
		return partKindEEnum;
	}
	/**
	 * The factory passed to the constructor, cast back to its artlang type. It is the shared
	 * factory instance unless the registry had held a different package instance.
	 */
	public ArtlangFactory getArtlangFactory() {
		return (ArtlangFactory)getEFactoryInstance();
	}
	/**
	 * Instance guard that makes createPackageContents run its body at most once per instance.
	 */
	private boolean isCreated = false;
	/**
	 * Phase one of construction. It creates each metaclass, feature, operation and enumeration
	 * with its numeric ID, without names or types. The integer on createEClass and createEEnum is
	 * the classifier ID. The integer on createEReference, createEAttribute and createEOperation is
	 * the ID within all of the class's features or operations, inherited ones included. The calls
	 * for each class must run in the same order as the accessor indices above.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// Classifier IDs run from 0 upward in the order the handles are created, ending with 50
		// for the second enumeration.
		packageEClass = createEClass(0);
		createEReference(packageEClass, 0);
		packagedElementEClass = createEClass(1);
		protocolEClass = createEClass(2);
		// Protocol inherits name and properties from NamedElement as feature IDs 0 and 1, so its
		// own references take IDs 2, 3 and 4. They land at positions 0, 1 and 2 of its own list,
		// which is what getProtocol_Base and its two neighbours read.
		createEReference(protocolEClass, 2);
		createEReference(protocolEClass, 3);
		createEReference(protocolEClass, 4);
		protocolEventsEClass = createEClass(3);
		createEAttribute(protocolEventsEClass, 0);
		createEReference(protocolEventsEClass, 1);
		eventEClass = createEClass(4);
		// Event's own features also start at 2 because of the inherited NamedElement features.
		createEReference(eventEClass, 2);
		createEAttribute(eventEClass, 3);
		// Event's operations start at ID 1, because ID 0 is the getRedefinedElement inherited from
		// RedefinableElement.
		createEOperation(eventEClass, 1);
		createEOperation(eventEClass, 2);
		capsuleEClass = createEClass(5);
		// Capsule's all-features order is name 0 and properties 1 from NamedElement,
		// templateParameter 2 from Template, then its own features from 3 to 10. The two
		// attributes at 9 and 10 are baseCode and abstract.
		createEReference(capsuleEClass, 3);
		createEReference(capsuleEClass, 4);
		createEReference(capsuleEClass, 5);
		createEReference(capsuleEClass, 6);
		createEReference(capsuleEClass, 7);
		createEReference(capsuleEClass, 8);
		createEAttribute(capsuleEClass, 9);
		createEAttribute(capsuleEClass, 10);
		portsEClass = createEClass(6);
		createEReference(portsEClass, 0);
		createEReference(portsEClass, 1);
		portModifierEClass = createEClass(7);
		createEAttribute(portModifierEClass, 0);
		createEAttribute(portModifierEClass, 1);
		createEAttribute(portModifierEClass, 2);
		createEAttribute(portModifierEClass, 3);
		createEAttribute(portModifierEClass, 4);
		createEAttribute(portModifierEClass, 5);
		portEClass = createEClass(8);
		// Port's own features use IDs 2 to 6 after the two NamedElement features. References and
		// attributes alternate here, and the accessors cast to match.
		createEReference(portEClass, 2);
		createEAttribute(portEClass, 3);
		createEReference(portEClass, 4);
		createEAttribute(portEClass, 5);
		createEAttribute(portEClass, 6);
		// Eight Port operations with IDs 1 to 8, created in the same order the accessors index
		// them, 0 to 7.
		createEOperation(portEClass, 1);
		createEOperation(portEClass, 2);
		createEOperation(portEClass, 3);
		createEOperation(portEClass, 4);
		createEOperation(portEClass, 5);
		createEOperation(portEClass, 6);
		createEOperation(portEClass, 7);
		createEOperation(portEClass, 8);
		excludedPortEClass = createEClass(9);
		partsEClass = createEClass(10);
		// Parts has no supertype, so its IDs start at 0: the kind attribute first, then the part
		// reference.
		createEAttribute(partsEClass, 0);
		createEReference(partsEClass, 1);
		partEClass = createEClass(11);
		// Part's six own features take IDs 2 to 7, and its three operations take IDs 1 to 3.
		createEReference(partEClass, 2);
		createEReference(partEClass, 3);
		createEAttribute(partEClass, 4);
		createEAttribute(partEClass, 5);
		createEAttribute(partEClass, 6);
		createEReference(partEClass, 7);
		createEOperation(partEClass, 1);
		createEOperation(partEClass, 2);
		createEOperation(partEClass, 3);
		excludedPartEClass = createEClass(12);
		connectorEClass = createEClass(13);
		createEReference(connectorEClass, 0);
		createEReference(connectorEClass, 1);
		connectorEndEClass = createEClass(14);
		createEReference(connectorEndEClass, 0);
		createEReference(connectorEndEClass, 1);
		// Class, like Capsule, inherits three features from NamedElement and Template, so its own
		// features start at ID 3.
		classEClass = createEClass(15);
		createEReference(classEClass, 3);
		createEReference(classEClass, 4);
		createEReference(classEClass, 5);
		createEReference(classEClass, 6);
		createEAttribute(classEClass, 7);
		createEAttribute(classEClass, 8);
		triggerOperationsEClass = createEClass(16);
		createEReference(triggerOperationsEClass, 0);
		triggerOperationEClass = createEClass(17);
		// TriggerOperation and TriggerOperationParameter each add one feature at ID 2, after the
		// NamedElement features.
		createEReference(triggerOperationEClass, 2);
		triggerOperationParameterEClass = createEClass(18);
		createEAttribute(triggerOperationParameterEClass, 2);
		stateMachineEClass = createEClass(19);
		createEReference(stateMachineEClass, 0);
		createEReference(stateMachineEClass, 1);
		topStateMachineEClass = createEClass(20);
		nestedStateMachineEClass = createEClass(21);
		// NestedStateMachine inherits subvertex and transition from StateMachine at IDs 0 and 1,
		// so entry and exit take 2 and 3.
		createEReference(nestedStateMachineEClass, 2);
		createEReference(nestedStateMachineEClass, 3);
		createEOperation(nestedStateMachineEClass, 0);
		createEOperation(nestedStateMachineEClass, 1);
		vertexEClass = createEClass(22);
		stateEClass = createEClass(23);
		// State inherits name and properties through Vertex, so baseState and stateMachine take
		// IDs 2 and 3, and its two operations take 1 and 2.
		createEReference(stateEClass, 2);
		createEReference(stateEClass, 3);
		createEOperation(stateEClass, 1);
		createEOperation(stateEClass, 2);
		excludedStateEClass = createEClass(24);
		junctionEClass = createEClass(25);
		choiceEClass = createEClass(26);
		entryPointEClass = createEClass(27);
		exitPointEClass = createEClass(28);
		transitionEClass = createEClass(29);
		// Transition's own references take IDs 2 to 4, and its operations take 1 and 2.
		createEReference(transitionEClass, 2);
		createEReference(transitionEClass, 3);
		createEReference(transitionEClass, 4);
		createEOperation(transitionEClass, 1);
		createEOperation(transitionEClass, 2);
		initialTransitionEClass = createEClass(30);
		// Each Transition subclass continues at ID 5, after name, properties, baseTransition,
		// source and target.
		createEReference(initialTransitionEClass, 5);
		triggeredTransitionEClass = createEClass(31);
		createEReference(triggeredTransitionEClass, 5);
		createEReference(triggeredTransitionEClass, 6);
		createEReference(triggeredTransitionEClass, 7);
		nonTriggeredTransitionEClass = createEClass(32);
		createEReference(nonTriggeredTransitionEClass, 5);
		createEReference(nonTriggeredTransitionEClass, 6);
		excludedTransitionEClass = createEClass(33);
		triggerEClass = createEClass(34);
		// Trigger has no supertype, so its seven features take IDs 0 to 6 in the exact order its
		// accessors read them.
		createEReference(triggerEClass, 0);
		createEReference(triggerEClass, 1);
		createEAttribute(triggerEClass, 2);
		createEReference(triggerEClass, 3);
		createEAttribute(triggerEClass, 4);
		createEReference(triggerEClass, 5);
		createEReference(triggerEClass, 6);
		effectEClass = createEClass(35);
		createEAttribute(effectEClass, 0);
		guardEClass = createEClass(36);
		createEAttribute(guardEClass, 0);
		namedElementEClass = createEClass(37);
		// NamedElement's own features are the inherited IDs 0 and 1 that most other classes build
		// on.
		createEAttribute(namedElementEClass, 0);
		createEReference(namedElementEClass, 1);
		codeSnippetEClass = createEClass(38);
		// CodeSnippet, Properties and Property each put their one feature at ID 2 and their one
		// operation at ID 0.
		createEAttribute(codeSnippetEClass, 2);
		createEOperation(codeSnippetEClass, 0);
		propertiesEClass = createEClass(39);
		createEReference(propertiesEClass, 2);
		createEOperation(propertiesEClass, 0);
		propertyEClass = createEClass(40);
		createEAttribute(propertyEClass, 2);
		createEOperation(propertyEClass, 0);
		templateParameterEClass = createEClass(41);
		createEAttribute(templateParameterEClass, 2);
		templateEClass = createEClass(42);
		createEReference(templateEClass, 0);
		typeTemplateParameterEClass = createEClass(43);
		nonTypeTemplateParameterEClass = createEClass(44);
		// NonTypeTemplateParameter inherits default at ID 2 from TemplateParameter, so its type
		// attribute takes ID 3.
		createEAttribute(nonTypeTemplateParameterEClass, 3);
		redefinableElementEClass = createEClass(45);
		// RedefinableElement has no features, only the operation with ID 0 that its subclasses
		// count past.
		createEOperation(redefinableElementEClass, 0);
		inheritableElementEClass = createEClass(46);
		entryActionEClass = createEClass(47);
		createEAttribute(entryActionEClass, 0);
		exitActionEClass = createEClass(48);
		createEAttribute(exitActionEClass, 0);
		// Enumeration classifier IDs continue the class numbering, 49 and 50, which the two
		// classifier accessors above return.
		eventDirectionEEnum = createEEnum(49);
		partKindEEnum = createEEnum(50);
	}
	/**
	 * Instance guard that makes initializePackageContents run its body at most once per instance.
	 */
	private boolean isInitialized = false;
	/**
	 * Phase two of construction. It needs the objects from createPackageContents, and calling it
	 * first would dereference null handles. It sets the package identity, adds supertypes, then
	 * names and types every class, feature and operation, and finally fills in the enumerations.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		// Name, namespace prefix and namespace URI identify the package in serialized models and
		// in the registry. The URI matches the one used in init().
		setName("artlang");
		setNsPrefix("artlang");
		setNsURI("http://www.hcl.com/rtistic/artlang");
		// Supertypes are added before any initEClass call, and their order fixes the order of
		// inherited features. For Protocol, PackagedElement contributes nothing, NamedElement
		// contributes name and properties as IDs 0 and 1, and InheritableElement contributes
		// nothing, which matches the IDs chosen in createPackageContents.
		protocolEClass.getESuperTypes().add(this.getPackagedElement());
		protocolEClass.getESuperTypes().add(this.getNamedElement());
		protocolEClass.getESuperTypes().add(this.getInheritableElement());
		eventEClass.getESuperTypes().add(this.getNamedElement());
		eventEClass.getESuperTypes().add(this.getRedefinableElement());
		capsuleEClass.getESuperTypes().add(this.getPackagedElement());
		capsuleEClass.getESuperTypes().add(this.getNamedElement());
		// Template comes after NamedElement for Capsule, so templateParameter is feature 2 and
		// Capsule's own features start at 3. Swapping these two lines would break that numbering.
		capsuleEClass.getESuperTypes().add(this.getTemplate());
		capsuleEClass.getESuperTypes().add(this.getInheritableElement());
		portEClass.getESuperTypes().add(this.getNamedElement());
		portEClass.getESuperTypes().add(this.getRedefinableElement());
		excludedPortEClass.getESuperTypes().add(this.getPort());
		partEClass.getESuperTypes().add(this.getNamedElement());
		partEClass.getESuperTypes().add(this.getRedefinableElement());
		excludedPartEClass.getESuperTypes().add(this.getPart());
		classEClass.getESuperTypes().add(this.getPackagedElement());
		classEClass.getESuperTypes().add(this.getNamedElement());
		classEClass.getESuperTypes().add(this.getTemplate());
		classEClass.getESuperTypes().add(this.getInheritableElement());
		triggerOperationEClass.getESuperTypes().add(this.getNamedElement());
		triggerOperationParameterEClass.getESuperTypes().add(this.getNamedElement());
		topStateMachineEClass.getESuperTypes().add(this.getStateMachine());
		nestedStateMachineEClass.getESuperTypes().add(this.getStateMachine());
		vertexEClass.getESuperTypes().add(this.getNamedElement());
		stateEClass.getESuperTypes().add(this.getVertex());
		stateEClass.getESuperTypes().add(this.getRedefinableElement());
		excludedStateEClass.getESuperTypes().add(this.getState());
		junctionEClass.getESuperTypes().add(this.getVertex());
		choiceEClass.getESuperTypes().add(this.getVertex());
		entryPointEClass.getESuperTypes().add(this.getVertex());
		exitPointEClass.getESuperTypes().add(this.getVertex());
		transitionEClass.getESuperTypes().add(this.getNamedElement());
		transitionEClass.getESuperTypes().add(this.getRedefinableElement());
		// All four Transition subclasses add only Transition as a supertype, so each inherits the
		// five features with IDs 0 to 4.
		initialTransitionEClass.getESuperTypes().add(this.getTransition());
		triggeredTransitionEClass.getESuperTypes().add(this.getTransition());
		nonTriggeredTransitionEClass.getESuperTypes().add(this.getTransition());
		excludedTransitionEClass.getESuperTypes().add(this.getTransition());
		codeSnippetEClass.getESuperTypes().add(this.getNamedElement());
		codeSnippetEClass.getESuperTypes().add(this.getPackagedElement());
		propertiesEClass.getESuperTypes().add(this.getNamedElement());
		propertyEClass.getESuperTypes().add(this.getNamedElement());
		templateParameterEClass.getESuperTypes().add(this.getNamedElement());
		typeTemplateParameterEClass.getESuperTypes().add(this.getTemplateParameter());
		nonTypeTemplateParameterEClass.getESuperTypes().add(this.getTemplateParameter());
		// initEClass sets the Java instance type, the name and the flags. Every class in this
		// package is flagged neither abstract nor an interface. The fully qualified Package and
		// Class names are needed because the bare names would otherwise resolve to the java.lang
		// types.
		initEClass(packageEClass, com.hcl.rtistic.art.artlang.Package.class, "Package", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Reference arguments in order: the type, no opposite reference, the name, no default,
		// bounds 0 to -1 (unbounded), and the owning Java type, followed by the flags.
		// IS_COMPOSITE makes this a containment list, so each contained element has a single
		// owner, and containment references do not resolve proxies.
		initEReference(getPackage_PackagedElement(), this.getPackagedElement(), null, "packagedElement", null, 0, -1, com.hcl.rtistic.art.artlang.Package.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(packagedElementEClass, PackagedElement.class, "PackagedElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(protocolEClass, Protocol.class, "Protocol", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A non-composite reference with an upper bound of 1. It points to another Protocol
		// without owning it, and proxy resolution is on, so the target may live in another
		// resource and be loaded on first access.
		initEReference(getProtocol_Base(), this.getProtocol(), null, "base", null, 0, 1, Protocol.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getProtocol_ProtocolEvents(), this.getProtocolEvents(), null, "protocolEvents", null, 0, -1, Protocol.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getProtocol_CodeSnippet(), this.getCodeSnippet(), null, "codeSnippet", null, 0, -1, Protocol.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(protocolEventsEClass, ProtocolEvents.class, "ProtocolEvents", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An attribute typed by the EventDirection enumeration, holding a single optional value.
		initEAttribute(getProtocolEvents_Direction(), this.getEventDirection(), "direction", null, 0, 1, ProtocolEvents.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getProtocolEvents_Event(), this.getEvent(), null, "event", null, 0, -1, ProtocolEvents.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(eventEClass, Event.class, "Event", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getEvent_BaseEvent(), this.getEvent(), null, "baseEvent", null, 0, 1, Event.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ecorePackage comes from the base class and supplies the built-in EString, EBoolean and
		// EInt data types used for the plain attributes.
		initEAttribute(getEvent_Datatype(), ecorePackage.getEString(), "datatype", null, 0, 1, Event.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// initEOperation sets the return type, the name, bounds of 0 to 1, and the unique and
		// ordered flags. No parameters are added here, and the behaviour lives in the model
		// implementation classes.
		initEOperation(getEvent__GetDirection(), this.getEventDirection(), "getDirection", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getEvent__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(capsuleEClass, com.hcl.rtistic.art.artlang.Capsule.class, "Capsule", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Capsule.base refers to at most one other Capsule, and it does not own it.
		initEReference(getCapsule_Base(), this.getCapsule(), null, "base", null, 0, 1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCapsule_Ports(), this.getPorts(), null, "ports", null, 0, -1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCapsule_Parts(), this.getParts(), null, "parts", null, 0, -1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCapsule_Connectors(), this.getConnector(), null, "connectors", null, 0, -1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCapsule_StateMachine(), this.getTopStateMachine(), null, "stateMachine", null, 0, 1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getCapsule_CodeSnippet(), this.getCodeSnippet(), null, "codeSnippet", null, 0, -1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The upper bound of -1 makes baseCode a list of strings. The attribute flags that follow
		// are transient, volatile, changeable, unsettable, id, unique, derived and ordered, in
		// that order.
		initEAttribute(getCapsule_BaseCode(), ecorePackage.getEString(), "baseCode", null, 0, -1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCapsule_Abstract(), ecorePackage.getEBoolean(), "abstract", null, 0, 1, com.hcl.rtistic.art.artlang.Capsule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(portsEClass, Ports.class, "Ports", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPorts_Modifier(), this.getPortModifier(), null, "modifier", null, 0, 1, Ports.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPorts_Port(), this.getPort(), null, "port", null, 0, -1, Ports.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(portModifierEClass, PortModifier.class, "PortModifier", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getPortModifier_Service(), ecorePackage.getEBoolean(), "service", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPortModifier_Behavior(), ecorePackage.getEBoolean(), "behavior", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPortModifier_Notify(), ecorePackage.getEBoolean(), "notify", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPortModifier_Unwired(), ecorePackage.getEBoolean(), "unwired", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPortModifier_Publish(), ecorePackage.getEBoolean(), "publish", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPortModifier_Subscribe(), ecorePackage.getEBoolean(), "subscribe", null, 0, 1, PortModifier.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(portEClass, Port.class, "Port", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPort_BasePort(), this.getPort(), null, "basePort", null, 0, 1, Port.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPort_Conjugated(), ecorePackage.getEBoolean(), "conjugated", null, 0, 1, Port.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPort_Type(), this.getProtocol(), null, "type", null, 0, 1, Port.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPort_CodeMultiplicity(), ecorePackage.getEString(), "codeMultiplicity", null, 0, 1, Port.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The default literal "-1" is converted through EInt, so upper reads -1 until it is set.
		initEAttribute(getPort_Upper(), ecorePackage.getEInt(), "upper", "-1", 0, 1, Port.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getPort__IsService(), ecorePackage.getEBoolean(), "isService", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__IsBehavior(), ecorePackage.getEBoolean(), "isBehavior", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__IsNotify(), ecorePackage.getEBoolean(), "isNotify", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__GetMultiplicityString(), ecorePackage.getEString(), "getMultiplicityString", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__IsWired(), ecorePackage.getEBoolean(), "isWired", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__IsPublish(), ecorePackage.getEBoolean(), "isPublish", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPort__IsSubscribe(), ecorePackage.getEBoolean(), "isSubscribe", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(excludedPortEClass, ExcludedPort.class, "ExcludedPort", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(partsEClass, Parts.class, "Parts", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getParts_Kind(), this.getPartKind(), "kind", null, 0, 1, Parts.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getParts_Part(), this.getPart(), null, "part", null, 0, -1, Parts.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(partEClass, Part.class, "Part", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPart_BasePart(), this.getPart(), null, "basePart", null, 0, 1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPart_Type(), this.getCapsule(), null, "type", null, 0, 1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Part.lower and Part.upper both default to -1 in the same way as Port.upper.
		initEAttribute(getPart_Lower(), ecorePackage.getEInt(), "lower", "-1", 0, 1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPart_Upper(), ecorePackage.getEInt(), "upper", "-1", 0, 1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getPart_CodeMultiplicity(), ecorePackage.getEString(), "codeMultiplicity", null, 0, 1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getPart_CodeSnippet(), this.getCodeSnippet(), null, "codeSnippet", null, 0, -1, Part.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getPart__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPart__GetKind(), this.getPartKind(), "getKind", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getPart__GetMultiplicityString(), ecorePackage.getEString(), "getMultiplicityString", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(excludedPartEClass, ExcludedPart.class, "ExcludedPart", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(connectorEClass, Connector.class, "Connector", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// end1 and end2 are separate single containment references, so a connector owns at most
		// two ends.
		initEReference(getConnector_End1(), this.getConnectorEnd(), null, "end1", null, 0, 1, Connector.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConnector_End2(), this.getConnectorEnd(), null, "end2", null, 0, 1, Connector.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(connectorEndEClass, ConnectorEnd.class, "ConnectorEnd", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getConnectorEnd_Part(), this.getPart(), null, "part", null, 0, 1, ConnectorEnd.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConnectorEnd_Port(), this.getPort(), null, "port", null, 0, 1, ConnectorEnd.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(classEClass, com.hcl.rtistic.art.artlang.Class.class, "Class", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// This is the only reference initialized with IS_UNIQUE negated, so Class.base accepts the
		// same Class more than once.
		initEReference(getClass_Base(), this.getClass_(), null, "base", null, 0, -1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getClass_TriggerOperations(), this.getTriggerOperations(), null, "triggerOperations", null, 0, -1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getClass_StateMachine(), this.getTopStateMachine(), null, "stateMachine", null, 0, 1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getClass_CodeSnippet(), this.getCodeSnippet(), null, "codeSnippet", null, 0, -1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getClass_BaseCode(), ecorePackage.getEString(), "baseCode", null, 0, -1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getClass_Abstract(), ecorePackage.getEBoolean(), "abstract", null, 0, 1, com.hcl.rtistic.art.artlang.Class.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(triggerOperationsEClass, TriggerOperations.class, "TriggerOperations", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTriggerOperations_TriggerOperation(), this.getTriggerOperation(), null, "triggerOperation", null, 0, -1, TriggerOperations.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(triggerOperationEClass, TriggerOperation.class, "TriggerOperation", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTriggerOperation_Parameter(), this.getTriggerOperationParameter(), null, "parameter", null, 0, -1, TriggerOperation.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(triggerOperationParameterEClass, TriggerOperationParameter.class, "TriggerOperationParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTriggerOperationParameter_Type(), ecorePackage.getEString(), "type", null, 0, 1, TriggerOperationParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(stateMachineEClass, StateMachine.class, "StateMachine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both state machine lists are containment, so vertices and transitions belong to the
		// machine that holds them, while transitions refer to vertices by non-containment source
		// and target.
		initEReference(getStateMachine_Subvertex(), this.getVertex(), null, "subvertex", null, 0, -1, StateMachine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getStateMachine_Transition(), this.getTransition(), null, "transition", null, 0, -1, StateMachine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(topStateMachineEClass, TopStateMachine.class, "TopStateMachine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(nestedStateMachineEClass, NestedStateMachine.class, "NestedStateMachine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getNestedStateMachine_Entry(), this.getEntryAction(), null, "entry", null, 0, -1, NestedStateMachine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getNestedStateMachine_Exit(), this.getExitAction(), null, "exit", null, 0, -1, NestedStateMachine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getNestedStateMachine__GetEntryCode(), ecorePackage.getEString(), "getEntryCode", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getNestedStateMachine__GetExitCode(), ecorePackage.getEString(), "getExitCode", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(vertexEClass, Vertex.class, "Vertex", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(stateEClass, State.class, "State", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getState_BaseState(), this.getState(), null, "baseState", null, 0, 1, State.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// State.stateMachine is typed NestedStateMachine, not TopStateMachine, which is what
		// allows the hierarchy to nest through states.
		initEReference(getState_StateMachine(), this.getNestedStateMachine(), null, "stateMachine", null, 0, 1, State.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getState__IsComposite(), ecorePackage.getEBoolean(), "isComposite", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getState__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(excludedStateEClass, ExcludedState.class, "ExcludedState", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(junctionEClass, Junction.class, "Junction", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(choiceEClass, Choice.class, "Choice", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(entryPointEClass, EntryPoint.class, "EntryPoint", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(exitPointEClass, ExitPoint.class, "ExitPoint", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(transitionEClass, com.hcl.rtistic.art.artlang.Transition.class, "Transition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTransition_BaseTransition(), this.getTransition(), null, "baseTransition", null, 0, 1, com.hcl.rtistic.art.artlang.Transition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTransition_Source(), this.getVertex(), null, "source", null, 0, 1, com.hcl.rtistic.art.artlang.Transition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTransition_Target(), this.getVertex(), null, "target", null, 0, 1, com.hcl.rtistic.art.artlang.Transition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getTransition__IsInternal(), ecorePackage.getEBoolean(), "isInternal", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEOperation(getTransition__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(initialTransitionEClass, InitialTransition.class, "InitialTransition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getInitialTransition_Effect(), this.getEffect(), null, "effect", null, 0, 1, InitialTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(triggeredTransitionEClass, TriggeredTransition.class, "TriggeredTransition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// trigger is unbounded, so one triggered transition can list several triggers, each owned
		// by the transition.
		initEReference(getTriggeredTransition_Trigger(), this.getTrigger(), null, "trigger", null, 0, -1, TriggeredTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTriggeredTransition_Guard(), this.getGuard(), null, "guard", null, 0, 1, TriggeredTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTriggeredTransition_Effect(), this.getEffect(), null, "effect", null, 0, 1, TriggeredTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(nonTriggeredTransitionEClass, NonTriggeredTransition.class, "NonTriggeredTransition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getNonTriggeredTransition_Guard(), this.getGuard(), null, "guard", null, 0, 1, NonTriggeredTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getNonTriggeredTransition_Effect(), this.getEffect(), null, "effect", null, 0, 1, NonTriggeredTransition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(excludedTransitionEClass, ExcludedTransition.class, "ExcludedTransition", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(triggerEClass, Trigger.class, "Trigger", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTrigger_Port(), this.getPort(), null, "port", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTrigger_Event(), this.getEvent(), null, "event", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTrigger_AnyEvent(), ecorePackage.getEBoolean(), "anyEvent", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTrigger_TriggerOperation(), this.getTriggerOperation(), null, "triggerOperation", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The one attribute initialized with IS_UNIQUE negated: parameterType keeps duplicate
		// strings in order.
		initEAttribute(getTrigger_ParameterType(), ecorePackage.getEString(), "parameterType", null, 0, -1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTrigger_Guard(), this.getGuard(), null, "guard", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTrigger_Properties(), this.getProperties(), null, "properties", null, 0, 1, Trigger.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(effectEClass, Effect.class, "Effect", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEffect_Code(), ecorePackage.getEString(), "code", null, 0, 1, Effect.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(guardEClass, Guard.class, "Guard", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getGuard_Code(), ecorePackage.getEString(), "code", null, 0, 1, Guard.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(namedElementEClass, NamedElement.class, "NamedElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNamedElement_Name(), ecorePackage.getEString(), "name", null, 0, 1, NamedElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Every NamedElement subclass inherits this optional contained Properties object.
		initEReference(getNamedElement_Properties(), this.getProperties(), null, "properties", null, 0, 1, NamedElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(codeSnippetEClass, CodeSnippet.class, "CodeSnippet", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getCodeSnippet_Code(), ecorePackage.getEString(), "code", null, 0, 1, CodeSnippet.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getCodeSnippet__GetUserVisibleName(), ecorePackage.getEString(), "getUserVisibleName", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(propertiesEClass, Properties.class, "Properties", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getProperties_Property(), this.getProperty(), null, "property", null, 0, -1, Properties.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getProperties__GetUserVisibleName(), ecorePackage.getEString(), "getUserVisibleName", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(propertyEClass, Property.class, "Property", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getProperty_Value(), ecorePackage.getEString(), "value", null, 0, 1, Property.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEOperation(getProperty__GetStringValue(), ecorePackage.getEString(), "getStringValue", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(templateParameterEClass, TemplateParameter.class, "TemplateParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTemplateParameter_Default(), ecorePackage.getEString(), "default", null, 0, 1, TemplateParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(templateEClass, Template.class, "Template", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getTemplate_TemplateParameter(), this.getTemplateParameter(), null, "templateParameter", null, 0, -1, Template.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(typeTemplateParameterEClass, TypeTemplateParameter.class, "TypeTemplateParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(nonTypeTemplateParameterEClass, NonTypeTemplateParameter.class, "NonTypeTemplateParameter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNonTypeTemplateParameter_Type(), ecorePackage.getEString(), "type", null, 0, 1, NonTypeTemplateParameter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(redefinableElementEClass, RedefinableElement.class, "RedefinableElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// RedefinableElement.getRedefinedElement returns a RedefinableElement; the subclasses
		// declare operations with the same name and return type.
		initEOperation(getRedefinableElement__GetRedefinedElement(), this.getRedefinableElement(), "getRedefinedElement", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(inheritableElementEClass, InheritableElement.class, "InheritableElement", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(entryActionEClass, EntryAction.class, "EntryAction", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getEntryAction_Code(), ecorePackage.getEString(), "code", null, 0, 1, EntryAction.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(exitActionEClass, ExitAction.class, "ExitAction", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getExitAction_Code(), ecorePackage.getEString(), "code", null, 0, 1, ExitAction.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Enumeration literals are added in order from the Java enum constants. EventDirection has
		// IN and OUT.
		initEEnum(eventDirectionEEnum, EventDirection.class, "EventDirection");
		addEEnumLiteral(eventDirectionEEnum, EventDirection.IN);
		addEEnumLiteral(eventDirectionEEnum, EventDirection.OUT);
		initEEnum(partKindEEnum, PartKind.class, "PartKind");
		// PartKind has four literals, added in the order UNSPECIFIED, FIXED, OPTIONAL, PLUGIN.
		addEEnumLiteral(partKindEEnum, PartKind.UNSPECIFIED);
		addEEnumLiteral(partKindEEnum, PartKind.FIXED);
		addEEnumLiteral(partKindEEnum, PartKind.OPTIONAL);
		addEEnumLiteral(partKindEEnum, PartKind.PLUGIN);
		// Places the finished package in a resource named by the namespace URI, so its classes and
		// features get URIs that other models can reference.
		createResource("http://www.hcl.com/rtistic/artlang");
	}
}
