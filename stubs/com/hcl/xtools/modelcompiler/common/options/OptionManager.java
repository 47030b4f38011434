/* Stand-in for com.hcl.xtools.modelcompiler.common.options (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.options;

/** Prints the usage text of a set of options. */
public class OptionManager {

	/** Prints "Options:" and, per option, its name, argument marker and help lines on stdout. */
	public static void writeUsage(Option[] options) {
		StringBuilder sb = new StringBuilder("Options:\n");
		boolean anyArgument = false;
		for(Option option : options) {
			sb.append("  ").append(option.getOptionString());
			if(option.takesArgument()) {
				sb.append(" <argument>");
				anyArgument = true;
			}
			sb.append('\n');
			for(String line : option.help) {
				sb.append("      ").append(line).append('\n');
			}
		}
		if(anyArgument) {
			sb.append("\nAn option with an argument can be given as --name <argument> or as --name=<argument>.\n");
		}
		System.out.print(sb);
		System.out.flush();
	}
}
