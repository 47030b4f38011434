package com.hcl.rtistic.art.ide.diagramsettings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Gson serializer for collections that drops DiagramSettings entries without values; other
 * elements are written unchanged.
 */
public class DiagramSettingsJsonSerializer implements JsonSerializer<Collection<?>>{
    /**
     * Helper to exclude empty DiagramSettings entries from being persisted on file.
     * Skips all DiagramSettings objects which have no settings with values.
     */
    @Override
    public JsonElement serialize(Collection<?> src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // A null or empty collection yields null, so no array is written.
        if (src == null || src.isEmpty()) {  // empty collections are not serialized
            return null;
        }
        JsonArray array = new JsonArray();
        // add all the elements of the list
        for (Object child : src) {
            if (child instanceof DiagramSettings) {
              DiagramSettings ds = (DiagramSettings) child;
              if (!ds.hasSettingsWithValues()) {
                // A collection holding only empty settings still yields an empty array.
                continue;
              }
            }
            JsonElement element = context.serialize(child);
            array.add(element);
        }
        return array;
    }

}
