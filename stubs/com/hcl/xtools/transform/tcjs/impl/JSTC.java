/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.impl;

import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * A transformation configuration defined by {@code TCF.define(...)} in a .tcjs file. JavaScript writes short names
 * and aliases, Java reads canonical ids: every key is translated through the descriptor. Equality is identity.
 * Public bean getters are visible to JavaScript as properties (tc.id, tc.eval), so internal accessors have no "get"
 * prefix.
 */
public class JSTC extends AbstractMap<Object, Object> implements IJSTransformConfiguration {

	private final String descriptorId;
	private final TCDescriptor descriptor;
	private final Path path;
	private final String id;
	private final JSLoader loader;
	private final Map<Object, Object> values = new LinkedHashMap<>();
	final Map<String, IJSLoader.PropertyAssignmentInfo> assignments = new LinkedHashMap<>();
	final Map<String, List<IJSLoader.ResourceAssignmentInfo>> linkAssignments = new LinkedHashMap<>();
	/** Direct prerequisites; null until resolved. */
	List<JSTC> prerequisites;

	JSTC(String descriptorId, TCDescriptor descriptor, Path path, JSLoader loader) {
		this.descriptorId = descriptorId;
		this.descriptor = descriptor;
		this.path = path;
		this.id = idOf(path);
		this.loader = loader;
		linkAssignments.put("prerequisites", new ArrayList<>());
	}

	/** The id of the TC in a file: its file URI. */
	public static String idOf(Path path) {
		return path.toFile().toURI().toString();
	}

	public static boolean isUndefinedValue(Object value) {
		return ScriptObjectMirror.isUndefined(value);
	}

	private Object key(Object key) {
		return key instanceof String s ? descriptor.canonicalId(s) : key;
	}

	@Override
	public Object get(Object key) {
		return values.get(key(key));
	}

	@Override
	public boolean containsKey(Object key) {
		return values.containsKey(key(key));
	}

	@Override
	public Object put(Object key, Object value) {
		return values.put(key(key), value);
	}

	@Override
	public Object remove(Object key) {
		return values.remove(key(key));
	}

	@Override
	public Set<Entry<Object, Object>> entrySet() {
		return values.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return id;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getDescriptorId() {
		return descriptorId;
	}

	@Override
	public Map<String, IJSTransformConfiguration> getTCF() {
		return loader.tcf;
	}

	@Override
	public void getRefs(Object listValue, Set<String> out) {
		for (String ref : strings(listValue)) {
			out.add(loader.resolver().resolve(ref, path.getParent()));
		}
	}

	/** A copy of this TC with every property of the descriptor, unset ones at their default value. */
	public Map<Object, Object> getEval() {
		Map<Object, Object> eval = new EvalMap(descriptor);
		for (String p : descriptor.getAllProperties()) {
			Object v = valueOrDefault(p);
			if (v != null) {
				eval.put(p, v);
			}
		}
		for (Entry<Object, Object> e : values.entrySet()) {
			eval.putIfAbsent(e.getKey(), e.getValue());
		}
		return eval;
	}

	@SuppressWarnings("serial")
	private static class EvalMap extends LinkedHashMap<Object, Object> {
		private final transient TCDescriptor descriptor;

		EvalMap(TCDescriptor descriptor) {
			this.descriptor = descriptor;
		}

		@Override
		public Object get(Object key) {
			return super.get(key instanceof String s ? descriptor.canonicalId(s) : key);
		}

		@Override
		public boolean containsKey(Object key) {
			return super.containsKey(key instanceof String s ? descriptor.canonicalId(s) : key);
		}
	}

	// ---- accessors for TCJS (no "get" prefix: not JavaScript properties)

	public Path tcjsPath() {
		return path;
	}

	public JSLoader loader() {
		return loader;
	}

	/** The base name of the .tcjs file. */
	public String tcName() {
		String name = path.getFileName().toString();
		return name.endsWith(".tcjs") ? name.substring(0, name.length() - 5) : name;
	}

	/** The value set for a property, or its default when unset or undefined. */
	public Object valueOrDefault(String property) {
		String p = descriptor.canonicalId(property);
		Object v = values.get(p);
		if (v != null && !isUndefinedValue(v)) {
			return v;
		}
		if (p.equals(TCDescriptor.TARGET_FOLDER)) {
			return tcName() + "_target";
		}
		if (p.equals(TCDescriptor.TARGET_CONFIGURATION)) {
			return defaultTargetConfiguration();
		}
		return descriptor.getDefaultValue(p);
	}

	private static String defaultTargetConfiguration() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.contains("win")) {
			return "WinT.x64-MinGw-12.2.0";
		}
		if (os.contains("mac")) {
			return System.getProperty("os.arch", "").contains("aarch64") ? "MacT.AArch64-Clang-15.x" : "MacT.x64-Clang-15.x";
		}
		return "LinuxT.x64-gcc-12.x";
	}

	public IJSLoader.PropertyAssignmentInfo assignmentInfo(String property) {
		return assignments.get(descriptor.canonicalId(property));
	}

	public Map<String, List<IJSLoader.ResourceAssignmentInfo>> linkAssignments() {
		return linkAssignments;
	}

	/** Direct prerequisites, loaded on first use. */
	public List<JSTC> prerequisiteTCs() {
		return loader.prerequisitesOf(this);
	}

	/** The string elements of a list value (a JavaScript array, a collection or a single string). */
	public static List<String> strings(Object value) {
		List<String> result = new ArrayList<>();
		Collection<?> items = value instanceof Map<?, ?> m ? m.values()
				: value instanceof Collection<?> c ? c : value instanceof String ? List.of(value) : List.of();
		for (Object o : items) {
			if (o instanceof String s) {
				result.add(s);
			}
		}
		return result;
	}
}
