/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** A declaration of a file or a member of a composite type. */
public interface CPPDeclaration extends CPPNode {
	String getName();
	void setName(String name);
	CPPVisibility getVisibility();
	void setVisibility(CPPVisibility visibility);
	boolean isInHeader();
	void setInHeader(boolean inHeader);
	boolean isInBody();
	void setInBody(boolean inBody);
	CPPCompositeType getOwnerType();
	/** Makes this declaration a member of the type (appended to its type members). */
	void setOwnerType(CPPCompositeType ownerType);
}
