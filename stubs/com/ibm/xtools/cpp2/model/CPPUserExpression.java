/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** Expression text written verbatim. */
public interface CPPUserExpression extends CPPExpression {
	String getText();
	void setText(String text);
}
