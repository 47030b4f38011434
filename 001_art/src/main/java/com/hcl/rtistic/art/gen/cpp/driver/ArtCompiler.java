/*
 * Drives a command-line build that turns Art model files into C++ code and then compiles it. It
 * parses options, evaluates a transformation configuration (TC) script, loads and validates the
 * Art files each TC lists, generates C++ sources and makefiles per TC, and finally runs make in
 * the top TC's build folder. runArtCompiler creates the message list and the instance, handles
 * help and version, then calls run. run walks the stages in a fixed order and returns as soon as
 * any stage has logged an error. startStep and endStep share stepDescription and startTime to time
 * each stage, and the process exit code is the final error count.
 */
package com.hcl.rtistic.art.gen.cpp.driver;

import com.google.inject.Injector;
import com.hcl.rtistic.art.AllRTGlobalScopeProvider;
import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTStandaloneSetup;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ISourceLocationProvider;
import com.hcl.rtistic.art.gen.cpp.CPPGeneratorART;
import com.hcl.rtistic.art.gen.cpp.ParserUtils;
import com.hcl.rtistic.art.gen.cpp.utils.MiscUtils;
import com.hcl.rtistic.art.message.ILogFileManager;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.utils.FileUtils;
import com.hcl.rtistic.art.tc.validation.TCChecker;
import com.hcl.rtistic.art.tc.validation.TCDiagnosticMessage;
import com.hcl.rtistic.art.validation.RelatedElementData;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.rtistic.art.validation.ValidationUtils;
import com.hcl.xtools.modelcompiler.common.messages.LoggingMessageList;
import com.hcl.xtools.modelcompiler.common.messages.Message;
import com.hcl.xtools.modelcompiler.common.messages.MessageKind;
import com.hcl.xtools.modelcompiler.common.messages.MessageList;
import com.hcl.xtools.modelcompiler.common.options.Option;
import com.hcl.xtools.modelcompiler.common.options.OptionManager;
import com.hcl.xtools.modelcompiler.common.options.OptionParser;
import com.hcl.xtools.modelcompiler.common.utils.Env;
import com.hcl.xtools.modelcompiler.common.utils.StringUtils;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.TCJSFacade;
import com.hcl.xtools.transform.tcjs.api.IBindingsContributor;
import com.hcl.xtools.transform.tcjs.api.IBuildVariants;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.IPathResolver;
import com.hcl.xtools.transform.tcjs.impl.EvalError;
import com.hcl.xtools.transform.tcjs.impl.PathResolver;
import com.ibm.xtools.cpp2.model.CPPContainer;
import com.ibm.xtools.cpp2.model.CPPProject;
import com.ibm.xtools.cpp2.model.CPPSourceFile;
import com.ibm.xtools.modelcompiler.models.cpp.util.CppModelUtil;
import com.ibm.xtools.modelcompiler.models.cpp.writer.CPPSourceFilesInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.Bindings;
import javax.script.ScriptException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;

public class ArtCompiler implements IBindingsContributor, ILogFileManager.IInformInternalError {

	static final String TITLE = "Art Compiler 3.7.1-20261102_1010";
	static final String COPYRIGHT = "Copyright (C) Example Tools Inc. 2022, 2026.";
	static final String USAGE = "Usage: java -jar artcompiler.jar <options>";

	/**
	 * Collects every info, warning and error; run checks wereErrors() on it between stages, and
	 * errorsCount() becomes the exit code.
	 */
	final MessageList messages;
	/**
	 * Resolves option paths against the current working directory, which --cwd can replace before
	 * any other path is resolved.
	 */
	final Env env = new Env();
	/**
	 * Reset by each startStep and read by endStep to print how long the step took.
	 */
	long startTime = System.currentTimeMillis();
	/**
	 * Non-null only between startStep and endStep; endStep does nothing while it is null.
	 */
	String stepDescription = null;

	/**
	 * Only used together with buildVariants; run reports an error when exactly one of the two is
	 * set.
	 */
	final Option buildConfig = new Option("buildConfig", 2)
			.setHelp("Specify concrete build configuration for available build variants",
					"Build configuration is a string holding a semicolon-separated list of exact settings",
					"for build variants declared in the build variants file",
					"For example: --buildConfig=\"Platform = Linux64; Debug\"");
	final Option buildVariants = new Option("buildVariants", 2)
			.setHelp("Specify JavaScript file that initializes build variants available for builds");
	/**
	 * When set, target folders are deleted for the top TC and for every later TC that is not a
	 * precompiled library.
	 */
	final Option clean = new Option("clean").setHelp("Remove target folder before building");
	final Option cwd = new Option("cwd", 2).setHelp("Set <argument> as current working directory");
	/**
	 * With this set, build still logs the make command and build location but returns before
	 * starting the process.
	 */
	final Option generate = new Option("generate").setHelp("Generate source code and makefiles, do not run build afterwards",
			"By default this option is not set and build is started after each code generation");
	final Option help = new Option("help").setHelp("Print this help information and exit");
	final Option out = new Option("out", 2).setHelp("Defines path to output folder for code generation");
	final Option ruleConfig = new Option("ruleConfig", 2).setHelp("Allows you configure validation rules");
	final Option tc = new Option("tc", 2).setHelp("Path to transformation configuration");
	final Option version = new Option("version").setHelp("Show version of Art Compiler and exit");
	final Option ws = new Option("ws", 2).setHelp("Path to workspace json file with folders property defined");
	/**
	 * getCommandLine follows this array order, not the order the arguments were typed.
	 */
	final Option[] options = { buildConfig, buildVariants, clean, cwd, generate, help, out,
																ruleConfig, tc, version, ws };

	/**
	 * Rebuilds a readable command line from the set options only, joined by spaces, with values
	 * containing spaces wrapped in double quotes. For example, with clean set and tc set to my
	 * tc.js, the result is clean's option string, then tc's option string, then "my tc.js" in
	 * quotes.
	 */
	public String getCommandLine() {
		StringJoiner sj = new StringJoiner(" ");
		for(final Option option : options) {
			if(option.isSet()) {
				sj.add(option.getOptionString());
				final String value = option.getValue();
				if(value != null) {
					if(value.contains(" ")) {
						sj.add("\"" + option.getValue() + "\"");
					} else {
						sj.add(option.getValue());
					}
				}
			}
		}
		return sj.toString();
	}

	/**
	 * Constructor for the Art Compiler instance
	 *
	 * Registers this instance as a binding contributor to TCJS,
	 * creates an option parser and parses the args array that is passed
	 *
	 * @param messages to log progress information
	 * @param args array as passed through from the main method
	 */
	public ArtCompiler(final MessageList messages, final String[] args) {
		this.messages = messages;
		// Registered before parsing, so the MSG binding is available for any TCJS evaluation
		// started later.
		TCJSFacade.registerBindingsContributor(this);
		final OptionParser op = new OptionParser(options);
		final Set<String> unRecognized = op.parse(messages, args);

		// Unknown arguments only produce a warning, so compilation still goes ahead with the
		// recognised ones.
		if(unRecognized.size() > 0) {
			messages.formatWarning("Unrecognized command line arguments : %s", unRecognized.toString());
		}
	}

	/**
	 * Main method for class driver
	 *
	 * @param args to pass through to constructor
	 */
	public static void main(final String[] args) {
		ArtCompiler.runArtCompiler(args);
	}
	
	/**
	 * Static entry point; it never returns normally, because every path ends in System.exit with
	 * the error count.
	 */
	public static void runArtCompiler(final String[] args) {
		final long startTime = System.currentTimeMillis();
		final MessageList messages = new LoggingMessageList();
		try {
			messages.formatInfo(TITLE);
			messages.formatInfo(COPYRIGHT);

			final ArtCompiler compiler = new ArtCompiler(messages, args);
			messages.formatInfo("Arguments: %s", StringUtils.toForwardSlashes(compiler.getCommandLine()));
			// Running with no arguments at all behaves like --help; the exit code then reflects
			// only option parsing errors.
			if(compiler.help.isSet() || args.length == 0) {
				System.out.println(USAGE);
				OptionManager.writeUsage(compiler.options);
				// System.exit does not return, so run is never reached after help output.
				System.exit(messages.errorsCount());
			}
			if(compiler.version.isSet()) {
				System.exit(messages.errorsCount());
			}

			compiler.run();

		} catch(final Exception e) {
			messages.add(new Message(e));
		}

		messages.formatInfo("Art Compiler finished with %d error(s) and %d warning(s)", messages.errorsCount(), messages.warningsCount());
		messages.formatInfo("Elapsed time %s", getDuration(System.currentTimeMillis() - startTime));
		System.exit(messages.errorsCount());
	}

	/**
	 * Callback method for errors injected during TCJS evaluation
	 */
	protected void onEvalMessage(final EvalError mess) {
		if(mess.exception != null) {
			if(mess.message != null && //
					(mess.exception instanceof ScriptException || //
					mess.exception instanceof InvalidPathException)) {
				messages.formatError(mess.message);
			} else {
				messages.add(new Message(mess.exception));
			}
		} else if(mess.message != null) {
			if(mess.kind == EvalError.Kind.ERROR) {
				messages.formatError(mess.message);
			} else if(mess.kind == EvalError.Kind.WARNING) {
				messages.formatWarning(mess.message);
			} else {
				messages.formatInfo(mess.message);
			}
		}
	}

	/**
	 * Rule codes look like ART_12_name, CPP_7_x or TC_3_y; group 2 holds the numeric rule id.
	 */
	static final Pattern RULE_CODE = Pattern.compile("(ART|CPP|TC)_(\\d+)_(.*)");

	/**
	 * Returns the numeric id from a rule code, or 0 when the code does not match. For example,
	 * "ART_0012_x" gives group 2 "0012" and returns 12. Because the group is only digits,
	 * NumberFormatException can only come from a value too large for an int, and that also yields
	 * 0.
	 */
	private int getMessageIdFromCode(final String code) {
		final Matcher matcher = RULE_CODE.matcher(code);
		if(!matcher.matches()) {
			return 0;
		}

		final String id = matcher.group(2);
		try {
			return Integer.valueOf(id);
		} catch(final NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Callback method for TC validation errors
	 *
	 * @param mess message constructed in validation method
	 */
	protected void onValidateMessage(final TCDiagnosticMessage mess, final IJSTransformConfiguration tc, final String property) {
		String src = TCJS.getTCJSPath(tc).toString();
		final IJSLoader.PropertyAssignmentInfo info = TCJS.getPropertyAssignmentInfo(tc, property);
		if(info != null) {
			src = StringUtils.toForwardSlashes(src) + ":" + info.posStartLine + ":" + info.posStartColumn;
		}

		// The kind is passed to configure1 for this rule id before report, so the report is made
		// under that id.
		messages.configure1(mess.ruleId, mess.kind.toString());
		messages.report(mess.ruleId, src + " : " + mess.message);

		if(mess.relatedInfo != null) {
			for(final TCDiagnosticMessage r : mess.relatedInfo) {
				final String relatedMsg = "    " + StringUtils.toForwardSlashes(r.resourceURI) + ":"
						+ r.line + ":"
						+ r.column + " : "
						+ r.message;
				messages.add(new Message(MessageKind.TEXT, relatedMsg));
			}
			messages.add(new Message(MessageKind.TEXT, ""));
		}
	}

	/**
	 * Callback method for Art validation errors
	 */
	protected void onValidateMessage(final Issue issue, final XtextResource resource) {
		final String src = StringUtils.fileStringForAuthorityURI(resource.getURI()) + ":" +
				issue.getLineNumber() + ":" + issue.getColumn();

		final int messageId = getMessageIdFromCode(issue.getCode());
		if(messageId > 0) {
			messages.configure1(messageId, issue.getSeverity().toString());
			messages.report(messageId, src + " : " + issue.getMessage());
		} else if(issue.getSeverity() == Severity.ERROR) {
			messages.formatError(src + " : " + issue.getMessage());
		} else if(issue.getSeverity() == Severity.WARNING) {
			messages.formatWarning(src + " : " + issue.getMessage());
		} else {
			messages.formatInfo(src + " : " + issue.getMessage());
		}

		// Only the first data entry is read; it holds JSON describing related elements, listed by
		// start line and then start column so they follow file order.
		if(issue.getData() != null && issue.getData().length > 0) {
			final RelatedElementData[] relatedElements = ValidationUtils.getRelatedElementsFromJSON(issue.getData()[0]);

			final List<RelatedElementData> sortedList = Arrays.asList(relatedElements).stream().sorted(
					Comparator.comparing(RelatedElementData::getStartLine).thenComparing(RelatedElementData::getStartColumn))
					.toList();

			for(final RelatedElementData red : sortedList) {
				final URI uri = URI.createURI(red.uri);
				messages.add(new Message(MessageKind.TEXT,
						"    " + red.message + " : " + StringUtils.fileStringForAuthorityURI(uri) + ":" + red.startLine
						+ ":" + red.startCol));
			}
			messages.add(new Message(MessageKind.TEXT, ""));
		}
	}

	/**
	 * Formats milliseconds via Duration.toString. For example, 3723456 gives "PT1H2M3.456S", which
	 * the replacements turn into "1 h 2 min 3.456 s"; 0 gives "0 s". Durations of a day or more
	 * still show as hours.
	 */
	public static String getDuration(final long timeSpent) {
		final Duration dur = Duration.ofMillis(timeSpent);
		return dur.toString().replace("PT", "").replace("H", " h ").replace("M", " min ").replace("S", " s");
	}

	/**
	 * Print out step description and start timer

	 * @param description text describing the step
	 */
	protected void startStep(final String description) {
		if(description == null) {
			return;
		}
		stepDescription = description;
		messages.formatInfo(stepDescription + " ...");
		startTime = System.currentTimeMillis();
	}

	/**
	 * Print out text stored as stepDescription upon completion if no error occurred
	 * or failure message including the text if errors occurred
	 */
	protected void endStep() {
		if(stepDescription == null) {
			return;
		}
		if(messages.wereErrors()) {
			messages.formatInfo("%s failed", stepDescription);
		} else {
			messages.formatInfo("%s completed in %s", stepDescription, getDuration(System.currentTimeMillis() - startTime));

		}
		stepDescription = null;
	}

	/**
	 * Main method for printout and creation and configuration of AllRT and resource loading
	 */
	public void run() {
		startStep("Initializing Art Compiler");
		if(this.cwd.isSet()) {
			// Must happen first, so that relative --tc, --out and --ws values resolve against the
			// new directory.
			env.setCWD(env.getPath(messages, this.cwd.getValue()));
		}
		messages.formatInfo("Current working directory is %s", StringUtils.toForwardSlashes(env.getCWD().toString()));

		if(!this.tc.isSet()) {
			messages.formatError("Transformation configuration is not specified (%s)", this.tc.getOptionString());
			return;
		}
		final Path tcjsFile = env.getPath(messages, this.tc.getValue());
		// A null path ends the run at this point.
		if(tcjsFile == null) {
			return;
		}
		// Stays null when --out is absent and is passed to TCJS.evaluate as null.
		final Path outputFolder = this.out.isSet() ? env.getPath(messages, this.out.getValue()) : null;
		endStep();

		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// set up path resolver

		final String tcFilePath = StringUtils.toForwardSlashes(tcjsFile.toString());
		final Path wsFile = this.ws.isSet() ? env.getPath(messages, this.ws.getValue()) : null;
		// wsFile may be null when --ws is not given; the resolver maps TC paths to the workspace
		// folders the file defines.
		final PathResolver resolver = new PathResolver(WSInfo.getFoldersMap(wsFile));

		// ------------------------------------------------------------------------------
		// process build config and build variants if set

		if(this.buildConfig.isSet() || this.buildVariants.isSet()) {
			startStep("Initializing build variants");
			if(this.buildConfig.isSet() && this.buildVariants.isSet()) {
				final Path scriptPath = env.getPath(messages, this.buildVariants.getValue());
				IBuildVariants buildVariants = TCJSFacade.getBuildVariants();
				IJSLoader loader = TCJSFacade.createLoader();
				loader.setPathResolver(resolver);
				loader.addPath(tcjsFile);
				// The TC file is evaluated here only to get the TC object that build variant
				// initialization needs; its messages are forwarded like any other evaluation
				// messages.
				loader.execute(false, false, false);
				loader.getMessages().forEach(mess -> onEvalMessage(mess));

				// The loader keys TCs by platform path, so the file path is converted before
				// lookup.
				IJSTransformConfiguration tc = loader.getTC(resolver.convertToPlatform(tcjsFile));
				if(tc != null) {
					buildVariants.initialize(scriptPath, tc);
					// The build config string is parsed only if the variants script initialized
					// without problems.
					if(buildVariants.isOk()) {
						buildVariants.parseBuildConfig(this.buildConfig.getValue());
					}
					buildVariants.grabMessages().forEach(mess -> onEvalMessage(mess));
				} else {
					messages.formatError("Failed to evaluate TC from file: %s", tcFilePath);
				}
			} else {
				messages.formatError("Missing option, to use build variants you must provide both options %s, %s"
						, this.buildConfig.getOptionString(), this.buildVariants.getOptionString());
			}
			endStep();
			if(messages.wereErrors()) {
				return;
			}
		}

		// ------------------------------------------------------------------------------
		// process TC

		messages.formatInfo("Processing TC %s ...", tcFilePath);
		startStep("Evaluating transformation configuration files");
		if(tcjsFile != null) {
			try {
				// An empty TC file is reported as an error, but evaluation still runs so its
				// messages are shown too; the run stops after endStep.
				final long fileSize = Files.size(tcjsFile);
				if(fileSize == 0) {
					messages.formatError("TC file is empty: %s", tcFilePath);
				}
			} catch(final IOException e) {
				messages.formatError(e.getMessage());
			}
		}
		// Element 0 is the TC given on the command line and is the one built at the end; later
		// elements may be precompiled libraries.
		final List<IJSTransformConfiguration> tcs = TCJS.evaluate(tcjsFile, null, outputFolder, resolver, true, mess -> onEvalMessage(mess));
		if(tcs == null || tcs.isEmpty()) {
			messages.formatError("Failed to load TC from file: %s", tcFilePath);
		}
		endStep();
		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// preparing predefined library, source locations and loading all resources

		startStep("Prepare loading Art files");
		// One injector and one ResourceSet are shared by all loading, validation and generation
		// below.
		final Injector injector = new AllRTStandaloneSetup().createInjectorAndDoEMFRegistration();
		final ResourceSet resourceSet = injector.getInstance(ResourceSet.class);

		final Map<IJSTransformConfiguration, List<XtextResource>> tc2Resources = new LinkedHashMap<>();
		final Map<URI, IJSTransformConfiguration> resource2TC = new LinkedHashMap<>();
		final List<XtextResource> resourceToLoad = new ArrayList<>();

		final List<URI> allResourceUris = new ArrayList<>();

		// Walks the TCs from last to first, so when two TCs list the same .art file, the later TC
		// in the list owns it and the earlier one gets a warning. For example, with [app, lib]
		// both listing common.art, lib loads it and app is warned. Precompiled libraries are
		// skipped unless they are the top TC.
		for(int i = tcs.size() - 1; i >= 0; i--) {
			final IJSTransformConfiguration tc = tcs.get(i);
			if(i == 0 || !ArtTC.isPrecompiledLibrary(tc)) {
				for(final Path filePath : FileUtils.getSourceFiles(tc, fileName -> fileName.endsWith(".art"))) {
					final URI uri = URI.createURI(filePath.toUri().toString());
					if(resource2TC.containsKey(uri)) {
						final IJSTransformConfiguration loaded = resource2TC.get(uri);
						messages.formatWarning("Ignored loading %s from %s because it was already loaded from %s",
								StringUtils.fileStringForAuthorityURI(uri),
								StringUtils.toForwardSlashes(TCJS.getTCJSPath(tc).toString()),
								StringUtils.toForwardSlashes(TCJS.getTCJSPath(loaded).toString()));
					} else {
						final Resource resource = resourceSet.createResource(uri);
						// Resources that are not Xtext resources are dropped without a message.
						if(resource instanceof XtextResource) {
							tc2Resources.computeIfAbsent(tc, x -> new ArrayList<>()).add((XtextResource) resource);
							resourceToLoad.add((XtextResource) resource);
							resource2TC.putIfAbsent(uri, tc);
						}
					}
				}
			}
		}

		final URI predefinedUri = URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation());
		// The predefined library is loaded at once, because getResource is called with
		// loadOnDemand true.
		final Resource predefined = resourceSet.getResource(predefinedUri, true);

		// Every source file plus the predefined library forms the source location list, which the
		// provider returns for any URI.
		allResourceUris.addAll(resourceToLoad.stream().map(res -> res.getURI()).collect(Collectors.toList()));
		allResourceUris.add(predefinedUri);

		// Limits global scoping to this run: every resource is visible, no TC counts as active,
		// and only the command-line TC file counts as active or built.
		final ISourceLocationProvider iSourceLocationProvider = new ISourceLocationProvider() {

			@Override
			public Path getWorkspaceFolderOrActiveTC(final Resource resource) {
				return tcjsFile;
			}

			@Override
			public List<URI> getSourceLocations(final URI uri) {
				return allResourceUris;
			}

			@Override
			public Resource getResource(final URI uri) {
				return resourceSet.getResource(uri, true);
			}

			@Override
			public boolean isAvailableInContext_ActiveTC() {
				return false;
			}

			@Override
			public boolean hasActiveTC(final Path path) {
				return false;
			}

			@Override
			public boolean isActiveOrBuiltTC(final Path tcPath) {
				return tcPath.normalize().equals(tcjsFile.normalize());
			}
		};
		AllRTGlobalScopeProvider.setSourceLocationProvider(iSourceLocationProvider);

		endStep();
		if(messages.wereErrors()) {
			return;
		}

		// Rules are enabled before configuration; configuration problems are only warnings, so a
		// bad --ruleConfig does not stop the build.
		RulesConfiguration.enableValidationRules();
		if(this.ruleConfig.isSet()) {
			final String rules = this.ruleConfig.getValue();
			messages.formatInfo("Processing Rule Configurations: %s", rules);
			try {
				RulesConfiguration.get().configureRules(rules, (rule,s) -> {
					try {
						rule.configure(s);
					} catch(final Exception e) {
						messages.formatWarning(e.getMessage());
					}
				});
			} catch(final Exception e) {
				messages.formatWarning("Rules configuration failed: %s", e.getMessage());
			}
		}

		startStep("Loading all Art files");

		// The predefined library is loaded and logged before the model files.
		loadResource(predefinedUri, predefined);

		for(final XtextResource resource : resourceToLoad) {
			loadResource(resource.getURI(), resource);
		}

		endStep();

		// Language access is installed even after load errors, but the errors check below still
		// ends the run.
		final ArtLanguageAccess artLanguageAccess = injector.getInstance(ArtLanguageAccess.class);
		AllRTModelUtils.setArtLanguageAccess(artLanguageAccess);

		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// validate TC files
		startStep("Validating transformation configuration files");
		for(final IJSTransformConfiguration tc : tcs) {
			// The callback carries the property name, which onValidateMessage uses to locate the
			// assignment in the TC file.
			TCChecker.check(tc, artLanguageAccess, predefined,
					(property,msg) -> onValidateMessage(msg, tc, property));
		}
		endStep();

		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// Art Validation

		startStep("Validating Art files");
		for(final XtextResource resource : resourceToLoad) {
			// Cross-references are resolved before validation, so the validator sees linked
			// elements; issues are then sorted by line and column.
			EcoreUtil2.resolveLazyCrossReferences(resource, CancelIndicator.NullImpl);
			final IResourceValidator resourceValidator = resource.getResourceServiceProvider().getResourceValidator();
			if(resourceValidator != null) {
				resourceValidator.validate(resource, CheckMode.ALL, CancelIndicator.NullImpl).stream().sorted(
						Comparator.comparing(Issue::getLineNumber).thenComparing(Issue::getColumn)).toList()
						.forEach(issue -> onValidateMessage(issue, resource));
			}
		}
		endStep();

		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// clean

		if(this.clean.isSet()) {
			startStep("Cleaning generated target projects");
			int i = 0;
			for(final IJSTransformConfiguration tc : tcs) {
				// Same skip rule as generation: the top TC is always cleaned, and later
				// precompiled libraries never are.
				if(i++ > 0 && ArtTC.isPrecompiledLibrary(tc)) {
					continue;
				}
				clean(TCJS.getTargetPath(tc));
			}
			endStep();
			if(messages.wereErrors()) {
				return;
			}
		}

		// transform to C++

		startStep("Transforming Art to C++ and generating Makefiles");
		// The parser cache and generator state are reset once per run, before any TC is
		// transformed.
		ParserUtils.clearCache();
		CPPGeneratorART.init();

		int i = 0;
		for(final IJSTransformConfiguration tc : tcs) {
			if(i++ > 0 && ArtTC.isPrecompiledLibrary(tc)) {
				continue;
			}

			final CPPProject cppProject = CppModelUtil.newProject(TCJS.getTargetProjectName(tc));
			final CPPContainer sourceContainer = MiscUtils.createSourceSubDirectory(tc, cppProject);
			final CPPContainer unitContainer = MiscUtils.createUnitSubDirectory(tc, cppProject);
			final List<CPPSourceFile> sourceFiles = new ArrayList<>();
			final CPPGeneratorART cppGenerator = new CPPGeneratorART(tc, artLanguageAccess, messages, new ArrayList<>());
			final Map<String, String> definedPreprocessorSymbols = ParserUtils.getDefinedSymbols(tc);
			final CPPSourceFile unitFile = cppGenerator.transformUnit(definedPreprocessorSymbols);
			unitContainer.getResources().add(unitFile);

			// Null when this TC owns no .art files, for example when a later TC already claimed
			// all of them.
			final List<XtextResource> resources = tc2Resources.get(tc);
			if(resources != null) {
				for(final XtextResource resource : resources) {
					sourceFiles.addAll(cppGenerator.transform(resource, definedPreprocessorSymbols));
				}
			}

			sourceFiles.addAll(cppGenerator.transformTypeDescriptors(definedPreprocessorSymbols));
			cppGenerator.generateTypeDescriptors();

			// The unit file goes into the source list only after the sources were placed in their
			// container, so it is written but stays in the unit container.
			sourceContainer.getResources().addAll(sourceFiles);
			sourceFiles.add(unitFile);
			CPPGeneratorART.writeFiles(tc, sourceFiles, Collections.emptyList(), messages, env, new CPPSourceFilesInfo(), true, true);
		}
		endStep();

		if(messages.wereErrors()) {
			return;
		}

		// ------------------------------------------------------------------------------
		// build

		final IJSTransformConfiguration topTC = tcs.get(0);
		build(topTC);
		endStep();
	}

	/**
	 * A failed load is logged as an error, but callers keep going, so all failing files are
	 * reported in one run.
	 */
	private void loadResource(final URI uri, final Resource resource) {
		try {
			messages.formatInfo("Loading %s ...", StringUtils.fileStringForAuthorityURI(uri));
			resource.load(null);
		} catch(final IOException e) {
			messages.add(new Message(e));
			messages.formatError("Failed to load resource : " + StringUtils.fileStringForAuthorityURI(uri));
		}
	}

	private void build(final IJSTransformConfiguration tc) {
		final Path targetPath = TCJS.getTargetPath(tc);
		final Path buildPath = TCJS.getTargetBuildPath(tc);
		final String makeArgs = TCJS.getMakeArguments(tc);
		// The word $defaultMakeCommand becomes nmake for Visual Studio TCs and make otherwise, so
		// "$defaultMakeCommand -j4" becomes "make -j4". The \b keeps longer names such as
		// $defaultMakeCommandX from matching.
		final String makeCommand = TCJS.getMakeCommand(tc).replaceAll("\\$defaultMakeCommand\\b", TCJS.isVisualStudio(tc) ? "nmake" : "make");

		// Log files go to the logs folder under the target path, and this instance is registered
		// to receive internal errors.
		if(targetPath != null) {
			final ILogFileManager logFileManager = LogFileManager.getInstance();

			final Path pathToLog = targetPath.resolve("logs");
			logFileManager.setLogFileLocation(pathToLog.toString());
			logFileManager.setInformInternalError(this);
		}

		final List<String> cmdList = new ArrayList<String>();
		// Command and arguments are split into separate process arguments rather than run through
		// a shell.
		cmdList.addAll(Arrays.asList(Env.argumentsToArray(makeCommand)));
		cmdList.addAll(Arrays.asList(Env.argumentsToArray(makeArgs)));

		messages.formatInfo("Build command: %s", cmdList);
		messages.formatInfo("Build location: %s", StringUtils.toForwardSlashes(buildPath.toString()));

		if(this.generate.isSet()) {
			return;
		}

		startStep("Building generated code");
		final ProcessBuilder buildProcess = new ProcessBuilder(cmdList);
		buildProcess.directory(buildPath.toFile());
		// Merging stderr into stdout lets one reader drain all output, so the process cannot stall
		// on a full, unread error pipe.
		buildProcess.redirectErrorStream(true);

		try {
			final Process process = buildProcess.start();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			// All output is read until end of stream before waitFor, and each line is logged as
			// plain text.
			while((line = reader.readLine()) != null) {
				messages.formatText(line);
			}
			final int exitCode = process.waitFor();
			if(exitCode != 0) {
				messages.formatError("Build process finished with error code %d", exitCode);
			}
		} catch(IOException | InterruptedException e1) {
			messages.add(new Message(e1));
		}

	}

	/**
	 * Does nothing for a null or missing path. Failures are collected and reported afterwards, so
	 * one failure does not stop the rest of the deletion.
	 */
	private void clean(final Path path) {
		if(path == null || !Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}

		messages.formatInfo("Deleting " + StringUtils.toForwardSlashes(path.toString()));

		final List<String> errors = new ArrayList<String>();

		deletePathItem(path, errors);

		if(errors.size() > 0) {
			errors.forEach(e -> messages.formatError(e));
		}
	}

	/**
	 * Deletes depth-first: directory contents first, then the directory itself. NOFOLLOW_LINKS
	 * means a symbolic link is removed as a link and its target is not entered. Entries that are
	 * not writable are skipped and recorded.
	 */
	private void deletePathItem(final Path path, final List<String> errors) {
		if(Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
			try(DirectoryStream<Path> entries = Files.newDirectoryStream(path)) {
				for(final Path entry : entries) {
					deletePathItem(entry, errors);
				}
			} catch(final IOException e) {
				errors.add("Failed to access the contents of the directory " + path + ". " + e.getMessage());
			}
		}
		if(Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			if(!Files.isWritable(path)) {
				errors.add("Skipped " + path + " as it's not writable");
			} else {
				try {
					Files.delete(path);
				} catch(final AccessDeniedException e) {
					errors.add("Failed to delete " + path + ". Access is denied.");
				} catch(final DirectoryNotEmptyException e) {
					errors.add(e.getFile() + " cannot be deleted as it's not empty.");
				} catch(final FileSystemException e) {
					errors.add("Failed to delete " + e.getFile() + ". " + e.getReason());
				} catch(final IOException e) {
					errors.add("Failed to delete " + path + ". (" + e.getMessage() + ")");
				}
			}
		}
	}

	// IBindingsContributor

	@Override
	public String getId() {
		// The class name serves as the contributor's identity in TCJS.
		return getClass().getName();
	}

	@Override
	public void contribute(final Bindings bindings) {
		// TC scripts get the same message list under the name MSG, so their output is counted with
		// the compiler's own errors and warnings.
		bindings.put("MSG", messages);
	}

	// IInformInternalError

	@Override
	public void informAboutInternalError(final String message) {
		// Internal errors from the log file manager are counted as errors and raise the exit code.
		if(messages != null) {
			messages.formatError(message);
		}
	}
}
