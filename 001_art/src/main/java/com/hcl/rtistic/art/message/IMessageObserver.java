/*
 * Receives build log, server and EMF diagnostic messages, plus internal error reports.
 */
package com.hcl.rtistic.art.message;

import org.eclipse.emf.common.util.Diagnostic;

public interface IMessageObserver {

	public void buildLogMessage(LogMessage message);

	public void artServerMessage(LogMessage message);

	public void diagnosticMessage(Diagnostic message);

	public void internalError(String message, String string);

}
