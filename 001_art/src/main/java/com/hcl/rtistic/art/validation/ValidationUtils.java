/*
 * Builds pretty-printed JSON arrays describing model elements related to a validation problem, and
 * parses such JSON back into RelatedElementData arrays. The iterator-based builders ask a message
 * supplier for each element, skip elements whose message is null, and pass the rest through
 * addRelatedElement, which also drops entries without a uri. A separate check decides whether a
 * state machine is validated, based on its enclosing Capsule or Class.
 */
package com.hcl.rtistic.art.validation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class ValidationUtils {

	public static <T extends EObject> String getJSONForRelatedElements(Iterator<T> relatedElements, String message) {
		// Every element gets the same message, so if message is null every element is skipped.
		return getJSONForRelatedElements(relatedElements, e -> message);
	}

	public static <T extends EObject> String getJSONForRelatedElements(Iterator<T> relatedElements, RelatedElementMessageSupplier<T> messageSupplier) {
		List<RelatedElementData> related = new ArrayList<>();
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		while (relatedElements.hasNext()) {
			T e = relatedElements.next();
			String msg = messageSupplier.getMessage(e);
			// A null message is how a supplier leaves an element out of the output.
			if (msg != null) {
				addRelatedElement(related, new RelatedElementData(e, msg));
			}
		}
		// With no surviving elements the result is the empty JSON array "[]".
		return gson.toJson(related.toArray());
	}

	public static void addRelatedElement(List<RelatedElementData> relatedElements, RelatedElementData re) {
		if (re.uri == null) {
			return;
		}
		relatedElements.add(re);
	}

	public static void addRelatedElementFirst(List<RelatedElementData> relatedElements, RelatedElementData re) {
		if (re.uri == null) {
			return;
		}
		// Inserting at index 0 puts this entry ahead of those already added, so it appears first
		// in the JSON.
		relatedElements.add(0, re);
	}

	public static <T extends EObject> String getJSONForRelatedElements(List<RelatedElementData> relatedElements) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(relatedElements.toArray());
	}

	public static <T extends EObject> String getJSONForRelatedElement(RelatedElementData relatedElement) {
		List<RelatedElementData> relatedElements = new ArrayList<>();
		relatedElements.add(relatedElement);
		return getJSONForRelatedElements(relatedElements);
	}

	public static RelatedElementData[] getRelatedElementsFromJSON(String json) {
		Gson gson = new Gson();
		RelatedElementData[] relatedElements = gson.fromJson(json, RelatedElementData[].class);
		return relatedElements;
	}

	public static boolean shouldValidateStateMachine(EObject context) {
		// 1. Find the enclosing Capsule or Class
		EObject container = EcoreUtil3.getContainerOfTypes(context,
				Arrays.asList(Capsule.class, com.hcl.rtistic.art.artlang.Class.class));
		// 2. State-machines of abstract Capsules are not validated
		if (container instanceof Capsule && ((Capsule)container).isAbstract()) {
			return false;
		}
		// 3. A Class can opt out through its generate_statemachine property
		if (container instanceof com.hcl.rtistic.art.artlang.Class) {
			Property property = AllRTModelUtils._NamedElement.getProperty((com.hcl.rtistic.art.artlang.Class)container,
					"generate_statemachine");
			// The comparison is case-sensitive, so only the exact value "false" opts out.
			if (property != null && "false".equals(property.getValue())) {
				return false;
			}
		}
		// Also reached when the container found is neither a Capsule nor a Class.
		return true;
	}

	interface RelatedElementMessageSupplier<T extends EObject> {
		String getMessage(T element);
	}



}
