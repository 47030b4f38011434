/* Stand-in for com.ibm.xtools.modelcompiler.models.cpp.types (not served by any package registry): a small working replacement written from this project's callers. */
package com.ibm.xtools.modelcompiler.models.cpp.types;

/**
 * Base of the type manager handed to {@link com.ibm.xtools.modelcompiler.models.cpp.util.CPPFramework}.
 * The project's subclass (CPPTypeManagerART) declares its type maps as static members, so this
 * class declares no methods of its own.
 */
public class CPPTypeMaps {

	public CPPTypeMaps() {
	}
}
