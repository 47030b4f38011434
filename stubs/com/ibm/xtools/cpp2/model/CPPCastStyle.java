/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

public enum CPPCastStyle {
	STATIC, REINTERPRET,
	/** ( T )( e ), for compilers older than C++ 98 */
	C_STYLE
}
