package com.hcl.rtistic.art.glsp.diagramserver;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The server started as a user starts it: {@link AllRTServerLauncher#main} with the three port options (free loopback
 * ports), in a thread of the test JVM. Clients talk to it over its sockets.
 */
public final class ServerUnderTest {
	/** The launcher's host when the client is not Theia. */
	public static final String HOST = "localhost";

	public final int languageServerPort;
	public final int diagramServerPort;
	public final int debugServerPort;

	public ServerUnderTest() throws IOException {
		InetAddress host = InetAddress.getByName(HOST);
		// Port 0 makes each socket take a free loopback port. All three close before main starts
		// so that the launcher can bind the same ports itself.
		try (ServerSocket language = new ServerSocket(0, 1, host); ServerSocket diagram = new ServerSocket(0, 1, host);
				ServerSocket debug = new ServerSocket(0, 1, host)) {
			languageServerPort = language.getLocalPort();
			diagramServerPort = diagram.getLocalPort();
			debugServerPort = debug.getLocalPort();
		}
		String[] args = { "--languageServerPort", "" + languageServerPort, "--diagramServerPort", "" + diagramServerPort,
				"--debugServerPort", "" + debugServerPort };
		// main returns only when the diagram server is shut down, which no client can ask for: the JVM ends it
		Thread main = new Thread(() -> AllRTServerLauncher.main(args), "AllRTServerLauncher.main");
		// A daemon thread does not keep the JVM alive, so the test run can end while main is still
		// serving.
		main.setDaemon(true);
		main.start();
	}

	/** A connection to the port, as soon as the server listens on it. */
	public static Socket connect(int port) throws Exception {
		// The server thread may not be listening yet, so connecting is retried for up to 30
		// seconds. After that, the last ConnectException is thrown.
		long end = System.currentTimeMillis() + 30_000;
		while (true) {
			try {
				return new Socket(HOST, port);
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				// Wait 50 ms between tries.
				Thread.sleep(50);
			}
		}
	}
}
