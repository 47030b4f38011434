/* Stand-in for com.hcl.xtools.modelcompiler.common.utils (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Expands {@code ${name}} references from mapped variables, then environment variables. */
public class VarReplacer {

	private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Env env;
	private final Map<String, String> vars = new HashMap<>();

	public VarReplacer(Env env) {
		this.env = env;
	}

	public VarReplacer map(String var, String value) {
		vars.put(var, value);
		return this;
	}

	/** {@code text} with every known {@code ${name}} replaced; unknown references are kept. */
	public String replace(String text) {
		if(text == null) {
			return null;
		}
		Matcher m = VAR.matcher(text);
		StringBuilder sb = new StringBuilder();
		while(m.find()) {
			String name = m.group(1);
			String value = vars.containsKey(name) ? vars.get(name) : env.getVariable(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A path string trimmed, with forward slashes, without doubled or trailing slashes (a leading "//" is kept). */
	public static String normalize(String path) {
		if(path == null) {
			return null;
		}
		String p = StringUtils.toForwardSlashes(path.trim());
		String prefix = p.startsWith("//") ? "/" : "";
		p = prefix + p.replaceAll("/{2,}", "/");
		if(p.length() > 1 && p.endsWith("/") && !p.endsWith(":/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}
}
