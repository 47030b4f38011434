/*
 * Starts the ART language server for one TCP client by binding a socket on a given port or on the
 * first free port in a range. It takes ArtLanguageServer from the injector and links it to the
 * shared diagram server through new diagram-settings and layout-settings managers. It then accepts
 * a single connection and serves JSON-RPC on it through a cached thread pool. The calling thread
 * blocks, polling every ten seconds, until that connection's listening future is done, so later
 * clients are not accepted.
 */
package com.hcl.rtistic.art.glsp.launch;

import com.google.inject.Injector;
import com.hcl.rtistic.art.glsp.ArtGLSPServer;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsManager;
import com.hcl.rtistic.art.ide.layoutsettings.LayoutSettingsManager;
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.services.LanguageClient;

public class TextServerLauncher {

	private static LogFileManager logFileManager = LogFileManager.getInstance();

	public static void launchTextServer(String host, int port, final Injector injector, final ArtGLSPServer diagramServer)
			throws InterruptedException, IOException {
		AsynchronousServerSocketChannel serverSocket = AsynchronousServerSocketChannel.open()
				.bind(new InetSocketAddress(host, port));
		setUpConnection(host, port, injector, diagramServer, serverSocket);
	}

	public static void launchTextServer(String host, int[] portRange, final Injector injector, final ArtGLSPServer diagramServer)
			throws InterruptedException, IOException {
		AsynchronousServerSocketChannel serverSocket = null;
		int port;
		int availablePort = -1;
		// The range is inclusive, and the first port that binds is used. If none binds, the method
		// returns silently without starting the language server.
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
			setUpConnection(host, availablePort, injector, diagramServer, serverSocket);
		}
	}

	private static void setUpConnection(String host, int port, final Injector injector,
			final ArtGLSPServer diagramServer, AsynchronousServerSocketChannel serverSocket) throws InterruptedException, IOException {
		// The language server is wired to the diagram server and the settings managers before the
		// accept, so it is fully set up when the first client request arrives.
		ArtLanguageServer languageServer = injector.getInstance(ArtLanguageServer.class);
		languageServer.setDiagramServer(diagramServer);
		languageServer.setDiagramSettingsManager(new DiagramSettingsManager(diagramServer, languageServer));
		languageServer.setLayoutSettingsManager(new LayoutSettingsManager(diagramServer, languageServer));

		// Identity wrapper: messages reach the language server unchanged.
		Function<MessageConsumer, MessageConsumer> wrapper = consumer -> {
			MessageConsumer result = consumer;
			return result;
		};
		logFileManager.printToLog(Level.INFO,
				"ART Language server is ready to accept new client requests on port:<" + port + ">");
		// Blocks until a client connects; a null launcher here, from an interrupted or failed
		// accept, would make the next line throw.
		Launcher<ArtLanguageClient> launcher = createSocketLauncher(languageServer, ArtLanguageClient.class,
				new InetSocketAddress(host, port), Executors.newCachedThreadPool(), wrapper, serverSocket);

		// connect expects a LanguageClient, so the ArtLanguageClient proxy is passed through that
		// type.
		languageServer.connect((LanguageClient) launcher.getRemoteProxy());
		Future<?> future = launcher.startListening();
		// Because of the ten-second sleeps, the method returns up to ten seconds after the
		// connection ends; an interrupt during sleep propagates as InterruptedException.
		while (!future.isDone()) {
			Thread.sleep(10000);
		}
	}

	/**
	 * Creates a {@link Launcher} using an asynchronous socket.
	 */
	static <T> Launcher<T> createSocketLauncher(Object localService, Class<T> remoteInterface, SocketAddress socketAddress,
			ExecutorService executorService, Function<MessageConsumer, MessageConsumer> wrapper,
			AsynchronousServerSocketChannel serverSocket) throws IOException {
		try {
			// Accepts exactly one client; on interrupt or accept failure the error is logged and
			// null is returned.
			AsynchronousSocketChannel socketChannel = serverSocket.accept().get();
			return Launcher.createIoLauncher(localService, remoteInterface, Channels.newInputStream(socketChannel),
					Channels.newOutputStream(socketChannel), executorService, wrapper);
		} catch (InterruptedException | ExecutionException e) {
			logFileManager.printToLog(Level.ERROR, "Exception in CustomThread ", e);
		}
		return null;
	}

}
