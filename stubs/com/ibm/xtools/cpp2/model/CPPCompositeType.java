/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** A class, struct or union; also a data type and a template (when it has template formals). */
public interface CPPCompositeType extends CPPDeclaration, CPPDataType, CPPTemplate {
	CPPCompositeTypeKind getKind();
	void setKind(CPPCompositeTypeKind kind);
	EList<CPPInheritance> getBases();
	/** Members in declaration order. */
	EList<CPPDeclaration> getTypeMembers();
	/** Owner type names and this name joined with "::". */
	String getFullyQualifiedName();
}
