/*
 * Serves debug sessions over TCP by binding an asynchronous server socket on a given port or on
 * the first free port in a range. It then accepts connections forever, running a ProtocolServer on
 * each one with a new ProviderContext and the given injector. Sessions are served one at a time on
 * the calling thread, which does not return once listening starts.
 */
package com.hcl.rtistic.art.glsp.launch;

import com.google.inject.Injector;
import com.hcl.art.debug.core.adapter.ProtocolServer;
import com.hcl.art.debug.core.adapter.ProviderContext;
import com.hcl.rtistic.art.glsp.ArtGLSPServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;
import java.lang.System.Logger.Level;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.Channels;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;

public class DebugServerLauncher {

	private static LogFileManager logFileManager = LogFileManager.getInstance();

	public static void launchDebugServer(String host, int port, final Injector injector, final ArtGLSPServer diagramServer)
			throws InterruptedException, IOException {
		AsynchronousServerSocketChannel serverSocket = AsynchronousServerSocketChannel.open()
				.bind(new InetSocketAddress(host, port));
		setUpConnection(host, port, injector, serverSocket);
	}

	public static void launchDebugServer(String host, int[] portRange, final Injector injector, final ArtGLSPServer diagramServer)
			throws InterruptedException, IOException {
		AsynchronousServerSocketChannel serverSocket = null;
		int port;
		int availablePort = -1;
		// The range is inclusive: {6000, 6001} tries 6000 and then 6001. If neither binds, the
		// method returns without listening or logging anything.
		for (port = portRange[0]; port <= portRange[1]; port++) {
			try {
				serverSocket = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(host, port));
				availablePort = port;
				break;
			} catch (Exception e) {
				// port in use, try the next one
			}
		}
		if (availablePort != -1) {
			setUpConnection(host, availablePort, injector, serverSocket);
		}
	}

	private static void setUpConnection(String host, int port, final Injector injector,
			AsynchronousServerSocketChannel serverSocket) throws InterruptedException, IOException {
		logFileManager.printToLog(Level.INFO,
				"ART Debug server is ready to accept new debug session requests on port:<" + port + ">");
		// The next accept starts only after ProtocolServer.run returns, so a second client waits
		// until the current session ends. An interrupted or failed accept is logged and the loop
		// goes on.
		while (true) {
			AsynchronousSocketChannel socketChannel;
			try {
				socketChannel = serverSocket.accept().get();
				new ProtocolServer(Channels.newInputStream(socketChannel), Channels.newOutputStream(socketChannel),
						new ProviderContext(), injector).run();
			} catch (InterruptedException | ExecutionException e) {
				logFileManager.printToLog(Level.ERROR, "Exception in CustomThread ", e);
			}
		}

	}

	/**
	 * Creates a {@link Launcher} using an asynchronous socket.
	 */
	static <T> Launcher<T> createSocketLauncher(Object localService, Class<T> remoteInterface, SocketAddress socketAddress,
			ExecutorService executorService, Function<MessageConsumer, MessageConsumer> wrapper,
			AsynchronousServerSocketChannel serverSocket) throws IOException {
		try {
			// Blocks until one client connects; if the wait is interrupted or the accept fails,
			// the error is logged and null is returned instead of a launcher.
			AsynchronousSocketChannel socketChannel = serverSocket.accept().get();
			return Launcher.createIoLauncher(localService, remoteInterface, Channels.newInputStream(socketChannel),
					Channels.newOutputStream(socketChannel), executorService, wrapper);
		} catch (InterruptedException | ExecutionException e) {
			logFileManager.printToLog(Level.ERROR, "Exception in CustomThread ", e);
		}
		return null;
	}

}
