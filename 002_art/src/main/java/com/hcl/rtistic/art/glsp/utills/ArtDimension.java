/*
 * Default node sizes in diagram units, as height and width pairs for each kind of state, class and
 * structure diagram node.
 */
package com.hcl.rtistic.art.glsp.utills;

public class ArtDimension {

	public static double DEFAULT_NODE_HEIGHT = 40;
	public static double DEFAULT_NODE_WIDTH = 40;
	/**
	 * Decision nodes are the only pair here that is not square: 35 wide by 30 high.
	 */
	public static double DECISION_NODE_HEIGHT = 30;
	public static double DECISION_NODE_WIDTH = 35;
	public static double JUNCTION_NODE_HEIGHT = 12;
	public static double JUNCTION_NODE_WIDTH = 12;
	public static double INTIAL_STATE_NODE_HEIGHT = 20;
	public static double INTIAL_STATE_NODE_WIDTH = 20;
	public static double ENTRY_EXIT_POINT_PORT_HEIGHT = 8;
	public static double ENTRY_EXIT_POINT_PORT_WIDTH = 8;
	public static double HISTORY_NODE_HEIGHT = 35;
	public static double HISTORY_NODE_WIDTH = 35;

	public static double STRUCTURE_DIAGRAM_PORT_HEIGHT = 10;
	public static double STRUCTURE_DIAGRAM_PORT_WIDTH = 10;
	public static double CLASS_DIAGRAM_CAPSULE_HEIGHT = 50;
	public static double CLASS_DIAGRAM_CAPSULE_WIDTH = 50;
	public static double CLASS_DIAGRAM_CLASS_HEIGHT = 50;
	public static double CLASS_DIAGRAM_CLASS_WIDTH = 50;

	public static double PORT_NODE_HEIGHT = 7;
	public static double PORT_NODE_WIDTH = 7;

}
