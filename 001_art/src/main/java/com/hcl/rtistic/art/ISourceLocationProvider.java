package com.hcl.rtistic.art;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Tells which Art files make up the context (workspace folder or active TC) of a resource.
 */
public interface ISourceLocationProvider {

	/** The workspace folder or the active TC that the resource belongs to, or null. */
	Path getWorkspaceFolderOrActiveTC(Resource resource);

	/** The Art files visible from the file with the given URI. */
	List<URI> getSourceLocations(URI uri);

	/** The loaded resource with the given URI. */
	Resource getResource(URI uri);

	boolean isAvailableInContext_ActiveTC();

	boolean hasActiveTC(Path path);

	boolean isActiveOrBuiltTC(Path tcPath);
}
