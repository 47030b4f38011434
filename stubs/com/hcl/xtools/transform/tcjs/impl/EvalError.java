/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

/** A message produced while evaluating TC or build variant scripts. */
public class EvalError {

	public enum Kind {
		ERROR, WARNING, INFO
	}

	public final Kind kind;
	public final String message;
	public final Throwable exception;

	public EvalError(Kind kind, String message, Throwable exception) {
		this.kind = kind;
		this.message = message;
		this.exception = exception;
	}

	@Override
	public String toString() {
		return kind + ": " + (message != null ? message : String.valueOf(exception));
	}
}
