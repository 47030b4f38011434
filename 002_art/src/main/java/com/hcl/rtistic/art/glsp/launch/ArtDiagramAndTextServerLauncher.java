/*
 * Runs a GLSP diagram server over TCP by binding an asynchronous server socket on a fixed port or
 * on the first free port in a range, then accepting clients one after another. Each client gets
 * its own JSON-RPC connection to a single shared ArtGLSPServer. start() calls runServer, which
 * binds the socket and then calls setUpConnection. setUpConnection arms the accept loop and
 * returns the onShutdown future, which shutdown() completes, so start blocks until shutdown. The
 * injector, the diagram server and the cached thread pool are shared by every connection.
 */
package com.hcl.rtistic.art.glsp.launch;

import com.google.gson.GsonBuilder;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.hcl.rtistic.art.glsp.ArtGLSPServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.Channels;
import java.nio.channels.CompletionHandler;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.glsp.server.gson.ServerGsonConfigurator;
import org.eclipse.glsp.server.protocol.GLSPClient;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;

public class ArtDiagramAndTextServerLauncher extends ArtDiagramServerLauncher {

	public static final String START_UP_MESSAGE = "ART Server Startup completed";

	private static LogFileManager log = LogFileManager.getInstance();

	private ExecutorService threadPool;
	private AsynchronousServerSocketChannel serverSocket;
	private CompletableFuture<Void> onShutdown;

	/**
	 * Field initializers run after the superclass constructor has stored the modules, so this
	 * injector is built from them; diagramServer comes from it and serves every client.
	 */
	private Injector myInjector = createInjector();
	private ArtGLSPServer diagramServer = myInjector.getInstance(ArtGLSPServer.class);

	public ArtDiagramAndTextServerLauncher(Module... additionalModules) {
		super(additionalModules);

	}

	@Override
	public void start(String hostname, int port) {
		try {
			Future<Void> onClose = runServer(hostname, port);
			if (onClose != null) {
				// Blocks until shutdown() completes the onShutdown future returned by
				// setUpConnection.
				onClose.get();
			}
			log.info("Stopped ART server!!!!!!!!!!!!!!!!!!!!");
		} catch (IOException | InterruptedException | ExecutionException e) {
			log.error("Exception while ART server shutdown!!!!!!!!!!!!!!!!!!!!", e);
		}

	}

	@Override
	public void start(String hostname, int[] portRange) {
		try {
			Future<Void> onClose = runServer(hostname, portRange);
			// A null future means no port in the range could be bound, so "Stopped" is logged at
			// once without waiting.
			if (onClose != null) {
				onClose.get();
			}
			log.info("Stopped ART server!!!!!!!!!!!!!!!!!!!!");
		} catch (IOException | InterruptedException | ExecutionException e) {
			log.error("Exception while ART server shutdown!!!!!!!!!!!!!!!!!!!!", e);
		}

	}

	@Override
	public void shutdown() {
		log.info("Closing all ART Server connections...");
		// shutdown must follow a successful runServer, since it uses the socket, pool and future
		// that runServer sets up.
		if (serverSocket.isOpen()) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.error("Exception while cloasing server socket: " + e.getMessage(), e);
			}

		}

		// Stops the pool from taking new tasks; completing onShutdown then releases the thread
		// blocked in start().
		threadPool.shutdown();
		this.onShutdown.complete(null);

		log.info("Shutdown ART server!!!!!!!!!!!!!");

	}

	public Future<Void> runServer(String hostname, int port) throws IOException, InterruptedException, ExecutionException {

		// Binding throws IOException if the port is taken; unlike the range variant there is no
		// retry.
		serverSocket = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(hostname, port));

		return setUpConnection(port);
	}

	public Future<Void> runServer(String hostname, int[] portRange) throws IOException, InterruptedException, ExecutionException {

		int port = findFreePortAndBind(hostname, portRange);

		if (port != -1) {
			return setUpConnection(port);

		}

		return null;
	}

	private int findFreePortAndBind(String hostname, int[] portRange) {

		int freePort = -1;

		// The range is inclusive: {5000, 5002} tries 5000, 5001, then 5002 and stops at the first
		// that binds, leaving that channel in serverSocket; if the first bound exceeds the second,
		// nothing is tried and -1 results.
		for (int port = portRange[0]; port <= portRange[1]; port++) {

			try {
				serverSocket = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(hostname, port));
				freePort = port;
				break;

			} catch (Exception e) {
				// port in use, try the next one
			}

		}

		if (freePort != -1) {
			return freePort;
		} else {
			log.error("Unable to find free ports in the range: " + portRange[0] + "-" + portRange[1]);
		}

		return -1;
	}

	public Future<Void> setUpConnection(int port) {
		// Each call makes a new future and pool and replaces the fields, which shutdown later
		// uses.
		onShutdown = new CompletableFuture<Void>();
		threadPool = Executors.newCachedThreadPool();

		CompletionHandler<AsynchronousSocketChannel, Void> handler = new CompletionHandler<AsynchronousSocketChannel, Void>() {
			@Override
			public void completed(AsynchronousSocketChannel result, Void attachment) {
				// The accept is re-armed before handling, because createARTDiagramClientConnection
				// blocks until this client disconnects; otherwise only one client would ever be
				// accepted.
				serverSocket.accept(null, this);
				createARTDiagramClientConnection(result);
			}

			@Override
			public void failed(Throwable exc, Void attachment) {
				// A failed accept is only logged and not re-armed, so the server stops taking new
				// clients after a failure.
				log.error("ART Client Connection Failed: " + exc.getMessage(), exc);
			}
		};

		serverSocket.accept(null, handler);

		log.info("ART Diagram server is ready to accept new client requests on port:<" + port + ">");
		System.out.println(START_UP_MESSAGE);

		return onShutdown;

	}

	protected void createARTDiagramClientConnection(AsynchronousSocketChannel socketChannel) {
		Injector injector = myInjector;
		try {
			InputStream in = Channels.newInputStream(socketChannel);
			OutputStream out = Channels.newOutputStream(socketChannel);

			// Incoming messages are read from the socket and dispatched on the shared threadPool,
			// with Gson set up by configureDiagramGson.
			Launcher<GLSPClient> launcher = Launcher.createIoLauncher(diagramServer, GLSPClient.class, in, out, threadPool,
					getMessageWrapper(injector), configureDiagramGson(injector));

			// Each new client calls connect on the same server instance with its own remote proxy.
			diagramServer.connect(launcher.getRemoteProxy());
			log.info("Starting ART diagram server connection for client " + socketChannel.getRemoteAddress());
			// Blocks this thread until the client's stream ends or listening fails.
			launcher.startListening().get();

			log.info("Stopping ART diagram server  connection for client " + socketChannel.getRemoteAddress());

		} catch (IOException | InterruptedException | ExecutionException ex) {
			log.error("Exception while creating diagram client connection " + ex.getMessage(), ex);
		} finally {
			// Runs after a normal end or an error: the channel is closed and then the shared
			// diagramServer is shut down.
			try {
				socketChannel.close();
				if (diagramServer != null) {
					diagramServer.shutdown();
				}
			} catch (IOException e) {
				log.error("Error occured while socketChannel", e);
			}
		}

	}

	protected Function<MessageConsumer, MessageConsumer> getMessageWrapper(Injector injector) {
		// Passes messages through unchanged; subclasses can override to wrap the message stream.
		return Function.identity();
	}

	protected Consumer<GsonBuilder> configureDiagramGson(Injector injector) {
		// Applies the GLSP server's own Gson settings, taken from the injector, to the launcher's
		// Gson builder.
		ServerGsonConfigurator gsonConf = injector.getInstance(ServerGsonConfigurator.class);
		return builder -> gsonConf.configureGsonBuilder(builder);
	}

	public Injector getInjector() {
		return this.myInjector;
	}

	public ArtGLSPServer getArtGLSPServer() {
		return this.diagramServer;
	}

}
