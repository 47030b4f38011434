/* Stand-in for com.hcl.xtools.modelcompiler.common.options (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.options;

import java.util.List;

/** A command line option {@code --name}, either a flag or an option taking one argument. */
public class Option {

	final String name;
	/** Number of command line tokens the option takes: 1 = flag, 2 = option and its argument. */
	final int tokens;
	List<String> help = List.of();
	boolean set;
	String value;

	/** A flag. */
	public Option(String name) {
		this(name, 1);
	}

	/** {@code tokens} = 2 for an option taking an argument, 1 for a flag. */
	public Option(String name, int tokens) {
		this.name = name;
		this.tokens = tokens;
	}

	boolean takesArgument() {
		return tokens > 1;
	}

	public Option setHelp(String... lines) {
		this.help = List.of(lines);
		return this;
	}

	public boolean isSet() {
		return set;
	}

	/** The argument given, or null for a flag or an option not given. */
	public String getValue() {
		return value;
	}

	public String getOptionString() {
		return "--" + name;
	}
}
