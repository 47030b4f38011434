/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs;

import com.hcl.xtools.transform.tcjs.api.IBindingsContributor;
import com.hcl.xtools.transform.tcjs.api.IBuildVariants;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.ITCDescriptor;
import com.hcl.xtools.transform.tcjs.impl.BuildVariants;
import com.hcl.xtools.transform.tcjs.impl.JSLoader;
import com.hcl.xtools.transform.tcjs.impl.TCDescriptor;

/** Entry points for engine set-up: bindings contributors, descriptors, loaders and build variants. */
public class TCJSFacade {

	private TCJSFacade() {
	}

	/** Adds (or replaces, by id) a contributor of global variables for all scripts evaluated from now on. */
	public static void registerBindingsContributor(IBindingsContributor contributor) {
		JSLoader.registerContributor(contributor);
	}

	/** The descriptor of a transformation id, or null for an unknown id. */
	public static ITCDescriptor getDescriptor(String id) {
		return TCDescriptor.ART_TO_CPP.equals(id) || TCDescriptor.CPP_TRANSFORM.equals(id) ? TCDescriptor.INSTANCE : null;
	}

	public static IJSLoader createLoader() {
		return new JSLoader();
	}

	/** The build variants; a configuration selected with it is applied by the next TCJS.evaluate. */
	public static IBuildVariants getBuildVariants() {
		return BuildVariants.INSTANCE;
	}
}
