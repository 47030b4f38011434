/* Stand-in for com.ibm.xtools.cpp2.model.impl (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.cpp2.model.impl;

import com.ibm.xtools.cpp2.model.CPPExpression;

/** A C string literal; the writer quotes and escapes the string. */
public class CPPStringLiteralImpl extends CPPModelImpl.NodeImpl implements CPPExpression {

	private final String string;

	public CPPStringLiteralImpl(String string) {
		this.string = string;
	}

	/** The unescaped string. */
	public String getString() {
		return string;
	}
}
