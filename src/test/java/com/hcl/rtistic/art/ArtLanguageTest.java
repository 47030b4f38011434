/*
 * Parses Art text from strings into one Xtext resource set, links references across the loaded
 * files and validates them, then checks the resolved references and the reported issue codes. The
 * injector is built once per test class, while each test gets a new resource set, and the global
 * scope provider is pointed at that set so every loaded file sees every other one. A test must
 * load all its files before calling validate, which resolves the lazy links first and then runs
 * all checks. codes reduces the issues to their codes for one severity.
 */
package com.hcl.rtistic.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.ConnectorEnd;
import com.hcl.rtistic.art.artlang.Package;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.validation.RulesConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Art files parsed, linked across files and validated as the compiler does it.
 */
public class ArtLanguageTest {
	private static Injector injector;
	private XtextResourceSet resourceSet;

	@BeforeClass
	public static void setUpInjector() {
		injector = new AllRTStandaloneSetup().createInjectorAndDoEMFRegistration();
		AllRTModelUtils.setArtLanguageAccess(injector.getInstance(ArtLanguageAccess.class));
		// The tests expect ART_ rule codes, so the validation rules are switched on once, before
		// any test validates.
		RulesConfiguration.enableValidationRules();
	}

	@Before
	public void setUpResourceSet() {
		resourceSet = injector.getInstance(XtextResourceSet.class);
		// as the compiler does: every loaded file is visible from every other
		AllRTGlobalScopeProvider.setSourceLocationProvider(new SourceLocationProviderImpl() {
			@Override
			public List<URI> getSourceLocations(URI uri) {
				return resourceSet.getResources().stream().map(Resource::getURI).collect(Collectors.toList());
			}

			@Override
			public Resource getResource(URI uri) {
				// With loadOnDemand false, only files already in the set are found and nothing is
				// read from disk.
				return resourceSet.getResource(uri, false);
			}
		});
	}

	private Resource load(String name, String text) throws IOException {
		// Each file gets a URI under a fixed folder, and its name's .art extension selects the Art
		// resource; loading from a byte stream means no file has to exist.
		Resource resource = resourceSet.createResource(URI.createFileURI("/art-test/" + name));
		resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		return resource;
	}

	private List<Issue> validate(Resource resource) {
		// Resolving all lazy links first makes linking problems, such as an unknown type, show up
		// among the validator's issues.
		EcoreUtil2.resolveLazyCrossReferences(resource, CancelIndicator.NullImpl);
		return injector.getInstance(IResourceValidator.class).validate(resource, CheckMode.ALL, CancelIndicator.NullImpl);
	}

	/**
	 * Keeps the issues' order and duplicates, so a code reported twice appears twice.
	 */
	private static List<String> codes(List<Issue> issues, Severity severity) {
		List<String> result = new ArrayList<>();
		for (Issue issue : issues) {
			if (issue.getSeverity() == severity) {
				result.add(issue.getCode());
			}
		}
		return result;
	}

	private static Capsule capsule(Resource resource, int index) {
		// Expects a Package as the root and a Capsule at the index, which counts every packaged
		// element in file order: in inherit.art, index 1 is Base because protocol P is at 0.
		return (Capsule) ((Package) resource.getContents().get(0)).getPackagedElement().get(index);
	}

	@Test
	public void referencesResolveAcrossFilesAndValidationReportsRuleCodes() throws IOException {
		Resource protocols = load("protocols.art", "protocol Ping { in ping(); out pong(`int`); };");
		Resource model = load("top.art", """
				capsule Top {
					behavior port p : Ping;
					behavior port q : Unknown;
					statemachine {
						state S1, S2;
						initial -> S1;
						t: S1 -> S2 on p.ping;
					};
				};
				capsule lower {
					statemachine { state S; initial -> S; };
				};
				""");
		Resource broken = load("broken.art", "capsule C { prt p : Ping; statemachine { }; };");

		List<Issue> issues = validate(model);
		Protocol ping = (Protocol) ((Package) protocols.getContents().get(0)).getPackagedElement().get(0);
		Capsule top = capsule(model, 0);
		assertSame(ping, top.getPorts().get(0).getPort().get(0).getType());
		// Index 1, because the initial transition is index 0.
		TriggeredTransition t = (TriggeredTransition) top.getStateMachine().getTransition().get(1);
		assertSame(ping.getProtocolEvents().get(0).getEvent().get(0), t.getTrigger().get(0).getEvent());
		assertEquals("S2", t.getTarget().getName());

		// Only Unknown fails to resolve, so exactly one error is expected in top.art; the
		// lower-case capsule name lower gives a warning, not an error.
		assertEquals(List.of(AllRTXtextDiagnosticMessages.UNRESOLVED_REFERENCE), codes(issues, Severity.ERROR));
		assertTrue(codes(issues, Severity.WARNING).contains("ART_0003_nameShouldStartWithUpperCase"));
		assertTrue(codes(validate(broken), Severity.ERROR).contains(AllRTXtextDiagnosticMessages.SYNTAX_ERROR));
	}

	@Test
	public void inheritedAndNestedElementsResolve() throws IOException {
		Resource model = load("inherit.art", """
				protocol P { in ping(); out pong(); };
				capsule Base {
					behavior port p : P;
					part c : Child;
					connect p with c.q;
					statemachine {
						state S1, S2 { entry `enter();`; state N; initial -> N; h: N -> history* on p.ping; };
						initial -> S1;
						t1: S1 -> S2 on p.ping;
					};
				};
				capsule Derived : Base {
					behavior port r~ : P;
					statemachine {
						state redefine S1;
						t2: S2 -> S1 on r.pong;
						redefine t1: S1 -> S1 on p.ping;
					};
				};
				capsule Child { service behavior port q~ : P; statemachine { state A; initial -> A; }; };
				""");
				// The whole file, including the redefinitions, must validate without errors.
				assertTrue(codes(validate(model), Severity.ERROR).isEmpty());
		Capsule base = capsule(model, 1);
		Capsule derived = capsule(model, 2);
		ConnectorEnd end2 = base.getConnectors().get(0).getEnd2();
		assertEquals("c", end2.getPart().getName());
		assertSame(capsule(model, 3).getPorts().get(0).getPort().get(0), end2.getPort());
		// Subvertices are in declaration order: S1, then S2.
		State s1 = (State) base.getStateMachine().getSubvertex().get(0);
		State s2 = (State) base.getStateMachine().getSubvertex().get(1);
		assertTrue(s2.isComposite());
		assertEquals("enter();", s2.getStateMachine().getEntryCode());
		assertSame(s1, ((State) derived.getStateMachine().getSubvertex().get(0)).getBaseState());
		TriggeredTransition t2 = (TriggeredTransition) derived.getStateMachine().getTransition().get(0);
		assertSame(s2, t2.getSource());
		assertEquals("pong", t2.getTrigger().get(0).getEvent().getName()); // an out event on a conjugated port
		TriggeredTransition t1 = (TriggeredTransition) derived.getStateMachine().getTransition().get(1);
		assertEquals("t1", t1.getBaseTransition().getName());
		// S1 in Derived is redefined, so t1's target resolves to the redefining state rather than
		// to Base's S1.
		assertSame(derived.getStateMachine().getSubvertex().get(0), t1.getTarget()); // the redefining state
		// Index 1 within S2, after the nested initial transition, is h.
		assertEquals("history*", s2.getStateMachine().getTransition().get(1).getTarget().getName());
		assertSame(base.getPorts().get(0).getPort().get(0), t1.getTrigger().get(0).getPort());
	}

	@Test
	public void cycleRulesFollowThePathsNotTheElementsSeenBefore() throws IOException {
		// junction branches that meet again, capsule parts of one type, class bases sharing a base
		Resource model = load("cycles.art", """
				protocol D { in e(); };
				capsule Branches {
					behavior port p : D;
					statemachine {
						state S, T;
						junction j1, j2, j3, j4;
						initial -> S;
						S -> j1 on p.e;
						j1 -> j2 when `true`;
						j1 -> j3 when `false`;
						j2 -> j4;
						j3 -> j4;
						j4 -> T;
					};
				};
				capsule A { part b1 : B; part b2 : B; part c : C; statemachine { state S; initial -> S; }; };
				capsule B { statemachine { state S; initial -> S; }; };
				capsule C { part a : A; statemachine { state S; initial -> S; }; };
				class KA : KB, KC { statemachine { state S; initial -> S; }; };
				class KB : KD { statemachine { state S; initial -> S; }; };
				class KC : KD, KA { statemachine { state S; initial -> S; }; };
				class KD { statemachine { state S; initial -> S; }; };
				""");
		// Only errors are kept; the cycle rules are checked by code and by the element named in
		// the message.
		List<Issue> errors = validate(model).stream().filter(i -> i.getSeverity() == Severity.ERROR).toList();
		// j1's branches meet again at j4 without forming a loop, so no transition cycle may be
		// reported; likewise b1 and b2 share type B without a cycle, while A→C→A and KA→KC→KA are
		// real cycles.
		assertFalse(codes(errors, Severity.ERROR).contains("ART_0018_circularTransitions"));
		assertTrue(errors.stream().anyMatch(i -> "ART_0017_circularComposition".equals(i.getCode())
				&& i.getMessage().contains("'A'")));
		assertTrue(errors.stream().anyMatch(i -> "ART_0016_circularInheritance".equals(i.getCode())
				&& i.getMessage().contains("'KA'")));
	}

	@Test
	public void codeAndPropertyValuesAreConvertedForTheCheckers() throws IOException {
		// Loading the predefined library into the set makes its protocols, such as Timing, visible
		// through the scope provider.
		resourceSet.getResource(URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation()), true);
		Resource model = load("values.art", """
				capsule Top {
					[[rt::decl]]`int x = 1; // \\` back-quote`
					behavior port Timer [[rt::properties(registration_name="reg")]] : Timing;
					statemachine {
						state S;
						choice c1, c2;
						initial -> c1;
						c1 -> S when `x > 0`;
						c1 -> S when `else`;
						c2 -> S when `x > 0`;
						S -> c2 on Timer.timeout;
					};
				};
				capsule int { statemachine { state S; initial -> S; }; };
				""");
		List<Issue> issues = validate(model);
		Capsule top = capsule(model, 0);
		CodeSnippet decl = top.getCodeSnippet().get(0);
		assertTrue(AllRTCodeSnippets.RT_DECL.equals(decl.getName()));
		assertEquals("rt::decl", decl.getUserVisibleName());
		// The Java text block's \\` becomes \` in the Art text, and the snippet's code holds a
		// plain back quote.
		assertEquals("int x = 1; // ` back-quote", decl.getCode());
		assertEquals("reg", top.getPorts().get(0).getPort().get(0).getProperties().getProperty().get(0).getStringValue());
		// only c2 lacks an else branch
		List<Issue> noElse = issues.stream().filter(i -> "ART_0005_choiceWithoutElseTransition".equals(i.getCode())).toList();
		assertEquals(1, noElse.size());
		assertEquals(List.of(6, 14), List.of(noElse.get(0).getLineNumber(), noElse.get(0).getColumn())); // c2
		assertTrue(codes(issues, Severity.WARNING).contains("ART_0004_nameShouldStartWithLowerCase"));
		// Expected from the capsule named int.
		assertTrue(codes(issues, Severity.ERROR).contains("ART_0001_invalidNameCpp"));
		// Timing resolves only because the predefined library was loaded above.
		assertFalse(codes(issues, Severity.ERROR).contains(AllRTXtextDiagnosticMessages.UNRESOLVED_REFERENCE));
		// The state S was written without properties, so getProperties gives null instead of an
		// empty object.
		assertNull(top.getStateMachine().getSubvertex().get(0).getProperties());
	}
}
