package com.hcl.rtistic.art.ide;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.generator.IShouldGenerate;
import org.eclipse.xtext.util.CancelIndicator;

/**
 * An {@link IShouldGenerate} implementation that disables the Xtext code generation for all resources.
 */
public class NoXtextCodeGen implements IShouldGenerate {

	/**
	 * This always returns false, so Xtext never runs its generator for any resource, and the
	 * cancel indicator is not consulted.
	 */
	@Override
	public boolean shouldGenerate(Resource input, CancelIndicator cancelIndicator) {
		return false;
	}
}
