/*
 * Reports the link command, link arguments and user libraries properties of a TC when they are
 * set. Each report uses the same rule and a shared message that names the property.
 */
package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

public class LibraryChecks {

	public static void check(
			IJSTransformConfiguration tc,
			RulesConfiguration rc,
			ReportDiagnosticFunction reporter) {

		// The rule is looked up once and used for all three reports.
		RulesConfiguration.Rule rule_propertyNotApplicableForLibraryTC = rc.getRule(
				rc.PROPERTY_NOT_APPLICABLE_FOR_LIBRARY_TC.id);

		// The %s is filled with the short property name, for example "linkCommand".
		String message = "A TC that builds a library should not have '%s' set. Either remove this property or let the TC build an executable by setting the 'topCapsule' property.";

		// A property counts as set whenever get returns non-null, and the report is keyed by the
		// full property name.
		if (tc.get("com.ibm.xtools.umldt.rt.transform.cpp.LinkCommand") != null)
			TCDiagnosticMessage.report(
					"com.ibm.xtools.umldt.rt.transform.cpp.LinkCommand",
					rule_propertyNotApplicableForLibraryTC,
					reporter,
					String.format(message, "linkCommand"));

		if (tc.get("com.ibm.xtools.umldt.rt.transform.cpp.LinkArguments") != null)
			TCDiagnosticMessage.report(
					"com.ibm.xtools.umldt.rt.transform.cpp.LinkArguments",
					rule_propertyNotApplicableForLibraryTC,
					reporter,
					String.format(message, "linkArguments"));

		if (tc.get("com.ibm.xtools.umldt.rt.transform.cpp.UserLibraries") != null)
			TCDiagnosticMessage.report(
					"com.ibm.xtools.umldt.rt.transform.cpp.UserLibraries",
					rule_propertyNotApplicableForLibraryTC,
					reporter,
					String.format(message, "userLibraries"));
	}
}
