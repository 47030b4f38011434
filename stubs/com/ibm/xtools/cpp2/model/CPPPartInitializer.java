/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** An entry of a constructor initializer list: name( arguments ). */
public interface CPPPartInitializer extends CPPNode {
	String getName();
	EList<CPPExpression> getArguments();
}
