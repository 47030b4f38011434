/*
 * Each test writes TC scripts and Art files into one temporary folder shared by the class, runs
 * the Art Compiler on a TC with --tc and --generate, and compares the warnings and errors it logs
 * with the expected ones. setUp builds the tree that the tests reuse: a TargetRTS configuration
 * folder, and a library TC with its protocol that the top TC's capsule needs. write fills in the
 * $RTS placeholder. compile collects messages through a MessageList subclass and records which Art
 * files were loaded. where reduces each message to its label and place, with the root stripped, so
 * the expected lists stay independent of the machine. Files written by one test remain for the
 * later ones, since the folder is removed only after the whole class has run.
 */
package com.hcl.rtistic.art.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hcl.rtistic.art.gen.cpp.driver.ArtCompiler;
import com.hcl.xtools.modelcompiler.common.messages.Message;
import com.hcl.xtools.modelcompiler.common.messages.MessageKind;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.StringUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transformation configurations evaluated with their prerequisites and validated by the Art Compiler (--generate):
 * the Art files of every TC loaded, the rule messages with file:line:col.
 */
public class TCValidationTest {
	/**
	 * As a class rule, the folder is created before setUp and deleted after the last test, so
	 * every test shares one tree.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled in by setUp before any test runs. It replaces $RTS in TC text and is stripped as root
	 * plus a slash from messages, so expected places read like app/bad.tcjs:3:1.
	 */
	private static String root;

	/** A library TC and the top TC that uses it; every TC here has an existing TargetRTS. */
	private static final String LIB_TC = """
			let tc = TCF.define(TCF.ART_TO_CPP);
			tc.targetRTSLocation = '$RTS';
			tc.cppCodeStandard = 'C++ 17';
			tc.threads = ['LibThread'];
			""";
	private static final String TOP_TC = """
			let tc = TCF.define(TCF.ART_TO_CPP);
			tc.topCapsule = 'Top';
			tc.prerequisites = ['../lib/lib.tcjs'];
			tc.targetRTSLocation = '$RTS';
			tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
			tc.cppCodeStandard = `C++ ${20 - 3}`;
			tc.threads = [{ name: 'MainThread', logical: ['LibThread'] }];
			""";

	@BeforeClass
	public static void setUp() throws IOException {
		// The forward-slash form is what the assertions expect inside the compiler's messages, so
		// stripping it turns absolute paths into relative ones.
		root = StringUtils.toForwardSlashes(tmp.getRoot().toPath().toString());
		// Only the folder for targetConfiguration is created, which is enough for both RTS
		// properties to name existing directories.
		Files.createDirectories(tmp.getRoot().toPath().resolve("TargetRTS/lib/LinuxT.x64-gcc-12.x"));
		write("lib/lib.art", "protocol P { in ping(); };\n");
		write("lib/lib.tcjs", LIB_TC);
		// top.art's port uses protocol P from lib.art, so the top TC validates cleanly only if the
		// prerequisite's Art file is loaded too.
		write("app/top.art", "capsule Top { service behavior port p : P; statemachine { state S; initial -> S; }; };\n");
	}

	/**
	 * Paths are relative to the temporary root, missing parent folders are created and an existing
	 * file is overwritten; the returned path is what compile takes.
	 */
	private static Path write(String file, String text) throws IOException {
		Path path = tmp.getRoot().toPath().resolve(file);
		Files.createDirectories(path.getParent());
		Files.writeString(path, text.replace("$RTS", root + "/TargetRTS"));
		return path;
	}

	/**
	 * The Art Compiler's messages for the TC, without its progress (INFO) and empty lines; the Art files of the
	 * workspace that it loaded in {@code loaded}.
	 */
	private static List<String> compile(Path tcjs, List<String> loaded, String... options) {
		List<String> lines = new ArrayList<>();
		MessageList messages = new MessageList() {
			@Override
			protected void log(Message message) {
				// INFO messages are progress and are dropped, except for loads under the root:
				// "Loading " + root + "/lib/lib.art ..." is recorded as "Loading lib/lib.art ...".
				if (message.kind == MessageKind.INFO) {
					if (message.message.startsWith("Loading " + root)) {
						loaded.add(message.message.replace(root + "/", ""));
					}
				} else if (!message.message.isEmpty()) {
					// toString gives the KIND[nnnn] : place : text form that where parses; empty
					// messages are skipped so that blank lines do not count.
					lines.add(message.toString());
				}
			}
		};
		// Extra options such as --ws go after the fixed arguments.
		List<String> args = new ArrayList<>(List.of("--tc", tcjs.toString(), "--generate"));
		args.addAll(List.of(options));
		new ArtCompiler(messages, args.toArray(new String[0])).run();
		return lines;
	}

	private static List<String> compile(Path tcjs) {
		return compile(tcjs, new ArrayList<>());
	}

	/**
	 * Group 1 is the label with the first space-free token after it. For "ERROR[7003] :
	 * app/bad.tcjs:3:1 : The path..." that token is "app/bad.tcjs:3:1". Lines without a bracketed
	 * rule id, or with leading spaces, do not match.
	 */
	private static final Pattern WHERE = Pattern.compile("(\\w+\\[\\d+\\] : [^ ]+)( : .*)?");

	/** The rule labels and places of the messages, e.g. {@code ERROR[7000] : app/top.tcjs:6:1}. */
	private static List<String> where(List<String> lines) {
		List<String> result = new ArrayList<>();
		for (String line : lines) {
			Matcher m = WHERE.matcher(line.replace(root + "/", ""));
			// A line that does not match, such as an indented detail line or a plain WARNING, is
			// kept whole with only the root stripped.
			result.add(m.matches() ? m.group(1) : line.replace(root + "/", ""));
		}
		return result;
	}

	@Test
	public void topTCWithLibraryIsEvaluatedAndValidatedAndBadValuesAreReportedWhereAssigned() throws IOException {
		List<String> loaded = new ArrayList<>();
		assertEquals(List.of(), compile(write("app/top.tcjs", TOP_TC), loaded));
		// A Loading message for lib/lib.art before app/top.art shows that the prerequisite's Art
		// files come first.
		assertEquals(List.of("Loading lib/lib.art ...", "Loading app/top.art ..."), loaded); // the prerequisite's first

		Path bad = write("app/bad.tcjs", TOP_TC
				.replace("'../lib/lib.tcjs'", "'../lib/lib.tcjs',\n    '../nolib/nolib.tcjs'")
				.replace("`C++ ${20 - 3}`", "'C++ 2'"));
		List<String> lines = compile(bad);
		assertEquals(List.of(
				"ERROR[7008] : app/bad.tcjs:7:1",
				"ERROR[7003] : app/bad.tcjs:3:1",
				"ERROR[7000] : app/bad.tcjs:7:1"), where(lines));
		// Index 1 is the 7003 message, whose full text also holds the resolved absolute path of
		// the missing prerequisite.
		assertEquals("ERROR[7003] : " + root + "/app/bad.tcjs:3:1 : The path specified in 'prerequisites' does not exist: \""
				+ root + "/nolib/nolib.tcjs\"", lines.get(1));
	}

	@Test
	public void propertyValuesAreChecked() throws IOException {
		Path tc = write("props/props.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'NoSuchCapsule';
				tc.unitName = 'a/b';
				tc.targetProject = ' ';
				tc.targetRTSLocation = '$RTS/../NoTargetRTS';
				tc.targetConfiguration = 'NoOST.x';
				  tc.compileArguments = 42;
				tc.inclusionPaths = 'inc';
				tc.guardExpressions = 'yes';
				tc.createTargetProject = true;
				tc.myOwnProperty = 1;
				""");
		// Defines Top rather than NoSuchCapsule, so the topCapsule error has a capsule to miss.
		write("props/props.art", "capsule Top { statemachine { state S; initial -> S; }; };\n");
		assertEquals(List.of(
				"ERROR[7004] : props/props.tcjs:2:1",
				"ERROR[7005] : props/props.tcjs:3:1",
				"ERROR[7006] : props/props.tcjs:5:1",
				"ERROR[7007] : props/props.tcjs:6:1",
				"WARNING[7018] : props/props.tcjs",
				"ERROR[7009] : props/props.tcjs:4:1",
				"ERROR[7000] : props/props.tcjs:7:3",
				"ERROR[7000] : props/props.tcjs:8:1",
				"ERROR[7000] : props/props.tcjs:9:1",
				"WARNING[7001] : props/props.tcjs:10:1"), where(compile(tc)));
	}

	@Test
	public void prerequisitesAreResolvedAndCyclesReported() throws IOException {
		write("cycle/a.tcjs", LIB_TC + "tc.prerequisites = [\n    'b.tcjs'];\n");
		write("cycle/b.tcjs", LIB_TC + "tc.prerequisites = ['a.tcjs'];\n");
		// Only a.art exists here, and both TCs reach this folder; the expected warning shows it
		// loaded through b.tcjs, and the later load from a.tcjs is ignored.
		write("cycle/a.art", "protocol A { };\n");
		List<String> lines = compile(tmp.getRoot().toPath().resolve("cycle/a.tcjs"));
		assertEquals(List.of(
				"WARNING : Ignored loading cycle/a.art from cycle/a.tcjs because it was already loaded from cycle/b.tcjs",
				"WARNING[7017] : cycle/a.tcjs:5:1",
				"    cycle/a.tcjs:6:6 :  has b.tcjs as a prerequisite",
				"    cycle/b.tcjs:5:22 :  has a.tcjs as a prerequisite",
				"WARNING[7017] : cycle/b.tcjs:5:1",
				"    cycle/b.tcjs:5:22 :  has a.tcjs as a prerequisite",
				"    cycle/a.tcjs:6:6 :  has b.tcjs as a prerequisite"), where(lines));

		// a workspace folder reference, a reference to an unknown folder, and an existing file that is no TC
		Path refs = write("refs/refs.tcjs", TOP_TC.replace("'../lib/lib.tcjs'",
				"'${workspaceFolder:libs}/lib.tcjs', '${ws:nolibs}/lib.tcjs', '../lib/lib.art'"));
		write("refs/top.art", "capsule Top { statemachine { state S; initial -> S; }; };\n");
		// The workspace file maps the folder name libs to lib, relative to the workspace file,
		// which --ws passes to the compiler.
		Path ws = write("refs.code-workspace", "{\"folders\": [{\"name\": \"libs\", \"path\": \"lib\"}]}");
		List<String> loaded = new ArrayList<>();
		lines = compile(refs, loaded, "--ws", ws.toString());
		// lib.art is loaded through the resolved workspace-folder reference, even though the other
		// two entries fail.
		assertEquals(List.of("Loading lib/lib.art ...", "Loading refs/top.art ..."), loaded);
		assertEquals(List.of(
				"ERROR[7003] : refs/refs.tcjs:3:1 : Cannot find workspace folder 'nolibs': \"${ws:nolibs}/lib.tcjs\"",
				"ERROR[7003] : refs/refs.tcjs:3:1 : Prerequisite should be a .tcjs file: \"lib/lib.art\""),
				lines.stream().map(l -> l.replace(root + "/", "")).toList());
	}

	@Test
	public void threadsOfExecutableAndLibraryTCsAreChecked() throws IOException {
		write("tlib/tlib.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.targetRTSLocation = '$RTS';
				tc.cppCodeStandard = 'C++ 17';
				tc.linkCommand = 'g++';
				tc.threads = ['LibThread', 'controller', { name: 'Physical' }];
				""");
		write("tlib/tlib.art", "protocol Q { };\n");
		Path top = write("tapp/tapp.tcjs", TOP_TC
				.replace("'../lib/lib.tcjs'", "'../tlib/tlib.tcjs'")
				.replace("[{ name: 'MainThread', logical: ['LibThread'] }]",
						"[{ name: 'MainThread', logical: ['X'] }, { name: 'T1', stackSize: 5, logical: ['X'] }, { name: 'T1' }, 'Lost']"));
		// Without this file the top capsule would not be found either, adding an unrelated error.
		write("tapp/tapp.art", "capsule Top { statemachine { state S; initial -> S; }; };\n");
		List<String> lines = compile(top);
		assertEquals(List.of(
				"ERROR[7014] : tapp/tapp.tcjs:7:1 : The 'stackSize' property of the physical thread 'T1' must have String type.",
				"ERROR[7012] : tapp/tapp.tcjs:7:1 : The logical thread 'X' is mapped to more than one physical thread. It's mapped to both 'MainThread' and 'T1'.",
				"ERROR[7011] : tapp/tapp.tcjs:7:1 : Physical threads must have unique names, but 'T1' is defined multiple times.",
				"WARNING[7010] : tapp/tapp.tcjs:7:1 : The physical thread 'T1' has no logical threads. It therefore cannot be used.",
				"WARNING[7013] : tapp/tapp.tcjs:7:1 : An executable TC should only define logical threads using the 'logical' property on Thread objects. Other logical threads will be ignored: Lost",
				"ERROR[7015] : tapp/tapp.tcjs:7:1 : The prerequisite library 'tlib/tlib.tcjs' defines a logical thread 'LibThread' which is not mapped to a physical thread.",
				"ERROR[7015] : tapp/tapp.tcjs:7:1 : The prerequisite library 'tlib/tlib.tcjs' defines a logical thread 'controller' which is not mapped to a physical thread.",
				"WARNING[7002] : tlib/tlib.tcjs:4:1 : A TC that builds a library should not have 'linkCommand' set. Either remove this property or let the TC build an executable by setting the 'topCapsule' property.",
				"ERROR[7014] : tlib/tlib.tcjs:5:1 : The name of this logical thread is invalid: controller",
				"WARNING[7010] : tlib/tlib.tcjs:5:1 : The physical thread 'Physical' has no logical threads. It therefore cannot be used.",
				"WARNING[7013] : tlib/tlib.tcjs:5:1 : A library TC should not define physical threads. They will be ignored."),
				lines.stream().map(l -> l.replace(root + "/", "")).toList());
	}

	@Test
	public void sourcesAndDuplicateNamesAreChecked() throws IOException {
		Path tc = write("src/src.tcjs", TOP_TC + "tc.sources = ['*.txt', 'missing.art', 'top.art', 'dup.art', 'twin.art'];\n");
		write("src/top.art", "capsule Top { statemachine { state S; initial -> S; }; };\n");
		write("src/dup.art", "protocol D { };\n");
		// Both files define protocol D, which triggers the duplicate-name error (7019) with one
		// detail line per file.
		write("src/twin.art", "protocol D { };\n"); // the same name in another file
		List<String> lines = compile(tc);
		assertEquals(List.of("WARNING[7020] : src/src.tcjs:8:1", "WARNING[7020] : src/src.tcjs:8:1", "ERROR[7019] : src/src.tcjs:8:1"),
				where(lines).subList(0, 3));
		// The detail lines are compared as a set, so their order does not matter.
		assertEquals(Set.of("    src/dup.art:1:10 : protocol with duplicated name 'D'.", "    src/twin.art:1:10 : protocol with duplicated name 'D'."),
				Set.copyOf(where(lines).subList(3, lines.size())));
		assertTrue(lines.get(0), lines.get(0).contains("\"*.txt\" in the 'sources' property targets an unsupported file type"));
		assertTrue(lines.get(1), lines.get(1).contains("\"missing.art\" in the 'sources' property refers to a file"));

		// another TC file: the compiler keeps the global scope of a TC for the rest of its process
		lines = compile(write("src/cpp.tcjs", TOP_TC + "tc.sources = ['*.cpp'];\n")); // no Art file: the top capsule is not found either
		assertEquals(List.of("ERROR[7004] : src/cpp.tcjs:2:1", "WARNING[7020] : src/cpp.tcjs:8:1"), where(lines));
		// Index 1 is the 7020 warning; index 0 is the 7004 error for the missing Top capsule.
		assertTrue(lines.get(1), lines.get(1).endsWith("The 'sources' property must include at least one Art (.art) file."));
	}
}
