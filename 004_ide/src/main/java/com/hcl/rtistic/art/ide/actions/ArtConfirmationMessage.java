package com.hcl.rtistic.art.ide.actions;

/**
 * Outgoing message asking the user to confirm an action.
 */
public class ArtConfirmationMessage {
	private String title;
	private String message;

	/**
	 * Constructor.
	 *
	 */
	public ArtConfirmationMessage(String _title, String _message) {
		super();
		title = _title;
		message = _message;
	}

}
