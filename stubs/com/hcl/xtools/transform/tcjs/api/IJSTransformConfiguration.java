/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import java.util.Map;
import java.util.Set;

/**
 * An evaluated transformation configuration. As a map it is read by canonical property ids
 * (short JavaScript names and aliases are translated to them).
 */
public interface IJSTransformConfiguration extends Map<Object, Object> {

	/** The file URI of the .tcjs file (File.toURI() format). */
	String getId();

	/** Adds to {@code out} the resolved path strings of the string elements of a list value (unresolvable refs verbatim). */
	void getRefs(Object listValue, Set<String> out);

	/** All TCs loaded together with this one, by id. */
	Map<String, IJSTransformConfiguration> getTCF();
}
