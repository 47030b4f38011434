package com.hcl.rtistic.art.ide.utils;

//this is for json which maintains a list for layout file name and corresponding art name and its art element type 
public class LayoutFileNameWrapper {

	public String artFileName;

	public String elementName;

	public String layoutType;

	/**
	 * Fields are public and non-final; any holder can change them after construction.
	 */
	public LayoutFileNameWrapper(String artFileName, String elementName, String lType) {
		this.artFileName = artFileName;
		this.elementName = elementName;
		this.layoutType = lType;
	}

}
