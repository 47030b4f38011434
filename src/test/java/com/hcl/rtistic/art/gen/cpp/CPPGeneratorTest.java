/*
 * Writes TC scripts and Art or C++ sources into a temporary folder, runs the Art Compiler on a TC
 * with --generate, then reads the generated headers, sources and makefiles back and checks them
 * for expected fragments. Every helper resolves its path against the same temporary root, so a
 * test writes its inputs, calls generate once, and only then reads. The generated folders are read
 * from that root, beside the folder that holds the TC. assertContainsAll checks only that
 * fragments are present, while assertInOrder also checks the order in which they appear.
 */
package com.hcl.rtistic.art.gen.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hcl.rtistic.art.gen.cpp.driver.ArtCompiler;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Art models and their TCs transformed to C++ and written with their makefiles by the Art Compiler (--generate).
 */
public class CPPGeneratorTest {
	/**
	 * A fresh folder for each test, deleted after it, so files generated by one test never satisfy
	 * the checks of another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Missing parent folders are created first, so a nested path such as "lib/types.h" can be
	 * written in one call; an existing file is overwritten.
	 */
	private void write(String path, String text) throws IOException {
		Path file = tmp.getRoot().toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/**
	 * A file that was not generated makes this throw NoSuchFileException, which fails the test
	 * before any assertion runs.
	 */
	private String read(String path) throws IOException {
		return Files.readString(tmp.getRoot().toPath().resolve(path));
	}

	/** Runs the Art Compiler on the TC, without the build. */
	private MessageList generate(String tcjsPath) {
		// A new list for each run, so the error count covers this generation only.
		MessageList messages = new MessageList();
		// The TC path is made absolute against the temporary root, so the run does not depend on
		// the process's working directory.
		new ArtCompiler(messages, new String[] { "--tc", tmp.getRoot().toPath().resolve(tcjsPath).toString(), "--generate" }).run();
		return messages;
	}

	/**
	 * Each failure message carries the whole generated text, so the output can be compared with
	 * the expected part.
	 */
	private static void assertContainsAll(String text, String... parts) {
		for (String part : parts) {
			assertTrue("missing: " + part + "\n" + text, text.contains(part));
		}
	}

	/**
	 * Each search starts just past the previous match, so the parts must appear in the given order
	 * without overlapping. For text "ab", the parts "a", "b" pass. With the parts "b", "a", "b" is
	 * found at 1 and from becomes 2, so indexOf("a", 2) is -1 and the check fails.
	 */
	private static void assertInOrder(String text, String... parts) {
		int from = 0;
		for (String part : parts) {
			int at = text.indexOf(part, from);
			assertTrue("missing or out of order: " + part + "\n" + text, at >= 0);
			// Skipping the whole match, not a single character, means a part that is listed twice
			// needs two separate occurrences.
			from = at + part.length();
		}
	}

	@Test
	public void capsulesAreWrittenWithTheirStateMachinesUserCodeAndMakefile() throws IOException {
		write("model/app.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
				tc.targetRTSLocation = '${code_rt_home}/stubs/TargetRTS';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				""");
		write("model/app.art", """
				protocol Ping { in ping(`int`); out pong(); };
				capsule Top {
					[[rt::decl]]`int count = 0;`
					part pinger : Pinger;
					behavior port p : Ping;
					behavior port timer : Timing;
					connect p with pinger.q;
					statemachine {
						state Waiting, Done;
						initial -> Waiting `timer.informIn(RTTimespec(1, 0));`;
						t1: Waiting -> Done on p.ping when `count < 3` `count++;`;
						t2: Waiting -> Waiting on timer.timeout;
					};
				};
				capsule Pinger {
					service behavior port q~ : Ping;
					statemachine {
						state S;
						initial -> S `q.ping(1).send();`;
						t1: S -> S on q.pong, q.pong when `false`;
						t2: S -> S on q.pong;
					};
				};
				""");
		// Errors are counted before any file is read, so a failed generation shows as a wrong
		// count rather than a missing file.
		assertEquals(0, generate("model/app.tcjs").errorsCount());

		// The rt::decl code is copied into the class unchanged. The part becomes an RTActorRef,
		// and each behavior port becomes a member of its protocol's Base type.
		assertContainsAll(read("app_target/Top.h"), "class Top : public RTActor", "int count = 0;",
				"RTActorRef pinger;", "Ping::Base p;", "Timing::Base timer;", "int guard2_t1(");
		String top = read("app_target/Top.cpp");
		// The code of the initial transition and of t1 precedes the guard function. Inside
		// rtsBehavior, dispatch goes from the state to the signal, then to the guard, then to the
		// chain.
		assertInOrder(top, "timer.informIn(RTTimespec(1, 0));", "count++;", "int Top::guard2_t1(", "count < 3",
				"void Top::rtsBehavior(", "case 2 /* Waiting */:", "case Ping::Base::rti_ping:", "if( guard2_t1(",
				"chain2_t1();", "case Timing::Base::rti_timeout:", "chain3_t2();");
		// The connection p with pinger.q is resolved through a case for the part, then for its
		// port q, and ends at p.
		assertInOrder(top, "int Top::_followOutV(", "case 1 /* pinger */:", "case 0 /* q */:", "rtg_end.port = &p;");
		// a transition that has the same trigger twice does not hide the next one on that event
		assertInOrder(read("app_target/Pinger.cpp"), "q.ping(1).send();", "if( guard2_t1(", "chain2_t1();", "chain3_t2();",
				"const RTActorClass RTType_Pinger =");
		assertContainsAll(read("app_target/Ping.h"), "struct Ping", "RTOutSignal ping( const int & data );");
		// No unitName is set in this TC, and the unit files are named UnitName; the library TC
		// below sets LibUnit instead.
		assertContainsAll(read("app_target/UnitName.cpp"), "&RTType_Top,", "int RTMain::entryPoint(");
		// The last entry is a dependency rule: Top's object depends on its source, its own header
		// and the unit header.
		assertContainsAll(read("app_target/default/Makefile"), "TOP_CAPSULE = Top", "Ping$(OBJ_EXT)", "Pinger$(OBJ_EXT)",
				"Top$(OBJ_EXT)", "UnitName$(OBJ_EXT)", "Top$(OBJ_EXT) : ../Top.cpp ../Top.h ../UnitName.h");
	}

	/**
	 * Only the executable's TC is generated. Its prerequisite on the library TC also produces
	 * lib_target, as the reads below show.
	 */
	@Test
	public void libraryWithPassiveClassesAndTypeDescriptorsIsBuiltBeforeTheExecutable() throws IOException {
		write("lib/lib.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.targetRTSLocation = '${code_rt_home}/stubs/TargetRTS';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				tc.unitName = 'LibUnit';
				tc.compileArguments = '-DWITH_UNIT';
				tc.threads = ['LibThread'];
				""");
		write("lib/types.h", """
				#if WITH_UNIT
				struct [[rt::auto_descriptor]] Reading { int value; char unit; };
				#else
				struct [[rt::auto_descriptor]] Sample { int value; };
				#endif
				struct [[rt::auto_descriptor]] Shape { virtual void draw() = 0; };
				""");
		// Light's t1 guard reads the trigger parameter l. In Lamp, A is composite and its substate
		// X has exit code.
		write("lib/light.art", """
				class Light {
					[[rt::decl]]`public: int level = 0;`
					trigger turnOn(`int` l), turnOff();
					statemachine {
						state Off, On;
						initial -> Off;
						t1: Off -> On on turnOn(`int`) when `l > 0` `level = l;`;
						t2: On -> Off on turnOff();
					};
				};
				class Bulb {
					statemachine { state A; initial -> A; };
				};
				class Lamp {
					trigger go(), back();
					statemachine {
						state A { state X { exit `leaveX();`; state Y; initial -> Y; }; initial -> X; }, B;
						initial -> A;
						t1: A -> B on go();
						t2: B -> A on back();
					};
				};
				""");
		// The library's logical thread LibThread is mapped onto the physical thread Worker.
		write("app/app.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
				tc.targetRTSLocation = '${code_rt_home}/stubs/TargetRTS';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				tc.prerequisites = ['../lib/lib.tcjs'];
				tc.threads = [ { name: 'Worker', logical: ['LibThread'] } ];
				""");
		write("app/top.art", "capsule Top { statemachine { state S; initial -> S; }; };");
		assertEquals(0, generate("app/app.tcjs").errorsCount());

		// the library: an archive of its own sources, its logical thread declared for the executable to map
		String libMakefile = read("lib_target/default/Makefile");
		// A library makefile archives its objects and passes the TC's compile arguments. It
		// includes the source folder so that generated descriptors can include types.h.
		assertContainsAll(libMakefile, "BUILD_TARGETS = $(LIB_PFX)$(TCONFIG_NAME)$(LIB_EXT)", "MKLIB = $(ARCHIVE)",
				"CCFLAGS = -DWITH_UNIT", "$(INCLUDE_TAG)../../lib", "Bulb$(OBJ_EXT)", "Light$(OBJ_EXT)",
				"RTType_types$(OBJ_EXT)", "LibUnit$(OBJ_EXT)");
		assertFalse(libMakefile.contains("TOP_CAPSULE"));
		// The library only declares LibThread, and the executable's unit defines and assigns it.
		assertContainsAll(read("lib_target/LibUnit.h"), "extern RTController * LibThread;");
		// Only an executable's unit has an entry point.
		assertFalse(read("lib_target/LibUnit.cpp").contains("entryPoint"));
		// the executable builds and links the library and maps its thread, with or without threads
		assertContainsAll(read("app_target/default/Makefile"), "$(MAKE) -C ../../lib_target/default all",
				"../../lib_target/default/$(LIB_PFX)lib$(LIB_EXT)", "$(INCLUDE_TAG)../../lib_target");
		assertContainsAll(read("app_target/UnitName.h"), "#include \"LibUnit.h\"");
		// With threads, Worker gets its own RTPeerController and LibThread is set to it. Without
		// threads, LibThread is the main controller.
		assertInOrder(read("app_target/UnitName.cpp"), "RTController * LibThread;", "#if USE_THREADS",
				"_rtg_Worker_controller = new RTPeerController( debugger, \"Worker\" );", "LibThread = _rtg_Worker_controller;",
				"#else", "LibThread = controller;", "#endif");

		// a passive class: its trigger operations run the state machine
		assertContainsAll(read("lib_target/Light.h"), "void turnOn( int l );", "void turnOff( void );");
		// Each trigger operation switches on the current state. In Off, the guard l > 0 is tested
		// before the action runs and before the state is set to On.
		assertInOrder(read("lib_target/Light.cpp"), "void Light::turnOn( int l )", "switch( rtg_state )",
				"case 2U /* Off (Off) */:", "l > 0", "level = l;", "rtg_state_Light.state = 3U /* On (On) */;",
				"void Light::turnOff( void )");
		// leaving a composite state runs the exit code of the substate it leaves
		assertInOrder(read("lib_target/Lamp.cpp"), "void Lamp::go( void )", "case 2U /* A (A) */:",
				"rtg_exit( rtg_list, rtg_count );", "rtg_state_Lamp.state = 5U /* B (B) */;");
		// each class has its type descriptor in its own files
		assertContainsAll(read("lib_target/Light.h"), "extern const RTObject_class RTType_Light;", "struct RTTypedValue_Light");
		// The descriptor lists level, the member declared in Light's rt::decl code.
		assertContainsAll(read("lib_target/Light.cpp"), "const RTObject_class RTType_Light =", "RTOffsetOf( Light, level )");
		assertContainsAll(read("lib_target/Bulb.h"), "extern const RTObject_class RTType_Bulb;", "struct RTTypedValue_Bulb");
		// Light and Bulb come from the same .art file, yet neither one's files mention the other.
		assertFalse(read("lib_target/Light.h").contains("Bulb") || read("lib_target/Light.cpp").contains("Bulb"));
		// a header's types: only those of the #if branch selected by the TC's compile arguments
		String types = read("lib_target/RTType_types.h");
		assertContainsAll(types, "#include \"types.h\"", "extern const RTObject_class RTType_Reading;",
				"extern const RTObject_class RTType_Shape;");
		assertFalse(types.contains("Sample"));
		// The last field of Reading comes before Shape's descriptor, and Shape, which has a pure
		// virtual function, gets RTabstract_init.
		assertInOrder(read("lib_target/RTType_types.cpp"), "RTOffsetOf( Reading, unit )", "const RTObject_class RTType_Shape =",
				"RTabstract_init");
	}
}
