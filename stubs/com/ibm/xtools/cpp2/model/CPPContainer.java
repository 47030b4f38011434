/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

import org.eclipse.emf.common.util.EList;

/** A project or folder; adding a folder or source file to the resources makes this its parent. */
public interface CPPContainer extends CPPNode {
	EList<CPPNode> getResources();
}
