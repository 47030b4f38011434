/*
 * Passes resource diagnostics through unchanged, and drops any validator diagnostic whose source
 * is EMF's Ecore package while forwarding all others to the default conversion.
 */
package com.hcl.rtistic.art;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.util.IAcceptor;
import org.eclipse.xtext.validation.DiagnosticConverterImpl;
import org.eclipse.xtext.validation.Issue;

/**
 * Suppresses validator diagnostics that originate from EMF's Ecore validation.
 */
public class AllRTDiagnosticConverter extends DiagnosticConverterImpl {

	@Override
	public void convertResourceDiagnostic(Resource.Diagnostic diagnostic, Severity severity, IAcceptor<Issue> acceptor) {
		super.convertResourceDiagnostic(diagnostic, severity, acceptor);
	}

	@Override
	public void convertValidatorDiagnostic(org.eclipse.emf.common.util.Diagnostic diagnostic, IAcceptor<Issue> acceptor) {
		// Putting the constant first means a diagnostic with a null source throws nothing and is
		// simply not filtered.
		if ("org.eclipse.emf.ecore".equals(diagnostic.getSource())) {
			return;
		}
		super.convertValidatorDiagnostic(diagnostic, acceptor);
	}
}
