/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** if / else if ... for the conditionals, then else. */
public interface CPPIfStatement extends CPPStatement {
	EList<CPPConditional> getConditionals();
	CPPStatement getElse();
	void setElse(CPPStatement elseStatement);
}
