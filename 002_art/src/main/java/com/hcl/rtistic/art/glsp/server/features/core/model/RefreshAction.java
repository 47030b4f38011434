/*
 * Carries a string-to-string options map for the "refreshDiagrams" action; the no-argument
 * constructor makes an empty HashMap, while the other constructor keeps the caller's map
 * reference.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.glsp.server.actions.Action;

public class RefreshAction extends Action
{
	public static final String ID = "refreshDiagrams";

	private final Map<String, String> options;

	public RefreshAction()
	{
		super(ID);
		options = new HashMap<>();
	}

	public RefreshAction(Map<String, String> options)
	{
		super(ID);
		this.options = options;
	}

	public Map<String, String> getOptions()
	{
		return options;
	}
}
