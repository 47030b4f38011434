/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

public interface CPPReturn extends CPPStatement {
	CPPExpression getValue();
	void setValue(CPPExpression value);
}
