/*
 * Drives one Art language server for the whole class over its loopback socket. The lsp4j client is
 * a proxy that keeps the last diagnostics published for each URI and queues a signal each time a
 * workspace rebuild ends. startServer writes the model files, diagram settings and a layout into a
 * temporary workspace before initialize, so the initial build sees them. It then sends the first
 * settings and waits for the rebuild they cause. Tests open or edit files and compare the server's
 * answers with positions computed from the same text constants. The server, the workspace and the
 * static queues are shared by all tests, so the test that changes the rule configuration puts it
 * back before it ends.
 */
package com.hcl.rtistic.art.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.hcl.rtistic.art.glsp.diagramserver.ServerUnderTest;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolCapabilities;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.xtext.ide.server.Document;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The Art language server started by AllRTServerLauncher.main, with an LSP client on its socket.
 */
public class ArtLanguageServerTest {
	private static final String TOP = """
			capsule Top {
				behavior port p : Ping;
				behavior port p : Ping;
				statemachine {
					state S1;
					initial -> S1;
				};
			};
			protocol Ping { in ping(); };

			""";
	/**
	 * The quick-fix test expects three diagnostics here, with fixes that edit these lines. Capsule
	 * int can take a leading underscore, or X0001 appended to its existing rule_config. Capsule
	 * lower can be capitalized, or given a new rule_config. Port Timer can be decapitalized, or
	 * given a rule_config of its own.
	 */
	private static final String NAMES = """
			capsule int [[rt::properties(rule_config="X0003")]] {
				behavior port Timer : Timing;
				statemachine { state S; initial -> S; };
			};
			capsule lower {
				statemachine { state S; initial -> S; };
			};
			""";
	private static final String FOLD = """
			capsule Top {
				statemachine {
					state S1, S2;
					initial -> S1;
					[[rt::properties(color="#ff0000")]] S1 -> S2
						when `true`;
					t: [[rt::properties(color="#ff0000")]] S2 -> S1
						when `true`;
					S1 -> S1
						when `false`;
				};
			};
			""";
	/**
	 * The lower-case capsule name gives the ART_0003 diagnostic that the rule-configuration test
	 * removes by configuration and then brings back.
	 */
	private static final String RULES = """
			capsule lower {
				statemachine { state S; initial -> S; };
			};
			""";
	/**
	 * The port's protocol is unresolved and a semicolon is missing after state S. The edit test
	 * later replaces Missing with Timing and adds the semicolon, after which only the lower-case
	 * name is still reported.
	 */
	private static final String BROKEN = """
			capsule lower {
				behavior port p : Missing;
				statemachine { state S initial -> S; };
			};
			""";
	/** a protocol, and in another file the capsules that use it, one in a part of the other */
	private static final String PONG = "protocol Pong { in pong(); };\n";
	/**
	 * Both capsules type a port by Pong, so renaming Pong edits this file in two places. Part c
	 * and Worker's port q are the names that the diagram settings and the layout written in
	 * startServer refer to.
	 */
	private static final String HOST = """
			capsule Host {
				behavior port p : Pong;
				part c : Worker;
				statemachine { state S; initial -> S; };
			};
			capsule Worker {
				behavior port q : Pong;
				statemachine { state A; initial -> A; };
			};
			""";
	/**
	 * Bounds every request, every queue poll and awaitFile.
	 */
	private static final int WAIT = 30; // seconds

	/**
	 * A class rule, so the folder lives as long as the shared server and its workspace.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Applies to each test separately, not to startServer.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Set once by startServer and read by every test. JUnit 4 needs them static because the
	 * BeforeClass and AfterClass methods are static.
	 */
	private static Socket socket;
	private static ExecutorService executor;
	private static LanguageServer server;
	private static Path ws;
	/** per document URI, the diagnostics the client received last */
	private static final Map<String, List<Diagnostic>> diagnostics = new ConcurrentHashMap<>();
	/** the diagnostics of the file fixed.art, each time they are published */
	private static final BlockingQueue<List<Diagnostic>> fixedPublished = new LinkedBlockingQueue<>();
	/**
	 * The client adds one element per validateTCs notification and awaitRebuild removes one. An
	 * element left over from an earlier rebuild would satisfy a later wait before that rebuild has
	 * happened.
	 */
	private static final BlockingQueue<Boolean> rebuilds = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// The launcher runs in a daemon thread, and connect retries until it listens on the
		// language port.
		socket = ServerUnderTest.connect(new ServerUnderTest().languageServerPort);
		// lsp4j reads and dispatches incoming messages on this pool.
		executor = Executors.newCachedThreadPool();
		Launcher<LanguageServer> clientLauncher = Launcher.createLauncher(client(), LanguageServer.class,
				socket.getInputStream(), socket.getOutputStream(), executor, null);
		// The listener must run before the first request, or no response would ever be read.
		clientLauncher.startListening();
		server = clientLauncher.getRemoteProxy();

		// the workspace: its files are validated by the build at initialize
		ws = tmp.newFolder("ws").toPath();
		Files.writeString(ws.resolve("top.art"), TOP);
		Files.writeString(ws.resolve("names.art"), NAMES);
		Files.writeString(ws.resolve("fold.art"), FOLD);
		Files.writeString(ws.resolve("rules.art"), RULES);
		Files.writeString(ws.resolve("pong.art"), PONG);
		Files.writeString(ws.resolve("host.art"), HOST);
		// the part expanded in the structure diagram of Host, and that diagram's layout of the part and its port
		Files.createDirectories(ws.resolve(".vscode"));
		// Marks part c of ::Host as expanded. The retype test waits for this entry to become d.
		Files.writeString(ws.resolve(".vscode/art_diagram_settings.json"), "[{\"element\": \"::Host\", \"expandedParts\": [\"c\"]}]");
		Files.createDirectories(ws.resolve("layouts"));
		// Positions part c and its port c.q in Host's structure diagram. Both names are expected
		// to change when the part or the port is renamed.
		Files.writeString(ws.resolve("layouts/host-Host-structure.json"), "[{\"context\": \"::Host\", \"layouts\": "
				+ "[{\"element\": \"c\", \"x\": 1, \"y\": 2}, {\"element\": \"c.q\", \"x\": 3, \"y\": 4}]}]");
		InitializeParams init = new InitializeParams();
		init.setWorkspaceFolders(List.of(new WorkspaceFolder(ws.toUri().toString(), "ws")));
		TextDocumentClientCapabilities textDocument = new TextDocumentClientCapabilities();
		// With hierarchical support, documentSymbol answers with DocumentSymbol trees, which the
		// first test reads through getRight.
		DocumentSymbolCapabilities symbols = new DocumentSymbolCapabilities();
		symbols.setHierarchicalDocumentSymbolSupport(true);
		textDocument.setDocumentSymbol(symbols);
		ClientCapabilities capabilities = new ClientCapabilities();
		capabilities.setTextDocument(textDocument);
		WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();
		workspace.setWorkspaceFolders(true);
		capabilities.setWorkspace(workspace);
		init.setCapabilities(capabilities);
		// The server must answer initialize before the initialized notification and any other
		// message is sent.
		server.initialize(init).get(WAIT, TimeUnit.SECONDS);
		server.initialized(new InitializedParams());
		// the client sends its settings first: this enables the validation rules and rebuilds the workspace
		configure("", 4);
		awaitRebuild();
	}

	/** A client that keeps the diagnostics the server publishes, notes the rebuilds and ignores the rest. */
	private static ArtLanguageClient client() {
		// hashCode and equals use the proxy's identity, so the client behaves like an ordinary
		// object in comparisons. Every other method returns a completed future of null when it is
		// a request, so a server request never waits on this client, and null when it is a
		// notification.
		return (ArtLanguageClient) Proxy.newProxyInstance(ArtLanguageServerTest.class.getClassLoader(),
				new Class<?>[] { ArtLanguageClient.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "publishDiagnostics":
						PublishDiagnosticsParams params = (PublishDiagnosticsParams) args[0];
						// Each publish replaces the previous list for its URI, so tests read the
						// latest state. An empty list means the file's problems were cleared.
						diagnostics.put(params.getUri(), params.getDiagnostics());
						// fixed.art also gets a queue, because its test must see each publish in
						// order, not only the last one.
						if (params.getUri().endsWith("/fixed.art")) {
							fixedPublished.add(params.getDiagnostics());
						}
						return null;
					case "validateTCs": // sent when a workspace rebuild is done
						rebuilds.add(Boolean.TRUE);
						return null;
					}
					return method.getReturnType() == CompletableFuture.class ? CompletableFuture.completedFuture(null)
							: null;
				});
	}

	@AfterClass
	public static void stopServer() throws Exception {
		try {
			// server is null when startServer failed before connecting, and only the socket and
			// the pool then need closing.
			if (server != null) {
				server.shutdown().get(WAIT, TimeUnit.SECONDS);
			}
		} finally {
			if (socket != null) {
				// Shutting the input first makes the client's reader see end of stream, not a
				// closed-socket error.
				socket.shutdownInput(); // ends the client's listener without an error
				socket.close(); // ends the server's connection
			}
			if (executor != null) {
				executor.shutdownNow();
			}
		}
	}

	/**
	 * For example, configure("X0003", 4) sends the ruleConfiguration "X0003", an empty build
	 * outputFolder and an editor tabSize of 4 in one settings object.
	 */
	private static void configure(String ruleConfiguration, int tabSize) {
		server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(JsonParser.parseString(
				"{\"code-rt\": {\"validation\": {\"ruleConfiguration\": \"" + ruleConfiguration
						+ "\"}, \"build\": {\"outputFolder\": \"\"}}, \"editor\": {\"tabSize\": " + tabSize + "}}")));
	}

	private static void awaitRebuild() throws InterruptedException {
		// Fails when no rebuild arrives within WAIT seconds.
		assertNotNull("no rebuild", rebuilds.poll(WAIT, TimeUnit.SECONDS));
	}

	/** Opens the workspace file in the client. */
	private static String open(String name, String text) {
		// Every file is opened at version 1, so the first change of an opened file must be version
		// 2.
		String uri = ws.resolve(name).toUri().toString();
		server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "art", 1, text)));
		return uri;
	}

	private static Diagnostic withCode(List<Diagnostic> published, String code) {
		// Returns the first diagnostic whose code is the given string, or null when there is none,
		// including when codes are absent or numeric.
		return published.stream().filter(d -> d.getCode() != null && code.equals(d.getCode().getLeft())).findFirst()
				.orElse(null);
	}

	private static Position position(String text, String part) {
		return new Document(1, text).getPosition(text.indexOf(part));
	}

	@Test
	public void languageServerReportsRuleCodesAndGivesCompletionAndSymbols() throws Exception {
		String uri = open("top.art", TOP);
		// published by the workspace build (opening a file that is built already does not build it again)
		Diagnostic duplicate = withCode(diagnostics.get(uri), "ART_0002_duplicateNamesInScope");
		assertEquals(position(TOP, "Top"), duplicate.getRange().getStart());
		// The link is the documentation server plus a validation page anchor made from the
		// lower-case rule code.
		assertEquals(ArtLanguageServer.DOC_SERVER + "/validation/#art_0002_duplicatenamesinscope",
				duplicate.getCodeDescription().getHref());
		// the two ports, lines 1 and 2
		assertEquals(List.of(uri + ":1", uri + ":2"), duplicate.getRelatedInformation().stream()
				.map(r -> r.getLocation().getUri() + ":" + r.getLocation().getRange().getStart().getLine())
				.collect(Collectors.toList()));

		// The position of TOP.length() is the end of the text, outside every declaration.
		CompletionList completion = server.getTextDocumentService()
				.completion(new CompletionParams(new TextDocumentIdentifier(uri), new Document(1, TOP).getPosition(TOP.length())))
				.get(WAIT, TimeUnit.SECONDS).getRight();
		List<String> labels = completion.getItems().stream().map(CompletionItem::getLabel).collect(Collectors.toList());
		assertTrue(labels.toString(), labels.containsAll(List.of("New Capsule", "capsule")));

		List<Either<SymbolInformation, DocumentSymbol>> symbols = server.getTextDocumentService()
				.documentSymbol(new DocumentSymbolParams(new TextDocumentIdentifier(uri))).get(WAIT, TimeUnit.SECONDS);
		// Top-level symbols come in source order, with the protocol after the capsule.
		assertEquals(List.of("Top", "Ping"), symbols.stream().map(s -> s.getRight().getName()).collect(Collectors.toList()));
		DocumentSymbol top = symbols.get(0).getRight();
		assertEquals("capsule", top.getDetail());
		// The duplicate port appears twice, since the symbols come from the model and not from
		// unique names.
		assertEquals(List.of("p", "p", "state machine"),
				top.getChildren().stream().map(DocumentSymbol::getName).collect(Collectors.toList()));
	}

	@Test
	public void namingRulesHaveQuickFixes() throws Exception {
		String uri = open("names.art", NAMES);
		List<Diagnostic> published = diagnostics.get(uri);
		// The range is that of the first diagnostic, but the context carries all of them. The
		// expected map holds fixes for every diagnostic in the file.
		List<Either<Command, CodeAction>> actions = server.getTextDocumentService()
				.codeAction(new CodeActionParams(new TextDocumentIdentifier(uri), published.get(0).getRange(),
						new CodeActionContext(published)))
				.get(WAIT, TimeUnit.SECONDS);
		Map<String, String> edited = new LinkedHashMap<>(); // title -> the edited line
		for (Either<Command, CodeAction> action : actions) {
			// Each action is expected to carry one change for this file, and only its first edit
			// is applied.
			TextEdit edit = action.getRight().getEdit().getChanges().get(uri).get(0);
			// A title that appeared twice would keep only its last edited line, and the map
			// comparison would then fail.
			edited.put(action.getRight().getTitle(), edit(NAMES, edit));
		}
		assertEquals(Map.of(
				"Prepend Underscore", "capsule _int [[rt::properties(rule_config=\"X0003\")]] {",
				"Capitalize Name", "capsule Lower {",
				"Decapitalize Name", "behavior port timer : Timing;",
				"Disable ART_0001_invalidNameCpp", "capsule int [[rt::properties(rule_config=\"X0003, X0001\")]] {",
				"Disable ART_0003_nameShouldStartWithUpperCase", "capsule lower [[rt::properties(rule_config=\"X0003\")]] {",
				"Disable ART_0004_nameShouldStartWithLowerCase",
				"behavior port Timer [[rt::properties(rule_config=\"X0004\")]] : Timing;"), edited);
	}

	/** Applies the edit to the text and returns the edited line, trimmed. */
	private static String edit(String text, TextEdit edit) {
		Document document = new Document(1, text);
		String result = text.substring(0, document.getOffSet(edit.getRange().getStart())) + edit.getNewText()
				+ text.substring(document.getOffSet(edit.getRange().getEnd()));
		// Returns the line where the edit starts, which holds the whole change in every expected
		// case.
		return result.split("\n")[edit.getRange().getStart().getLine()].trim();
	}

	@Test
	public void unnamedTransitionsWithPropertiesAreNotFolded() throws Exception {
		String uri = open("fold.art", FOLD);
		List<FoldingRange> ranges = server.getTextDocumentService()
				.foldingRange(new FoldingRangeRequestParams(new TextDocumentIdentifier(uri))).get(WAIT, TimeUnit.SECONDS);
		// the capsule, the state machine, the named transition and the transition without properties
		assertEquals(List.of("0-11", "1-10", "6-7", "8-9"), ranges.stream()
				.map(r -> r.getStartLine() + "-" + r.getEndLine()).collect(Collectors.toList()));
	}

	@Test
	public void ruleConfigurationChangeRebuildsTheWorkspace() throws Exception {
		// rules.art is never opened, so its diagnostics come only from workspace builds.
		String uri = ws.resolve("rules.art").toUri().toString();
		String rule = "ART_0003_nameShouldStartWithUpperCase";
		// Present from the build after the empty configuration that startServer sent.
		assertNotNull(withCode(diagnostics.get(uri), rule));
		// The test expects X0003 to turn off ART_0003 in the whole workspace.
		configure("X0003", 4);
		awaitRebuild();
		assertNull(withCode(diagnostics.get(uri), rule));
		configure("X0003", 2); // the editor settings are not compared
		// Only the tab size changed, so no rebuild may arrive within a second.
		assertNull(rebuilds.poll(1, TimeUnit.SECONDS));
		// Restores the empty configuration that the other tests expect.
		configure("", 2);
		awaitRebuild();
		assertNotNull(withCode(diagnostics.get(uri), rule));
	}

	private static void change(String uri, int version, String text) {
		// The change carries no range, so it replaces the whole text. Versions must grow with each
		// change of the same document.
		server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
				new VersionedTextDocumentIdentifier(uri, version), List.of(new TextDocumentContentChangeEvent(text))));
	}

	private static List<String> codes(List<Diagnostic> published) {
		// Sorted, so the comparison does not depend on the order of publication. getLeft reads
		// each code as a string.
		return published.stream().map(d -> d.getCode().getLeft()).sorted().collect(Collectors.toList());
	}

	@Test
	public void fixedProblemsAreNoLongerReported() throws Exception {
		// Opened empty, so the file's first diagnostics come from the broken text sent as version
		// 2.
		String uri = open("fixed.art", "");
		change(uri, 2, BROKEN);
		// The first diagnostics published for fixed.art after the change.
		assertEquals(List.of("ART_0003_nameShouldStartWithUpperCase", "ART_0039_portPartMultiplicityMismatch",
				"ART_9000_syntaxError", "ART_9001_unresolvedReference"), codes(fixedPublished.poll(WAIT, TimeUnit.SECONDS)));
		// Replacing Missing with Timing resolves the protocol, and "S; initial" adds the
		// semicolon.
		change(uri, 3, BROKEN.replace("Missing", "Timing").replace("S initial", "S; initial"));
		List<Diagnostic> published;
		// Publishes are skipped while they still contain a syntax error, because they come from
		// the broken version.
		do { // a publish of the broken text by the code generation may come first
			published = fixedPublished.poll(WAIT, TimeUnit.SECONDS);
		} while (withCode(published, "ART_9000_syntaxError") != null);
		// published by the build, then again by the code generation that follows it
		assertEquals(List.of("ART_0003_nameShouldStartWithUpperCase"), codes(published));
		// The second publish, from the code generation that follows the build, must also report
		// only the lower-case name.
		assertEquals(List.of("ART_0003_nameShouldStartWithUpperCase"), codes(fixedPublished.poll(WAIT, TimeUnit.SECONDS)));
	}

	@Test
	public void aRenameChangesTheReferencesInOtherFiles() throws Exception {
		String pong = open("pong.art", PONG);
		WorkspaceEdit edit = server.getTextDocumentService()
				.rename(new RenameParams(new TextDocumentIdentifier(pong), position(PONG, "Pong"), "Pang")).get(WAIT, TimeUnit.SECONDS);
		Map<String, List<String>> newTexts = new LinkedHashMap<>();
		// Keeps only the new texts of each file's edits. The edit is not applied, so the files
		// stay unchanged.
		edit.getChanges().forEach((uri, edits) -> newTexts.put(uri, edits.stream().map(TextEdit::getNewText).toList()));
		// One edit in pong.art and two in host.art, one per port typed by Pong.
		assertEquals(Map.of(pong, List.of("Pang"), ws.resolve("host.art").toUri().toString(), List.of("Pang", "Pang")), newTexts);
	}

	/** Types the new name over the name that {@code at} starts with, as an editor does; returns the new text. */
	private static String retype(String uri, int version, String text, String at, String newName) {
		// The document is the text before the change, so its version is one less than the
		// change's.
		Document document = new Document(version - 1, text);
		int start = text.indexOf(at);
		// The name ends at the first space of at. For "c : Worker", end is start + 1, so only the
		// c is replaced.
		int end = start + at.indexOf(' ');
		server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version),
				List.of(new TextDocumentContentChangeEvent(new Range(document.getPosition(start), document.getPosition(end)), newName))));
		// Returns the new text so that a later retype can compute its offsets from it.
		return text.substring(0, start) + newName + text.substring(end);
	}

	/** The file's text once it contains the string. */
	private static String awaitFile(Path file, String part) throws Exception {
		// Polls every 100 ms and fails with the file's current text when WAIT seconds pass without
		// the part appearing.
		long end = System.currentTimeMillis() + WAIT * 1000;
		String text;
		while (!(text = Files.readString(file)).contains(part)) {
			assertTrue(file + ": " + text, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		return text;
	}

	private static List<String> layoutElements(String layoutFile) {
		// Reads the element names of the first layout entry. The file written in startServer gives
		// ["c", "c.q"].
		return JsonParser.parseString(layoutFile).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("layouts").asList()
				.stream().map(l -> l.getAsJsonObject().get("element").getAsString()).toList();
	}

	@Test
	public void renamingAPartOrAPortUpdatesTheDiagramSettingsAndLayout() throws Exception {
		Path settings = ws.resolve(".vscode/art_diagram_settings.json");
		Path layout = ws.resolve("layouts/host-Host-structure.json");
		String host = open("host.art", HOST);
		// Version 2, since open sent version 1. The change renames part c to d.
		String text = retype(host, 2, HOST, "c : Worker", "d");
		// The expanded part in the diagram settings follows the rename.
		assertEquals("[\"d\"]", JsonParser.parseString(awaitFile(settings, "\"d\"")).getAsJsonArray().get(0).getAsJsonObject()
				.get("expandedParts").toString());
		// The part's layout and that of its port, addressed through the part, both change from c
		// to d.
		assertEquals(List.of("d", "d.q"), layoutElements(awaitFile(layout, "\"d.q\"")));
		// Renames Worker's port q to r. The layout entry d.q changes to d.r, because the layout
		// names the port through part d.
		retype(host, 3, text, "q : Pong", "r");
		assertEquals(List.of("d", "d.r"), layoutElements(awaitFile(layout, "\"d.r\"")));
	}
}
