package com.hcl.rtistic.art.ide.actions;

/**
 * Internal outgoing message to remove an existing workspace folder.
 *
 */
public class RemoveWorkspaceFolderMessage
{
	/**
	 * A single folder, unlike the array that the add message takes.
	 */
	private String folder;

	/**
	 * Constructor.
	 */
	public RemoveWorkspaceFolderMessage(String _folder)
	{
		super();
		folder= _folder;
	}
}
