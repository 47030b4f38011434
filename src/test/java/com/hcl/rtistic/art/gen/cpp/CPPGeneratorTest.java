package com.hcl.rtistic.art.gen.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTStandaloneSetup;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.SourceLocationProviderImpl;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.gen.cpp.utils.MiscUtils;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.server.DeclLocation;
import com.ibm.xtools.cpp2.model.CPPContainer;
import com.ibm.xtools.cpp2.model.CPPProject;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;
import com.ibm.xtools.modelcompiler.models.cpp.writer.CPPSourceFilesInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.CancelIndicator;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Art models and their TCs transformed to C++ and written with their makefiles, as the compiler does it.
 */
public class CPPGeneratorTest {
	private static Injector injector;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps the places of generated code that the IDE's "go to generated code" reads. */
	private static class SourceLocations extends CPPSourceFilesInfo {
		Map<EObject, Map<Path, Set<DeclLocation>>> all() {
			return locations;
		}
	}

	private final SourceLocations sourceLocations = new SourceLocations();

	@BeforeClass
	public static void setUpInjector() {
		injector = new AllRTStandaloneSetup().createInjectorAndDoEMFRegistration();
		AllRTModelUtils.setArtLanguageAccess(injector.getInstance(ArtLanguageAccess.class));
	}

	private void write(String path, String text) throws IOException {
		Path file = tmp.getRoot().toPath().resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	private String read(String path) throws IOException {
		return Files.readString(tmp.getRoot().toPath().resolve(path));
	}

	/** Evaluates the TC, loads the Art files of it and its prerequisites, then generates as ArtCompiler.run does. */
	private MessageList generate(String tcjsPath) throws IOException {
		List<IJSTransformConfiguration> tcs = TCJS.evaluate(tmp.getRoot().toPath().resolve(tcjsPath), null, Map.of());
		XtextResourceSet resourceSet = injector.getInstance(XtextResourceSet.class);
		resourceSet.getResource(URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation()), true);
		Map<IJSTransformConfiguration, List<Resource>> tc2Resources = new LinkedHashMap<>();
		for (int i = tcs.size() - 1; i >= 0; i--) {
			for (Path file : FileUtils.getSourceFiles(tcs.get(i), name -> name.endsWith(".art"))) {
				tc2Resources.computeIfAbsent(tcs.get(i), tc -> new ArrayList<>())
						.add(resourceSet.getResource(URI.createFileURI(file.toString()), true));
			}
		}
		AllRTGlobalScopeProvider.setSourceLocationProvider(new SourceLocationProviderImpl() {
			@Override
			public List<URI> getSourceLocations(URI uri) {
				return resourceSet.getResources().stream().map(Resource::getURI).collect(Collectors.toList());
			}

			@Override
			public Resource getResource(URI uri) {
				return resourceSet.getResource(uri, false);
			}
		});
		tc2Resources.values().forEach(list -> list.forEach(r -> EcoreUtil2.resolveLazyCrossReferences(r, CancelIndicator.NullImpl)));

		MessageList messages = new MessageList();
		ParserUtils.clearCache();
		CPPGeneratorART.init();
		for (IJSTransformConfiguration tc : tcs) {
			CPPProject cppProject = CppModelUtil.newProject(TCJS.getTargetProjectName(tc));
			CPPContainer sourceContainer = MiscUtils.createSourceSubDirectory(tc, cppProject);
			CPPContainer unitContainer = MiscUtils.createUnitSubDirectory(tc, cppProject);
			List<CPPSourceFile> sourceFiles = new ArrayList<>();
			CPPGeneratorART generator = new CPPGeneratorART(tc, injector.getInstance(ArtLanguageAccess.class), messages, new ArrayList<>());
			Map<String, String> symbols = ParserUtils.getDefinedSymbols(tc);
			CPPSourceFile unitFile = generator.transformUnit(symbols);
			unitContainer.getResources().add(unitFile);
			for (Resource resource : tc2Resources.getOrDefault(tc, List.of())) {
				sourceFiles.addAll(generator.transform(resource, symbols));
			}
			sourceFiles.addAll(generator.transformTypeDescriptors(symbols));
			generator.generateTypeDescriptors();
			sourceContainer.getResources().addAll(sourceFiles);
			sourceFiles.add(unitFile);
			CPPGeneratorART.writeFiles(tc, sourceFiles, Collections.emptyList(), messages, new Env(), sourceLocations, true, true);
		}
		return messages;
	}

	private static void assertContainsAll(String text, String... parts) {
		for (String part : parts) {
			assertTrue("missing: " + part + "\n" + text, text.contains(part));
		}
	}

	private static void assertInOrder(String text, String... parts) {
		int from = 0;
		for (String part : parts) {
			int at = text.indexOf(part, from);
			assertTrue("missing or out of order: " + part + "\n" + text, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void capsulesAreWrittenWithTheirStateMachinesUserCodeAndMakefile() throws IOException {
		write("model/app.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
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
					};
				};
				""");
		assertEquals(0, generate("model/app.tcjs").errorsCount());

		assertContainsAll(read("app_target/Top.h"), "class Top : public RTActor", "int count = 0;",
				"RTActorRef pinger;", "Ping::Base p;", "Timing::Base timer;", "int guard2_t1(");
		String top = read("app_target/Top.cpp");
		assertInOrder(top, "timer.informIn(RTTimespec(1, 0));", "count++;", "int Top::guard2_t1(", "count < 3",
				"void Top::rtsBehavior(", "case 2 /* Waiting */:", "case Ping::Base::rti_ping:", "if( guard2_t1(",
				"chain2_t1();", "case Timing::Base::rti_timeout:", "chain3_t2();");
		assertInOrder(top, "int Top::_followOutV(", "case 1 /* pinger */:", "case 0 /* q */:", "rtg_end.port = &p;");
		assertContainsAll(read("app_target/Pinger.cpp"), "q.ping(1).send();", "const RTActorClass RTType_Pinger =");
		assertContainsAll(read("app_target/Ping.h"), "struct Ping", "RTOutSignal ping( const int & data );");
		assertContainsAll(read("app_target/UnitName.cpp"), "&RTType_Top,", "int RTMain::entryPoint(");
		assertContainsAll(read("app_target/default/Makefile"), "TOP_CAPSULE = Top", "Ping$(OBJ_EXT)", "Pinger$(OBJ_EXT)",
				"Top$(OBJ_EXT)", "UnitName$(OBJ_EXT)", "Top$(OBJ_EXT) : ../Top.cpp ../Top.h ../UnitName.h");

		// the place of a transition's effect: the line where its code starts in the file
		EObject effect = sourceLocations.all().keySet().stream()
				.filter(e -> e instanceof Effect && ((Effect)e).getCode().equals("count++;")).findFirst().get();
		Map<Path, Set<DeclLocation>> files = sourceLocations.all().get(effect);
		Path topCpp = tmp.getRoot().toPath().resolve("app_target/Top.cpp");
		assertEquals(Set.of(topCpp), files.keySet());
		DeclLocation location = files.get(topCpp).iterator().next();
		assertTrue(top.startsWith("    count++;", location.offset));
		assertEquals("    count++;", top.split("\\R", -1)[location.lineNumber - 1]);
	}

	@Test
	public void libraryWithPassiveClassesAndTypeDescriptorsIsBuiltBeforeTheExecutable() throws IOException {
		write("lib/lib.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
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
				""");
		write("app/app.tcjs", """
				let tc = TCF.define(TCF.ART_TO_CPP);
				tc.topCapsule = 'Top';
				tc.targetConfiguration = 'LinuxT.x64-gcc-12.x';
				tc.prerequisites = ['../lib/lib.tcjs'];
				tc.threads = [ { name: 'Worker', logical: ['LibThread'] } ];
				""");
		write("app/top.art", "capsule Top { statemachine { state S; initial -> S; }; };");
		assertEquals(0, generate("app/app.tcjs").errorsCount());

		// the library: an archive of its own sources, its logical thread declared for the executable to map
		String libMakefile = read("lib_target/default/Makefile");
		assertContainsAll(libMakefile, "BUILD_TARGETS = $(LIB_PFX)$(TCONFIG_NAME)$(LIB_EXT)", "MKLIB = $(ARCHIVE)",
				"CCFLAGS = -DWITH_UNIT", "$(INCLUDE_TAG)../../lib", "Bulb$(OBJ_EXT)", "Light$(OBJ_EXT)",
				"RTType_types$(OBJ_EXT)", "LibUnit$(OBJ_EXT)");
		assertFalse(libMakefile.contains("TOP_CAPSULE"));
		assertContainsAll(read("lib_target/LibUnit.h"), "extern RTController * LibThread;");
		assertFalse(read("lib_target/LibUnit.cpp").contains("entryPoint"));
		// the executable builds and links the library and maps its thread, with or without threads
		assertContainsAll(read("app_target/default/Makefile"), "$(MAKE) -C ../../lib_target/default all",
				"../../lib_target/default/$(LIB_PFX)lib$(LIB_EXT)", "$(INCLUDE_TAG)../../lib_target");
		assertContainsAll(read("app_target/UnitName.h"), "#include \"LibUnit.h\"");
		assertInOrder(read("app_target/UnitName.cpp"), "RTController * LibThread;", "#if USE_THREADS",
				"_rtg_Worker_controller = new RTPeerController( debugger, \"Worker\" );", "LibThread = _rtg_Worker_controller;",
				"#else", "LibThread = controller;", "#endif");

		// a passive class: its trigger operations run the state machine
		assertContainsAll(read("lib_target/Light.h"), "void turnOn( int l );", "void turnOff( void );");
		assertInOrder(read("lib_target/Light.cpp"), "void Light::turnOn( int l )", "switch( rtg_state )",
				"case 2U /* Off (Off) */:", "l > 0", "level = l;", "rtg_state_Light.state = 3U /* On (On) */;",
				"void Light::turnOff( void )");
		// each class has its type descriptor in its own files
		assertContainsAll(read("lib_target/Light.h"), "extern const RTObject_class RTType_Light;", "struct RTTypedValue_Light");
		assertContainsAll(read("lib_target/Light.cpp"), "const RTObject_class RTType_Light =", "RTOffsetOf( Light, level )");
		assertContainsAll(read("lib_target/Bulb.h"), "extern const RTObject_class RTType_Bulb;", "struct RTTypedValue_Bulb");
		assertFalse(read("lib_target/Light.h").contains("Bulb") || read("lib_target/Light.cpp").contains("Bulb"));
		// a header's types: only those of the #if branch selected by the TC's compile arguments
		String types = read("lib_target/RTType_types.h");
		assertContainsAll(types, "#include \"types.h\"", "extern const RTObject_class RTType_Reading;",
				"extern const RTObject_class RTType_Shape;");
		assertFalse(types.contains("Sample"));
		assertInOrder(read("lib_target/RTType_types.cpp"), "RTOffsetOf( Reading, unit )", "const RTObject_class RTType_Shape =",
				"RTabstract_init");
	}
}
