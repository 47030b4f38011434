/*
 * Type identifiers for graph model elements: nodes, compartments, relationship edges and icons. It
 * also holds several camelCase strings used as keys or flags, such as port kinds, multiplicity and
 * show-behavior markers. Values are plain mutable public statics read directly by name. Some
 * strings repeat across classes or within this one. STATE_EXCLUDED_NODE has the same value as
 * ArtCSSTypes.EXCLUDED_STATE_NODE_CSS. PORT_MULTIPLICITY and PART_MULTIPLICITY are both "upper".
 */
package com.hcl.rtistic.art.glsp.utills;

public class ArtModelTypes {

	public static String STATE_NODE = "state";
	public static String STATE_EXCLUDED_NODE = "excluded-state";
	/**
	 * Unlike the hyphenated type names around it, this value is a camelCase word.
	 */
	public static String STATE_WITH_INTERNAL_TRANSITIONS = "hasInternalTransitions";
	public static String INITIAL_STATE_NODE = "initial-state-node";
	public static String DECISION_NODE = "decision-node";
	public static String JUNCTION_NODE = "junction-node";
	public static String HISTORY_NODE = "history-node";
	public static String ENTRY_POINT_PORT = "entry-point-port";
	public static String EXIT_POINT_PORT = "exit-point-port";
	public static String CUSTOM_BUTTON_ON_TYPE = "custom-button-on";
	public static String CUSTOM_BUTTON_OFF_TYPE = "custom-button-off";
	public static String INERNAL_TRASITION_ICON = "internal-trasition-icon";
	public static String CAPSULE_NODE = "capsule";
	public static String PORT_NODE = "port-node";
	public static String PROTOCOL_NODE = "protocol";

	public static String PORT_COMPARTMENT = "port-compartment";
	public static String PART_COMPARTMENT = "part-compartment";
	public static String PROTOCOL_COMPARTMENT = "protocol-compartment";
	public static String TRIGGER_COMPARTMENT = "trigger-compartment";

	public static String GENERALIZATION = "generalization";
	public static String ASSOCIATION = "association";
	public static String COMPOSITION = "composition";
	public static String COMPOSITION_PLUGIN = "composition-plugin";
	public static String COMPOSITION_IPORT1 = "composition-iport1";
	public static String COMPOSITION_IPORT2 = "composition-iport2";
	
	public static String CLASS_MEMBER = "class-member";
	public static String CLASS_FUNCTION = "class-function";
	
	public static String EFFECT_ICON = "effectIcon";
	public static String GUARD_ICON = "guardIcon";
	public static String STATE_ENTRY_CODE_LABEL = "stateEntryCodeLabel";
	public static String STATE_EXIT_CODE_LABEL = "stateExitCodeLabel";
	public static String HISTORY_LABEL = "history-label";
	public static String CLASS_NODE = "class";
	/**
	 * This is the only value containing a colon, so it must be matched verbatim, colon included.
	 */
	public static String LABEL_HEADING = "label:heading";
	public static String CODE_MULTIPLICITY = "codeMultiplicity";
	public static String EXCLUDED = "excluded";
	
	public static String SERVICE_PORT = "service";
	public static String BEHAVIOR_PORT = "behavior";
	public static String CONJUGATED_PORT = "conjugated";
	public static String WIRED_PORT = "wired";
	public static String SHOW_BEHAVIOR = "showBehavior";
	/**
	 * Port and part multiplicity share the string "upper", so a map keyed by these constants holds
	 * one entry for both.
	 */
	public static String PORT_MULTIPLICITY = "upper";	
	public static String PART_KIND = "kind";
	public static String PART_MULTIPLICITY = "upper";
	public static String DEFAULT_POSITION = "default";
	
}
