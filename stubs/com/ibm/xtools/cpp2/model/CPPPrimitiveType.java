/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** A type given by its C++ text, e.g. "int" or "unsigned char". */
public interface CPPPrimitiveType extends CPPDataType {
	void setName(String name);
}
