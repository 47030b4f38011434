/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.threads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Converts the value of the 'threads' TC property. A library TC lists logical thread names; an executable TC lists
 * physical threads {@code {name, implClass, stackSize, priority, logical: [...]}}.
 */
public class ThreadsConverter {

	private static final String MAIN_THREAD = "MainThread";
	private static final String TIMER_THREAD = "TimerThread";

	public static class ExeThreadsInfo {
		/** Physical thread name -> info; always has MainThread and TimerThread. */
		public Map<String, PhysicalInfo> physicalMap = new LinkedHashMap<>();
		/** Logical thread name -> info of the physical thread it runs in. */
		public Map<String, PhysicalInfo> logicalMap = new LinkedHashMap<>();
	}

	/** The logical thread names of a library TC (each once, in order). */
	public static Collection<String> getLibraryThreads(Object threads) {
		Set<String> result = new LinkedHashSet<>();
		for (Object item : items(threads)) {
			if (item instanceof String s) {
				result.add(s);
			}
		}
		return result;
	}

	/** The physical threads of an executable TC and the mapping of logical threads to them. */
	public static ExeThreadsInfo getExecutableThreads(Object threads) {
		ExeThreadsInfo info = new ExeThreadsInfo();
		info.physicalMap.put(MAIN_THREAD, new PhysicalInfo(
				new PhysicalThread(MAIN_THREAD, "RTPeerController", "20000", "DEFAULT_MAIN_PRIORITY"), "controller", MAIN_THREAD, true));
		info.physicalMap.put(TIMER_THREAD, new PhysicalInfo(
				new PhysicalThread(TIMER_THREAD, "RTTimerController", "20000", "DEFAULT_TIMER_PRIORITY"), "timerController", TIMER_THREAD, true));
		Set<String> identifiers = new HashSet<>();
		for (Object item : items(threads)) {
			if (!(item instanceof Map<?, ?> m) || !(m.get("name") instanceof String name)) {
				continue; // logical threads outside physical threads are ignored in an executable TC
			}
			PhysicalInfo system = info.physicalMap.get(name);
			boolean isSystem = system != null && system.isSystem;
			PhysicalThread defaults = isSystem ? system.thread : new PhysicalThread(name, "RTPeerController", "20000", "DEFAULT_MAIN_PRIORITY");
			PhysicalThread thread = new PhysicalThread(name,
					string(m.get("implClass"), defaults.getImplementationClass()),
					string(m.get("stackSize"), defaults.getStackSize()),
					string(m.get("priority"), defaults.getPriority()));
			PhysicalInfo physical;
			if (isSystem) {
				physical = new PhysicalInfo(thread, system.controllerName, system.threadName, true);
			} else {
				String id = identifier(name);
				physical = new PhysicalInfo(thread, unique("_rtg_" + id + "_controller", identifiers), unique("_rtg_" + id + "_thread", identifiers), false);
			}
			info.physicalMap.put(name, physical);
			for (Object logical : items(m.get("logical"))) {
				if (logical != null) {
					info.logicalMap.putIfAbsent(String.valueOf(logical), physical);
				}
			}
		}
		return info;
	}

	private static Collection<?> items(Object value) {
		if (value instanceof Map<?, ?> m) {
			return m.values();
		}
		if (value instanceof Collection<?> c) {
			return c;
		}
		if (value instanceof Object[] a) {
			return Arrays.asList(a);
		}
		return new ArrayList<>();
	}

	private static String string(Object value, String defaultValue) {
		if (value instanceof String s) {
			return s;
		}
		if (value instanceof Number n) {
			double d = n.doubleValue();
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		}
		return defaultValue;
	}

	private static String identifier(String name) {
		String id = name.replaceAll("\\W", "_");
		return id.isEmpty() || Character.isDigit(id.charAt(0)) ? "_" + id : id;
	}

	private static String unique(String id, Set<String> used) {
		String result = id;
		for (int i = 2; !used.add(result); i++) {
			result = id + i;
		}
		return result;
	}
}
