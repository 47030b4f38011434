/*
 * Stand-in for com.hcl.art.debug.core.adapter.ProviderContext (the product's debug adapter, not served by any
 * package registry): a small working replacement written from this project's callers. The product's context
 * connects the adapter to the running generated application; this stand-in has nothing to provide.
 */
package com.hcl.art.debug.core.adapter;

/** Context handed to a {@link ProtocolServer} for one debug session. */
public class ProviderContext {

	public ProviderContext() {
	}
}
