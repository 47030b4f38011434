package com.hcl.rtistic.art.ide.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JsonUtils {

	/**
	 * Compares two JSON texts.
	 *
	 * @return the JSON pointers (e.g. <code>/validation/ruleConfiguration</code>) of the values that differ. A member
	 *         that is present on one side only gives the pointers of its values.
	 */
	public static List<String> compare(String json1, String json2) {
		List<String> paths = new ArrayList<>();
		compare("", JsonParser.parseString(json1), JsonParser.parseString(json2), paths);
		return paths;
	}

	private static void compare(String path, JsonElement element1, JsonElement element2, List<String> paths) {
		JsonElement e1 = orEmpty(element1, element2);
		JsonElement e2 = orEmpty(element2, element1);

		if (e1.isJsonObject() && e2.isJsonObject()) {
			JsonObject o1 = e1.getAsJsonObject();
			JsonObject o2 = e2.getAsJsonObject();
			Set<String> keys = new LinkedHashSet<>(o1.keySet());
			keys.addAll(o2.keySet());
			for (String key : keys) {
				compare(path + "/" + escape(key), o1.get(key), o2.get(key), paths);
			}
		} else if (e1.isJsonArray() && e2.isJsonArray()) {
			JsonArray a1 = e1.getAsJsonArray();
			JsonArray a2 = e2.getAsJsonArray();
			for (int i = 0; i < Math.max(a1.size(), a2.size()); i++) {
				compare(path + "/" + i, i < a1.size() ? a1.get(i) : null, i < a2.size() ? a2.get(i) : null, paths);
			}
		} else if (!e1.equals(e2)) {
			paths.add(path);
		}
	}

	/** A missing value compares as an empty value of the kind of the other side. */
	private static JsonElement orEmpty(JsonElement element, JsonElement other) {
		if (element != null && !element.isJsonNull())
			return element;
		if (other != null && other.isJsonObject())
			return new JsonObject();
		if (other != null && other.isJsonArray())
			return new JsonArray();
		return JsonNull.INSTANCE;
	}

	/** Escapes a member name as a JSON pointer reference token (RFC 6901). */
	private static String escape(String key) {
		return key.replace("~", "~0").replace("/", "~1");
	}
}
