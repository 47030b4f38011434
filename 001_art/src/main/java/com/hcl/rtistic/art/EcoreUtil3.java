package com.hcl.rtistic.art;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * EMF helpers not found in EcoreUtil or EcoreUtil2.
 */
public class EcoreUtil3 {

	/**
	 * Returns all elements of the given type contained (directly or indirectly) in the resource, in tree order.
	 */
	public static <T> List<T> getAllElementsOfType(Resource resource, Class<T> type) {
		return getAllElementsOfType(resource, type, e -> true);
	}

	/**
	 * Returns all elements of the given type contained (directly or indirectly) in the resource
	 * which satisfy the predicate, in tree order.
	 */
	public static <T> List<T> getAllElementsOfType(Resource resource, Class<T> type, Predicate<? super T> predicate) {
		List<T> result = new ArrayList<>();
		for (Iterator<EObject> it = resource.getAllContents(); it.hasNext();) {
			EObject e = it.next();
			if (type.isInstance(e)) {
				T t = type.cast(e);
				if (predicate.test(t)) {
					result.add(t);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the nearest element, starting with the element itself and going up its containers,
	 * that is an instance of one of the given types, or null if there is none.
	 */
	public static EObject getContainerOfTypes(EObject element, List<? extends Class<? extends EObject>> types) {
		for (EObject e = element; e != null; e = e.eContainer()) {
			for (Class<? extends EObject> type : types) {
				if (type.isInstance(e)) {
					return e;
				}
			}
		}
		return null;
	}
}
