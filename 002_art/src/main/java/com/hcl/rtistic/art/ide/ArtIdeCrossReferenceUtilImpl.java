/*
 * Finds the objects that refer to a named model element and the resources that depend on a
 * resource for code generation. getReferencers first takes inverse references from an
 * ECrossReferenceAdapter on the element's own resource set, then scans the Xtext resource index
 * for other resources that import the element's name and point at its URI.
 * getCodeGenerationDependentResources walks the top-level elements of a package resource and
 * collects the resources of the elements that inherit from them.
 */
package com.hcl.rtistic.art.ide;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ICrossReferenceUtil;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.build.ResolvedResourceDescription;
import org.eclipse.xtext.naming.QualifiedName;
import org.eclipse.xtext.resource.IReferenceDescription;
import org.eclipse.xtext.resource.IResourceDescription;
import org.eclipse.xtext.resource.IResourceDescriptions;
import org.eclipse.xtext.resource.impl.ResourceDescriptionsProvider;

public class ArtIdeCrossReferenceUtilImpl implements ICrossReferenceUtil
{
	@Inject
	private ResourceDescriptionsProvider rdp;
	
	@Override
	public <T extends EObject> Collection<T> getReferencers(EObject obj,
			EReference feature)
	{
		// A LinkedHashSet keeps discovery order (local inverse references first, then index hits)
		// and drops duplicates.
		Set<T> referencersObjects = new LinkedHashSet<>();
		
		Resource objResource = obj.eResource();
		ResourceSet resSet = objResource != null ? objResource.getResourceSet() : null;
				
		// Only a named element inside a resource set can be matched by name against imported
		// names; anything else yields an empty set.
		if (!(obj instanceof NamedElement) || objResource == null || resSet == null)
		{
			return referencersObjects;
		}
		
		ECrossReferenceAdapter crAdapter = AllRTModelUtils._ResourceSet.findECrossReferenceAdapter(resSet);
		// If no adapter is found, one is attached to the resource set, so it stays there for later
		// calls.
		if (crAdapter == null)
		{
            crAdapter = new ECrossReferenceAdapter();
            resSet.eAdapters().add(crAdapter);
		}
		
		// Passing true makes the adapter resolve proxies before it reports the referring settings.
		Collection<EStructuralFeature.Setting> settings = crAdapter.getInverseReferences(obj, true);

		for (EStructuralFeature.Setting setting : settings)
		{
			// A null feature accepts every reference kind; otherwise only settings of that exact
			// reference count.
			if ((feature != null) && (setting.getEStructuralFeature() != feature))
				continue;
			
			referencersObjects.add((T)setting.getEObject());
		}
		
		String objName = ((NamedElement)obj).getName();
		URI objURI = EcoreUtil2.getPlatformResourceOrNormalizedURI(obj);
		
		IResourceDescriptions index = rdp.getResourceDescriptions(resSet);
		Iterable<IResourceDescription> rds = index.getAllResourceDescriptions();

		// The loop below runs over this fixed list rather than over the index's live iterable.
		List<IResourceDescription> rdsSnapshot = new ArrayList<>();
		rds.forEach(rdsSnapshot::add);
		
		for (IResourceDescription rdes : rdsSnapshot) 
		{
			// to search for externally referred elements
			if (rdes instanceof ResolvedResourceDescription)
				continue;	
			
			Resource sourceResource = resSet.getResource(rdes.getURI(), false);
			ResourceSet sourceResourceSet = sourceResource != null ? sourceResource.getResourceSet() : null;
			// Descriptions whose resource is not already loaded are skipped, since getResource
			// with false loads nothing, as are those in the element's own resource set.
			if (sourceResourceSet == null || sourceResourceSet == resSet)
				continue;
			
			boolean hasRelevantImport = false;
			
			for (QualifiedName importedName : rdes.getImportedNames())
			{
				// Only single-segment imported names are compared, ignoring case: element "Foo"
				// matches import "foo", while "pkg.Foo" is passed over.
				if (importedName.getSegmentCount() > 1)
					continue;
				
				if (objName.equalsIgnoreCase(importedName.toString()))
				{
					hasRelevantImport = true;
					break;
				}
			}
			
			if (!hasRelevantImport)
				continue;
			
			Iterable<IReferenceDescription> refDess = rdes.getReferenceDescriptions();
			
			for (IReferenceDescription referenceDescription : refDess) 
			{
				if ((feature != null) && (referenceDescription.getEReference() != feature))
					continue;
				
				// URIs are compared as strings because the index stores target URIs, not objects.
				if (objURI.toString().equals(referenceDescription.getTargetEObjectUri().toString()))
				{
					URI uri = referenceDescription.getSourceEObjectUri();
					EObject refObj = sourceResourceSet.getEObject(uri, false);
					
					if (refObj != null)
					{
						boolean isAdded = referencersObjects.add((T)refObj);
						
						// When an equal object is already in the set, addDistinctObject searches
						// the package members for the exact source URI and adds that member
						// instead.
						if (!isAdded)
						{
							addDistinctObject(referencersObjects, refObj, uri);
						}						
					}
				}
			}
		}

		return referencersObjects;
	}
	
	private <T> void addDistinctObject(Set<T> referencersObjects, EObject refObj, URI uri)
	{
		if (refObj.eResource().getContents() != null && refObj.eResource().getContents().size() > 0)
		{
			// The first root of the referrer's resource is cast to Package, so that root must be a
			// Package.
			EList<PackagedElement> contents = ((com.hcl.rtistic.art.artlang.Package)refObj.eResource().getContents().get(0)).getPackagedElement();
			
			contents.forEach(obj->
			{
				URI objUri = EcoreUtil2.getURI(obj);
				if (objUri.equals(uri))
				{
					if(referencersObjects.add((T)obj))
					{
						// This return only ends the current lambda call; forEach goes on with the
						// remaining members.
						return;
					}
				}
			});
		}
	}
	
	@Override
	public Set<URI> getCodeGenerationDependentResources(Resource resource) {
		
		Set<URI> result = new LinkedHashSet<URI>();
		
		if (resource == null)
		{
			return result;
		}
	
		// Only the first root object is examined, and it must be a Package.
		EObject rootPackage = (!resource.getContents().isEmpty()) ? resource.getContents().get(0) : null;
		
		if (!(rootPackage instanceof com.hcl.rtistic.art.artlang.Package))
		{
			return result;
		}
		
		for (PackagedElement pe : ((com.hcl.rtistic.art.artlang.Package)rootPackage).getPackagedElement())
		{
			if (!(pe instanceof InheritableElement))
			{
				continue;
			}
			
			// The set removes repeats when several inheriting elements live in the same resource.
			for (InheritableElement ie : AllRTModelUtils._InheritableElement.getInheritingElements((InheritableElement)pe, false))
			{
				
				Resource r = ie.eResource();
				
				// Inheriting elements that are not in a resource add no URI.
				if (r == null)
				{
					continue;
				}
				
				result.add(r.getURI());
			}
		}
		
		return result;
	}
}
