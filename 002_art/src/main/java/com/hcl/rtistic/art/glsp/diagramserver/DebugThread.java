/*
 * Runs the debug server launch on a separate thread, with either a fixed port or a port range
 * depending on the constructor used. InterruptedException and IOException from the launch are
 * logged through the shared LogFileManager rather than ending the thread with an exception.
 */
package com.hcl.rtistic.art.glsp.diagramserver;

import com.google.inject.Injector;
import com.hcl.rtistic.art.glsp.ArtGLSPServer;
import com.hcl.rtistic.art.glsp.launch.DebugServerLauncher;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;

public class DebugThread extends Thread {
	public String host;
	public int port;
	public int [] portRange;
	private Injector injector;

	private ArtGLSPServer diagramServer;
	final static LogFileManager logFileManager = LogFileManager.getInstance();
	public DebugThread(String h, int p, Injector in, ArtGLSPServer artGLSPServer) {
		host = h;
		port = p;
		injector = in;
		diagramServer = artGLSPServer;
	}

	public DebugThread(String h, int [] p, Injector in, ArtGLSPServer artGLSPServer) {
		host = h;
		portRange = p;
		injector = in;
		diagramServer = artGLSPServer;
	}

	@Override
	public void run() {
		try {
			// portRange stays null unless the array constructor was called, and null selects the
			// single-port launch.
			if(portRange == null) {
				DebugServerLauncher.launchDebugServer(host, port, injector, diagramServer);
			} else {
				DebugServerLauncher.launchDebugServer(host, portRange, injector, diagramServer);
			}
		} catch (InterruptedException | IOException e) {
			logFileManager.printError(e);
		}
	}
}
