/*
 * Callback through which each check delivers a diagnostic together with the property it concerns.
 */
package com.hcl.rtistic.art.tc.validation;

@FunctionalInterface
public
interface ReportDiagnosticFunction {

	void report(String property, TCDiagnosticMessage diagnostic);

}
