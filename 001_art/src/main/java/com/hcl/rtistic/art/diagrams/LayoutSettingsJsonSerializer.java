/*
 * Gson serializer for layout lists that returns null instead of an empty array. Lists whose type
 * name mentions Layout$Bendpoint serialize every element. Other lists drop LayoutSettings children
 * that hold no values.
 */
package com.hcl.rtistic.art.diagrams;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.List;

public class LayoutSettingsJsonSerializer implements JsonSerializer<List<?>> 
{
	@Override
	public JsonElement serialize(List<?> src, Type typeOfSrc, JsonSerializationContext context) {
		if ( src == null) 
		{
			return null;
		}
		// The check uses the declared generic type name, so a bendpoint list keeps all its
		// elements even when they are empty.
		if ( typeOfSrc.getTypeName().contains("Layout$Bendpoint"))
		{
			if ( src.isEmpty()) 
			{
				return null;
			}
			JsonArray arr = new JsonArray();
			for (Object o : src) 
			{
				arr.add(context.serialize(o));
			}
			return arr;
		}
		if ( src.isEmpty() ) {
			return null;
		}
		// If every child is skipped, the result is an empty array, not null.
		JsonArray array = new JsonArray();
		for (Object child : src ) 
		{
			if ((child instanceof LayoutSettings ) && !((LayoutSettings)child).hasSettingsWithValues()) 
			{
				continue;
			}				
			JsonElement element = context.serialize(child);
			array.add(element);
		}
		return array;
	}
}
