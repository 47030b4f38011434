/*
 * Rebuilds a Layout from JSON by first mapping all plain fields with a default Gson and then
 * fixing the two fields the default cannot type: the Object element key and the bendpoint list.
 * The result has an ElementIdentifier for an object key, a String for a string key, and Bendpoint
 * instances built from object entries only.
 */
package com.hcl.rtistic.art.diagrams;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple helper deserializer to resolve the element key in a layout element.
 */
public class LayoutSettingsJsonDeserializer implements JsonDeserializer<Layout> {
	@Override
	public Layout deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final JsonObject obj = json.getAsJsonObject();
		// A new plain Gson is used here because calling the context for Layout.class would loop
		// back into this deserializer.
		final Layout layout = new Gson().fromJson(obj, Layout.class);
		// Resolve the element key
		if (obj.has("element") && !obj.get("element").isJsonNull()) {
			// An absent or null element is left as the default parse gave it, which is null.
			final JsonElement el = obj.get("element");
			if (el.isJsonObject()) {
				// A JSON object key is treated as an edge identifier with source and target
				// fields.
				layout.element = context.deserialize(el, Layout.ElementIdentifier.class);
			} else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
				// Other primitives, such as numbers, keep whatever the default parse produced.
				layout.element = el.getAsString();
			}
		}
		// Resolve bendpoints
		if (obj.has("bendpoints") && obj.get("bendpoints").isJsonArray()) {
			final JsonArray arr = obj.getAsJsonArray("bendpoints");
			final List<Layout.Bendpoint> bendpoints = new ArrayList<>();
			for (final JsonElement e : arr) {
				// Entries that are not objects, such as null, are skipped, so the list can be
				// shorter than the JSON array.
				if (e.isJsonObject()) {
					bendpoints.add(context.deserialize(e, Layout.Bendpoint.class));
				}
			}
			layout.bendpoints = bendpoints;
		}
		return layout;
	}
}
