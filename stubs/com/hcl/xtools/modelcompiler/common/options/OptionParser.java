/* Stand-in for com.hcl.xtools.modelcompiler.common.options (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.options;

import com.hcl.xtools.modelcompiler.common.messages.MessageList;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parses {@code -name}, {@code --name}, {@code --name=value} and {@code --name value}
 * into the given options.
 */
public class OptionParser {

	private final Option[] options;

	public OptionParser(Option[] options) {
		this.options = options;
	}

	/**
	 * Sets the matching options; reports an error for an option missing its argument
	 * or a flag given a value. Returns the arguments that match no option.
	 */
	public Set<String> parse(MessageList messages, String[] args) {
		Set<String> unrecognized = new LinkedHashSet<>();
		for(int i = 0; i < args.length; i++) {
			String arg = args[i];
			String name = arg.startsWith("--") ? arg.substring(2) : arg.startsWith("-") ? arg.substring(1) : null;
			String value = null;
			if(name != null) {
				int eq = name.indexOf('=');
				if(eq >= 0) {
					value = name.substring(eq + 1);
					name = name.substring(0, eq);
				}
			}
			Option option = name == null ? null : find(name);
			if(option == null) {
				unrecognized.add(arg);
				continue;
			}
			if(option.takesArgument()) {
				if(value == null) {
					if(i + 1 < args.length) {
						value = args[++i];
					} else {
						messages.formatError("Option %s requires an argument", option.getOptionString());
						continue;
					}
				}
			} else if(value != null) {
				messages.formatError("Option %s does not take an argument", option.getOptionString());
				continue;
			}
			option.set = true;
			option.value = value;
		}
		return unrecognized;
	}

	private Option find(String name) {
		for(Option option : options) {
			if(option.name.equals(name)) {
				return option;
			}
		}
		return null;
	}
}
