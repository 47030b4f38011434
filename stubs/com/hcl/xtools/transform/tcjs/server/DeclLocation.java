/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.server;

import java.util.Objects;

/** Where a declaration was written in a generated file. */
public class DeclLocation {

	/** 1-based line, or -1 when unknown. */
	public int lineNumber;
	/** Character offset in the file. */
	public int offset;

	public DeclLocation(int lineNumber, int offset) {
		this.lineNumber = lineNumber;
		this.offset = offset;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DeclLocation d && d.lineNumber == lineNumber && d.offset == offset;
	}

	@Override
	public int hashCode() {
		return Objects.hash(lineNumber, offset);
	}
}
