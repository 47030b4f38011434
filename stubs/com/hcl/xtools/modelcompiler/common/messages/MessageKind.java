/* Stand-in for com.hcl.xtools.modelcompiler.common.messages (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.messages;

/** Severity of a {@link Message}; TEXT is a raw line printed without any prefix. */
public enum MessageKind {
	INFO, WARNING, ERROR, TEXT
}
