/*
 * Logging contract: set the log location, log messages and exceptions at java.lang.System.Logger
 * levels, and register a callback told about internal errors.
 */
package com.hcl.rtistic.art.message;

import java.lang.System.Logger.Level;

public interface ILogFileManager {

	interface IInformInternalError 
	{
		void informAboutInternalError(String msg);		
	}
	
	public void setInformInternalError(IInformInternalError iInformInternalError);
	void setLogFileLocation(String msg);

	String PATH_KEY = "log4JPath";

	void printToLog(Level level, String msg, Exception e);

	void printToLog(Level level, String msg);

	void printError(Exception newBadLocationException);
	
}
