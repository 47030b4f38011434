package com.hcl.rtistic.art.ide.actions;

/**
 * Internal outgoing message to add the workspace folders.
 *
 */
public class AddWorkspaceFoldersMessage
{
	/**
	 * The caller's array is stored, not copied, so later changes to it show through here.
	 */
	private String[] folders;

	/**
	 * Constructor.
	 */
	public AddWorkspaceFoldersMessage(String[] _folders)
	{
		super();
		folders= _folders;
	}
}
