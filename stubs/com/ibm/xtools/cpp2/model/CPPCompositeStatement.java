/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** A block { ... }; its body may also hold local CPPVariables. */
public interface CPPCompositeStatement extends CPPStatement {
	EList<CPPStatement> getBody();
}
