/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** #if condition, declarations, with the last elseCount declarations after #else. */
public interface CPPConditionalDeclaration extends CPPDeclaration {
	String getCondition();
	void setCondition(String condition);
	int getElseCount();
	void setElseCount(int elseCount);
	EList<CPPDeclaration> getDeclarations();
}
