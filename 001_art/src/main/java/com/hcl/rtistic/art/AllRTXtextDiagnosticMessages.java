package com.hcl.rtistic.art;

/**
 * Issue codes of the diagnostics that come from Xtext (parser and linker) rather than from the validation rules.
 */
public class AllRTXtextDiagnosticMessages {
	public static final String SYNTAX_ERROR = "ART_9000_syntaxError";
	public static final String UNRESOLVED_REFERENCE = "ART_9001_unresolvedReference";
}
