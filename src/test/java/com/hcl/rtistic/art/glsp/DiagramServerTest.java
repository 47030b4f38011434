/*
 * Tests the diagram server through its GLSP JSON-RPC socket, while the language server of the same
 * process is driven through an LSP client proxy. startServers writes Art files and a C++ header
 * into one temporary workspace, starts the servers, initializes the language server and waits
 * until it asks for TC validation; stopServers shuts it down. Each test opens a Connection, which
 * opens diagrams by answering requestBounds rounds until a model arrives; elements, ids and edges
 * flatten that model into sets that are easy to compare. Create actions travel through the
 * language client: the server asks it to open a text editor and sends applyEdit only after
 * textEditorOpened. The received queue, the workspace and the settings and layout files it
 * collects are shared by every test in the class.
 */
package com.hcl.rtistic.art.glsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hcl.rtistic.art.glsp.diagramserver.ServerUnderTest;
import com.hcl.rtistic.art.ide.ArtLanguageClient;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.xtext.ide.server.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A GLSP client on the diagram server's socket, the server started by AllRTServerLauncher.main, with the language
 * server of the same process initialized by its LSP client on a temporary workspace.
 */
public class DiagramServerTest {
	/**
	 * The limit on each wait: request futures, queue polls and the settings-file polling loop all
	 * use it.
	 */
	private static final long TIMEOUT = 30; // seconds

	/**
	 * One folder for the whole class, created before startServers and deleted after all tests.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Path workspace;
	private static Socket languageSocket;
	/**
	 * Runs the LSP launcher's listener and its calls into the client proxy; stopServers shuts it
	 * down.
	 */
	private static ExecutorService executor;
	private static ArtServer languageServer;
	/** what the language client received: the method name and its argument */
	private static final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
	/**
	 * Diagram server port, set once in startServers and read by every Connection.
	 */
	private static int port;

	@BeforeClass
	public static void startServers() throws Exception {
		workspace = folder.getRoot().toPath();
		// Top has a behavior port connected to the conjugated service port of its part c, and two
		// states joined by transitions that are both triggered by p.ping; Ping is packaged element
		// 0 and Top is element 1.
		Files.writeString(workspace.resolve("top.art"), """
				protocol Ping { in ping(); out pong(); };
				capsule Top {
					behavior port p : Ping;
					part c : Child;
					connect p with c.q;
					statemachine {
						state S1, S2;
						initial -> S1;
						t1: S1 -> S2 on p.ping;
						t2: S2 -> S1 on p.ping;
					};
				};
				capsule Child { service behavior port q~ : Ping; statemachine { state A; initial -> A; }; };
				""");
		Files.writeString(workspace.resolve("pair.art"), "capsule A { statemachine { state S; initial -> S; }; };\n"
				+ "capsule B { statemachine { state T; initial -> T; }; };\n");
		Files.writeString(workspace.resolve("mover.art"), "capsule Mover { statemachine { state A, B; initial -> A; }; };");
		Files.writeString(workspace.resolve("drive.art"), "capsule Drive { statemachine { state Motor, Idle; initial -> Idle; }; };");
		// A code snippet comes before the class, so the class diagram must pick the Art class
		// rather than C++ found in the snippet.
		Files.writeString(workspace.resolve("gear.art"), "[[rt::decl]]`#include <cmath>`\nclass Gear { statemachine { state S; initial -> S; }; };");
		// Shape is abstract through its pure virtual area, and Circle overloads fit on unnamed
		// arguments that differ only in type.
		Files.writeString(workspace.resolve("shapes.h"), """
				class Shape { public: virtual double area() const = 0; protected: int id; };
				class Circle : public Shape { public: double area() const override; void fit(const Shape&); void fit(const Circle&);
					private: double radius; };
				""");

		ServerUnderTest server = new ServerUnderTest();
		port = server.diagramServerPort;

		// the language server, initialized by its client on the workspace, which also sends its settings
		languageSocket = ServerUnderTest.connect(server.languageServerPort);
		executor = Executors.newCachedThreadPool();
		// The proxy from languageClient answers the server's calls; the listener started next
		// reads the socket on the executor.
		Launcher<ArtServer> launcher = Launcher.createLauncher(languageClient(), ArtServer.class,
				languageSocket.getInputStream(), languageSocket.getOutputStream(), executor, null);
		launcher.startListening();
		languageServer = launcher.getRemoteProxy();
		InitializeParams params = new InitializeParams();
		params.setCapabilities(new ClientCapabilities());
		params.setRootUri(workspace.toUri().toString());
		params.setWorkspaceFolders(List.of(new WorkspaceFolder(workspace.toUri().toString(), "ws")));
		// initialize must complete before the initialized notification and the settings are sent.
		languageServer.initialize(params).get(TIMEOUT, TimeUnit.SECONDS);
		languageServer.initialized(new InitializedParams());
		languageServer.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(JsonParser.parseString(
				"{\"code-rt\": {\"diagram\": {}, \"validation\": {}, \"build\": {}}, \"editor\": {}}")));
		// Blocks startup until that notification arrives, so tests begin on a built workspace;
		// languageReceived also drops every message queued before it.
		languageReceived("validateTCs"); // the workspace is built again with the settings
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// The finally block closes the socket and the executor even when shutdown fails or times
		// out.
		try {
			if (languageServer != null) {
				languageServer.shutdown().get(TIMEOUT, TimeUnit.SECONDS);
			}
		} finally {
			if (languageSocket != null) {
				languageSocket.shutdownInput(); // ends the client's listener without an error
				languageSocket.close();
			}
			if (executor != null) {
				executor.shutdownNow();
			}
		}
	}

	/** The language server as its client sees it: LSP and the Art notifications. */
	public interface ArtServer extends LanguageServer {
		/**
		 * Tells the server that the client has opened the editor for the given uri; create actions
		 * wait for it before editing.
		 */
		@JsonNotification("art/textEditorOpened")
		void textEditorOpened(JsonObject message);
	}

	/** A language client that keeps what the server sends. */
	private static ArtLanguageClient languageClient() {
		// Every call other than hashCode and equals is recorded with its first argument, or null
		// when it has none. Requests returning CompletableFuture are answered with a completed
		// null future, so the server is not kept waiting for a reply.
		return (ArtLanguageClient) Proxy.newProxyInstance(DiagramServerTest.class.getClassLoader(),
				new Class<?>[] { ArtLanguageClient.class }, (proxy, method, args) -> switch (method.getName()) {
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> {
					received.add(new Object[] { method.getName(), args == null ? null : args[0] });
					yield method.getReturnType() == CompletableFuture.class ? CompletableFuture.completedFuture(null) : null;
				}
				});
	}

	/** The argument of the next notification or request of the method that the language client received. */
	private static Object languageReceived(String method) throws InterruptedException {
		Object[] message;
		// Each poll waits the full TIMEOUT, so the total wait can be longer. Messages of other
		// methods are removed from the queue, so a later wait for one of them fails.
		while ((message = received.poll(TIMEOUT, TimeUnit.SECONDS)) != null) {
			if (message[0].equals(method)) {
				return message[1];
			}
		}
		throw new AssertionError("the language client received no " + method);
	}

	/** The GLSP server as its client sees it, in JSON. */
	public interface GlspServer {
		/**
		 * The annotations give no names, so lsp4j uses the method names as the JSON-RPC method
		 * names.
		 */
		@JsonRequest
		CompletableFuture<JsonObject> initialize(JsonObject params);

		@JsonRequest
		CompletableFuture<Void> initializeClientSession(JsonObject params);

		@JsonRequest
		CompletableFuture<Void> disposeClientSession(JsonObject params);

		@JsonNotification
		void process(JsonObject message);
	}

	/** The client end of the connection: keeps every action message that the server sends. */
	public static class GlspClient {
		/**
		 * Filled by the launcher's listener thread and drained by next.
		 */
		final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

		@JsonNotification
		public void process(JsonObject message) {
			received.add(message);
		}
	}

	/** A GLSP client connection, initialized; closing it disposes its sessions and closes the socket. */
	private static final class Connection implements AutoCloseable {
		final Socket socket;
		final ExecutorService executor = Executors.newCachedThreadPool();
		final GlspClient client = new GlspClient();
		/**
		 * Sessions opened on this connection; close disposes each of them.
		 */
		final List<String> sessions = new ArrayList<>();
		final GlspServer server;
		/**
		 * Completes when the server closes its end after shutdownOutput in close.
		 */
		final Future<Void> listening;

		Connection() throws Exception {
			this(true);
		}

		/**
		 * initialize is false only for the test that checks requests sent before initialize are
		 * refused.
		 */
		Connection(boolean initialize) throws Exception {
			socket = ServerUnderTest.connect(port);
			Launcher<GlspServer> clientLauncher = Launcher.createIoLauncher(client, GlspServer.class,
					socket.getInputStream(), socket.getOutputStream(), executor, null);
			server = clientLauncher.getRemoteProxy();
			listening = clientLauncher.startListening();
			if (initialize) {
				initialize("1.0.0");
			}
		}

		void initialize(String protocolVersion) throws Exception {
			JsonObject params = json("{\"applicationId\": \"DiagramServerTest\"}");
			params.addProperty("protocolVersion", protocolVersion);
			// When the server answers with an error, get throws ExecutionException, which
			// errorCode reads.
			server.initialize(params).get(TIMEOUT, TimeUnit.SECONDS);
		}

		/** Opens the diagram of the element named in the session id, as the client of a diagram editor does. */
		JsonObject open(String sessionId, String diagramType, Path source) throws Exception {
			// The action kinds the client declares it handles, including requestBounds, which
			// model answers.
			JsonObject session = json("{\"clientActionKinds\": [\"requestBounds\", \"setModel\", \"updateModel\","
					+ " \"setDirtyState\", \"setMarkers\", \"status\", \"message\", \"updateInternalTransition\"]}");
			session.addProperty("clientSessionId", sessionId);
			session.addProperty("diagramType", diagramType);
			server.initializeClientSession(session).get(TIMEOUT, TimeUnit.SECONDS);
			sessions.add(sessionId);
			// Every open reuses the same requestId; model picks the reply by session and kind, not
			// by id.
			JsonObject request = json("{\"kind\": \"requestModel\", \"requestId\": \"request-1\", \"options\": {}}");
			request.getAsJsonObject("options").addProperty("sourceUri", source.toUri().toString());
			request.getAsJsonObject("options").addProperty("diagramType", diagramType);
			send(sessionId, request);
			return model(sessionId);
		}

		/** Waits for the model that the server sends, after telling it the bounds it asks for. */
		JsonObject model(String sessionId) throws Exception {
			// The server may ask for bounds before it sends a model, more than once when the model
			// changes. Each requestBounds is answered with empty bounds, alignments and routes.
			// For example, requestId "x" with no revision in newRoot gives computedBounds with
			// responseId "x" and revision 0.
			while (true) {
				JsonObject action = next(sessionId, "requestBounds", "setModel", "updateModel");
				if (!action.get("kind").getAsString().equals("requestBounds")) {
					return action.getAsJsonObject("newRoot");
				}
				JsonElement revision = action.getAsJsonObject("newRoot").get("revision"); // left out when 0
				JsonObject bounds = json("{\"kind\": \"computedBounds\", \"bounds\": [], \"alignments\": [], \"routes\": []}");
				bounds.addProperty("responseId", action.get("requestId").getAsString());
				bounds.addProperty("revision", revision == null ? 0 : revision.getAsInt());
				send(sessionId, bounds);
			}
		}

		/**
		 * process is a notification, so nothing answers it; errors come back as message actions,
		 * which next turns into failures.
		 */
		void send(String sessionId, JsonObject action) {
			JsonObject message = new JsonObject();
			message.addProperty("clientId", sessionId);
			message.add("action", action);
			server.process(message);
		}

		/** Turns a diagram setting off, as its menu does, saves the diagram and waits until the server has done so. */
		void setAndSave(String sessionId, String setting) throws Exception {
			// The value is sent as the string "false", the way the menu sends it.
			JsonObject preference = json("{\"kind\": \"preferenceSelectedAction\", \"selectedPreferencesValue\": \"false\"}");
			preference.addProperty("selectedPreferencesID", setting);
			send(sessionId, preference);
			// Consuming the refreshed model here keeps it from being mistaken for a later wait's
			// answer.
			model(sessionId); // the diagram is refreshed
			send(sessionId, json("{\"kind\": \"saveModel\"}"));
			// setDirtyState actions for other reasons, such as the change that made the diagram
			// dirty, are passed over until the one for the save.
			while (!next(sessionId, "setDirtyState").toString().contains("\"reason\":\"save\"")) {
			}
		}

		/** The next action of one of the kinds for the session; the others are passed over. */
		JsonObject next(String sessionId, String... kinds) throws Exception {
			// A single deadline covers the whole wait; once it has passed, poll returns at once
			// and the loop ends.
			long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(TIMEOUT);
			JsonObject message;
			while ((message = client.received.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
				JsonObject action = message.getAsJsonObject("action");
				String kind = action.get("kind").getAsString();
				// An ERROR message for any session fails the test at once, even while waiting for
				// another session's action.
				if (kind.equals("message") && "ERROR".equals(action.get("severity").getAsString())) {
					throw new AssertionError(action.get("message").getAsString());
				}
				if (sessionId.equals(message.get("clientId").getAsString()) && List.of(kinds).contains(kind)) {
					return action;
				}
			}
			throw new AssertionError("no " + List.of(kinds) + " for " + sessionId);
		}

		/**
		 * Sessions are disposed in the order they were opened; half-closing the output then lets
		 * the listener end without an error.
		 */
		@Override
		public void close() throws Exception {
			try {
				for (String sessionId : sessions) {
					JsonObject dispose = new JsonObject();
					dispose.addProperty("clientSessionId", sessionId);
					server.disposeClientSession(dispose).get(TIMEOUT, TimeUnit.SECONDS);
				}
				socket.shutdownOutput(); // the server closes its end, which ends the listening here
				listening.get(TIMEOUT, TimeUnit.SECONDS);
			} finally {
				socket.close();
				executor.shutdownNow();
			}
		}
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** The elements of the model by id. */
	private static Map<String, JsonObject> elements(JsonObject root) {
		// Walks the tree with an explicit stack and includes the root. The TreeMap keeps ids
		// sorted, and a repeated id keeps the element seen last.
		Map<String, JsonObject> result = new TreeMap<>();
		List<JsonObject> todo = new ArrayList<>(List.of(root));
		while (!todo.isEmpty()) {
			JsonObject element = todo.remove(todo.size() - 1);
			result.put(element.get("id").getAsString(), element);
			if (element.has("children")) {
				element.getAsJsonArray("children").forEach(child -> todo.add(child.getAsJsonObject()));
			}
		}
		return result;
	}

	/**
	 * Keeps the ids of elements whose "type" equals the given type, for example "state" or "edge".
	 */
	private static Set<String> ids(Map<String, JsonObject> elements, String type) {
		Set<String> result = new TreeSet<>();
		elements.forEach((id, element) -> {
			if (element.get("type").getAsString().equals(type)) {
				result.add(id);
			}
		});
		return result;
	}

	/** The edges of the type as "source->target". */
	private static Set<String> edges(Map<String, JsonObject> elements, String type) {
		// For example, an edge with sourceId S1 and targetId S2 gives "S1->S2"; equal pairs
		// collapse in the set.
		Set<String> result = new TreeSet<>();
		for (String id : ids(elements, type)) {
			JsonObject edge = elements.get(id);
			result.add(edge.get("sourceId").getAsString() + "->" + edge.get("targetId").getAsString());
		}
		return result;
	}

	/**
	 * x and y as a list, so that two positions can be compared with equals.
	 */
	private static List<Double> position(JsonObject element) {
		JsonObject position = element.getAsJsonObject("position");
		return List.of(position.get("x").getAsDouble(), position.get("y").getAsDouble());
	}

	@Test
	public void stateDiagramOfACapsuleHasItsStatesAndTransitions() throws Exception {
		try (Connection connection = new Connection()) {
			// The session id ends with the kind and name of the element whose diagram is opened.
			Map<String, JsonObject> model = elements(
					connection.open("Top_state_#Capsule_#Top", "state-diagram", workspace.resolve("top.art")));

			assertEquals(Set.of("S1", "S2"), ids(model, "state"));
			assertNotEquals(position(model.get("S1")), position(model.get("S2"))); // laid out by ELK
			// The initial transition starts at the pseudo-state element "initial-state".
			assertEquals(Set.of("initial-state->S1", "S1->S2", "S2->S1"), edges(model, "edge"));
			for (String edge : ids(model, "edge")) {
				// Both transitions trace to Top's state machine, which is packaged element 1 after
				// Ping at index 0.
				assertTrue(model.get(edge).get("trace").getAsString().contains("top.art#//@packagedElement.1/@stateMachine/@transition."));
			}
		}
	}

	@Test
	public void aPortCreatedInTheStructureDiagramIsWrittenOnceTheClientHasOpenedTheTextEditor() throws Exception {
		try (Connection connection = new Connection()) {
			String session = "Top_create_#Capsule_#Top";
			connection.open(session, "structure-diagram", workspace.resolve("top.art"));
			// Cleared so that languageReceived sees only what the create action causes.
			received.clear();
			connection.send(session, json("{\"kind\": \"artStructureCreateProvider\", \"elementName\": \"port\", \"containerElementId\": \"Top\"}"));
			// The argument is turned into a JSON tree so that location.uri can be read whatever
			// class lsp4j gave it.
			String uri = new Gson().toJsonTree(languageReceived("openTextEditor")).getAsJsonObject().getAsJsonObject("location")
					.get("uri").getAsString();
			// Only openTextEditor has arrived so far; the edit must wait for textEditorOpened.
			assertFalse(received.stream().anyMatch(m -> m[0].equals("applyEdit"))); // it waits for the editor
			JsonObject opened = new JsonObject();
			opened.addProperty("uri", uri);
			languageServer.textEditorOpened(opened);
			WorkspaceEdit edit = ((ApplyWorkspaceEditParams) languageReceived("applyEdit")).getEdit();
			// The new port is written with placeholder name and protocol as the first change to
			// the file.
			assertEquals("\nservice port name : Protocol;", edit.getChanges().get(uri).get(0).getNewText());
		}
	}

	/** The text of the file once the edit that the create action in the capsule's state diagram asks for is applied. */
	private static String created(String capsule, String file, String createAction) throws Exception {
		// Creates with the state-diagram session of the capsule, opens the editor for the file,
		// and takes the edit of the first changed file. The edit is applied to a copy of the
		// file's text, and the file itself is not written, so other tests read it unchanged.
		try (Connection connection = new Connection()) {
			String session = capsule + "_create_#Capsule_#" + capsule;
			Path art = workspace.resolve(file);
			connection.open(session, "state-diagram", art);
			received.clear();
			connection.send(session, json(createAction));
			languageReceived("openTextEditor");
			JsonObject opened = new JsonObject();
			opened.addProperty("uri", art.toUri().toString());
			languageServer.textEditorOpened(opened);
			WorkspaceEdit edit = ((ApplyWorkspaceEditParams) languageReceived("applyEdit")).getEdit();
			return new Document(1, Files.readString(art)).applyChanges(edit.getChanges().values().iterator().next())
					.getContents();
		}
	}

	@Test
	public void aStateCreatedAtTheTopLevelIsWrittenInsideTheStateMachine() throws Exception {
		// The state is added inside the statemachine block, before its closing brace.
		assertEquals("capsule Mover { statemachine { state A, B; initial -> A; state Name;\n}; };", created("Mover",
				"mover.art", "{\"kind\": \"artStateCreateProvider\", \"elementName\": \"state\"}"));
	}

	@Test
	public void aTransitionCreatedBetweenTwoStatesNamesTheStatesAsTheyAre() throws Exception {
		// A nontriggered transition is written with the names Motor and Idle as they appear in the
		// source, followed by a code block placeholder.
		assertEquals("capsule Drive { statemachine { state Motor, Idle; initial -> Idle; Motor -> Idle\n`\n    // YourCodeHere\n`;\n"
				+ "}; };", created("Drive", "drive.art", """
				{"kind": "artStateCreateProvider", "elementName": "nontriggered", "sourceElementId": "Motor",
				 "targetElementId": "Idle"}"""));
	}

	@Test
	public void renamingACapsuleInTheTextRenamesOnlyItsOwnDiagramSettings() throws Exception {
		Path pair = workspace.resolve("pair.art");
		// The diagram settings of every capsule in the workspace, keyed by element.
		Path settingsFile = workspace.resolve(".vscode/art_diagram_settings.json");
		try (Connection connection = new Connection()) {
			connection.open("A_state_#Capsule_#A", "state-diagram", pair);
			connection.open("B_state_#Capsule_#B", "state-diagram", pair);
			// a setting of A's diagram, saved to the settings file
			connection.setAndSave("A_state_#Capsule_#A", "showTransitionNames");

			// A is renamed in the text editor; then a setting of B's diagram is saved
			String uri = pair.toUri().toString();
			// The text document is opened at version 1 with the file's text; the change is version
			// 2.
			languageServer.getTextDocumentService().didOpen(
					new DidOpenTextDocumentParams(new TextDocumentItem(uri, "art", 1, Files.readString(pair))));
			languageServer.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
					new VersionedTextDocumentIdentifier(uri, 2),
					List.of(new TextDocumentContentChangeEvent(new Range(new Position(0, 8), new Position(0, 9)), "A2"))));
			// Polls until the rename reaches the settings file or TIMEOUT passes; if it never
			// does, the final assertion fails.
			long end = System.currentTimeMillis() + TIMEOUT * 1000;
			while (!Files.readString(settingsFile).contains("\"::A2\"") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// B's setting is saved after the rename, so saving B must keep A's renamed entry and
			// add B's under its own name.
			connection.setAndSave("B_state_#Capsule_#B", "showChoiceNames");
		}
		List<String> elements = new ArrayList<>();
		JsonParser.parseString(Files.readString(settingsFile)).getAsJsonArray()
				.forEach(settings -> elements.add(settings.getAsJsonObject().get("element").getAsString()));
		// A's entry now carries its new name, and B's entry stays under ::B.
		assertEquals(List.of("::A2", "::B"), elements);
	}

	/**
	 * Returns the JSON-RPC error code of a refused request; a request that succeeds fails the
	 * test, and other exceptions propagate.
	 */
	private static int errorCode(Callable<?> request) throws Exception {
		try {
			request.call();
		} catch (ExecutionException e) {
			return ((ResponseErrorException) e.getCause()).getResponseError().getCode();
		}
		throw new AssertionError("not refused");
	}

	@Test
	public void aSessionBeforeInitializeAndAnInitializeWithoutProtocolVersionAreRefused() throws Exception {
		// Not initialized, so the first session request is sent to a server that has had no
		// initialize.
		try (Connection connection = new Connection(false)) {
			JsonObject session = json("{\"clientSessionId\": \"Top_#Capsule_#Top\", \"diagramType\": \"state-diagram\"}");
			assertEquals(ResponseErrorCode.ServerNotInitialized.getValue(),
					errorCode(() -> connection.server.initializeClientSession(session).get(TIMEOUT, TimeUnit.SECONDS)));
			// An initialize with a null protocol version must also be refused, as invalid
			// parameters.
			assertEquals(ResponseErrorCode.InvalidParams.getValue(), errorCode(() -> {
				connection.initialize(null);
				return null;
			}));
			// After a proper initialize the same session is accepted; it is recorded so that close
			// disposes it.
			connection.initialize("1.0.0");
			connection.server.initializeClientSession(session).get(TIMEOUT, TimeUnit.SECONDS);
			connection.sessions.add("Top_#Capsule_#Top");
		}
	}

	@Test
	public void structureDiagramOfACapsuleAndClassDiagramOfACppHeader() throws Exception {
		try (Connection connection = new Connection()) {
			Map<String, JsonObject> structure = elements(
					connection.open("Top_structure_#Capsule_#Top", "structure-diagram", workspace.resolve("top.art")));
			// the capsule with its port and its part, whose port is connected to it
			assertEquals(Set.of("Top", "c"), ids(structure, "capsule"));
			// The part's port is named through the part, as c.q.
			assertEquals(Set.of("p", "c.q"), ids(structure, "port"));
			// Marked conjugated because the port is declared as q~.
			assertTrue(structure.get("c.q").getAsJsonObject("args").get("conjugated").getAsBoolean());
			assertEquals(Set.of("p->c.q"), edges(structure, "edge"));

			// a class of a header and its abstract base class, with their members, read by CDT
			Map<String, JsonObject> classes = elements(
					connection.open("Circle_class_#Class_#Circle", "class-diagram", workspace.resolve("shapes.h")));
			assertEquals(Set.of("Circle", "Shape"), ids(classes, "class"));
			assertEquals(Set.of("Circle->Shape"), edges(classes, "generalization"));
			// Member labels carry signatures, so the two fit overloads get different ids.
			assertTrue(classes.keySet().containsAll(Set.of("Circle::radius.label", "Circle::area().label", "Shape::id.label",
					"Circle::fit(const Shape&).label", "Circle::fit(const Circle&).label"))); // overloads on unnamed arguments
			// The first child of Shape is its name label, which is italic because the class is
			// abstract.
			JsonArray shapeLabel = classes.get("Shape").getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("cssClasses");
			assertTrue(shapeLabel.toString(), shapeLabel.contains(JsonParser.parseString("\"italicLabel\"")));

			// an Art class whose file has a code snippet before it: the class itself, not a C++ class of the snippet
			Map<String, JsonObject> gear = elements(
					connection.open("Gear_class_#Class_#Gear", "class-diagram", workspace.resolve("gear.art")));
			// The class is identified by its URI fragment rather than by its name, as Circle and
			// Shape are.
			assertEquals(Set.of(workspace.resolve("gear.art").toUri() + "#//@packagedElement.1"), ids(gear, "class"));
		}
	}

	@Test
	public void aMoveInManualLayoutIsSavedToTheLayoutFileAndRestored() throws Exception {
		String session = "Mover_state_#Capsule_#Mover";
		// Written only when the diagram is saved in manual layout; it is named after the file, the
		// capsule and the diagram kind.
		Path layoutFile = workspace.resolve("layouts/mover-Mover-state.json");
		// Moves state A to 200,150 at size 80 by 40 as a finished operation.
		JsonObject move = json("""
				{ "kind": "changeBounds", "isOperation": true, "newBounds": [ { "elementId": "A",
				  "newPosition": { "x": 200, "y": 150 }, "newSize": { "width": 80, "height": 40 } } ] }""");
		try (Connection connection = new Connection()) {
			List<Double> automatic = position(elements(connection.open(session, "state-diagram", workspace.resolve("mover.art"))).get("A"));

			// in automatic layout a move is refused: the diagram is laid out again
			connection.send(session, move);
			assertEquals(automatic, position(elements(connection.model(session)).get("A")));

			// Switches the diagram to manual layout, so the same move is now kept.
			connection.send(session, json("{\"kind\": \"artLayoutChangeAction\", \"isSet\": true}"));
			connection.send(session, move);
			assertEquals(List.of(200.0, 150.0), position(elements(connection.model(session)).get("A")));
			// A move alone does not write the layout file; the save does.
			assertFalse(Files.exists(layoutFile));
			connection.send(session, json("{\"kind\": \"saveModel\"}"));
			JsonObject saved = connection.next(session, "setDirtyState");
			// The save leaves the diagram no longer dirty.
			assertFalse(saved.get("isDirty").getAsBoolean());
		}
		// The file holds one settings entry per context, each with a list of element layouts.
		JsonObject settings = JsonParser.parseString(Files.readString(layoutFile)).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("::Mover", settings.get("context").getAsString());
		JsonObject layout = settings.getAsJsonArray("layouts").get(0).getAsJsonObject();
		assertEquals("A", layout.get("element").getAsString());
		assertEquals(List.of(200.0, 150.0), List.of(layout.get("x").getAsDouble(), layout.get("y").getAsDouble()));

		// a diagram opened again is laid out from the file
		try (Connection connection = new Connection()) {
			// A new session id, so the model is built afresh and its position comes from the
			// layout file.
			Map<String, JsonObject> reopened = elements(connection.open("Mover_again_#Capsule_#Mover", "state-diagram", workspace.resolve("mover.art")));
			assertEquals(List.of(200.0, 150.0), position(reopened.get("A")));
		}
	}
}
