/* Stand-in for com.hcl.xtools.modelcompiler.common.metamodel (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.metamodel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/** Registry of metamodels by language name (the file extension of the language's model files). */
public class MMUtils {

	private static final Map<String, IMetaModel> metaModels = new LinkedHashMap<>();

	public static synchronized void registerMM(String language, IMetaModel metaModel) {
		metaModels.put(language, metaModel);
	}

	/**
	 * The metamodel for the element: the one registered for the file extension of its resource,
	 * otherwise the first one registered; null if none is registered.
	 */
	public static synchronized IMetaModel getMM(EObject element) {
		if(element != null && element.eResource() != null && element.eResource().getURI() != null) {
			IMetaModel mm = metaModels.get(element.eResource().getURI().fileExtension());
			if(mm != null) {
				return mm;
			}
		}
		return metaModels.isEmpty() ? null : metaModels.values().iterator().next();
	}
}
