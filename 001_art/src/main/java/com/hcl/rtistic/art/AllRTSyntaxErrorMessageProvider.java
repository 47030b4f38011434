/*
 * Keeps the default message text for parser and value-converter errors but tags every one with the
 * same issue code, so later handling can recognise a syntax error by that code alone.
 */
package com.hcl.rtistic.art;

import org.eclipse.xtext.nodemodel.SyntaxErrorMessage;
import org.eclipse.xtext.parser.antlr.SyntaxErrorMessageProvider;

/**
 * Gives syntax errors the code {@link AllRTXtextDiagnosticMessages#SYNTAX_ERROR}.
 */
public class AllRTSyntaxErrorMessageProvider extends SyntaxErrorMessageProvider {

	@Override
	public SyntaxErrorMessage getSyntaxErrorMessage(IParserErrorContext context) {
		return new SyntaxErrorMessage(context.getDefaultMessage(), AllRTXtextDiagnosticMessages.SYNTAX_ERROR);
	}

	@Override
	public SyntaxErrorMessage getSyntaxErrorMessage(IValueConverterErrorContext context) {
		return new SyntaxErrorMessage(context.getDefaultMessage(), AllRTXtextDiagnosticMessages.SYNTAX_ERROR);
	}
}
