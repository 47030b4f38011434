/*
 * Defines the artlang metamodel's constants and metaobject accessors. It provides integer
 * classifier IDs, per-class feature and operation indices and counts, and methods that return the
 * EClass, EReference, EAttribute, EOperation and EEnum objects behind those numbers. The int and
 * String constants are compile-time constants, so they can be used in switch statements without
 * touching the package object. Every accessor, and every field of the nested Literals interface,
 * goes through the single eINSTANCE built by ArtlangPackageImpl.init(). Feature indices are
 * numbered per class, and the same concept can sit at different indices in different classes, so
 * code that switches on them must use the constants of the class it is handling.
 */
package com.hcl.rtistic.art.artlang;

import com.hcl.rtistic.art.artlang.impl.ArtlangPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * Extending EPackage means the object that answers the typed getters below also answers EPackage's
 * generic queries, such as looking up a classifier by name.
 */
public interface ArtlangPackage extends EPackage {
	/**
	 * The package name and the prefix below are both the literal artlang; EMF uses the prefix as
	 * the XML namespace prefix when it serialises models.
	 */
	final String eNAME = "artlang"; //$NON-NLS-1$

	/**
	 * Namespace URI that identifies this metamodel; EMF resources and package registries key on
	 * this string, so models saved under one value will not match a package declaring another.
	 */
	final String eNS_URI = "http://www.hcl.com/rtistic/artlang"; //$NON-NLS-1$

	final String eNS_PREFIX = "artlang"; //$NON-NLS-1$

	/**
	 * Evaluated when this interface is first actively used, by calling ArtlangPackageImpl.init().
	 * Reading the compile-time String and int constants here does not trigger that call, but
	 * reading eINSTANCE or any Literals field does. Every getter result comes from this one
	 * instance.
	 */
	final ArtlangPackage eINSTANCE = ArtlangPackageImpl.init();

	/**
	 * Class constants without a double underscore are classifier IDs. Across the classes and the
	 * two enums they run from 0 to 50, each value used exactly once.
	 */
	final int PACKAGE = 0;

	/**
	 * Every class follows one pattern. CLASS__FEATURE is the feature's index within that class,
	 * and CLASS_FEATURE_COUNT is one past the highest index; CLASS___OPERATION and
	 * CLASS_OPERATION_COUNT do the same for operations. Package has one feature, so its reference
	 * is at 0 and its count is 1.
	 */
	final int PACKAGE__PACKAGED_ELEMENT = 0;

	final int PACKAGE_FEATURE_COUNT = 1;

	final int PACKAGE_OPERATION_COUNT = 0;

	/**
	 * Zero features and zero operations, so any feature an instance carries comes from a more
	 * specific class.
	 */
	final int PACKAGED_ELEMENT = 1;

	final int PACKAGED_ELEMENT_FEATURE_COUNT = 0;

	final int PACKAGED_ELEMENT_OPERATION_COUNT = 0;

	final int PROTOCOL = 2;

	/**
	 * Protocol uses 0 for name and 1 for properties, the same two indices NAMED_ELEMENT gives
	 * those features. Its own references follow from 2 to 4, giving a count of 5.
	 */
	final int PROTOCOL__NAME = 0;

	final int PROTOCOL__PROPERTIES = 1;

	final int PROTOCOL__BASE = 2;

	final int PROTOCOL__PROTOCOL_EVENTS = 3;

	final int PROTOCOL__CODE_SNIPPET = 4;

	final int PROTOCOL_FEATURE_COUNT = 5;

	final int PROTOCOL_OPERATION_COUNT = 0;

	/**
	 * Pairs a direction with an event. Direction is an attribute, as getProtocolEvents_Direction
	 * returns EAttribute, and event is a reference; its type is the EVENT_DIRECTION enum, ID 49.
	 */
	final int PROTOCOL_EVENTS = 3;

	final int PROTOCOL_EVENTS__DIRECTION = 0;

	final int PROTOCOL_EVENTS__EVENT = 1;

	final int PROTOCOL_EVENTS_FEATURE_COUNT = 2;

	final int PROTOCOL_EVENTS_OPERATION_COUNT = 0;

	/**
	 * Classifier IDs are not in declaration order: named element is 37 although it is declared
	 * between IDs 3 and 4. Never infer an ID from where a constant sits.
	 */
	final int NAMED_ELEMENT = 37;

	final int NAMED_ELEMENT__NAME = 0;

	final int NAMED_ELEMENT__PROPERTIES = 1;

	final int NAMED_ELEMENT_FEATURE_COUNT = 2;

	final int NAMED_ELEMENT_OPERATION_COUNT = 0;

	final int EVENT = 4;

	final int EVENT__NAME = 0;

	final int EVENT__PROPERTIES = 1;

	final int EVENT__BASE_EVENT = 2;

	final int EVENT__DATATYPE = 3;

	final int EVENT_FEATURE_COUNT = 4;

	/**
	 * Operation indices run from 0 up to EVENT_OPERATION_COUNT minus one, that is 0 to 2 for an
	 * event, and this operation takes 1.
	 */
	final int EVENT___GET_DIRECTION = 1;

	final int EVENT___GET_REDEFINED_ELEMENT = 2;

	final int EVENT_OPERATION_COUNT = 3;

	final int CAPSULE = 5;

	final int CAPSULE__NAME = 0;

	final int CAPSULE__PROPERTIES = 1;

	/**
	 * Capsule and CLASS agree on indices 0 to 3 (name, properties, template parameter, base) and
	 * then diverge. The code snippet reference is 8 in a capsule but 6 in a class, and abstract is
	 * 10 versus 8.
	 */
	final int CAPSULE__TEMPLATE_PARAMETER = 2;

	final int CAPSULE__BASE = 3;

	final int CAPSULE__PORTS = 4;

	final int CAPSULE__PARTS = 5;

	final int CAPSULE__CONNECTORS = 6;

	final int CAPSULE__STATE_MACHINE = 7;

	final int CAPSULE__CODE_SNIPPET = 8;

	final int CAPSULE__BASE_CODE = 9;

	final int CAPSULE__ABSTRACT = 10;

	/**
	 * Eleven features, indices 0 to 10; this count must stay one past CAPSULE__ABSTRACT whenever a
	 * feature is added or removed.
	 */
	final int CAPSULE_FEATURE_COUNT = 11;

	final int CAPSULE_OPERATION_COUNT = 0;

	final int PORTS = 6;

	/**
	 * A ports group holds one modifier reference at 0 and its ports at 1. PORT_MODIFIER, the type
	 * behind that modifier, carries six attributes at indices 0 to 5.
	 */
	final int PORTS__MODIFIER = 0;

	final int PORTS__PORT = 1;

	final int PORTS_FEATURE_COUNT = 2;

	final int PORTS_OPERATION_COUNT = 0;

	final int PORT_MODIFIER = 7;

	final int PORT_MODIFIER__SERVICE = 0;

	final int PORT_MODIFIER__BEHAVIOR = 1;

	final int PORT_MODIFIER__NOTIFY = 2;

	final int PORT_MODIFIER__UNWIRED = 3;

	final int PORT_MODIFIER__PUBLISH = 4;

	final int PORT_MODIFIER__SUBSCRIBE = 5;

	final int PORT_MODIFIER_FEATURE_COUNT = 6;

	final int PORT_MODIFIER_OPERATION_COUNT = 0;

	final int PORT = 8;

	final int PORT__NAME = 0;

	final int PORT__PROPERTIES = 1;

	final int PORT__BASE_PORT = 2;

	final int PORT__CONJUGATED = 3;

	final int PORT__TYPE = 4;

	final int PORT__CODE_MULTIPLICITY = 5;

	/**
	 * A port has an upper bound at 6 but no lower-bound feature. PART keeps lower at 4 and upper
	 * at 5, and a port's code multiplicity is at 5 while a part's is at 6.
	 */
	final int PORT__UPPER = 6;

	final int PORT_FEATURE_COUNT = 7;

	/**
	 * Port has nine operations, indices 0 to 8, of which eight are named here from 1 to 8.
	 */
	final int PORT___IS_SERVICE = 1;

	final int PORT___IS_BEHAVIOR = 2;

	final int PORT___IS_NOTIFY = 3;

	final int PORT___GET_REDEFINED_ELEMENT = 4;

	final int PORT___GET_MULTIPLICITY_STRING = 5;

	final int PORT___IS_WIRED = 6;

	final int PORT___IS_PUBLISH = 7;

	final int PORT___IS_SUBSCRIBE = 8;

	final int PORT_OPERATION_COUNT = 9;

	/**
	 * Every excluded-port feature and operation index equals the matching PORT index, from base
	 * port at 2 to subscribe at 8. A lookup by index therefore reaches the same-named feature on
	 * either class; only the classifier ID differs, 9 versus 8.
	 */
	final int EXCLUDED_PORT = 9;

	final int EXCLUDED_PORT__NAME = 0;

	final int EXCLUDED_PORT__PROPERTIES = 1;

	final int EXCLUDED_PORT__BASE_PORT = 2;

	final int EXCLUDED_PORT__CONJUGATED = 3;

	final int EXCLUDED_PORT__TYPE = 4;

	final int EXCLUDED_PORT__CODE_MULTIPLICITY = 5;

	final int EXCLUDED_PORT__UPPER = 6;

	final int EXCLUDED_PORT_FEATURE_COUNT = 7;

	final int EXCLUDED_PORT___IS_SERVICE = 1;

	final int EXCLUDED_PORT___IS_BEHAVIOR = 2;

	final int EXCLUDED_PORT___IS_NOTIFY = 3;

	final int EXCLUDED_PORT___GET_REDEFINED_ELEMENT = 4;

	final int EXCLUDED_PORT___GET_MULTIPLICITY_STRING = 5;

	final int EXCLUDED_PORT___IS_WIRED = 6;

	final int EXCLUDED_PORT___IS_PUBLISH = 7;

	final int EXCLUDED_PORT___IS_SUBSCRIBE = 8;

	final int EXCLUDED_PORT_OPERATION_COUNT = 9;

	/**
	 * Kind is stored once on the parts group, as the attribute at 0. The part itself has no kind
	 * feature, only the operation PART___GET_KIND at 2, and the PART_KIND enum has classifier ID
	 * 50.
	 */
	final int PARTS = 10;

	final int PARTS__KIND = 0;

	final int PARTS__PART = 1;

	final int PARTS_FEATURE_COUNT = 2;

	final int PARTS_OPERATION_COUNT = 0;

	final int PART = 11;

	final int PART__NAME = 0;

	final int PART__PROPERTIES = 1;

	final int PART__BASE_PART = 2;

	final int PART__TYPE = 3;

	final int PART__LOWER = 4;

	final int PART__UPPER = 5;

	final int PART__CODE_MULTIPLICITY = 6;

	final int PART__CODE_SNIPPET = 7;

	final int PART_FEATURE_COUNT = 8;

	final int PART___GET_REDEFINED_ELEMENT = 1;

	final int PART___GET_KIND = 2;

	final int PART___GET_MULTIPLICITY_STRING = 3;

	final int PART_OPERATION_COUNT = 4;

	/**
	 * Mirrors PART exactly, eight features and four operations at the same indices; only the
	 * classifier ID, 12 versus 11, tells them apart.
	 */
	final int EXCLUDED_PART = 12;

	final int EXCLUDED_PART__NAME = 0;

	final int EXCLUDED_PART__PROPERTIES = 1;

	final int EXCLUDED_PART__BASE_PART = 2;

	final int EXCLUDED_PART__TYPE = 3;

	final int EXCLUDED_PART__LOWER = 4;

	final int EXCLUDED_PART__UPPER = 5;

	final int EXCLUDED_PART__CODE_MULTIPLICITY = 6;

	final int EXCLUDED_PART__CODE_SNIPPET = 7;

	final int EXCLUDED_PART_FEATURE_COUNT = 8;

	final int EXCLUDED_PART___GET_REDEFINED_ELEMENT = 1;

	final int EXCLUDED_PART___GET_KIND = 2;

	final int EXCLUDED_PART___GET_MULTIPLICITY_STRING = 3;

	final int EXCLUDED_PART_OPERATION_COUNT = 4;

	final int CONNECTOR = 13;

	/**
	 * A connector has exactly two end references and no name or properties. Each connector end in
	 * turn references a part at 0 and a port at 1.
	 */
	final int CONNECTOR__END1 = 0;

	final int CONNECTOR__END2 = 1;

	final int CONNECTOR_FEATURE_COUNT = 2;

	final int CONNECTOR_OPERATION_COUNT = 0;

	final int CONNECTOR_END = 14;

	final int CONNECTOR_END__PART = 0;

	final int CONNECTOR_END__PORT = 1;

	final int CONNECTOR_END_FEATURE_COUNT = 2;

	final int CONNECTOR_END_OPERATION_COUNT = 0;

	final int CLASS = 15;

	final int CLASS__NAME = 0;

	final int CLASS__PROPERTIES = 1;

	final int CLASS__TEMPLATE_PARAMETER = 2;

	final int CLASS__BASE = 3;

	final int CLASS__TRIGGER_OPERATIONS = 4;

	final int CLASS__STATE_MACHINE = 5;

	final int CLASS__CODE_SNIPPET = 6;

	final int CLASS__BASE_CODE = 7;

	final int CLASS__ABSTRACT = 8;

	final int CLASS_FEATURE_COUNT = 9;

	final int CLASS_OPERATION_COUNT = 0;

	/**
	 * The trigger operations group holds one reference at 0. Each trigger operation is named at 0
	 * and 1 and holds parameters at 2, and each parameter has a type attribute at 2.
	 */
	final int TRIGGER_OPERATIONS = 16;

	final int TRIGGER_OPERATIONS__TRIGGER_OPERATION = 0;

	final int TRIGGER_OPERATIONS_FEATURE_COUNT = 1;

	final int TRIGGER_OPERATIONS_OPERATION_COUNT = 0;

	final int TRIGGER_OPERATION = 17;

	final int TRIGGER_OPERATION__NAME = 0;

	final int TRIGGER_OPERATION__PROPERTIES = 1;

	final int TRIGGER_OPERATION__PARAMETER = 2;

	final int TRIGGER_OPERATION_FEATURE_COUNT = 3;

	final int TRIGGER_OPERATION_OPERATION_COUNT = 0;

	final int TRIGGER_OPERATION_PARAMETER = 18;

	final int TRIGGER_OPERATION_PARAMETER__NAME = 0;

	final int TRIGGER_OPERATION_PARAMETER__PROPERTIES = 1;

	final int TRIGGER_OPERATION_PARAMETER__TYPE = 2;

	final int TRIGGER_OPERATION_PARAMETER_FEATURE_COUNT = 3;

	final int TRIGGER_OPERATION_PARAMETER_OPERATION_COUNT = 0;

	/**
	 * State machine, top state machine and nested state machine all put subvertex at 0 and
	 * transition at 1. Only the nested one adds entry at 2, exit at 3 and two operations numbered
	 * from 0, since the other two have an operation count of 0.
	 */
	final int STATE_MACHINE = 19;

	final int STATE_MACHINE__SUBVERTEX = 0;

	final int STATE_MACHINE__TRANSITION = 1;

	final int STATE_MACHINE_FEATURE_COUNT = 2;

	final int STATE_MACHINE_OPERATION_COUNT = 0;

	final int TOP_STATE_MACHINE = 20;

	final int TOP_STATE_MACHINE__SUBVERTEX = 0;

	final int TOP_STATE_MACHINE__TRANSITION = 1;

	final int TOP_STATE_MACHINE_FEATURE_COUNT = 2;

	final int TOP_STATE_MACHINE_OPERATION_COUNT = 0;

	final int NESTED_STATE_MACHINE = 21;

	final int NESTED_STATE_MACHINE__SUBVERTEX = 0;

	final int NESTED_STATE_MACHINE__TRANSITION = 1;

	final int NESTED_STATE_MACHINE__ENTRY = 2;

	final int NESTED_STATE_MACHINE__EXIT = 3;

	final int NESTED_STATE_MACHINE_FEATURE_COUNT = 4;

	final int NESTED_STATE_MACHINE___GET_ENTRY_CODE = 0;

	final int NESTED_STATE_MACHINE___GET_EXIT_CODE = 1;

	final int NESTED_STATE_MACHINE_OPERATION_COUNT = 2;

	/**
	 * Vertex has only name and properties. STATE, JUNCTION, CHOICE, ENTRY_POINT and EXIT_POINT
	 * start with those same two indices, and only state adds features: base state at 2 and state
	 * machine at 3.
	 */
	final int VERTEX = 22;

	final int VERTEX__NAME = 0;

	final int VERTEX__PROPERTIES = 1;

	final int VERTEX_FEATURE_COUNT = 2;

	final int VERTEX_OPERATION_COUNT = 0;

	final int STATE = 23;

	final int STATE__NAME = 0;

	final int STATE__PROPERTIES = 1;

	final int STATE__BASE_STATE = 2;

	final int STATE__STATE_MACHINE = 3;

	final int STATE_FEATURE_COUNT = 4;

	final int STATE___IS_COMPOSITE = 1;

	final int STATE___GET_REDEFINED_ELEMENT = 2;

	final int STATE_OPERATION_COUNT = 3;

	/**
	 * Same feature and operation numbering as STATE, four features and three operations; only the
	 * classifier ID, 24 versus 23, differs.
	 */
	final int EXCLUDED_STATE = 24;

	final int EXCLUDED_STATE__NAME = 0;

	final int EXCLUDED_STATE__PROPERTIES = 1;

	final int EXCLUDED_STATE__BASE_STATE = 2;

	final int EXCLUDED_STATE__STATE_MACHINE = 3;

	final int EXCLUDED_STATE_FEATURE_COUNT = 4;

	final int EXCLUDED_STATE___IS_COMPOSITE = 1;

	final int EXCLUDED_STATE___GET_REDEFINED_ELEMENT = 2;

	final int EXCLUDED_STATE_OPERATION_COUNT = 3;

	final int JUNCTION = 25;

	final int JUNCTION__NAME = 0;

	final int JUNCTION__PROPERTIES = 1;

	final int JUNCTION_FEATURE_COUNT = 2;

	final int JUNCTION_OPERATION_COUNT = 0;

	final int CHOICE = 26;

	final int CHOICE__NAME = 0;

	final int CHOICE__PROPERTIES = 1;

	final int CHOICE_FEATURE_COUNT = 2;

	final int CHOICE_OPERATION_COUNT = 0;

	final int ENTRY_POINT = 27;

	final int ENTRY_POINT__NAME = 0;

	final int ENTRY_POINT__PROPERTIES = 1;

	final int ENTRY_POINT_FEATURE_COUNT = 2;

	final int ENTRY_POINT_OPERATION_COUNT = 0;

	final int EXIT_POINT = 28;

	final int EXIT_POINT__NAME = 0;

	final int EXIT_POINT__PROPERTIES = 1;

	final int EXIT_POINT_FEATURE_COUNT = 2;

	final int EXIT_POINT_OPERATION_COUNT = 0;

	/**
	 * Base transition at 2, source at 3 and target at 4 hold in every transition class. Beyond
	 * that the indices diverge: the guard is 6 in a triggered transition but 5 in a non-triggered
	 * one, and the effect is 5 in an initial, 7 in a triggered and 6 in a non-triggered
	 * transition.
	 */
	final int TRANSITION = 29;

	final int TRANSITION__NAME = 0;

	final int TRANSITION__PROPERTIES = 1;

	final int TRANSITION__BASE_TRANSITION = 2;

	final int TRANSITION__SOURCE = 3;

	final int TRANSITION__TARGET = 4;

	final int TRANSITION_FEATURE_COUNT = 5;

	final int TRANSITION___IS_INTERNAL = 1;

	final int TRANSITION___GET_REDEFINED_ELEMENT = 2;

	final int TRANSITION_OPERATION_COUNT = 3;

	final int INITIAL_TRANSITION = 30;

	final int INITIAL_TRANSITION__NAME = 0;

	final int INITIAL_TRANSITION__PROPERTIES = 1;

	final int INITIAL_TRANSITION__BASE_TRANSITION = 2;

	final int INITIAL_TRANSITION__SOURCE = 3;

	final int INITIAL_TRANSITION__TARGET = 4;

	final int INITIAL_TRANSITION__EFFECT = 5;

	final int INITIAL_TRANSITION_FEATURE_COUNT = 6;

	final int INITIAL_TRANSITION___IS_INTERNAL = 1;

	final int INITIAL_TRANSITION___GET_REDEFINED_ELEMENT = 2;

	final int INITIAL_TRANSITION_OPERATION_COUNT = 3;

	final int TRIGGERED_TRANSITION = 31;

	final int TRIGGERED_TRANSITION__NAME = 0;

	final int TRIGGERED_TRANSITION__PROPERTIES = 1;

	final int TRIGGERED_TRANSITION__BASE_TRANSITION = 2;

	final int TRIGGERED_TRANSITION__SOURCE = 3;

	final int TRIGGERED_TRANSITION__TARGET = 4;

	final int TRIGGERED_TRANSITION__TRIGGER = 5;

	final int TRIGGERED_TRANSITION__GUARD = 6;

	final int TRIGGERED_TRANSITION__EFFECT = 7;

	final int TRIGGERED_TRANSITION_FEATURE_COUNT = 8;

	final int TRIGGERED_TRANSITION___IS_INTERNAL = 1;

	final int TRIGGERED_TRANSITION___GET_REDEFINED_ELEMENT = 2;

	final int TRIGGERED_TRANSITION_OPERATION_COUNT = 3;

	final int NON_TRIGGERED_TRANSITION = 32;

	final int NON_TRIGGERED_TRANSITION__NAME = 0;

	final int NON_TRIGGERED_TRANSITION__PROPERTIES = 1;

	final int NON_TRIGGERED_TRANSITION__BASE_TRANSITION = 2;

	final int NON_TRIGGERED_TRANSITION__SOURCE = 3;

	final int NON_TRIGGERED_TRANSITION__TARGET = 4;

	final int NON_TRIGGERED_TRANSITION__GUARD = 5;

	final int NON_TRIGGERED_TRANSITION__EFFECT = 6;

	final int NON_TRIGGERED_TRANSITION_FEATURE_COUNT = 7;

	final int NON_TRIGGERED_TRANSITION___IS_INTERNAL = 1;

	final int NON_TRIGGERED_TRANSITION___GET_REDEFINED_ELEMENT = 2;

	final int NON_TRIGGERED_TRANSITION_OPERATION_COUNT = 3;

	/**
	 * Matches TRANSITION's layout, five features and three operations, and adds no trigger, guard
	 * or effect.
	 */
	final int EXCLUDED_TRANSITION = 33;

	final int EXCLUDED_TRANSITION__NAME = 0;

	final int EXCLUDED_TRANSITION__PROPERTIES = 1;

	final int EXCLUDED_TRANSITION__BASE_TRANSITION = 2;

	final int EXCLUDED_TRANSITION__SOURCE = 3;

	final int EXCLUDED_TRANSITION__TARGET = 4;

	final int EXCLUDED_TRANSITION_FEATURE_COUNT = 5;

	final int EXCLUDED_TRANSITION___IS_INTERNAL = 1;

	final int EXCLUDED_TRANSITION___GET_REDEFINED_ELEMENT = 2;

	final int EXCLUDED_TRANSITION_OPERATION_COUNT = 3;

	/**
	 * A trigger has no name, and its properties reference sits at 6, after port, event, any-event,
	 * trigger operation, parameter type and guard. Code must not reuse the index 1 that named
	 * elements give properties.
	 */
	final int TRIGGER = 34;

	final int TRIGGER__PORT = 0;

	final int TRIGGER__EVENT = 1;

	final int TRIGGER__ANY_EVENT = 2;

	final int TRIGGER__TRIGGER_OPERATION = 3;

	final int TRIGGER__PARAMETER_TYPE = 4;

	final int TRIGGER__GUARD = 5;

	final int TRIGGER__PROPERTIES = 6;

	final int TRIGGER_FEATURE_COUNT = 7;

	final int TRIGGER_OPERATION_COUNT = 0;

	/**
	 * Effect, guard, entry action and exit action each hold a single code attribute at 0, with no
	 * name.
	 */
	final int EFFECT = 35;

	final int EFFECT__CODE = 0;

	final int EFFECT_FEATURE_COUNT = 1;

	final int EFFECT_OPERATION_COUNT = 0;

	final int GUARD = 36;

	final int GUARD__CODE = 0;

	final int GUARD_FEATURE_COUNT = 1;

	final int GUARD_OPERATION_COUNT = 0;

	/**
	 * Code snippet, properties and property are named at 0 and 1, with their own feature at 2 and
	 * one operation at 0. A Properties object therefore has both a properties reference at 1 and
	 * its property list at 2.
	 */
	final int CODE_SNIPPET = 38;

	final int CODE_SNIPPET__NAME = 0;

	final int CODE_SNIPPET__PROPERTIES = 1;

	final int CODE_SNIPPET__CODE = 2;

	final int CODE_SNIPPET_FEATURE_COUNT = 3;

	final int CODE_SNIPPET___GET_USER_VISIBLE_NAME = 0;

	final int CODE_SNIPPET_OPERATION_COUNT = 1;

	final int PROPERTIES = 39;

	final int PROPERTIES__NAME = 0;

	final int PROPERTIES__PROPERTIES = 1;

	final int PROPERTIES__PROPERTY = 2;

	final int PROPERTIES_FEATURE_COUNT = 3;

	final int PROPERTIES___GET_USER_VISIBLE_NAME = 0;

	final int PROPERTIES_OPERATION_COUNT = 1;

	final int PROPERTY = 40;

	final int PROPERTY__NAME = 0;

	final int PROPERTY__PROPERTIES = 1;

	final int PROPERTY__VALUE = 2;

	final int PROPERTY_FEATURE_COUNT = 3;

	final int PROPERTY___GET_STRING_VALUE = 0;

	final int PROPERTY_OPERATION_COUNT = 1;

	/**
	 * Template parameters keep default at 2. TYPE_TEMPLATE_PARAMETER repeats that layout exactly,
	 * while NON_TYPE_TEMPLATE_PARAMETER adds a type attribute at 3; a template holds its
	 * parameters in one reference at 0.
	 */
	final int TEMPLATE_PARAMETER = 41;

	final int TEMPLATE_PARAMETER__NAME = 0;

	final int TEMPLATE_PARAMETER__PROPERTIES = 1;

	final int TEMPLATE_PARAMETER__DEFAULT = 2;

	final int TEMPLATE_PARAMETER_FEATURE_COUNT = 3;

	final int TEMPLATE_PARAMETER_OPERATION_COUNT = 0;

	final int TEMPLATE = 42;

	final int TEMPLATE__TEMPLATE_PARAMETER = 0;

	final int TEMPLATE_FEATURE_COUNT = 1;

	final int TEMPLATE_OPERATION_COUNT = 0;

	final int TYPE_TEMPLATE_PARAMETER = 43;

	final int TYPE_TEMPLATE_PARAMETER__NAME = 0;

	final int TYPE_TEMPLATE_PARAMETER__PROPERTIES = 1;

	final int TYPE_TEMPLATE_PARAMETER__DEFAULT = 2;

	final int TYPE_TEMPLATE_PARAMETER_FEATURE_COUNT = 3;

	final int TYPE_TEMPLATE_PARAMETER_OPERATION_COUNT = 0;

	final int NON_TYPE_TEMPLATE_PARAMETER = 44;

	final int NON_TYPE_TEMPLATE_PARAMETER__NAME = 0;

	final int NON_TYPE_TEMPLATE_PARAMETER__PROPERTIES = 1;

	final int NON_TYPE_TEMPLATE_PARAMETER__DEFAULT = 2;

	final int NON_TYPE_TEMPLATE_PARAMETER__TYPE = 3;

	final int NON_TYPE_TEMPLATE_PARAMETER_FEATURE_COUNT = 4;

	final int NON_TYPE_TEMPLATE_PARAMETER_OPERATION_COUNT = 0;

	/**
	 * Has no features and one operation, at 0. The redefined-element operation's index depends on
	 * the class: 1 in PART, 2 in EVENT, STATE and TRANSITION, and 4 in PORT.
	 */
	final int REDEFINABLE_ELEMENT = 45;

	final int REDEFINABLE_ELEMENT_FEATURE_COUNT = 0;

	final int REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT = 0;

	final int REDEFINABLE_ELEMENT_OPERATION_COUNT = 1;

	final int INHERITABLE_ELEMENT = 46;

	final int INHERITABLE_ELEMENT_FEATURE_COUNT = 0;

	final int INHERITABLE_ELEMENT_OPERATION_COUNT = 0;

	final int ENTRY_ACTION = 47;

	final int ENTRY_ACTION__CODE = 0;

	final int ENTRY_ACTION_FEATURE_COUNT = 1;

	final int ENTRY_ACTION_OPERATION_COUNT = 0;

	final int EXIT_ACTION = 48;

	final int EXIT_ACTION__CODE = 0;

	final int EXIT_ACTION_FEATURE_COUNT = 1;

	final int EXIT_ACTION_OPERATION_COUNT = 0;

	/**
	 * The two enumerated types take the last classifier IDs, 49 and 50, and have no feature or
	 * operation constants because enum values are literals, not features.
	 */
	final int EVENT_DIRECTION = 49;

	final int PART_KIND = 50;

	/**
	 * Each getter below returns the metaobject for one classifier, feature or operation from the
	 * initialised package; the int constants above describe the same things by number.
	 */
	EClass getPackage();

	EReference getPackage_PackagedElement();

	EClass getPackagedElement();

	EClass getProtocol();

	EReference getProtocol_Base();

	EReference getProtocol_ProtocolEvents();

	EReference getProtocol_CodeSnippet();

	EClass getProtocolEvents();

	EAttribute getProtocolEvents_Direction();

	EReference getProtocolEvents_Event();

	EClass getEvent();

	EReference getEvent_BaseEvent();

	EAttribute getEvent_Datatype();

	/**
	 * Operation getters put a double underscore between class and operation name, while feature
	 * getters use one, matching the triple and double underscores of the int constants.
	 */
	EOperation getEvent__GetDirection();

	EOperation getEvent__GetRedefinedElement();

	EClass getCapsule();

	EReference getCapsule_Base();

	EReference getCapsule_Ports();

	EReference getCapsule_Parts();

	EReference getCapsule_Connectors();

	EReference getCapsule_StateMachine();

	EReference getCapsule_CodeSnippet();

	EAttribute getCapsule_BaseCode();

	EAttribute getCapsule_Abstract();

	EClass getPorts();

	EReference getPorts_Modifier();

	EReference getPorts_Port();

	EClass getPortModifier();

	EAttribute getPortModifier_Service();

	EAttribute getPortModifier_Behavior();

	EAttribute getPortModifier_Notify();

	EAttribute getPortModifier_Unwired();

	EAttribute getPortModifier_Publish();

	EAttribute getPortModifier_Subscribe();

	EClass getPort();

	EReference getPort_BasePort();

	EAttribute getPort_Conjugated();

	EReference getPort_Type();

	EAttribute getPort_CodeMultiplicity();

	EAttribute getPort_Upper();

	EOperation getPort__IsService();

	EOperation getPort__IsBehavior();

	EOperation getPort__IsNotify();

	EOperation getPort__GetRedefinedElement();

	EOperation getPort__GetMultiplicityString();

	EOperation getPort__IsWired();

	EOperation getPort__IsPublish();

	EOperation getPort__IsSubscribe();

	/**
	 * No feature getters exist for the excluded variants; the int constants above give their
	 * feature and operation indices.
	 */
	EClass getExcludedPort();

	EClass getParts();

	EAttribute getParts_Kind();

	EReference getParts_Part();

	EClass getPart();

	EReference getPart_BasePart();

	EReference getPart_Type();

	EAttribute getPart_Lower();

	EAttribute getPart_Upper();

	EAttribute getPart_CodeMultiplicity();

	EReference getPart_CodeSnippet();

	EOperation getPart__GetRedefinedElement();

	EOperation getPart__GetKind();

	EOperation getPart__GetMultiplicityString();

	EClass getExcludedPart();

	EClass getConnector();

	EReference getConnector_End1();

	EReference getConnector_End2();

	EClass getConnectorEnd();

	EReference getConnectorEnd_Part();

	EReference getConnectorEnd_Port();

	/**
	 * The trailing underscore is needed because a no-argument getClass() returning EClass would
	 * clash with the final Object.getClass(); the Literals field CLASS calls this getter.
	 */
	EClass getClass_();

	EReference getClass_Base();

	EReference getClass_TriggerOperations();

	EReference getClass_StateMachine();

	EReference getClass_CodeSnippet();

	EAttribute getClass_BaseCode();

	EAttribute getClass_Abstract();

	EClass getTriggerOperations();

	EReference getTriggerOperations_TriggerOperation();

	EClass getTriggerOperation();

	EReference getTriggerOperation_Parameter();

	EClass getTriggerOperationParameter();

	EAttribute getTriggerOperationParameter_Type();

	EClass getStateMachine();

	EReference getStateMachine_Subvertex();

	EReference getStateMachine_Transition();

	EClass getTopStateMachine();

	EClass getNestedStateMachine();

	EReference getNestedStateMachine_Entry();

	EReference getNestedStateMachine_Exit();

	EOperation getNestedStateMachine__GetEntryCode();

	EOperation getNestedStateMachine__GetExitCode();

	EClass getVertex();

	EClass getState();

	EReference getState_BaseState();

	EReference getState_StateMachine();

	EOperation getState__IsComposite();

	EOperation getState__GetRedefinedElement();

	EClass getExcludedState();

	EClass getJunction();

	EClass getChoice();

	EClass getEntryPoint();

	EClass getExitPoint();

	EClass getTransition();

	EReference getTransition_BaseTransition();

	EReference getTransition_Source();

	EReference getTransition_Target();

	EOperation getTransition__IsInternal();

	EOperation getTransition__GetRedefinedElement();

	EClass getInitialTransition();

	EReference getInitialTransition_Effect();

	EClass getTriggeredTransition();

	EReference getTriggeredTransition_Trigger();

	EReference getTriggeredTransition_Guard();

	EReference getTriggeredTransition_Effect();

	EClass getNonTriggeredTransition();

	EReference getNonTriggeredTransition_Guard();

	EReference getNonTriggeredTransition_Effect();

	EClass getExcludedTransition();

	EClass getTrigger();

	EReference getTrigger_Port();

	EReference getTrigger_Event();

	EAttribute getTrigger_AnyEvent();

	EReference getTrigger_TriggerOperation();

	EAttribute getTrigger_ParameterType();

	EReference getTrigger_Guard();

	/**
	 * Separate from getNamedElement_Properties, because the trigger's properties reference is its
	 * own feature at index 6.
	 */
	EReference getTrigger_Properties();

	EClass getEffect();

	EAttribute getEffect_Code();

	EClass getGuard();

	EAttribute getGuard_Code();

	EClass getNamedElement();

	/**
	 * Name and properties are declared here on named element, yet the int constants give each
	 * class its own copies, such as PORT__NAME and STATE__NAME, all equal to 0.
	 */
	EAttribute getNamedElement_Name();

	EReference getNamedElement_Properties();

	EClass getCodeSnippet();

	EAttribute getCodeSnippet_Code();

	EOperation getCodeSnippet__GetUserVisibleName();

	EClass getProperties();

	EReference getProperties_Property();

	EOperation getProperties__GetUserVisibleName();

	EClass getProperty();

	EAttribute getProperty_Value();

	EOperation getProperty__GetStringValue();

	EClass getTemplateParameter();

	EAttribute getTemplateParameter_Default();

	EClass getTemplate();

	EReference getTemplate_TemplateParameter();

	EClass getTypeTemplateParameter();

	EClass getNonTypeTemplateParameter();

	EAttribute getNonTypeTemplateParameter_Type();

	EClass getRedefinableElement();

	EOperation getRedefinableElement__GetRedefinedElement();

	EClass getInheritableElement();

	EClass getEntryAction();

	EAttribute getEntryAction_Code();

	EClass getExitAction();

	EAttribute getExitAction_Code();

	EEnum getEventDirection();

	EEnum getPartKind();

	/**
	 * Returns the factory paired with this package, the object used to create instances of these
	 * model classes.
	 */
	ArtlangFactory getArtlangFactory();

	/**
	 * Holds the metaobjects as fields so they can be named directly. For example,
	 * Literals.CAPSULE__PORTS is an EReference, while the outer CAPSULE__PORTS is the int 4.
	 * Initialising this interface evaluates every field through eINSTANCE, so the first use of any
	 * one field fetches them all.
	 */
	interface Literals {
		EClass PACKAGE = ArtlangPackage.eINSTANCE.getPackage();

		EReference PACKAGE__PACKAGED_ELEMENT =
				ArtlangPackage.eINSTANCE.getPackage_PackagedElement();

		EClass PACKAGED_ELEMENT = ArtlangPackage.eINSTANCE.getPackagedElement();

		EClass PROTOCOL = ArtlangPackage.eINSTANCE.getProtocol();

		EReference PROTOCOL__BASE = ArtlangPackage.eINSTANCE.getProtocol_Base();

		EReference PROTOCOL__PROTOCOL_EVENTS =
				ArtlangPackage.eINSTANCE.getProtocol_ProtocolEvents();

		EReference PROTOCOL__CODE_SNIPPET =
				ArtlangPackage.eINSTANCE.getProtocol_CodeSnippet();

		EClass PROTOCOL_EVENTS = ArtlangPackage.eINSTANCE.getProtocolEvents();

		EAttribute PROTOCOL_EVENTS__DIRECTION =
				ArtlangPackage.eINSTANCE.getProtocolEvents_Direction();

		EReference PROTOCOL_EVENTS__EVENT =
				ArtlangPackage.eINSTANCE.getProtocolEvents_Event();

		EClass EVENT = ArtlangPackage.eINSTANCE.getEvent();

		EReference EVENT__BASE_EVENT = ArtlangPackage.eINSTANCE.getEvent_BaseEvent();

		EAttribute EVENT__DATATYPE = ArtlangPackage.eINSTANCE.getEvent_Datatype();

		EOperation EVENT___GET_DIRECTION = ArtlangPackage.eINSTANCE
				.getEvent__GetDirection();

		EOperation EVENT___GET_REDEFINED_ELEMENT = ArtlangPackage.eINSTANCE
				.getEvent__GetRedefinedElement();

		EClass CAPSULE = ArtlangPackage.eINSTANCE.getCapsule();

		EReference CAPSULE__BASE = ArtlangPackage.eINSTANCE.getCapsule_Base();

		EReference CAPSULE__PORTS = ArtlangPackage.eINSTANCE.getCapsule_Ports();

		EReference CAPSULE__PARTS = ArtlangPackage.eINSTANCE.getCapsule_Parts();

		EReference CAPSULE__CONNECTORS =
				ArtlangPackage.eINSTANCE.getCapsule_Connectors();

		EReference CAPSULE__STATE_MACHINE =
				ArtlangPackage.eINSTANCE.getCapsule_StateMachine();

		EReference CAPSULE__CODE_SNIPPET =
				ArtlangPackage.eINSTANCE.getCapsule_CodeSnippet();

		EAttribute CAPSULE__BASE_CODE =
				ArtlangPackage.eINSTANCE.getCapsule_BaseCode();

		EAttribute CAPSULE__ABSTRACT = ArtlangPackage.eINSTANCE.getCapsule_Abstract();

		EClass PORTS = ArtlangPackage.eINSTANCE.getPorts();

		EReference PORTS__MODIFIER = ArtlangPackage.eINSTANCE.getPorts_Modifier();

		EReference PORTS__PORT = ArtlangPackage.eINSTANCE.getPorts_Port();

		EClass PORT_MODIFIER = ArtlangPackage.eINSTANCE.getPortModifier();

		EAttribute PORT_MODIFIER__SERVICE =
				ArtlangPackage.eINSTANCE.getPortModifier_Service();

		EAttribute PORT_MODIFIER__BEHAVIOR =
				ArtlangPackage.eINSTANCE.getPortModifier_Behavior();

		EAttribute PORT_MODIFIER__NOTIFY =
				ArtlangPackage.eINSTANCE.getPortModifier_Notify();

		EAttribute PORT_MODIFIER__UNWIRED =
				ArtlangPackage.eINSTANCE.getPortModifier_Unwired();

		EAttribute PORT_MODIFIER__PUBLISH =
				ArtlangPackage.eINSTANCE.getPortModifier_Publish();

		EAttribute PORT_MODIFIER__SUBSCRIBE =
				ArtlangPackage.eINSTANCE.getPortModifier_Subscribe();

		EClass PORT = ArtlangPackage.eINSTANCE.getPort();

		EReference PORT__BASE_PORT = ArtlangPackage.eINSTANCE.getPort_BasePort();

		EAttribute PORT__CONJUGATED = ArtlangPackage.eINSTANCE.getPort_Conjugated();

		EReference PORT__TYPE = ArtlangPackage.eINSTANCE.getPort_Type();

		EAttribute PORT__CODE_MULTIPLICITY =
				ArtlangPackage.eINSTANCE.getPort_CodeMultiplicity();

		EAttribute PORT__UPPER = ArtlangPackage.eINSTANCE.getPort_Upper();

		EOperation PORT___IS_SERVICE =
				ArtlangPackage.eINSTANCE.getPort__IsService();

		EOperation PORT___IS_BEHAVIOR =
				ArtlangPackage.eINSTANCE.getPort__IsBehavior();

		EOperation PORT___IS_NOTIFY = ArtlangPackage.eINSTANCE.getPort__IsNotify();

		EOperation PORT___GET_REDEFINED_ELEMENT = ArtlangPackage.eINSTANCE
				.getPort__GetRedefinedElement();

		EOperation PORT___GET_MULTIPLICITY_STRING = ArtlangPackage.eINSTANCE
				.getPort__GetMultiplicityString();

		EOperation PORT___IS_WIRED = ArtlangPackage.eINSTANCE.getPort__IsWired();

		EOperation PORT___IS_PUBLISH = ArtlangPackage.eINSTANCE.getPort__IsPublish();

		EOperation PORT___IS_SUBSCRIBE = ArtlangPackage.eINSTANCE.getPort__IsSubscribe();

		EClass EXCLUDED_PORT = ArtlangPackage.eINSTANCE.getExcludedPort();

		EClass PARTS = ArtlangPackage.eINSTANCE.getParts();

		EAttribute PARTS__KIND = ArtlangPackage.eINSTANCE.getParts_Kind();

		EReference PARTS__PART = ArtlangPackage.eINSTANCE.getParts_Part();

		EClass PART = ArtlangPackage.eINSTANCE.getPart();

		EReference PART__BASE_PART = ArtlangPackage.eINSTANCE.getPart_BasePart();

		EReference PART__TYPE = ArtlangPackage.eINSTANCE.getPart_Type();

		EAttribute PART__LOWER = ArtlangPackage.eINSTANCE.getPart_Lower();

		EAttribute PART__UPPER = ArtlangPackage.eINSTANCE.getPart_Upper();

		EAttribute PART__CODE_MULTIPLICITY =
				ArtlangPackage.eINSTANCE.getPart_CodeMultiplicity();

		EReference PART__CODE_SNIPPET =
				ArtlangPackage.eINSTANCE.getPart_CodeSnippet();

		EOperation PART___GET_REDEFINED_ELEMENT = ArtlangPackage.eINSTANCE
				.getPart__GetRedefinedElement();

		EOperation PART___GET_KIND = ArtlangPackage.eINSTANCE.getPart__GetKind();

		EOperation PART___GET_MULTIPLICITY_STRING = ArtlangPackage.eINSTANCE
				.getPart__GetMultiplicityString();

		EClass EXCLUDED_PART = ArtlangPackage.eINSTANCE.getExcludedPart();

		EClass CONNECTOR = ArtlangPackage.eINSTANCE.getConnector();

		EReference CONNECTOR__END1 = ArtlangPackage.eINSTANCE.getConnector_End1();

		EReference CONNECTOR__END2 = ArtlangPackage.eINSTANCE.getConnector_End2();

		EClass CONNECTOR_END = ArtlangPackage.eINSTANCE.getConnectorEnd();

		EReference CONNECTOR_END__PART = ArtlangPackage.eINSTANCE.getConnectorEnd_Part();

		EReference CONNECTOR_END__PORT = ArtlangPackage.eINSTANCE.getConnectorEnd_Port();

		/**
		 * The field is named CLASS while its getter carries the underscore.
		 */
		EClass CLASS = ArtlangPackage.eINSTANCE.getClass_();

		EReference CLASS__BASE = ArtlangPackage.eINSTANCE.getClass_Base();

		EReference CLASS__TRIGGER_OPERATIONS =
				ArtlangPackage.eINSTANCE.getClass_TriggerOperations();

		EReference CLASS__STATE_MACHINE =
				ArtlangPackage.eINSTANCE.getClass_StateMachine();

		EReference CLASS__CODE_SNIPPET =
				ArtlangPackage.eINSTANCE.getClass_CodeSnippet();

		EAttribute CLASS__BASE_CODE = ArtlangPackage.eINSTANCE.getClass_BaseCode();

		EAttribute CLASS__ABSTRACT = ArtlangPackage.eINSTANCE.getClass_Abstract();

		EClass TRIGGER_OPERATIONS = ArtlangPackage.eINSTANCE.getTriggerOperations();

		EReference TRIGGER_OPERATIONS__TRIGGER_OPERATION =
				ArtlangPackage.eINSTANCE.getTriggerOperations_TriggerOperation();

		EClass TRIGGER_OPERATION = ArtlangPackage.eINSTANCE.getTriggerOperation();

		EReference TRIGGER_OPERATION__PARAMETER =
				ArtlangPackage.eINSTANCE.getTriggerOperation_Parameter();

		EClass TRIGGER_OPERATION_PARAMETER =
				ArtlangPackage.eINSTANCE.getTriggerOperationParameter();

		EAttribute TRIGGER_OPERATION_PARAMETER__TYPE =
				ArtlangPackage.eINSTANCE.getTriggerOperationParameter_Type();

		EClass STATE_MACHINE = ArtlangPackage.eINSTANCE.getStateMachine();

		EReference STATE_MACHINE__SUBVERTEX =
				ArtlangPackage.eINSTANCE.getStateMachine_Subvertex();

		EReference STATE_MACHINE__TRANSITION =
				ArtlangPackage.eINSTANCE.getStateMachine_Transition();

		EClass TOP_STATE_MACHINE = ArtlangPackage.eINSTANCE.getTopStateMachine();

		EClass NESTED_STATE_MACHINE = ArtlangPackage.eINSTANCE.getNestedStateMachine();

		EReference NESTED_STATE_MACHINE__ENTRY =
				ArtlangPackage.eINSTANCE.getNestedStateMachine_Entry();

		EReference NESTED_STATE_MACHINE__EXIT =
				ArtlangPackage.eINSTANCE.getNestedStateMachine_Exit();

		EOperation NESTED_STATE_MACHINE___GET_ENTRY_CODE = ArtlangPackage.eINSTANCE
				.getNestedStateMachine__GetEntryCode();

		EOperation NESTED_STATE_MACHINE___GET_EXIT_CODE = ArtlangPackage.eINSTANCE
				.getNestedStateMachine__GetExitCode();

		EClass VERTEX = ArtlangPackage.eINSTANCE.getVertex();

		EClass STATE = ArtlangPackage.eINSTANCE.getState();

		EReference STATE__BASE_STATE = ArtlangPackage.eINSTANCE.getState_BaseState();

		EReference STATE__STATE_MACHINE = ArtlangPackage.eINSTANCE.getState_StateMachine();

		EOperation STATE___IS_COMPOSITE = ArtlangPackage.eINSTANCE.getState__IsComposite();

		EOperation STATE___GET_REDEFINED_ELEMENT =
				ArtlangPackage.eINSTANCE.getState__GetRedefinedElement();

		EClass EXCLUDED_STATE = ArtlangPackage.eINSTANCE.getExcludedState();

		EClass JUNCTION = ArtlangPackage.eINSTANCE.getJunction();

		EClass CHOICE = ArtlangPackage.eINSTANCE.getChoice();

		EClass ENTRY_POINT = ArtlangPackage.eINSTANCE.getEntryPoint();

		EClass EXIT_POINT = ArtlangPackage.eINSTANCE.getExitPoint();

		EClass TRANSITION = ArtlangPackage.eINSTANCE.getTransition();

		EReference TRANSITION__BASE_TRANSITION =
				ArtlangPackage.eINSTANCE.getTransition_BaseTransition();

		EReference TRANSITION__SOURCE = ArtlangPackage.eINSTANCE.getTransition_Source();

		EReference TRANSITION__TARGET = ArtlangPackage.eINSTANCE.getTransition_Target();

		EOperation TRANSITION___IS_INTERNAL =
				ArtlangPackage.eINSTANCE.getTransition__IsInternal();

		EOperation TRANSITION___GET_REDEFINED_ELEMENT =
				ArtlangPackage.eINSTANCE.getTransition__GetRedefinedElement();

		EClass INITIAL_TRANSITION = ArtlangPackage.eINSTANCE.getInitialTransition();

		EReference INITIAL_TRANSITION__EFFECT =
				ArtlangPackage.eINSTANCE.getInitialTransition_Effect();

		EClass TRIGGERED_TRANSITION = ArtlangPackage.eINSTANCE.getTriggeredTransition();

		/**
		 * These three fields are the triggered transition's own references; their int counterparts
		 * are 5, 6 and 7.
		 */
		EReference TRIGGERED_TRANSITION__TRIGGER =
				ArtlangPackage.eINSTANCE.getTriggeredTransition_Trigger();

		EReference TRIGGERED_TRANSITION__GUARD =
				ArtlangPackage.eINSTANCE.getTriggeredTransition_Guard();

		EReference TRIGGERED_TRANSITION__EFFECT =
				ArtlangPackage.eINSTANCE.getTriggeredTransition_Effect();

		EClass NON_TRIGGERED_TRANSITION =
				ArtlangPackage.eINSTANCE.getNonTriggeredTransition();

		EReference NON_TRIGGERED_TRANSITION__GUARD =
				ArtlangPackage.eINSTANCE.getNonTriggeredTransition_Guard();

		EReference NON_TRIGGERED_TRANSITION__EFFECT =
				ArtlangPackage.eINSTANCE.getNonTriggeredTransition_Effect();

		EClass EXCLUDED_TRANSITION = ArtlangPackage.eINSTANCE.getExcludedTransition();

		EClass TRIGGER = ArtlangPackage.eINSTANCE.getTrigger();

		EReference TRIGGER__PORT = ArtlangPackage.eINSTANCE.getTrigger_Port();

		EReference TRIGGER__EVENT = ArtlangPackage.eINSTANCE.getTrigger_Event();

		EAttribute TRIGGER__ANY_EVENT = ArtlangPackage.eINSTANCE.getTrigger_AnyEvent();

		EReference TRIGGER__TRIGGER_OPERATION =
				ArtlangPackage.eINSTANCE.getTrigger_TriggerOperation();

		EAttribute TRIGGER__PARAMETER_TYPE =
				ArtlangPackage.eINSTANCE.getTrigger_ParameterType();

		EReference TRIGGER__GUARD = ArtlangPackage.eINSTANCE.getTrigger_Guard();

		/**
		 * Distinct from NAMED_ELEMENT__PROPERTIES below; the trigger's own properties reference,
		 * whose int index is 6.
		 */
		EReference TRIGGER__PROPERTIES =
				ArtlangPackage.eINSTANCE.getTrigger_Properties();

		EClass EFFECT = ArtlangPackage.eINSTANCE.getEffect();

		EAttribute EFFECT__CODE = ArtlangPackage.eINSTANCE.getEffect_Code();

		EClass GUARD = ArtlangPackage.eINSTANCE.getGuard();

		EAttribute GUARD__CODE = ArtlangPackage.eINSTANCE.getGuard_Code();

		EClass NAMED_ELEMENT = ArtlangPackage.eINSTANCE.getNamedElement();

		EAttribute NAMED_ELEMENT__NAME = ArtlangPackage.eINSTANCE.getNamedElement_Name();

		EReference NAMED_ELEMENT__PROPERTIES =
				ArtlangPackage.eINSTANCE.getNamedElement_Properties();

		EClass CODE_SNIPPET = ArtlangPackage.eINSTANCE.getCodeSnippet();

		EAttribute CODE_SNIPPET__CODE = ArtlangPackage.eINSTANCE.getCodeSnippet_Code();

		EOperation CODE_SNIPPET___GET_USER_VISIBLE_NAME = ArtlangPackage.eINSTANCE
				.getCodeSnippet__GetUserVisibleName();

		EClass PROPERTIES = ArtlangPackage.eINSTANCE.getProperties();

		EReference PROPERTIES__PROPERTY = ArtlangPackage.eINSTANCE.getProperties_Property();

		EOperation PROPERTIES___GET_USER_VISIBLE_NAME = ArtlangPackage.eINSTANCE
				.getProperties__GetUserVisibleName();

		EClass PROPERTY = ArtlangPackage.eINSTANCE.getProperty();

		EAttribute PROPERTY__VALUE = ArtlangPackage.eINSTANCE.getProperty_Value();

		EOperation PROPERTY___GET_STRING_VALUE = ArtlangPackage.eINSTANCE
				.getProperty__GetStringValue();

		EClass TEMPLATE_PARAMETER = ArtlangPackage.eINSTANCE.getTemplateParameter();

		EAttribute TEMPLATE_PARAMETER__DEFAULT =
				ArtlangPackage.eINSTANCE.getTemplateParameter_Default();

		EClass TEMPLATE = ArtlangPackage.eINSTANCE.getTemplate();

		EReference TEMPLATE__TEMPLATE_PARAMETER =
				ArtlangPackage.eINSTANCE.getTemplate_TemplateParameter();

		EClass TYPE_TEMPLATE_PARAMETER =
				ArtlangPackage.eINSTANCE.getTypeTemplateParameter();

		EClass NON_TYPE_TEMPLATE_PARAMETER =
				ArtlangPackage.eINSTANCE.getNonTypeTemplateParameter();

		EAttribute NON_TYPE_TEMPLATE_PARAMETER__TYPE =
				ArtlangPackage.eINSTANCE.getNonTypeTemplateParameter_Type();

		EClass REDEFINABLE_ELEMENT = ArtlangPackage.eINSTANCE.getRedefinableElement();

		EOperation REDEFINABLE_ELEMENT___GET_REDEFINED_ELEMENT = ArtlangPackage.eINSTANCE
				.getRedefinableElement__GetRedefinedElement();

		EClass INHERITABLE_ELEMENT = ArtlangPackage.eINSTANCE.getInheritableElement();

		EClass ENTRY_ACTION = ArtlangPackage.eINSTANCE.getEntryAction();

		EAttribute ENTRY_ACTION__CODE = ArtlangPackage.eINSTANCE.getEntryAction_Code();

		EClass EXIT_ACTION = ArtlangPackage.eINSTANCE.getExitAction();

		EAttribute EXIT_ACTION__CODE = ArtlangPackage.eINSTANCE.getExitAction_Code();

		/**
		 * Enum fields hold EEnum objects, whose values are not features, so no int constants exist
		 * for them beyond the classifier IDs 49 and 50.
		 */
		EEnum EVENT_DIRECTION = ArtlangPackage.eINSTANCE.getEventDirection();

		EEnum PART_KIND = ArtlangPackage.eINSTANCE.getPartKind();
	}
}
