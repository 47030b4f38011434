/*
 * CSS class names for diagram elements: state nodes, transitions, choice and junction nodes,
 * labels, and capsule parts and ports. Most are grouped by inheritance status: inherited,
 * redefined or excluded. Every field is public and static with no final modifier, so code reads
 * them directly by name. EDGE_CSS is the only list; the rest are single names.
 */
package com.hcl.rtistic.art.glsp.utills;

import java.util.Arrays;
import java.util.List;

public class ArtCSSTypes {

	public static String NESTED_STATE_NODE_CSS = "nested-state";
	public static String INHERITED_STATE_NODE_CSS = "inherited-state";
	public static String REDEFINED_STATE_NODE_CSS = "redefined-state";
	public static String EXCLUDED_STATE_NODE_CSS = "excluded-state";

	public static String INHERITED_INITIAL_NODE_CSS = "inherited-initial-node";
	public static String INHERITED_INITIAL_TRANSITION_EDGE_CSS = "inherited-initial-transition-edge";

	public static String INHERITED_TRANSITION_EDGE_CSS = "inherited-transition-edge";
	public static String REDEFINED_TRANSITION_EDGE_CSS = "redefined-transition-edge";
	public static String EXCLUDED_TRANSITION_EDGE = "excluded-transition-edge";

	public static String INHERITED_CHOICE_NODE_CSS = "inherited-choice-node";
	public static String INHERITED_JUNCTION_NODE_CSS = "inherited-junction-node";

	public static String REDEFINED_TEXT_CSS = "redefined-text";

	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so set works but add or remove
	 * throws UnsupportedOperationException.
	 */
	public static List<String> EDGE_CSS = Arrays.asList(new String[] { "edge", "medium", "weighted" });
	public static String ENTRY_EXIT_POINT_TEXT_CSS = "entry-exit-point-text";
	public static String INTERNAL_TRANSITION_TEXT = "internal-transition-text";
	public static String LABEL_LINK = "label-link";
	public static String SHAPE_LINK = "shape-link";
	public static String STATE_ENTRY_CODE_LABEL_LINK = "state-entry-code-label-link";
	public static String STATE_EXIT_CODE_LABEL_LINK = "state-exit-code-label-link";
	/**
	 * These three values are camelCase, unlike the hyphenated names around them, so any lookup
	 * must use exactly this spelling.
	 */
	public static String PLACE_LABEL_INSIDE_TOP_CENTER = "placeLabelInsideTopCenter";
	public static String PLACE_LABEL_INSIDE_CENTER = "placeLabelInsideCenter";
	public static String PLACE_LABEL_OUTSIDE_TOP_CENTER = "placeLabelOutsideTopCenter";
	
	public static String INHERITED_CAPSULE_PART = "inherited-capsule-part";
	public static String REDEFINED_CAPSULE_PART = "redefined-capsule-part";
	
	public static String INHERITED_CAPSULE_PORT = "inherited-capsule-port";
	public static String REDEFINED_CAPSULE_PORT = "redefined-capsule-port";
	public static String EXCLUDED_CAPSULE_PART_OR_PORT = "excluder-capsule-part-port";
	public static String CLASS_REDEFINED_TEXT_CSS = "cls-redefined-text";
	public static String CLASS_EXCLUDED_TEXT_CSS = "cls-excluded-text";
	
	public static String CAPSULE_LABEL = "capsule-label";
	public static String STATE_LABEL = "state-label";

}
