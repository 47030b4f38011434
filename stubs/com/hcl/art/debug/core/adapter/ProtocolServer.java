/*
 * Stand-in for com.hcl.art.debug.core.adapter.ProtocolServer (the product's debug adapter, not served by any
 * package registry): a plain replacement written from this project's callers. The product's adapter debugs a running
 * generated application; this stand-in does not. It reads the client's Debug Adapter Protocol messages
 * (Content-Length framed JSON) and answers every request with success false and a message saying that debugging is
 * not provided by this stand-in, until the client disconnects or closes the connection.
 */
package com.hcl.art.debug.core.adapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Injector;

/** One debug session on a connection. */
public class ProtocolServer {

	private static final String NOT_PROVIDED = "Debugging is not provided by this stand-in of the Art debug adapter.";

	private final InputStream in;
	private final OutputStream out;
	private int seq;

	public ProtocolServer(InputStream in, OutputStream out, ProviderContext context, Injector injector) {
		this.in = new BufferedInputStream(in);
		this.out = out;
	}

	/** Answers the client's requests until it disconnects or closes the connection, then closes it. */
	public void run() {
		try (in; out) {
			JsonObject message;
			while ((message = read()) != null) {
				if (!message.has("type") || !message.get("type").getAsString().equals("request")) {
					continue;
				}
				JsonObject response = new JsonObject();
				response.addProperty("seq", ++seq);
				response.addProperty("type", "response");
				response.add("request_seq", message.get("seq"));
				response.addProperty("success", false);
				response.add("command", message.get("command"));
				response.addProperty("message", NOT_PROVIDED);
				byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
				out.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
				if (message.get("command").getAsString().equals("disconnect")) {
					return;
				}
			}
		} catch (IOException | RuntimeException e) {
			// the connection is gone, or the client sent what is not the protocol: the session ends
		}
	}

	/** The next message, or null at the end of the stream. */
	private JsonObject read() throws IOException {
		int length = -1;
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			if (c != '\n') {
				line.append((char) c);
				continue;
			}
			String header = line.toString().trim();
			line.setLength(0);
			if (header.isEmpty() && length >= 0) {
				return JsonParser.parseString(new String(in.readNBytes(length), StandardCharsets.UTF_8)).getAsJsonObject();
			}
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring("content-length:".length()).trim());
			}
		}
		return null;
	}
}
