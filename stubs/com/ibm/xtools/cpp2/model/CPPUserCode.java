/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** User code lines written verbatim as statements. */
public interface CPPUserCode extends CPPStatement {
	String getText();
}
