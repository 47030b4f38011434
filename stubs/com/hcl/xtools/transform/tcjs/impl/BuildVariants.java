/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.IBuildVariants;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.script.Bindings;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Build variants. The script defines {@code initBuildVariants(tc)}, which calls {@code BVF.add(setting, ...)}. A
 * setting is {@code {name, script, defaultValue}} (boolean) or {@code {name, options: [{name, script, defaultValue}]}}
 * (one option chosen); settings and options may give {@code args}. After {@link #parseBuildConfig}, the next
 * evaluation runs the scripts of the selected settings: {@code preProcess(...args)} before the TCs are evaluated and
 * {@code postProcess(topTC, allTCs, ...args)} after.
 */
public class BuildVariants implements IBuildVariants {

	public static final BuildVariants INSTANCE = new BuildVariants();

	Path script;
	private boolean ok;
	private final List<EvalError> messages = new ArrayList<>();
	private final List<Map<?, ?>> settings = new ArrayList<>();
	private final List<Object> commonUtils = new ArrayList<>();
	private List<Selected> selection;
	private List<Selected> pending;
	private final List<Bindings> applied = new ArrayList<>();

	private record Selected(Path script, Object[] args) {
	}

	private BuildVariants() {
	}

	/** The JavaScript global {@code BVF}. */
	public class BVF {
		private final Consumer<EvalError> out;

		BVF(Consumer<EvalError> out) {
			this.out = out;
		}

		public void add(Object... newSettings) {
			for (Object s : newSettings) {
				if (s instanceof Map<?, ?> m) {
					settings.add(m);
				}
			}
		}

		public void addCommonUtils(Object... utils) {
			commonUtils.addAll(Arrays.asList(utils));
		}

		public void formatInfo(String format, Object... args) {
			out.accept(new EvalError(EvalError.Kind.INFO, format(format, args), null));
		}

		public void formatWarning(String format, Object... args) {
			out.accept(new EvalError(EvalError.Kind.WARNING, format(format, args), null));
		}

		public void formatError(String format, Object... args) {
			out.accept(new EvalError(EvalError.Kind.ERROR, format(format, args), null));
		}

		private static String format(String format, Object... args) {
			try {
				return String.format(format, args);
			} catch (RuntimeException e) {
				return format + " " + Arrays.toString(args);
			}
		}
	}

	private void error(String message) {
		messages.add(new EvalError(EvalError.Kind.ERROR, message, null));
		ok = false;
	}

	@Override
	public void initialize(Path scriptPath, IJSTransformConfiguration tc) {
		script = scriptPath.toAbsolutePath().normalize();
		settings.clear();
		commonUtils.clear();
		selection = null;
		ok = true;
		String code;
		try {
			code = Files.readString(script);
		} catch (IOException | RuntimeException e) {
			error("Cannot read build variants script " + script + ": " + e.getMessage());
			return;
		}
		JSLoader loader = new JSLoader(null, null, e -> {
			messages.add(e);
			ok &= e.kind != EvalError.Kind.ERROR;
		});
		synchronized (JSLoader.LOCK) {
			Bindings global = loader.newGlobal(script);
			global.put("BVF", new BVF(loader::report));
			if (!loader.run(code, script, global)) {
				ok = false;
				return;
			}
			if (!(global.get("initBuildVariants") instanceof ScriptObjectMirror init) || !init.isFunction()) {
				error("The build variants script does not define the function initBuildVariants: " + script);
				return;
			}
			try {
				init.call(null, tc);
			} catch (RuntimeException e) {
				error("Error in initBuildVariants of " + script + ": " + e.getMessage());
			}
		}
	}

	@Override
	public boolean isOk() {
		return ok;
	}

	@Override
	public void parseBuildConfig(String buildConfig) {
		Map<String, Object> chosen = new HashMap<>();
		for (String part : buildConfig.split(";")) {
			String item = part.trim();
			if (item.isEmpty()) {
				continue;
			}
			int eq = item.indexOf('=');
			String name = eq < 0 ? item : item.substring(0, eq).trim();
			String value = eq < 0 ? "true" : item.substring(eq + 1).trim();
			Map<?, ?> setting = setting(name);
			if (setting == null) {
				error("Unknown build variant setting '" + name + "' in build configuration: " + buildConfig);
			} else if (setting.get("options") instanceof Map<?, ?> options) {
				Map<?, ?> option = option(options, value);
				if (option == null) {
					error("Unknown value '" + value + "' for build variant setting '" + name + "'");
				} else {
					chosen.put(name, option);
				}
			} else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
				chosen.put(name, Boolean.valueOf(value));
			} else {
				error("The build variant setting '" + name + "' is a boolean setting: " + item);
			}
		}
		selection = new ArrayList<>();
		for (Map<?, ?> setting : settings) {
			String name = String.valueOf(setting.get("name"));
			if (setting.get("options") instanceof Map<?, ?> options) {
				Map<?, ?> option = (Map<?, ?>) chosen.get(name);
				if (option == null) {
					option = defaultOption(options);
				}
				if (option != null) {
					messages.add(new EvalError(EvalError.Kind.INFO, "Build variant: " + name + " = " + option.get("name"), null));
					select(option, setting);
				}
			} else {
				Object on = chosen.getOrDefault(name, setting.get("defaultValue"));
				if (Boolean.TRUE.equals(on)) {
					messages.add(new EvalError(EvalError.Kind.INFO, "Build variant: " + name, null));
					select(setting, null);
				}
			}
		}
	}

	private Map<?, ?> setting(String name) {
		for (Map<?, ?> s : settings) {
			if (name.equals(s.get("name"))) {
				return s;
			}
		}
		return null;
	}

	private static Map<?, ?> option(Map<?, ?> options, String name) {
		for (Object o : options.values()) {
			if (o instanceof Map<?, ?> m && name.equals(m.get("name"))) {
				return m;
			}
		}
		return null;
	}

	private static Map<?, ?> defaultOption(Map<?, ?> options) {
		Map<?, ?> first = null;
		for (Object o : options.values()) {
			if (o instanceof Map<?, ?> m) {
				if (Boolean.TRUE.equals(m.get("defaultValue"))) {
					return m;
				}
				if (first == null) {
					first = m;
				}
			}
		}
		return first;
	}

	private void select(Map<?, ?> item, Map<?, ?> setting) {
		if (!(item.get("script") instanceof String s)) {
			return;
		}
		Object args = item.get("args");
		if (args == null && setting != null) {
			args = setting.get("args");
		}
		Object[] argArray = args instanceof Map<?, ?> a ? a.values().toArray() : args != null ? new Object[] { args } : new Object[0];
		selection.add(new Selected(script.getParent().resolve(s).normalize(), argArray));
	}

	@Override
	public List<EvalError> grabMessages() {
		List<EvalError> result = new ArrayList<>(messages);
		messages.clear();
		return result;
	}

	// ---- application to an evaluation

	/** Returns this object when a selection waits to be applied (and marks it as taken), otherwise null. */
	BuildVariants takeSelection() {
		if (selection == null) {
			return null;
		}
		pending = selection;
		selection = null;
		return this;
	}

	/** Loads the selected scripts in the evaluation and calls their preProcess functions. */
	void preProcess(JSLoader loader) {
		applied.clear();
		for (Selected s : pending) {
			String code;
			try {
				code = Files.readString(s.script());
			} catch (IOException | RuntimeException e) {
				loader.report(new EvalError(EvalError.Kind.ERROR, "Cannot read build variant script " + s.script() + ": " + e.getMessage(), null));
				applied.add(null);
				continue;
			}
			Bindings global = loader.newGlobal(s.script());
			global.put("BVF", new BVF(loader::report));
			for (Object util : commonUtils) {
				if (util instanceof String file) {
					Path p = script.getParent().resolve(file);
					try {
						loader.run(Files.readString(p), p, global);
					} catch (IOException | RuntimeException e) {
						loader.report(new EvalError(EvalError.Kind.ERROR, "Cannot read " + p + ": " + e.getMessage(), null));
					}
				} else if (util instanceof Map<?, ?> m) {
					m.forEach((k, v) -> global.put(String.valueOf(k), v));
				}
			}
			loader.run(code, s.script(), global);
			applied.add(global);
			call(loader, global, "preProcess", s.args());
		}
	}

	/** Calls the postProcess functions of the selected scripts with the top TC and all TCs (a JavaScript array). */
	void postProcess(JSLoader loader, JSTC top, List<? extends IJSTransformConfiguration> all) {
		for (int i = 0; i < applied.size(); i++) {
			Bindings global = applied.get(i);
			if (global == null) {
				continue;
			}
			Object array = ((ScriptObjectMirror) ((ScriptObjectMirror) global).eval("Java.from")).call(null, all);
			Object[] args = pending.get(i).args();
			Object[] callArgs = new Object[args.length + 2];
			callArgs[0] = top;
			callArgs[1] = array;
			System.arraycopy(args, 0, callArgs, 2, args.length);
			call(loader, global, "postProcess", callArgs);
		}
		applied.clear();
	}

	private static void call(JSLoader loader, Bindings global, String function, Object[] args) {
		if (global.get(function) instanceof ScriptObjectMirror f && f.isFunction()) {
			try {
				f.call(null, args);
			} catch (RuntimeException e) {
				loader.report(new EvalError(EvalError.Kind.ERROR, "Error in " + function + ": " + e.getMessage(), e));
			}
		}
	}
}
