package com.hcl.rtistic.art.ide.actions;

/**
 * paramaeter to get Query for a selected element URI
 *
 */
public class ArtQueryParameters
{
	/**
	 * Set once in the constructor; no accessor and no null check.
	 */
	private String elementUri;

	/**
	 * Constructor.
	 */
	public ArtQueryParameters(String _elementURI)
	{
		super();
		elementUri= _elementURI;
	}

}
