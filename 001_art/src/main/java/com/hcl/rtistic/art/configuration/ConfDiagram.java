/*
 * Boolean flags that control which names, diagnostics and excluded elements diagrams display.
 */
package com.hcl.rtistic.art.configuration;

public class ConfDiagram {
	public boolean showJunctionNames;
	public boolean showChoiceNames;
	public boolean showTransitionNames;
	public boolean showEntryExitPointNames;
	public boolean showDiagnostics;
	public boolean showExcludedElementsInStateDiagram;
	public boolean showExcludedElementsInStructureDiagram;
}
