/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import javax.script.Bindings;

/** Adds global variables to the JavaScript environment in which TC files and build variant scripts run. */
public interface IBindingsContributor {

	String getId();

	void contribute(Bindings bindings);
}
