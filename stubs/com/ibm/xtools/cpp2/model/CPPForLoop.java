/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

public interface CPPForLoop extends CPPStatement {
	CPPExpression getInitialization();
	void setInitialization(CPPExpression initialization);
	CPPExpression getCondition();
	void setCondition(CPPExpression condition);
	CPPExpression getIncrement();
	void setIncrement(CPPExpression increment);
	CPPStatement getBody();
	void setBody(CPPStatement body);
}
