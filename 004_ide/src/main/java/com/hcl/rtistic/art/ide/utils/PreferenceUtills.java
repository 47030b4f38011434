/*
 * Holds string keys for diagram settings: tags and the settings file name as constants, plus
 * preference names gathered into PREFERENCE_LIST as paths prefixed with "/diagram/".
 */
package com.hcl.rtistic.art.ide.utils;

import java.util.Arrays;
import java.util.List;

public class PreferenceUtills
{

    public static final String STATE_DIAGRAM_TAG = "state_diagram_expand";
    public static final String STRUCTURE_DIAGRAM_TAG = "structure_diagram_expand";
    public static final String STATE_DIAGRAM_PREFERENCE_TAG ="state_diagram_preferences";
    public static final String DIAGRAM_PREFERENCE_FILE_NAME ="art_diagram_settings.json";

    /**
     * These keys are not final, but PREFERENCE_LIST is built once at class initialization, so
     * reassigning a key later leaves the list holding the old path.
     */
    public static String PREFERENCE_SHOW_JUNCTION_NAME = "showJunctionNames";
    public static String PREFERENCE_SHOW_CHOICE_NAME = "showChoiceNames";
    public static String PREFERENCE_SHOW_TRANSITION_NAME = "showTransitionNames";
    public static String PREFERENCE_SHOW_ENTRY_EXIT_POINT_NAME = "showEntryExitPointNames";
    public static String PREFERENCE_SHOW_DIAGNOSTICS = "showDiagnostics";
    public static String PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STATE = "showExcludedElementsInStateDiagram";
    public static String PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STRUCTURE = "showExcludedElementsInStructureDiagram";

	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. The diagnostics entry is placed last, not in declaration
	 * order.
	 */
	public static final List<String> PREFERENCE_LIST = Arrays.asList("/diagram/" + PREFERENCE_SHOW_JUNCTION_NAME,
			"/diagram/" + PREFERENCE_SHOW_CHOICE_NAME, "/diagram/" + PREFERENCE_SHOW_TRANSITION_NAME,
			"/diagram/" + PREFERENCE_SHOW_ENTRY_EXIT_POINT_NAME,
			"/diagram/" + PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STATE,
			"/diagram/" + PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STRUCTURE, "/diagram/" + PREFERENCE_SHOW_DIAGNOSTICS);
}
