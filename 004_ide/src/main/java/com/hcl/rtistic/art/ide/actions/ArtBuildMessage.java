/*
 * Holds one build message string, set once by the constructor and read through the protected
 * getter.
 */
package com.hcl.rtistic.art.ide.actions;

public class ArtBuildMessage
{
	private String message;

	/**
	 * Constructor.
	 */
	public ArtBuildMessage(String _message)
	{
		super();
		message= _message;
	}

	protected String getMessage()
	{
		return this.message;
	}

}
