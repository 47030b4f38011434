/* Stand-in for com.hcl.xtools.modelcompiler.common.messages (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.messages;

/** One message: kind, text, optional context (e.g. an {@link EObjectContext}) and optional rule id (0 = none). */
public class Message {

	public final MessageKind kind;
	public final String message;
	public final Object context;
	final int ruleId;

	/** An ERROR message carrying the exception's text. */
	public Message(Throwable e) {
		this(MessageKind.ERROR, e.toString(), null, 0);
	}

	public Message(MessageKind kind, String message) {
		this(kind, message, null, 0);
	}

	public Message(MessageKind kind, String message, Object context, int ruleId) {
		this.kind = kind;
		this.message = message;
		this.context = context;
		this.ruleId = ruleId;
	}

	/** Kind label: {@code ERROR}, or {@code ERROR[7000]} for a rule message. */
	String label() {
		return ruleId > 0 ? String.format("%s[%04d]", kind, ruleId) : kind.toString();
	}

	/** {@code KIND : [context : ]text}; a TEXT message is its text only. */
	@Override
	public String toString() {
		if(kind == MessageKind.TEXT) {
			return message;
		}
		String ctx = context == null ? "" : context + " : ";
		return label() + " : " + ctx + message;
	}
}
