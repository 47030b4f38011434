/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.IBindingsContributor;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.IPathResolver;
import com.hcl.xtools.transform.tcjs.impl.cpp.ICPPEnums;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * One evaluation session: loads .tcjs files (each once, by id) with the Nashorn engine in ES6 mode, each file in its
 * own JavaScript global, and links prerequisites. All JavaScript runs under one lock.
 */
public class JSLoader implements IJSLoader {

	static final Object LOCK = new Object();
	private static ScriptEngine engine;
	private static final Map<String, IBindingsContributor> contributors = new LinkedHashMap<>();

	private IPathResolver resolver = new PathResolver(Map.of());
	private final Path outputPath;
	private final Consumer<EvalError> sink;
	private final List<EvalError> messages = new ArrayList<>();
	final Map<String, IJSTransformConfiguration> tcf = new LinkedHashMap<>();
	final Map<Object, Object> globals = new LinkedHashMap<>();
	private final List<Path> paths = new ArrayList<>();
	JSTC topTC;

	public JSLoader() {
		this(null, null, null);
	}

	public JSLoader(IPathResolver resolver, Path outputPath, Consumer<EvalError> sink) {
		if (resolver != null) {
			this.resolver = resolver;
		}
		this.outputPath = outputPath;
		this.sink = sink;
	}

	public static void registerContributor(IBindingsContributor contributor) {
		synchronized (LOCK) {
			contributors.put(contributor.getId(), contributor);
		}
	}

	static ScriptEngine engine() {
		synchronized (LOCK) {
			if (engine == null) {
				engine = new NashornScriptEngineFactory().getScriptEngine("--language=es6");
			}
			return engine;
		}
	}

	/** A new JavaScript global with the TCF object of {@code file}, the enum objects and the contributed bindings. */
	Bindings newGlobal(Path file) {
		Bindings b = engine().createBindings();
		b.put("TCF", new TCFactory(this, file));
		b.put("MakeType", literals(ICPPEnums.MakeType));
		b.put("CppTransformType", literals(ICPPEnums.CppTransformType));
		for (IBindingsContributor c : contributors.values()) {
			c.contribute(b);
		}
		return b;
	}

	private static Map<String, String> literals(String[] values) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String v : values) {
			m.put(v.replaceAll("\\W", "_"), v);
		}
		return Collections.unmodifiableMap(m);
	}

	/** Runs a script in a global; errors are reported, not thrown. Returns false on error. */
	boolean run(String code, Path file, Bindings global) {
		synchronized (LOCK) {
			ScriptContext ctx = new SimpleScriptContext();
			ctx.setBindings(global, ScriptContext.ENGINE_SCOPE);
			ctx.setAttribute(ScriptEngine.FILENAME, file.toString(), ScriptContext.ENGINE_SCOPE);
			try {
				engine().eval(code, ctx);
				return true;
			} catch (ScriptException e) {
				report(new EvalError(EvalError.Kind.ERROR, e.getMessage(), e));
			} catch (RuntimeException | StackOverflowError e) {
				// a Java exception thrown from script code: reported as a script error message
				String reason = e.getMessage() != null ? e.getMessage() : e.toString();
				report(new EvalError(EvalError.Kind.ERROR, file + ": " + reason, null));
			}
			return false;
		}
	}

	void report(EvalError error) {
		messages.add(error);
		if (sink != null) {
			sink.accept(error);
		}
	}

	public IPathResolver resolver() {
		return resolver;
	}

	public Path outputPath() {
		return outputPath;
	}

	/** Called by TCF.define(). */
	JSTC define(String descriptorId, Path file) {
		TCDescriptor descriptor = TCDescriptor.INSTANCE;
		JSTC tc = new JSTC(descriptorId, descriptor, file, this);
		tcf.put(tc.getId(), tc);
		if (topTC == null) {
			topTC = tc;
		}
		return tc;
	}

	/**
	 * Loads the TC of a file, or returns the one already loaded in this session. {@code content} replaces the file's
	 * content when not null. Returns null when the file cannot be read or defines no TC.
	 */
	public JSTC load(Path file, String content) {
		Path abs = resolver.convertToPlatform(file);
		JSTC known = (JSTC) tcf.get(JSTC.idOf(abs));
		if (known != null) {
			return known;
		}
		if (content == null) {
			try {
				content = Files.readString(abs);
			} catch (IOException | RuntimeException e) {
				String reason = e instanceof NoSuchFileException ? "file not found" : e.getMessage();
				report(new EvalError(EvalError.Kind.ERROR, "Cannot read TC file " + abs + ": " + reason, null));
				return null;
			}
		}
		synchronized (LOCK) {
			Bindings global = newGlobal(abs);
			boolean ran = run(content, abs, global);
			JSTC tc = ((TCFactory) global.get("TCF")).defined;
			if (tc == null) {
				if (ran) // else the script's error is reported
					report(new EvalError(EvalError.Kind.ERROR, "No transformation configuration is defined in " + abs, null));
				return null;
			}
			AssignmentScanner.scan(tc, content, resolver);
			return tc;
		}
	}

	/**
	 * Evaluates a TC file ({@code content} replaces its content when not null): returns the top TC first, then, if
	 * asked, all its prerequisites, each before the ones it depends on. Applies a pending build variants selection.
	 * Returns an empty list when no TC could be evaluated.
	 */
	public List<IJSTransformConfiguration> evaluate(Path tcjs, String content, boolean withPrerequisites) {
		BuildVariants variants = BuildVariants.INSTANCE.takeSelection();
		synchronized (LOCK) {
			if (variants != null) {
				variants.preProcess(this);
			}
			List<IJSTransformConfiguration> result = new ArrayList<>();
			JSTC top = load(tcjs, content);
			if (top == null) {
				return result;
			}
			if (withPrerequisites) {
				List<JSTC> order = postOrder(top);
				Collections.reverse(order);
				result.addAll(order);
			} else {
				result.add(top);
			}
			if (variants != null) {
				variants.postProcess(this, top, result);
			}
			return result;
		}
	}

	/** Direct prerequisites of a TC: existing files named by its 'prerequisites' property, loaded on first use. */
	List<JSTC> prerequisitesOf(JSTC tc) {
		synchronized (LOCK) {
			if (tc.prerequisites == null) {
				tc.prerequisites = new ArrayList<>();
				Set<String> refs = new java.util.LinkedHashSet<>();
				tc.getRefs(tc.get(TCDescriptor.PREREQUISITES), refs);
				for (String ref : refs) {
					Path p;
					try {
						p = Path.of(ref);
					} catch (InvalidPathException e) {
						continue;
					}
					if (!p.isAbsolute() || !Files.isRegularFile(p) || !ref.endsWith(".tcjs")) {
						continue; // reported by the TC validation
					}
					JSTC prereq = load(p, null);
					if (prereq != null && !tc.prerequisites.contains(prereq)) {
						tc.prerequisites.add(prereq);
					}
				}
			}
			return tc.prerequisites;
		}
	}

	/** Loads all prerequisites of a TC, transitively. */
	void loadAllPrerequisites(JSTC tc) {
		Set<JSTC> seen = new HashSet<>();
		Deque<JSTC> todo = new ArrayDeque<>(List.of(tc));
		while (!todo.isEmpty()) {
			JSTC t = todo.poll();
			if (seen.add(t)) {
				todo.addAll(prerequisitesOf(t));
			}
		}
	}

	/** The TC and all its prerequisites, dependencies before the TCs that need them (the TC itself last). */
	public static List<JSTC> postOrder(JSTC tc) {
		List<JSTC> result = new ArrayList<>();
		postOrder(tc, new HashSet<>(), result);
		return result;
	}

	private static void postOrder(JSTC tc, Set<JSTC> seen, List<JSTC> result) {
		if (!seen.add(tc)) {
			return;
		}
		for (JSTC p : tc.prerequisiteTCs()) {
			postOrder(p, seen, result);
		}
		result.add(tc);
	}

	// ---- IJSLoader

	@Override
	public void setPathResolver(IPathResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public void addPath(Path tcjs) {
		paths.add(tcjs);
	}

	@Override
	public void execute(boolean withPrerequisites, boolean applyBuildVariants, boolean stopOnError) {
		BuildVariants variants = applyBuildVariants ? BuildVariants.INSTANCE.takeSelection() : null;
		synchronized (LOCK) {
			if (variants != null) {
				variants.preProcess(this);
			}
			List<JSTC> loaded = new ArrayList<>();
			for (Path p : paths) {
				int errors = messages.size();
				JSTC tc = load(p, null);
				if (tc != null) {
					loaded.add(tc);
					if (withPrerequisites) {
						loadAllPrerequisites(tc);
					}
				}
				if (stopOnError && (tc == null || messages.size() > errors)) {
					break;
				}
			}
			if (variants != null && !loaded.isEmpty()) {
				variants.postProcess(this, loaded.get(0), new ArrayList<>(tcf.values()));
			}
		}
	}

	@Override
	public List<EvalError> getMessages() {
		return messages;
	}

	@Override
	public IJSTransformConfiguration getTC(Path tcjs) {
		return tcf.get(JSTC.idOf(resolver.convertToPlatform(tcjs)));
	}
}
