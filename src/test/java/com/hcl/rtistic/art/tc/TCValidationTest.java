package com.hcl.rtistic.art.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTStandaloneSetup;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ISourceLocationProvider;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.rtistic.art.tc.validation.TCChecker;
import com.hcl.rtistic.art.tc.validation.TCDiagnosticMessage;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.modelcompiler.common.messages.Message;
import com.hcl.xtools.modelcompiler.common.messages.MessageKind;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.utils.StringUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.impl.PathResolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transformation configurations evaluated with their prerequisites and validated as the Art compiler does it
 * (ArtCompiler.run: TCJS.evaluate, the Art files of every TC loaded, TCChecker.check, messages with file:line:col).
 */
public class TCValidationTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static Injector injector;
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
		injector = new AllRTStandaloneSetup().createInjectorAndDoEMFRegistration();
		RulesConfiguration.enableValidationRules();
		root = StringUtils.toForwardSlashes(tmp.getRoot().toPath().toString());
		Files.createDirectories(tmp.getRoot().toPath().resolve("TargetRTS/lib/LinuxT.x64-gcc-12.x"));
		write("lib/lib.art", "protocol P { in ping(); };\n");
		write("lib/lib.tcjs", LIB_TC);
		write("app/top.art", "capsule Top { behavior port p : P; statemachine { state S; initial -> S; }; };\n");
	}

	private static Path write(String file, String text) throws IOException {
		Path path = tmp.getRoot().toPath().resolve(file);
		Files.createDirectories(path.getParent());
		Files.writeString(path, text.replace("$RTS", root + "/TargetRTS"));
		return path;
	}

	/** The compiler's messages for evaluating and validating a TC (its evaluated TCs in {@code tcs}). */
	private static List<String> compile(Path tcjs, Map<String, Path> wsFolders, List<IJSTransformConfiguration> tcs) {
		List<String> lines = new ArrayList<>();
		MessageList messages = new MessageList() {
			@Override
			protected void log(Message message) {
				lines.add(message.toString());
			}
		};
		tcs.addAll(TCJS.evaluate(tcjs, null, null, new PathResolver(wsFolders), true, e -> messages.formatError(e.message)));

		ResourceSet resourceSet = injector.getInstance(ResourceSet.class);
		Map<URI, IJSTransformConfiguration> resource2TC = new LinkedHashMap<>();
		for (int i = tcs.size() - 1; i >= 0; i--) {
			for (Path file : FileUtils.getSourceFiles(tcs.get(i), name -> name.endsWith(".art"))) {
				resource2TC.putIfAbsent(URI.createURI(file.toUri().toString()), tcs.get(i));
			}
		}
		URI predefinedUri = URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation());
		Resource predefined = resourceSet.getResource(predefinedUri, true);
		List<URI> allResourceUris = new ArrayList<>(resource2TC.keySet());
		allResourceUris.add(predefinedUri);
		AllRTGlobalScopeProvider.setSourceLocationProvider(new ISourceLocationProvider() {
			@Override
			public Path getWorkspaceFolderOrActiveTC(Resource resource) {
				return tcjs;
			}

			@Override
			public List<URI> getSourceLocations(URI uri) {
				return allResourceUris;
			}

			@Override
			public Resource getResource(URI uri) {
				return resourceSet.getResource(uri, true);
			}

			@Override
			public boolean isAvailableInContext_ActiveTC() {
				return false;
			}

			@Override
			public boolean hasActiveTC(Path path) {
				return false;
			}

			@Override
			public boolean isActiveOrBuiltTC(Path tcPath) {
				return tcPath.normalize().equals(tcjs.normalize());
			}
		});
		AllRTGlobalScopeProvider.globalScopeMayHaveChanged();
		resource2TC.keySet().forEach(uri -> resourceSet.getResource(uri, true));
		ArtLanguageAccess artLanguageAccess = injector.getInstance(ArtLanguageAccess.class);
		AllRTModelUtils.setArtLanguageAccess(artLanguageAccess);

		for (IJSTransformConfiguration tc : tcs) {
			TCChecker.check(tc, artLanguageAccess, predefined, (property, msg) -> {
				// as ArtCompiler.onValidateMessage
				String src = TCJS.getTCJSPath(tc).toString();
				IJSLoader.PropertyAssignmentInfo info = TCJS.getPropertyAssignmentInfo(tc, property);
				if (info != null) {
					src = StringUtils.toForwardSlashes(src) + ":" + info.posStartLine + ":" + info.posStartColumn;
				}
				messages.configure1(msg.ruleId, msg.kind.toString());
				messages.report(msg.ruleId, src + " : " + msg.message);
				if (msg.relatedInfo != null) {
					for (TCDiagnosticMessage r : msg.relatedInfo) {
						messages.add(new Message(MessageKind.TEXT, "    " + StringUtils.toForwardSlashes(r.resourceURI) + ":"
								+ r.line + ":" + r.column + " : " + r.message));
					}
				}
			});
		}
		return lines;
	}

	private static List<String> compile(Path tcjs) {
		return compile(tcjs, Map.of(), new ArrayList<>());
	}

	private static final Pattern WHERE = Pattern.compile("(\\w+\\[\\d+\\] : [^ ]+)( : .*)?");

	/** The rule labels and places of the messages, e.g. {@code ERROR[7000] : app/top.tcjs:6:1}. */
	private static List<String> where(List<String> lines) {
		List<String> result = new ArrayList<>();
		for (String line : lines) {
			Matcher m = WHERE.matcher(line.replace(root + "/", ""));
			result.add(m.matches() ? m.group(1) : line.replace(root + "/", ""));
		}
		return result;
	}

	@Test
	public void topTCWithLibraryIsEvaluatedAndValidatedAndBadValuesAreReportedWhereAssigned() throws IOException {
		List<IJSTransformConfiguration> tcs = new ArrayList<>();
		assertEquals(List.of(), compile(write("app/top.tcjs", TOP_TC), Map.of(), tcs));
		assertEquals(List.of("top", "lib"), tcs.stream().map(TCJS::getTCName).toList());
		assertEquals(tcs.subList(1, 2), TCJS.getAllPrerequisites(tcs.get(0)));

		Path bad = write("app/bad.tcjs", TOP_TC
				.replace("'../lib/lib.tcjs'", "'../lib/lib.tcjs',\n    '../nolib/nolib.tcjs'")
				.replace("`C++ ${20 - 3}`", "'C++ 2'"));
		List<String> lines = compile(bad);
		assertEquals(List.of(
				"ERROR[7008] : app/bad.tcjs:7:1",
				"ERROR[7003] : app/bad.tcjs:3:1",
				"ERROR[7000] : app/bad.tcjs:7:1"), where(lines));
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
		write("cycle/a.art", "protocol A { };\n");
		List<String> lines = compile(tmp.getRoot().toPath().resolve("cycle/a.tcjs"));
		assertEquals(List.of(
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
		List<IJSTransformConfiguration> tcs = new ArrayList<>();
		lines = compile(refs, Map.of("libs", tmp.getRoot().toPath().resolve("lib")), tcs);
		assertEquals(List.of("refs", "lib"), tcs.stream().map(TCJS::getTCName).toList());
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
		Path tc = write("src/src.tcjs", TOP_TC + "tc.sources = ['*.txt', 'missing.art', 'top.art', 'dup.art'];\n");
		write("src/top.art", "capsule Top { statemachine { state S; initial -> S; }; };\n");
		write("src/dup.art", "protocol D { };\nprotocol D { };\n");
		List<String> lines = compile(tc);
		assertEquals(List.of("WARNING[7020] : src/src.tcjs:8:1", "WARNING[7020] : src/src.tcjs:8:1", "ERROR[7019] : src/src.tcjs:8:1",
				"    src/dup.art:1:10 : protocol with duplicated name 'D'.", "    src/dup.art:2:10 : protocol with duplicated name 'D'."),
				where(lines));
		assertTrue(lines.get(0), lines.get(0).contains("\"*.txt\" in the 'sources' property targets an unsupported file type"));
		assertTrue(lines.get(1), lines.get(1).contains("\"missing.art\" in the 'sources' property refers to a file"));

		write("src/src.tcjs", TOP_TC + "tc.sources = ['*.cpp'];\n");
		lines = compile(tc); // no Art file: the top capsule is not found either
		assertEquals(List.of("ERROR[7004] : src/src.tcjs:2:1", "WARNING[7020] : src/src.tcjs:8:1"), where(lines));
		assertTrue(lines.get(1), lines.get(1).endsWith("The 'sources' property must include at least one Art (.art) file."));
	}
}
