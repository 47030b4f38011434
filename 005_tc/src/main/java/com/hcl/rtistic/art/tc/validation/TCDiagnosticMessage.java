package com.hcl.rtistic.art.tc.validation;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.validation.RelatedElementData;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.impl.EvalError;

import java.util.ArrayList;
import java.util.List;

/**
 * Transport diagnostic messages created during validation and projection of a CPP TC. 
 */
public class TCDiagnosticMessage {

	/** Diagnostic Message tag */
	public static enum Source { VALIDATION,EVALUATION }		
	/** Diagnostic Message text */
	final public String message; 
	/** Diagnostic Message kind */
	public EvalError.Kind kind = EvalError.Kind.ERROR;	
	/** Diagnostic Message Source (Validation or Evaluation). */
	public Source source;
	
	/** The line number */
	public long line;
	/** The column on the code line */
	public long column;
	/** The line number of the end position (optional, default is 0) */
	public long endLine;
	/** The column of the end position on the code line (optional, default is 0) */
	public long endColumn;
	/** The URI of the resource where this diagnostic must be reported.*/
	public String resourceURI;
	
	/** The specific rule id of this diagnostic */
	public int ruleId;
	/** The specific rule code of this diagnostic */
	public String ruleCode;
	/** An optional URL to documentation explaining this problem. */
	public String docURI;
	
	/** Related information */
	public List<TCDiagnosticMessage> relatedInfo;
	

	/** Constructor */
	public TCDiagnosticMessage(String message, int line, int column, EvalError.Kind kind){
		this.message=message; this.line=line; this.column=column; 
		// An end position of 0 means none was given.
		this.endLine=0; this.endColumn=0;
		this.kind = kind; source = Source.VALIDATION; 
		// A ruleId of 0 with "UnknownRule" marks a diagnostic that was not created through report.
		this.ruleId = 0;
		this.ruleCode = "UnknownRule";
	}
	/** 
	 * Constructor with source */
	public TCDiagnosticMessage(String message, int line, int column, EvalError.Kind kind, Source source){
		// The source is overwritten after the delegating constructor has set VALIDATION.
		this(message,line,column, kind); this.source = source; 
	}
	/** Static method to create an error diagnostic */
	public static TCDiagnosticMessage error(String message) {
		// Created at position 0,0; setLocation changes it later.
		return new TCDiagnosticMessage(message, 0, 0, EvalError.Kind.ERROR);
	}
	/** Static method to create a warning diagnostic */
	public static TCDiagnosticMessage warning(String message) {
		return new TCDiagnosticMessage(message, 0, 0, EvalError.Kind.WARNING);
	}
	/** Static method to create an info diagnostic */
	public static TCDiagnosticMessage info(String message) {
		return new TCDiagnosticMessage(message, 0, 0, EvalError.Kind.INFO);
	}
	
	/** Set location of this message */
	public void setLocation(long startLine, long startColumn, long endLine, long endColumn) {
		this.line = startLine; this.column = startColumn; this.endLine = endLine; this.endColumn = endColumn; 		
	}
	public void setDocLink(String docLink) {
		this.docURI = docLink;
	}
	public void setResourceURI(String uri) {
		this.resourceURI = uri;
	}

	/**
	 * Create a diagnostic for this rule 
	 * @param message the message
	 * @param rule the rule
	 */
	public static void report(String tcProperty, RulesConfiguration.Rule rule, ReportDiagnosticFunction reporter, String message) {
		// A disabled rule yields no diagnostic and the reporter is never called.
		if( !rule.isEnabled() )  return;

		TCDiagnosticMessage diagnostic = null;
		// Severity follows the rule status. Any status other than Error or Warning becomes info.
		if(rule.status==RulesConfiguration.RuleStatus.Error) {
			diagnostic = TCDiagnosticMessage.error(message);
		} else if(rule.status==RulesConfiguration.RuleStatus.Warning) {
			diagnostic = TCDiagnosticMessage.warning(message);
		} else {
			diagnostic = TCDiagnosticMessage.info(message);
		}
		// This replaces the constructor defaults of 0 and "UnknownRule".
		diagnostic.ruleCode = rule.code; diagnostic.ruleId = rule.id;
		reporter.report(tcProperty, diagnostic);
	}
	
	/**
	  *	Create a diagnostic for this rule 
	 * @param message the message
	 * @param rule the rule
	 */
	public static void report(String tcProperty, RulesConfiguration.Rule rule, ReportDiagnosticFunction reporter, String message, List<TCDiagnosticMessage> relatedInfo) {
		if( !rule.isEnabled() )  return;

		TCDiagnosticMessage diagnostic = null;
		if(rule.status==RulesConfiguration.RuleStatus.Error) {
			diagnostic = TCDiagnosticMessage.error(message);
		} else if(rule.status==RulesConfiguration.RuleStatus.Warning) {
			diagnostic = TCDiagnosticMessage.warning(message);
		} else {
			diagnostic = TCDiagnosticMessage.info(message);
		}
		// A null list leaves relatedInfo null rather than empty.
		if( relatedInfo!=null ) diagnostic.relatedInfo = relatedInfo;
		diagnostic.ruleCode = rule.code; diagnostic.ruleId = rule.id;		
		reporter.report(tcProperty, diagnostic);
	}

	/**
	 *	Create a diagnostic for this rule
	 * @param message the message
	 * @param rule the rule
	 * @param relatedElements the ARTLang related locations, if any
	 */
	public static void reportWithRelatedArtElements(String tcProperty, RulesConfiguration.Rule rule, ReportDiagnosticFunction reporter, String message, List<RelatedElementData> relatedElements) {
		List<TCDiagnosticMessage> relatedInfo = new ArrayList<>();
		// Each related element becomes an info-level message with its own location and resource
		// path, whatever the severity of the rule.
		for( RelatedElementData red : relatedElements) {
			TCDiagnosticMessage m = TCDiagnosticMessage.info(red.message);
			m.setLocation(red.startLine, red.startCol, red.endLine, red.endCol);
			// The stored resource URI is the file path derived from the element's file URI string.
			m.setResourceURI(AllRTMiscUtils.getPathFromFileURIString(red.uri).toString());
			relatedInfo.add(m);
		}
		report(tcProperty, rule, reporter, message, relatedInfo);
	}

}
