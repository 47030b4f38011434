/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** An enumeration; a null name gives an anonymous enum. */
public interface CPPEnum extends CPPDeclaration {
	EList<CPPEnumLiteral> getLiterals();
}
