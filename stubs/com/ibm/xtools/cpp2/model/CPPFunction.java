/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

public interface CPPFunction extends CPPDeclaration {
	CPPDataType getReturnType();
	void setReturnType(CPPDataType returnType);
	EList<CPPFunctionParameter> getParameters();
	CPPCompositeStatement getBody();
	void setBody(CPPCompositeStatement body);
	boolean isStatic();
	void setStatic(boolean isStatic);
	boolean isVirtual();
	void setVirtual(boolean isVirtual);
	boolean isConst();
	void setConst(boolean isConst);
	/** null: not inline (member defined in the body file). */
	CPPInlineKind getInlineKind();
	void setInlineKind(CPPInlineKind inlineKind);
	/** Macros defined before and undefined after the function definition. */
	EList<CPPMacro> getLocalMacros();
}
