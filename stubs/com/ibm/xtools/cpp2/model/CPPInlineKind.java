/* Stand-in for com.ibm.xtools.cpp2.model (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model;

/** Where an inline function is defined; functions without inline kind are defined in the body file. */
public enum CPPInlineKind {
	INSIDE_CLASS, OUTSIDE_CLASS
}
