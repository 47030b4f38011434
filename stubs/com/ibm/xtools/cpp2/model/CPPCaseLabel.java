/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** case label: ; a null label is default: */
public interface CPPCaseLabel extends CPPStatement {
	String getLabel();
}
