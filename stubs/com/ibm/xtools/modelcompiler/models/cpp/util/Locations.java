/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.util (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.util;

/** The generated file(s) a declaration goes to. */
public enum Locations {
	InHeader, InBody, InBoth
}
