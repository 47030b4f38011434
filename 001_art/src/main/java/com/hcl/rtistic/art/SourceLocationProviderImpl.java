/*
 * Answers every query as if no workspace folder or TC existed: null for the folder and the
 * resource, no source locations, and false for each TC check.
 */
package com.hcl.rtistic.art;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * The source locations without a workspace or a TC: no context, no other visible files.
 */
public class SourceLocationProviderImpl implements ISourceLocationProvider {

	@Override
	public Path getWorkspaceFolderOrActiveTC(Resource resource) {
		return null;
	}

	@Override
	public List<URI> getSourceLocations(URI uri) {
		// The returned list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}

	@Override
	public Resource getResource(URI uri) {
		return null;
	}

	@Override
	public boolean isAvailableInContext_ActiveTC() {
		return false;
	}

	@Override
	public boolean hasActiveTC(Path path) {
		return false;
	}

	@Override
	public boolean isActiveOrBuiltTC(Path tcPath) {
		return false;
	}
}
