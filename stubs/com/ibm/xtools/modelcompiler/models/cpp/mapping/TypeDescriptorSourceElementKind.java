/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.mapping (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.mapping;

/** Markers used as source element of generated nodes that come from no model element. */
public enum TypeDescriptorSourceElementKind {
	/** the variable holding a generated type descriptor */
	TypeVar
}
