/*
 * Holds editor settings shared across editors; currently only the tab size.
 */
package com.hcl.rtistic.art.configuration;

public class CommonEditorSettings {
	public int tabSize;
}
