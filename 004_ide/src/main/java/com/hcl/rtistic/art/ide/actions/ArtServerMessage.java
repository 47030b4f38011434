/*
 * Holds one server message string, set once by the constructor and read through the protected
 * getter.
 */
package com.hcl.rtistic.art.ide.actions;

public class ArtServerMessage
{
	private String message;

	/**
	 * Constructor.
	 */
	public ArtServerMessage(String _message)
	{
		super();
		message= _message;
	}

	protected String getMessage()
	{
		return this.message;
	}

}
