package com.hcl.rtistic.art.ide.actions;

/**
 * Notification received when a text editor is opened.
 */
public class TextEditorOpenedNotification {
	/**
	 * No constructor sets this, so it stays null until setUri is called.
	 */
	private String uri;

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @param uri the uri to set
	 */
	protected void setUri(String uri) {
		this.uri = uri;
	}
}
