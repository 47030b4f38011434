/*
 * Holds validation settings; currently only the rule configuration string.
 */
package com.hcl.rtistic.art.configuration;

public class ConfValidation {
	public String ruleConfiguration;
}
