/* Stand-in for com.hcl.xtools.transform.tcjs (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.transform.tcjs.api;

import java.util.Set;

/** Describes the properties of a transformation kind: canonical ids, JavaScript names and defaults. */
public interface ITCDescriptor {

	Set<String> getAllProperties();

	Object getDefaultValue(String id);

	void setDefaultValue(String id, Object value);

	/** The JavaScript name of a property id (before alias translation). */
	String shortName(String id);

	/** The preferred JavaScript name for a short name (identity when it has no alias). */
	String translatePropertyAlias(String shortName);
}
