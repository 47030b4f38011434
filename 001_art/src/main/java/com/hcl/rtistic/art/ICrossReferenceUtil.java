package com.hcl.rtistic.art;

import java.util.Collection;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Finds the elements that refer to an element.
 */
public interface ICrossReferenceUtil {

	/** The elements that refer to the object through the feature (any feature when null). */
	<T extends EObject> Collection<T> getReferencers(EObject obj, EReference feature);

	/** The resources whose generated code depends on the resource. */
	Set<URI> getCodeGenerationDependentResources(Resource resource);
}
