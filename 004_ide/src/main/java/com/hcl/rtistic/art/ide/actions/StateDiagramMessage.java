/*
 * Wraps one state diagram message string given at construction; the protected getter returns it
 * unchanged.
 */
package com.hcl.rtistic.art.ide.actions;

public class StateDiagramMessage {
	private String message;
	
	/**
	 * Constructor.
	 *
	 */
	public StateDiagramMessage(String _message) {
		super();
		message = _message;
	}

	protected String getMessage() {
		return this.message;
	}

}
