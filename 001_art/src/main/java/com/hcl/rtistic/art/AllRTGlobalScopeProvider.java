package com.hcl.rtistic.art;

import com.google.common.base.Predicate;
import com.hcl.rtistic.art.artlang.ArtlangPackage;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.resource.IEObjectDescription;
import org.eclipse.xtext.resource.impl.ResourceDescriptionsProvider;
import org.eclipse.xtext.scoping.IScope;
import org.eclipse.xtext.scoping.impl.ImportUriGlobalScopeProvider;

/**
 * This class contains custom scoping description.
 */
public class AllRTGlobalScopeProvider extends ImportUriGlobalScopeProvider {
	public static void setSourceLocationProvider(final ISourceLocationProvider provider) {
		sourceLocationProvider = provider;
	}
	
	public static ISourceLocationProvider getSourceLocationProvider() {
		return sourceLocationProvider;
    }
	/**
	 * Static, so every provider instance shares it. After replacing it, call
	 * globalScopeMayHaveChanged, because cached scopes were built from the old locations.
	 */
	private static ISourceLocationProvider sourceLocationProvider = new SourceLocationProviderImpl();
		
	@Override
	protected LinkedHashSet<URI> getImportedUris(Resource resource) {
		// Imported URIs come from the source locations, not from anything written in the resource.
		// The set keeps their order and drops duplicates.
		return new LinkedHashSet<URI>(sourceLocationProvider.getSourceLocations(resource.getURI()));
	}
	
	/**
	 * One scope is cached per folder or TC, whatever type, ignoreCase or filter was requested. A
	 * hit returns the scope built by the first call for that key.
	 */
	private static Map<Path, IScope> globalScopeCache = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * Call this method anytime there is a change in the source locations.
	 */
	public static void globalScopeMayHaveChanged() {
		globalScopeCache.clear();
	}
	
	@Override
	protected IScope getScope(Resource resource, boolean ignoreCase, EClass type, Predicate<IEObjectDescription> filter) {
		// the cached scope serves the resource set it was built for, not a live scope such as a rename's
		final boolean liveScope = resource.getResourceSet() != null
				&& resource.getResourceSet().getLoadOptions().containsKey(ResourceDescriptionsProvider.LIVE_SCOPE);
		// A null key, whether from a live scope or from a provider with no folder, bypasses the
		// cache both for reading and storing.
		final Path workspaceFolderOrTC = liveScope ? null : sourceLocationProvider.getWorkspaceFolderOrActiveTC(resource);
		if (workspaceFolderOrTC != null) {
			IScope globalScope = globalScopeCache.get(workspaceFolderOrTC);
			if (globalScope != null) {
				return globalScope;
			}
		}
		if (resource.getResourceSet() == null) {
			return IScope.NULLSCOPE;
		}
		// type is not used here; ArtlangPackage.eINSTANCE.getNamedElement() ensures that all elements are picked
		IScope globalScope = super.getScope(resource, ignoreCase, ArtlangPackage.eINSTANCE.getNamedElement(), filter);
		// A null scope is never cached, so the next call builds it again.
		if ((globalScope != null) && (workspaceFolderOrTC != null)) {
			globalScopeCache.put(workspaceFolderOrTC, globalScope);
		}
		return globalScope;
	}
}
