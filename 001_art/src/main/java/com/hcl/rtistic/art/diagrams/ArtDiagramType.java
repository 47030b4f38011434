/*
 * Lists the three diagram kinds, each with a hyphenated name that toString returns and fromString
 * maps back to the constant. getShortDiagramName cuts the text before the hyphen, for example
 * "state-diagram" gives "state", and LayoutSettings stores that short form.
 */
package com.hcl.rtistic.art.diagrams;

public enum ArtDiagramType {
	CLASS_DIAGRAM("class-diagram"),
	STRUCTURE_DIAGRAM("structure-diagram"),
	STATE_DIAGRAM("state-diagram");
	
	private final String name;
	
	ArtDiagramType(String diagramName) {
		this.name = diagramName;
	}
	
	public String toString() {
		return this.name;
	}
	
	/**
	 * Every name contains a hyphen, so indexOf never returns -1 here; a new constant without a
	 * hyphen would make substring throw.
	 */
	public String getShortDiagramName() {
		return this.name.substring(0, this.name.indexOf("-"));
	}
	
	/**
	 * Takes a String, so it overloads rather than overrides Object.equals; fromString depends on
	 * this overload to compare names.
	 */
	public boolean equals(String name) {
		return this.toString().equals(name);
	}
	public static ArtDiagramType fromString(String name) {
		if(CLASS_DIAGRAM.equals(name)) {
			return CLASS_DIAGRAM;
		} else if(STRUCTURE_DIAGRAM.equals(name)) {
			return STRUCTURE_DIAGRAM;
		} else if(STATE_DIAGRAM.equals(name)) {
			return STATE_DIAGRAM;
		}
		// Any unmatched name, including null, gives null, so callers must handle a missing type.
		return null;
	}
}
