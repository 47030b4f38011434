/*
 * Answers two kinds of model queries through injected services: which objects refer to an element,
 * and which elements of a given EClass are visible from a resource. getAllVisibleTypes collects
 * the descriptions, and the other visible-element methods either resolve them to objects or reduce
 * them to names.
 */
package com.hcl.rtistic.art;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.artlang.ArtlangPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.scoping.IGlobalScopeProvider;

/**
 * Access to the Art language services that model utilities, checkers and the IDE share: the elements visible
 * from a resource (its global scope) and the elements that refer to an element.
 */
@Singleton
public class ArtLanguageAccess {
	@Inject
	private IGlobalScopeProvider globalScopeProvider;

	@Inject
	private ICrossReferenceUtil crossReferenceUtil;

	/**
	 * The unchecked cast leaves the element type to the caller, so a wrong T shows up only as a
	 * ClassCastException when an element is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> Collection<T> getReferencerObjects(EObject obj, EReference ref) {
		return (Collection<T>) crossReferenceUtil.getReferencers(obj, ref);
	}

	/**
	 * Needs the global scope provider to be bound to AllRTGlobalScopeProvider, or the cast below
	 * throws ClassCastException. A URI without a resource description contributes nothing.
	 */
	public List<IEObjectDescription> getAllVisibleTypes(Resource resource, EClass type) {
		// every element of every source location: the global scope hides one behind an earlier of the same name
		AllRTGlobalScopeProvider provider = (AllRTGlobalScopeProvider) globalScopeProvider;
		Set<URI> uris = provider.getImportedUris(resource);
		IResourceDescriptions descriptions = provider.getResourceDescriptions(resource, uris);
		List<IEObjectDescription> result = new ArrayList<>();
		for (URI uri : uris) {
			IResourceDescription description = descriptions.getResourceDescription(uri);
			if (description != null) {
				Iterables.addAll(result, description.getExportedObjectsByType(type));
			}
		}
		return result;
	}

	public Set<EObject> getAllVisibleObjectsOfType(Resource resource, EClass type) {
		Set<EObject> result = new LinkedHashSet<>();
		for (IEObjectDescription desc : getAllVisibleTypes(resource, type)) {
			// A description whose proxy cannot be resolved is dropped. The linked set removes
			// duplicates and keeps the order in which objects were first seen.
			EObject obj = EcoreUtil.resolve(desc.getEObjectOrProxy(), resource);
			if (!obj.eIsProxy()) {
				result.add(obj);
			}
		}
		return result;
	}

	public Set<EObject> getAllVisibleObjectsOfType(URI uri, EClass type) {
		Resource resource = AllRTGlobalScopeProvider.getSourceLocationProvider().getResource(uri);
		// A URI that the source location provider cannot map to a loaded resource gives an empty,
		// modifiable set rather than null.
		return resource == null ? new LinkedHashSet<>() : getAllVisibleObjectsOfType(resource, type);
	}

	public Set<String> getAllVisibleCapsules(Resource resource) {
		Set<String> result = new LinkedHashSet<>();
		for (IEObjectDescription desc : getAllVisibleTypes(resource, ArtlangPackage.Literals.CAPSULE)) {
			// Names are read from the descriptions without resolving any object, so two capsules
			// with the same qualified name in different files give a single entry.
			result.add(desc.getQualifiedName().toString());
		}
		return result;
	}
}
