package com.hcl.rtistic.art.ide.actions;

import org.eclipse.lsp4j.Location;

/**
 * Internal command message to received to open the text editor and jump to the location specified in the parameter.
 */
public class OpenTextEditorMessage {
	/**
	 * Both values are fixed at construction. The location is stored as given and may be null.
	 */
	private Location location;
	private boolean forceOpenFlag;
	
	/**
	 * Constructor.
	 *
	 */
	public OpenTextEditorMessage(Location l, boolean forceOpen) {
		super();
		location = l;
		forceOpenFlag = forceOpen;
	}
	
	/**
	 * @return the location
	 */
	protected Location getLocation() {
		return this.location;
	}


	/**
	 * @return the forceOpenFlag
	 */
	protected boolean getForeceOpenFlag() {
		return forceOpenFlag;
	}
}
