/* Stand-in for com.hcl.xtools.modelcompiler.common.messages (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects messages and counts errors and warnings. Subclasses show the messages
 * (see {@link LoggingMessageList}); this class itself only counts them.
 */
public class MessageList {

	private int errors;
	private int warnings;
	/** Configured severity per rule id; a null value means the rule is ignored. */
	private final Map<Integer, MessageKind> ruleSeverities = new HashMap<>();

	public synchronized void add(Message message) {
		if(message.kind == MessageKind.ERROR) {
			errors++;
		} else if(message.kind == MessageKind.WARNING) {
			warnings++;
		}
		log(message);
	}

	/** Called for every added message; does nothing here. */
	protected void log(Message message) {
	}

	public void formatInfo(String format, Object... args) {
		add(new Message(MessageKind.INFO, format(format, args)));
	}

	public void formatWarning(String format, Object... args) {
		add(new Message(MessageKind.WARNING, format(format, args)));
	}

	public void formatError(String format, Object... args) {
		add(new Message(MessageKind.ERROR, format(format, args)));
	}

	public void formatText(String text) {
		add(new Message(MessageKind.TEXT, text));
	}

	/** Without arguments the text is taken verbatim (it may contain '%'). */
	private static String format(String format, Object... args) {
		return args == null || args.length == 0 ? format : String.format(format, args);
	}

	/**
	 * Sets the severity of rule {@code ruleId}: "ERROR", "WARNING" or "INFO" (any case);
	 * any other value (e.g. "IGNORE") makes the rule's reports ignored.
	 */
	public synchronized void configure1(int ruleId, String severity) {
		MessageKind kind = null;
		if(severity != null) {
			switch(severity.trim().toUpperCase()) {
				case "ERROR" -> kind = MessageKind.ERROR;
				case "WARNING" -> kind = MessageKind.WARNING;
				case "INFO" -> kind = MessageKind.INFO;
				default -> kind = null;
			}
		}
		ruleSeverities.put(ruleId, kind);
	}

	/** Adds a message for rule {@code ruleId} with its configured severity (WARNING if never configured). */
	public void report(int ruleId, String text) {
		MessageKind kind;
		synchronized(this) {
			kind = ruleSeverities.containsKey(ruleId) ? ruleSeverities.get(ruleId) : MessageKind.WARNING;
		}
		if(kind != null) {
			add(new Message(kind, text, null, ruleId));
		}
	}

	public synchronized int errorsCount() {
		return errors;
	}

	public synchronized int warningsCount() {
		return warnings;
	}

	public boolean wereErrors() {
		return errorsCount() > 0;
	}
}
