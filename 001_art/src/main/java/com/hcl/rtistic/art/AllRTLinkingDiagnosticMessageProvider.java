/*
 * Keeps the text and severity of the standard unresolved-reference message but tags it with the
 * UNRESOLVED_REFERENCE issue code.
 */
package com.hcl.rtistic.art;

import org.eclipse.xtext.diagnostics.DiagnosticMessage;
import org.eclipse.xtext.linking.impl.LinkingDiagnosticMessageProvider;

public class AllRTLinkingDiagnosticMessageProvider extends LinkingDiagnosticMessageProvider {

	@Override
	public DiagnosticMessage getUnresolvedProxyMessage(ILinkingDiagnosticContext context) {
		DiagnosticMessage dm = super.getUnresolvedProxyMessage(context);
		return new DiagnosticMessage(dm.getMessage(), dm.getSeverity(), AllRTXtextDiagnosticMessages.UNRESOLVED_REFERENCE);
	}
}
