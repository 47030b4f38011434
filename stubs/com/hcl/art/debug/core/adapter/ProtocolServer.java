/*
 * Stand-in for com.hcl.art.debug.core.adapter.ProtocolServer (the product's debug adapter, not served by any
 * package registry): a small working replacement written from this project's callers.
 * It speaks the Debug Adapter Protocol over the given streams (lsp4j.debug): it answers initialize with its
 * capabilities followed by the initialized event, and answers launch/attach/configurationDone/threads/
 * disconnect/terminate plainly. Real debugging of a running generated application is NOT provided: after a
 * launch or attach it tells the client so in an output event and ends the session with a terminated event.
 */
package com.hcl.art.debug.core.adapter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.lsp4j.debug.Capabilities;
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments;
import org.eclipse.lsp4j.debug.DisconnectArguments;
import org.eclipse.lsp4j.debug.InitializeRequestArguments;
import org.eclipse.lsp4j.debug.OutputEventArguments;
import org.eclipse.lsp4j.debug.OutputEventArgumentsCategory;
import org.eclipse.lsp4j.debug.TerminateArguments;
import org.eclipse.lsp4j.debug.TerminatedEventArguments;
import org.eclipse.lsp4j.debug.Thread;
import org.eclipse.lsp4j.debug.ThreadsResponse;
import org.eclipse.lsp4j.debug.launch.DSPLauncher;
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient;
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.debug.messages.DebugResponseMessage;

import com.google.inject.Injector;

/** One debug session: serves the Debug Adapter Protocol on a connection until the client closes it. */
public class ProtocolServer implements IDebugProtocolServer {

	private static final String NOT_PROVIDED = "The Art debug adapter of this build is a stand-in: "
			+ "debugging a running application is not provided.\n";

	private final InputStream in;
	private final OutputStream out;
	private IDebugProtocolClient client;
	private volatile boolean closed;

	public ProtocolServer(InputStream in, OutputStream out, ProviderContext context, Injector injector) {
		this.in = in;
		this.out = out;
	}

	/** Serves requests until the connection ends (the client closes it, or a disconnect has been answered). */
	public void run() throws InterruptedException, ExecutionException {
		// once this side has closed the connection, the blocked read ends as a plain end of stream
		InputStream input = new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				try {
					return super.read();
				} catch (IOException e) {
					if (closed)
						return -1;
					throw e;
				}
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				try {
					return super.read(b, off, len);
				} catch (IOException e) {
					if (closed)
						return -1;
					throw e;
				}
			}
		};
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			Launcher<IDebugProtocolClient> launcher = DSPLauncher.createServerLauncher(this, input, out, executor,
					consumer -> message -> {
						consumer.consume(message);
						if (message instanceof DebugResponseMessage response && response.getMethod() != null)
							afterResponse(response.getMethod());
					});
			client = launcher.getRemoteProxy();
			launcher.startListening().get();
		} finally {
			executor.shutdown();
		}
	}

	/** Events that must follow a response on the wire. */
	private void afterResponse(String method) {
		switch (method) {
		case "initialize" -> client.initialized();
		case "launch", "attach" -> {
			OutputEventArguments output = new OutputEventArguments();
			output.setCategory(OutputEventArgumentsCategory.CONSOLE);
			output.setOutput(NOT_PROVIDED);
			client.output(output);
			client.terminated(new TerminatedEventArguments());
		}
		case "disconnect" -> close();
		default -> {
		}
		}
	}

	private void close() {
		closed = true;
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			// the connection is gone already
		}
	}

	@Override
	public CompletableFuture<Capabilities> initialize(InitializeRequestArguments args) {
		Capabilities capabilities = new Capabilities();
		capabilities.setSupportsConfigurationDoneRequest(true);
		capabilities.setSupportsTerminateRequest(true);
		return CompletableFuture.completedFuture(capabilities);
	}

	@Override
	public CompletableFuture<Void> configurationDone(ConfigurationDoneArguments args) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> launch(Map<String, Object> args) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> attach(Map<String, Object> args) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<ThreadsResponse> threads() {
		ThreadsResponse response = new ThreadsResponse();
		response.setThreads(new Thread[0]);
		return CompletableFuture.completedFuture(response);
	}

	@Override
	public CompletableFuture<Void> terminate(TerminateArguments args) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> disconnect(DisconnectArguments args) {
		return CompletableFuture.completedFuture(null);
	}
}
