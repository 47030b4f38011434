/*
 * Process-wide holder for a single IMessageObserver. It starts with DefaultImpl, which ignores
 * every message. setObserver replaces it for all later getInstance callers.
 */
package com.hcl.rtistic.art.message;

import org.eclipse.emf.common.util.Diagnostic;

public class MessageObserver {

	
	  static class DefaultImpl implements IMessageObserver // Discard all messages 
	  {

		@Override
		public void buildLogMessage(LogMessage message) {
		}

		@Override
		public void diagnosticMessage(Diagnostic message) {
			
		}

		@Override
		public void internalError(String message, String string) {
		}

		@Override
		public void artServerMessage(LogMessage message) {
		}
		  
	  }
	  
	  private static
	    IMessageObserver instance = new DefaultImpl();
	    
	  public static void
	  setObserver (IMessageObserver observer)
	  {
	    // No null check is made, so passing null makes getInstance return null.
	    instance = observer;
	  }
	    
	  public static IMessageObserver
	  getInstance()
	  {
	    return instance;
	  }
	
}
