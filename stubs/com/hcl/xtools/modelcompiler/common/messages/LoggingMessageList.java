/* Stand-in for com.hcl.xtools.modelcompiler.common.messages (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.messages;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * A {@link MessageList} that prints every message on stdout as
 * {@code HH:mm:ss : KIND : text} (rule messages {@code KIND[nnnn]}, context before the text);
 * TEXT messages are printed verbatim.
 */
public class LoggingMessageList extends MessageList {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	@Override
	protected void log(Message message) {
		String line = message.kind == MessageKind.TEXT ? message.message
				: LocalTime.now().format(TIME) + " : " + message;
		System.out.println(line);
		System.out.flush();
	}
}
