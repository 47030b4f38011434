/*
 * Log4j-backed singleton behind ILogFileManager. setLogFileLocation replaces the root logger's
 * "File" appender so output goes to application.log in a chosen directory. All print methods
 * funnel into printToLog, which maps each level to a Log4j call and, for ERROR, first passes the
 * registered callback a message naming the log file. If the logger can't be obtained at class
 * load, messages go to standard output instead.
 */
package com.hcl.rtistic.art.message;

import com.hcl.rtistic.art.AllRTMiscUtils;

import java.lang.System.Logger.Level;
import java.nio.file.Path;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class LogFileManager implements ILogFileManager {

	/**
	 * Time with milliseconds, thread, level padded to five characters, logger name shortened to 36
	 * characters, message and newline.
	 */
	public static final String LOG_PATTERN = "%d{HH:mm:ss.SSS} [%t] %-5level %logger{36} - %msg%n";

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static LogFileManager logFileManager = null;

	/**
	 * Null until a location is set. It is also the path quoted in the internal-error message.
	 */
	public String filePath;

    private IInformInternalError iInformInternalError;

    
	/**
	 * Stays null when the lookup throws. Every print method then falls back to System.out and
	 * prints only the text.
	 */
	static Logger LOGGER = null;
	
	

	static {
		try 
		{
			 LOGGER = LogManager.getLogger(LogFileManager.class);
		}
		catch ( Exception e) 
		{
			    System.out.print("Logger Not activated");
		}		
	}

	public static LogFileManager getInstance() 
	{
		if (logFileManager == null) 
		{
			logFileManager = new LogFileManager();
		}
	
		return logFileManager;
	}

	public void setLogFileLocation(String uriString) 
	{

		try {
			if (uriString == null || uriString.isEmpty()) 
			{
				return ;
			}
			// For a URI naming /tmp/logs, the log file becomes /tmp/logs/application.log.
			Path path = AllRTMiscUtils.getPathFromFileURIString(uriString);

			Path logPath = path.resolve("application.log");

			// Assigned before the appender is checked, so filePath holds the new path even if
			// reconfiguring later fails.
			filePath = logPath.toString();

			LoggerContext context = (LoggerContext) (Object) LogManager.getContext(false);
			// Get the existing configuration
			Configuration config = context.getConfiguration();
			String appenderName = "File";
            // Expects an appender named "File" in the active configuration. If it is absent, the
            // null result throws, and the exception is caught and logged below.
            FileAppender fileAppender = config.getAppender(appenderName);
            String currentFilePath = fileAppender.getFileName();
            // When the path is unchanged, nothing is rebuilt.
            if (currentFilePath.equals(filePath)) 
            {
                return ;
            }

            // Create a new FileAppender
			FileAppender.Builder<?> builder = FileAppender.newBuilder().withFileName(filePath).withAppend(true) // or false to overwrite
					.withLocking(false);
			builder.setName(appenderName);
			builder.setLayout(PatternLayout.newBuilder().withPattern(LOG_PATTERN).build());

			FileAppender newFileAppender = builder.build();

			// Remove the existing FileAppender and add the new one
			LoggerConfig loggerConfig = config.getLoggerConfig("");
			// Removing first leaves exactly one appender named "File" on the root logger.
			loggerConfig.removeAppender(appenderName);
			loggerConfig.addAppender(newFileAppender, null, null);

			// Start the new appender
			newFileAppender.start();

			// Update the logging configuration
			context.updateLoggers(config);
		} catch (Exception e) {
			// Because this goes through the ERROR path, a registered callback is notified too.
			printToLog(Level.ERROR,"Log4JUtils unable to set Path", e);
		}

	}

	public void info(String msg) 
	{
		printToLog(Level.INFO,  msg, null);
	}

	public void error(String msg) 
	{
		printToLog(Level.ERROR,  msg, null);
	}
	public void error(String msg, Exception e) 
	{
		printToLog(Level.ERROR,  msg, e);
	}
	/**
	 * Unlike the other error overloads, this one calls Log4j directly, so no internal-error
	 * callback fires.
	 */
	public void error(String msg, Throwable e) 
	{
		if ( LOGGER == null) 
		{
			System.out.println(msg);
		}
		else
		{
		  LOGGER.error(msg, e);
		}
	}

    public  void printToLog(Level level, String msg) 
    {
    	printToLog( level, msg, null);
    }
    public  void printError(Exception newBadLocationException) 
    {
    	// Logs the exception with an empty message, at ERROR.
    	printToLog( Level.ERROR, "", newBadLocationException);
    }
    
	/**
	 * Mapping: ALL and TRACE go to trace, WARNING goes to warn, and OFF and any other level fall
	 * to debug.
	 */
	public  void printToLog(Level level, String msg, Exception newBadLocationException) 
	{
		if ( LOGGER == null) 
		{
			System.out.println(msg);
			return;
		}
		switch (level) 
		{
        
	    case ALL:
	    	 LOGGER.trace(msg, newBadLocationException);
	        break;
	        
        case TRACE:
        	LOGGER.trace(msg, newBadLocationException);
            break;

        case DEBUG:
        	LOGGER.debug(msg, newBadLocationException);
            break;

        case INFO:
        	LOGGER.info(msg, newBadLocationException);
            break;

        case WARNING:
        	LOGGER.warn(msg, newBadLocationException);
            break;

        case ERROR:
       	 // The callback runs before the entry is written and receives the current filePath.
       	 if (iInformInternalError != null) 
    		    {
        		    String formattedMessage = MessageFormat.format("Internal Error: Check the log file at {0} for details.", filePath);

    			    iInformInternalError.informAboutInternalError(formattedMessage);
    		    }
        	LOGGER.error(msg, newBadLocationException);
            break;

        default:
        	LOGGER.debug(msg, newBadLocationException);
            break;
		}
	}

	public void setInformInternalError(IInformInternalError iInformInternalError) 
	{
		this.iInformInternalError = iInformInternalError;
	}

}
