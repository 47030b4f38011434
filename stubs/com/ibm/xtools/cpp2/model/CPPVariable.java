/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

public interface CPPVariable extends CPPDeclaration {
	CPPDataType getType();
	void setType(CPPDataType type);
	CPPExpression getInitialValue();
	void setInitialValue(CPPExpression initialValue);
	boolean isStatic();
	void setStatic(boolean isStatic);
	boolean isExtern();
	void setExtern(boolean isExtern);
	boolean isConstructInstance();
	void setConstructInstance(boolean constructInstance);
	boolean isDefinitionInHeader();
	void setDefinitionInHeader(boolean definitionInHeader);
	/** Owner type names and the variable name joined with "::". */
	String getFullyQualifiedName();
}
