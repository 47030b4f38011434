/*
 * Holds the start and end line numbers and offsets of a text edit with its replacement text; only
 * the text can change after construction.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.hcl.rtistic.art.message.LogFileManager;

class EditPositionInfo {
	private int startLineNumber;
	private int endLineNumber;
	private int startOffset;
	private int endOffset;
	private String editText;

	/**
	 * Obtained once at class initialisation and shared by all instances.
	 */
	static LogFileManager logFileManager  = LogFileManager.getInstance();
	
	public EditPositionInfo(int startLineNumber, int endLineNumber, int startOffset, int endOffset, String editText) {
		super();
		this.startLineNumber = startLineNumber;
		this.endLineNumber = endLineNumber;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.editText = editText;
	}

	public int getStartLineNumber() {
		return startLineNumber;
	}

	public int getEndLineNumber() {
		return endLineNumber;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public String getEditText() {
		return editText;
	}

	/**
	 * The only setter; line numbers and offsets are fixed once the object is built.
	 */
	public void setEditText(String editText) {
		this.editText = editText;
	}

}
