/*
 * Starts a new Art language server for each test inside the test JVM, with a temporary workspace
 * that holds one Art model and one transformation configuration. The LSP client is a proxy that
 * records every message the server sends it. startServer initializes the server, sends the first
 * settings, waits for the rebuild they trigger, then clears what was recorded so each test sees
 * only its own traffic. Tests run commands through execute, which returns the command's string
 * answer, and use await for notifications the server sends on its own after file changes.
 * stopServer shuts the server down and interrupts the build-settings watcher threads this server
 * started, so they cannot reach the next test's server.
 */
package com.hcl.rtistic.art.ide.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.glsp.diagramserver.ServerUnderTest;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.BuildSettingsWatcher;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.ExecuteCommandCapabilities;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.WorkspaceFoldersChangeEvent;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.xtext.ide.server.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Art language server's workspace/executeCommand commands and the C++ code generation behind them, through an
 * LSP client on the socket of the server started by AllRTServerLauncher.main.
 */
public class CommandServiceTest {
	/**
	 * The transition codes count = 1 and count++ are what the tests find in Top.cpp and map
	 * between Art and C++ offsets. Child must exist because part child is typed by it, and
	 * getCapsules lists it.
	 */
	private static final String MODEL = """
			capsule Top {
				[[rt::decl]]`int count = 0;`
				part child : Child;
				behavior port timer : Timing;
				statemachine {
					state S1, S2;
					initial -> S1 `count = 1;`;
					t1: S1 -> S2 on timer.timeout `count++;`;
				};
			};
			capsule Child {
				statemachine { state S; initial -> S; };
			};
			""";
	/** the same places as in MODEL: its capsule and its transition's code have the same URI fragments */
	private static final String WORKERS = """
			capsule Worker {
				[[rt::decl]]`int jobs = 0;`
				statemachine {
					state S1, S2;
					initial -> S1 `jobs = 1;`;
					work: S1 -> S2 `jobs++;`;
				};
			};
			""";
	/**
	 * %s receives the TargetRTS stubs folder under the code_rt_home system property. With Top as
	 * top capsule, generation writes Top.cpp into app_target, which the tests expect beside the
	 * workspace folder.
	 */
	private static final String TC = """
			let tc = TCF.define(TCF.ART_TO_CPP);
			tc.topCapsule = 'Top';
			tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
			tc.targetRTSLocation = '%s';
			""";

	/**
	 * A plain rule, not a class rule, so each test's server gets a workspace of its own.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private Path ws;
	private Path art;
	private Path tcjs;
	private ExecutorService executor;
	private Socket socket;
	private Future<Void> listening;
	private LanguageServer server;
	/** the notifications and requests the client received: method name and argument */
	private final List<Object[]> received = new ArrayList<>();
	/**
	 * The threads alive before this test's server started. stopServer interrupts only the
	 * BuildSettingsWatcher threads that are not in this set.
	 */
	private Set<Thread> otherWatchers;

	@Before
	public void startServer() throws Exception {
		ws = tmp.newFolder("ws").toPath();
		art = ws.resolve("app.art");
		tcjs = ws.resolve("app.tcjs");
		Files.writeString(art, MODEL);
		// Fills the TC's %s with the stubs path.
		Files.writeString(tcjs, TC.formatted(Path.of(System.getProperty("code_rt_home"), "stubs", "TargetRTS")));

		// Taken before the server starts, so every watcher it creates is missing from the
		// snapshot.
		otherWatchers = new HashSet<>(Thread.getAllStackTraces().keySet());
		// Saved settings are static and survive in the JVM from one test to the next, so they are
		// cleared as a new process would find them.
		ConfigurationSettingsManager.setSavedSettings(null, null); // as in a new server process
		// a server per test, in the JVM of the test class
		socket = ServerUnderTest.connect(new ServerUnderTest().languageServerPort);
		executor = Executors.newCachedThreadPool();
		Launcher<LanguageServer> clientLauncher = Launcher.createIoLauncher(client(), LanguageServer.class,
				socket.getInputStream(), socket.getOutputStream(), executor, Function.identity());
		// The returned future ends when reading stops, and stopServer waits for it.
		listening = clientLauncher.startListening();
		server = clientLauncher.getRemoteProxy();

		InitializeParams init = new InitializeParams();
		init.setWorkspaceFolders(List.of(new WorkspaceFolder(ws.toUri().toString(), "ws")));
		ClientCapabilities capabilities = new ClientCapabilities();
		WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();
		workspace.setWorkspaceFolders(true);
		// The snippet test waits for an applyEdit request from the server, and the other tests
		// send workspace/executeCommand.
		workspace.setApplyEdit(true);
		workspace.setExecuteCommand(new ExecuteCommandCapabilities(true));
		capabilities.setWorkspace(workspace);
		init.setCapabilities(capabilities);
		server.initialize(init).get(30, TimeUnit.SECONDS);
		server.initialized(new InitializedParams());
		server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(
				JsonParser.parseString("{\"code-rt\": {\"build\": {\"outputFolder\": \"\"}}}")));
		// the first settings of the process make the server build the workspace again
		await("validateTCs", m -> true);
		synchronized (received) {
			// Drops the messages of startup, so that each test's await matches only messages
			// caused by that test.
			received.clear();
		}
	}

	/** A client that records what the server sends it, and applies no edits. */
	private ArtLanguageClient client() {
		return (ArtLanguageClient) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ArtLanguageClient.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return "test client";
					}
					// notifyAll wakes await as soon as a message arrives, instead of after its 100
					// ms wait. args is null for a method with no parameters.
					synchronized (received) {
						received.add(new Object[] { method.getName(), args == null ? null : args[0] });
						received.notifyAll();
					}
					if (method.getName().equals("applyEdit")) {
						// Reports the edit as applied, but nothing is written. The snippet test
						// applies the recorded edit to MODEL itself.
						return CompletableFuture.completedFuture(new ApplyWorkspaceEditResponse(true));
					}
					return method.getReturnType() == CompletableFuture.class ? CompletableFuture.completedFuture(null)
							: null;
				});
	}

	@After
	public void stopServer() throws Exception {
		try {
			if (server != null) {
				server.shutdown().get(10, TimeUnit.SECONDS);
				// Ends the reader at end of stream, so the listening future completes normally.
				socket.shutdownInput(); // ends the listener without an error
				listening.get(5, TimeUnit.SECONDS);
			}
		} finally {
			// the workspace manager's watcher runs until it is interrupted; the next test's server must not hear it
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A watcher that is not interrupted keeps running after the test ends.
				if (t instanceof BuildSettingsWatcher && !otherWatchers.contains(t)) {
					t.interrupt();
					t.join(2000);
				}
			}
			if (socket != null) {
				socket.close(); // ends the server's connection
			}
			executor.shutdownNow();
		}
	}

	private String execute(String command, Object... args) throws Exception {
		// String arguments are sent as JSON strings, and JsonObject arguments such as positions as
		// they are.
		List<Object> jsonArgs = new ArrayList<>();
		for (Object arg : args) {
			jsonArgs.add(arg instanceof String ? new JsonPrimitive((String) arg) : arg);
		}
		// Every command used here answers with a string, either a result or a message such as
		// "Success" or "Failed:...".
		return (String) server.getWorkspaceService().executeCommand(new ExecuteCommandParams(command, jsonArgs))
				.get(30, TimeUnit.SECONDS);
	}

	private static JsonObject position(String text, int offset) {
		// Converts an offset into the line and character object that the location commands take as
		// their last argument.
		Position p = new Document(1, text).getPosition(offset);
		JsonObject position = new JsonObject();
		position.addProperty("line", p.getLine());
		position.addProperty("character", p.getCharacter());
		return position;
	}

	/** Waits (at most 20 s) until the client has received a message that matches. */
	private Object[] await(String method, Predicate<Object> argument) throws InterruptedException {
		// Rescans the whole list after each wake, so a message recorded before the call also
		// matches. wait releases the monitor so that the client can add messages meanwhile.
		long deadline = System.currentTimeMillis() + 20000;
		synchronized (received) {
			while (System.currentTimeMillis() < deadline) {
				for (Object[] m : received) {
					if (m[0].equals(method) && argument.test(m[1])) {
						return m;
					}
				}
				received.wait(100);
			}
			// Lists the names of everything received, to show what came instead.
			throw new AssertionError("the client received no " + method + " in: " + received.stream().map(m -> m[0]).toList());
		}
	}

	@Test
	public void activeTCIsGeneratedWhileEditingAndNavigationLeadsFromArtToCppAndBack() throws Exception {
		// setting the active TC writes the build settings; the watcher sees them and the TC is generated
		assertEquals("Success", execute("art.setActiveTC", tcjs.toUri().toString()));
		// The active TC is stored relative to the .vscode folder that holds the build settings.
		assertEquals("../app.tcjs", JsonParser.parseString(Files.readString(ws.resolve(".vscode/art_build_settings.json")))
				.getAsJsonObject().get("activeTC").getAsString());
		await("buildSettingsChanged", m -> true);
		// The output folder is app_target beside the workspace folder, not inside it.
		Path topCpp = tmp.getRoot().toPath().resolve("app_target/Top.cpp");
		assertTrue(Files.readString(topCpp).contains("count++;"));
		assertTrue(Files.readString(topCpp.resolveSibling("compile_commands.json")).contains("\"file\": \"Top.cpp\""));
		assertTrue(Files.exists(ws.resolve(".vscode/c_cpp_properties.json")));

		// an edit: the C++ is generated again, and its problems are reported
		String edited = MODEL.replace("\t};", "\t\tt2: S1 -> S1 on timer.timeout `count--;`;\n\t};");
		synchronized (received) {
			// Cleared so that the awaits below cannot match messages from the first generation.
			received.clear();
		}
		server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(
				new TextDocumentItem(art.toUri().toString(), "art", 1, MODEL)));
		// The range runs from the start to the end of MODEL, so the whole text is replaced by
		// edited.
		server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
				new VersionedTextDocumentIdentifier(art.toUri().toString(), 2), List.of(new TextDocumentContentChangeEvent(
						new Range(new Position(0, 0), new Document(1, MODEL).getPosition(MODEL.length())), edited))));
		// A diagnostic with a code starting with CPP_4001 shows that the generated C++ was checked
		// after the edit.
		await("publishDiagnostics", m -> ((PublishDiagnosticsParams) m).getDiagnostics().stream()
				.anyMatch(d -> d.getCode().getLeft().startsWith("CPP_4001")));
		await("artCodeGenerationCompleted", m -> true);
		// Only the edit added "count--;", so finding it shows that the generation ran again.
		assertTrue(Files.readString(topCpp).contains("count--;"));

		// a change of the TC: generated again
		Files.writeString(tcjs, Files.readString(tcjs) + "tc.copyrightText = 'Copyright (c) test';\n");
		// Only a change of the TC file itself may satisfy this wait, not another kind of build
		// settings change.
		await("buildSettingsChanged", m -> new Gson().toJsonTree(m).getAsJsonObject().get("changeType").getAsString()
				.equals("transformationConfigurationChanged"));
		assertTrue(Files.readString(topCpp).contains("Copyright (c) test"));

		Files.delete(topCpp);
		// With Top.cpp deleted, its presence afterwards can only come from this command.
		assertEquals("Success", execute("art.generate", art.toUri().toString()));
		assertTrue(Files.readString(topCpp).contains("count--;"));

		// from the transition's code to the generated C++ ...
		int artOffset = edited.indexOf("count--;");
		JsonObject location = JsonParser.parseString(execute("art.getGeneratedCodeLocation", art.toUri().toString(),
				position(edited, artOffset))).getAsJsonObject().getAsJsonArray("locations").get(0).getAsJsonObject();
		assertEquals(topCpp.toString(), location.get("file").getAsString());
		String cppText = Files.readString(topCpp);
		int cppOffset = location.get("offset").getAsInt();
		// The returned offset points at the copied snippet in the generated file.
		assertTrue(cppText.startsWith("count--;", cppOffset));

		// ... and back
		JsonObject back = JsonParser.parseString(execute("art.getArtCodeLocation", topCpp.toUri().toString(),
				position(cppText, cppOffset))).getAsJsonObject();
		JsonObject artLocation = back.getAsJsonArray("locations").get(0).getAsJsonObject();
		assertEquals(art.toString(), artLocation.get("file").getAsString());
		assertEquals(artOffset, artLocation.get("offset").getAsInt());
	}

	@Test
	public void aSnippetEditedInTheGeneratedCodeIsWrittenBackToTheArtFile() throws Exception {
		// Generates into app_target directly from the TC, without setting an active TC.
		assertEquals("Success", execute("art.buildTC", ws.toUri().toString(), tcjs.toUri().toString()));
		Path target = tmp.getRoot().toPath().resolve("app_target");
		Path topCpp = target.resolve("Top.cpp");
		// Changes the generated copy of the snippet from t1, which must then flow back into
		// app.art.
		Files.writeString(topCpp, Files.readString(topCpp).replace("count++;", "count += 2;"));
		// the generated folder, opened as a workspace folder; the workspace is built again
		server.getWorkspaceService().didChangeWorkspaceFolders(new DidChangeWorkspaceFoldersParams(
				new WorkspaceFoldersChangeEvent(List.of(new WorkspaceFolder(target.toUri().toString(), "app_target")),
						List.of())));
		// Adding the folder makes the server build the workspace again, and this waits for that
		// build to end.
		await("validateTCs", m -> true);

		String result = execute("art.synchCodeSnippets", topCpp.toUri().toString());
		assertTrue(result, result.startsWith("Info:"));
		// After the "Info:" prefix comes a JSON object whose count is the number of snippets
		// written back, here 1.
		JsonObject updated = JsonParser.parseString(result.substring("Info:".length())).getAsJsonObject();
		assertEquals(1, updated.get("count").getAsInt());
		WorkspaceEdit edit = ((ApplyWorkspaceEditParams) await("applyEdit", m -> true)[1]).getEdit();
		// The edit is applied to MODEL in memory, because the client does not apply it, and must
		// change only the code of t1.
		assertEquals(MODEL.replace("`count++;`", "`count += 2;`"),
				new Document(1, MODEL).applyChanges(edit.getChanges().get(art.toUri().toString())).getContents());
	}

	@Test
	public void queriesAndTCCommandsAnswerInTheContextOfTheProjectAndMissingTCsAreErrors() throws Exception {
		// the predefined library, also in the project's resource set, is not the project's context
		assertEquals("[\"Child\",\"Top\"]", execute("art.getCapsules", tcjs.toUri().toString()));
		// The TC sets no code standard, so this is the only rule it is expected to break.
		String diagnostics = execute("art.evaluateTC", tcjs.toUri().toString(), Files.readString(tcjs));
		assertEquals(List.of("TC_7018_withoutCodeStandard"), JsonParser.parseString(diagnostics).getAsJsonArray()
				.asList().stream().map(d -> d.getAsJsonObject().get("ruleCode").getAsString()).toList());

		JsonObject parts = JsonParser.parseString(execute("art.artQuery.runQuery",
				art.toUri() + "#//@packagedElement.0", "query.capsule_parts")).getAsJsonObject();
		assertEquals("Capsule parts (1 match)", parts.get("title").getAsString());
		JsonObject child = parts.getAsJsonArray("elements").get(0).getAsJsonObject();
		assertEquals("fixed child", child.get("label").getAsString());
		assertEquals(2, child.get("line").getAsInt());
		assertEquals("Failed:Invalid query id query.unknown",
				execute("art.artQuery.runQuery", art.toUri() + "#//@packagedElement.0", "query.unknown"));

		String missing = ws.resolve("missing.tcjs").toUri().toString();
		// A TC file that does not exist gives a failure message instead of a result.
		assertTrue(execute("art.setActiveTC", missing).startsWith("Failed:Failed to load TC"));
		assertTrue(execute("art.buildTC", ws.toUri().toString(), missing).startsWith("Failed:Internal error"));
		// No build settings file exists, since no setActiveTC has succeeded in this test.
		assertFalse(Files.exists(ws.resolve(".vscode/art_build_settings.json")));
		// The position argument is left out, so the command reports a wrong argument count.
		assertTrue(execute("art.getGeneratedCodeLocation", art.toUri().toString())
				.startsWith("Failed:Internal error in command art.getGeneratedCodeLocation: Wrong number of arguments"));
	}

	private String generatedFile(Path artFile, String text, String code) throws Exception {
		// Asks for the generated location of the first occurrence of code in the file's text and
		// returns the path of its first location.
		return JsonParser.parseString(execute("art.getGeneratedCodeLocation", artFile.toUri().toString(),
				position(text, text.indexOf(code)))).getAsJsonObject().getAsJsonArray("locations").get(0).getAsJsonObject()
				.get("file").getAsString();
	}

	@Test
	public void eachFileLeadsToTheCodeGeneratedFromIt() throws Exception {
		Path workers = ws.resolve("workers.art");
		Files.writeString(workers, WORKERS);
		// Tells the server about the new file, so that it joins the workspace before the TC is
		// built.
		server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
				List.of(new FileEvent(workers.toUri().toString(), FileChangeType.Created))));
		assertEquals("Success", execute("art.buildTC", ws.toUri().toString(), tcjs.toUri().toString()));
		Path target = tmp.getRoot().toPath().resolve("app_target");
		// MODEL and WORKERS share the same URI fragments, so a different target file for each
		// shows that the location is looked up in the file that was passed.
		assertEquals(target.resolve("Top.cpp").toString(), generatedFile(art, MODEL, "count++;"));
		assertEquals(target.resolve("Worker.cpp").toString(), generatedFile(workers, WORKERS, "jobs++;"));
	}
}
