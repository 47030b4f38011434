/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** #include directive; a filename that is not quoted gets double quotes. */
public interface CPPInclude extends CPPDeclaration {
	String getFilename();
	void setFilename(String filename);
	boolean isQuoted();
	void setQuoted(boolean quoted);
}
