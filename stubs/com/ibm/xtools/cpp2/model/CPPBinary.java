/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

public interface CPPBinary extends CPPExpression {
	CPPExpression getLeft();
	void setLeft(CPPExpression left);
	String getOperator();
	void setOperator(String operator);
	CPPExpression getRight();
	void setRight(CPPExpression right);
}
