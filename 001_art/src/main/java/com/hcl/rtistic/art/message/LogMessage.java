/*
 * Immutable record of one message: a severity string, the related model element and the message
 * text. The constants give the expected severity values, but the constructor accepts any string.
 */
package com.hcl.rtistic.art.message;

import org.eclipse.emf.ecore.EObject;

public class LogMessage 
{
	public static String ERROR = "ERROR";
	
	public static String WARNING = "WARNING";
	
	public static String INFO = "INFO";
	
	private String severity;
	
	private EObject element ;
	
	private String messageText;

	public LogMessage(String sevString, EObject eobject, String messageText2) 
	{
		this.severity = sevString;
		this.element = eobject;
		this.messageText = messageText2;
	}

	public String getSeverity() {
		return severity;
	}

	public EObject getElement() {
		return element;
	}

	public String getMessageText() {
		return messageText;
	}

}
