/*
 * Xtext parser adapter for the language. Each parse builds an InternalAllRTParser with the
 * injected grammar access, starts from the Package rule by default, and marks whitespace and
 * comments as hidden tokens.
 */
package com.hcl.rtistic.art.parser.antlr;

import com.google.inject.Inject;
import com.hcl.rtistic.art.parser.antlr.internal.InternalAllRTParser;
import com.hcl.rtistic.art.services.AllRTGrammarAccess;

import org.eclipse.xtext.parser.antlr.AbstractAntlrParser;
import org.eclipse.xtext.parser.antlr.XtextTokenStream;

public class AllRTParser extends AbstractAntlrParser {

	@Inject
	private AllRTGrammarAccess grammarAccess;

	@Override
	protected void setInitialHiddenTokens(XtextTokenStream tokenStream) {
		// Hidden from the start of the stream, these tokens are skipped by the grammar rules
		// wherever they appear.
		tokenStream.setInitialHiddenTokens("RULE_WS", "RULE_ML_COMMENT", "RULE_SL_COMMENT");
	}
	

	@Override
	protected InternalAllRTParser createParser(XtextTokenStream stream) {
		return new InternalAllRTParser(stream, getGrammarAccess());
	}

	@Override 
	protected String getDefaultRuleName() {
		return "Package";
	}

	/**
	 * createParser reads the grammar access through this getter, so a value given to the setter is
	 * used by later parses.
	 */
	public AllRTGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	public void setGrammarAccess(AllRTGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
	
}
