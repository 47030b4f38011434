package com.hcl.rtistic.art.gen.cpp.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.xtools.modelcompiler.common.messages.Message;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line Art Compiler run as its users run it. {@code main} calls {@code runArtCompiler}, which prints the
 * title, creates the compiler from the arguments, calls {@link ArtCompiler#run()} and exits with the number of
 * errors; the tests do the same without the exit and read the error count and the messages.
 */
public class ArtCompilerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The messages of one run, as the compiler's LoggingMessageList prints them. */
	private static class Output extends MessageList {
		final List<String> lines = new ArrayList<>();

		@Override
		protected void log(Message message) {
			lines.add(message.toString());
		}

		boolean has(String text) {
			return lines.stream().anyMatch(line -> line.contains(text));
		}
	}

	private static Output compile(String... args) {
		Output output = new Output();
		new ArtCompiler(output, args).run();
		return output;
	}

	@Test
	public void theExampleIsGeneratedAndBuiltWithTheTargetRTSStandIn() throws IOException {
		String out = tmp.getRoot().toString();
		Path target = tmp.getRoot().toPath().resolve("app_target");

		Output generate = compile("--tc", "example/app.tcjs", "--out", out, "--generate");
		assertEquals(generate.lines.toString(), 0, generate.errorsCount());
		assertTrue(Files.readString(target.resolve("Top.h")).contains("class Top : public RTActor"));
		assertTrue(Files.readString(target.resolve("Top.cpp")).contains("Hello World!"));
		String makefile = Files.readString(target.resolve("default/Makefile"));
		assertTrue(makefile.contains("RTS_HOME = " + AllRTLibraryUtils.code_rt_home + "/stubs/TargetRTS\n"));
		assertTrue(makefile.contains("include $(RTS_MKHOME)/codegen/gnu_make.mk"));
		assertFalse(Files.exists(target.resolve("default/Top.o"))); // make did not run

		Output build = compile("--tc", "example/app.tcjs", "--out", out);
		assertEquals(build.lines.toString(), 0, build.errorsCount());
		// make ran in the build folder and its output was reported
		assertTrue(build.has("stand-in-tools.sh compile -c -o Top.o"));
		assertTrue(build.has("stand-in-tools.sh link -o Top"));
	}

	@Test(timeout = 60000)
	public void aTargetRTSWhoseMakefilesWriteMuchIsEvaluatedToTheEnd() throws IOException {
		// the make run that evaluates the TargetRTS settings writes far more than a pipe holds before it ends
		Path rts = tmp.newFolder("TargetRTS", "lib", "LinuxT.x64-gcc-12.x").toPath().getParent().getParent();
		Files.createDirectories(rts.resolve("codegen"));
		Files.writeString(rts.resolve("codegen/gnu_make.mk"), "$(foreach i,$(shell seq 5000),$(warning TargetRTS warning $(i)))\n");
		Files.writeString(tmp.newFile("Top.art").toPath(), "capsule Top { statemachine { state S; initial -> S; }; };\n");
		Path tc = tmp.newFile("top.tcjs").toPath();
		Files.writeString(tc, """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
				tc.targetRTSLocation = '%s';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				""".formatted(rts));
		Output generate = compile("--tc", tc.toString(), "--out", tmp.getRoot().toString(), "--generate");
		assertEquals(generate.lines.toString(), 0, generate.errorsCount());
	}

	@Test
	public void errorsAreReportedAndStopTheCompiler() throws IOException {
		Output noTC = compile("--generate");
		assertEquals(1, noTC.errorsCount());
		assertTrue(noTC.has("ERROR : Transformation configuration is not specified (--tc)"));

		Path none = tmp.getRoot().toPath().resolve("none.tcjs");
		Output missing = compile("--tc", none.toString());
		assertTrue(missing.errorsCount() > 0);
		assertTrue(missing.has("ERROR : Failed to load TC from file: " + none));

		Path syntax = tmp.newFile("syntax.tcjs").toPath();
		Files.writeString(syntax, "let tc = TCF.define(TCF.ART_TO_CPP;\n");
		Output syntaxError = compile("--tc", syntax.toString());
		// the script's error, then the compiler's own that it has no TC
		assertEquals(syntaxError.lines.toString(), 2, syntaxError.errorsCount());
		assertTrue(syntaxError.has("Expected , but found ;"));

		Output halfPair = compile("--tc", "example/app.tcjs", "--buildConfig", "Debug");
		assertEquals(1, halfPair.errorsCount());
		assertTrue(halfPair.has("to use build variants you must provide both options --buildConfig, --buildVariants"));

		Path art = tmp.newFile("Top.art").toPath();
		Files.writeString(art, """
				capsule Top {
				    statemachine {
				        state S, S;
				        initial -> S;
				    };
				};
				""");
		Files.writeString(tmp.newFile("top.tcjs").toPath(), """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
				tc.targetRTSLocation = '${code_rt_home}/stubs/TargetRTS';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				tc.cppCodeStandard = 'C++ 17';
				""");
		Path out = tmp.getRoot().toPath().resolve("out");
		Output invalid = compile("--tc", tmp.getRoot().toPath().resolve("top.tcjs").toString(), "--out", out.toString());
		assertEquals(invalid.lines.toString(), 1, invalid.errorsCount());
		int at = invalid.lines.indexOf(
				"ERROR[0002] : " + art + ":2:5 : This state machine contains multiple vertices with the same name: 'S'");
		assertTrue(invalid.lines.toString(), at >= 0);
		assertEquals("    state with duplicated name 'S'. : " + art + ":3:15", invalid.lines.get(at + 1));
		assertEquals("    state with duplicated name 'S'. : " + art + ":3:18", invalid.lines.get(at + 2));
		assertFalse(Files.exists(out)); // nothing generated
	}
}
