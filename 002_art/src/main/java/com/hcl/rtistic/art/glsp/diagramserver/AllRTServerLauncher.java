/*
 * Parses command-line options for three server ports and a Theia client flag, then builds one GLSP
 * server module with a base diagram module plus structure and class diagram variants. It starts
 * the language server and the debug server on their own threads, and starts the diagram server
 * last. The launcher is created before the threads because each thread receives its injector and
 * its ArtGLSPServer. A port left at -1 selects the range-based launch for that server, and the
 * Theia flag together with the isDocker environment variable chooses the host name.
 */
package com.hcl.rtistic.art.glsp.diagramserver;

import com.google.inject.Singleton;
import com.hcl.rtistic.art.AllRTRuntimeModule;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.glsp.ArtGLSPModule;
import com.hcl.rtistic.art.glsp.ArtGLSPServer;
import com.hcl.rtistic.art.glsp.features.directediting.StateDiagramApplyLabelEditOperationHandler;
import com.hcl.rtistic.art.glsp.features.directediting.StructureAndClassDiagramApplyLabelEditOperationHandler;
import com.hcl.rtistic.art.glsp.launch.ArtDiagramAndTextServerLauncher;
import com.hcl.rtistic.art.glsp.model.ClassDiagramModelLoader;
import com.hcl.rtistic.art.glsp.model.StructureDiagramModelLoader;
import com.hcl.rtistic.art.glsp.server.features.core.model.ClassDiagramRefreshActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.StateDiagramRefreshActionHandler;
import com.hcl.rtistic.art.glsp.server.features.core.model.StructureDiagramRefreshActionHandler;
import com.hcl.rtistic.art.ide.AllRTIdeModule;
import com.hcl.rtistic.art.ide.AllRTServerModule;
import com.hcl.rtistic.art.ide.IDiagramServer;

import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.core.data.ILayoutMetaDataProvider;
import org.eclipse.glsp.layout.ElkLayoutEngine;
import org.eclipse.glsp.server.actions.ActionHandler;
import org.eclipse.glsp.server.di.MultiBinding;
import org.eclipse.glsp.server.di.ServerModule;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;
import org.eclipse.glsp.server.operations.OperationHandler;
import org.eclipse.glsp.server.protocol.GLSPServer;

public final class AllRTServerLauncher {

	/**
	 * Long option names read from the parsed command line; the Theia flag is not an option of its
	 * own but a key looked up among the -D property pairs.
	 */
	public static final String OPTION_DIAGRAM_SERVER_PORT = "diagramServerPort";
	public static final String OPTION_LANGUAGE_SERVER_PORT = "languageServerPort";
	public static final String OPTION_DEBUG_SERVER_PORT = "debugServerPort";
	public static final String OPTION_IS_THEIA_CLIENT = "isTheia";

	public static final int DIAGRAM_SERVER_PORT_DEFAULT_VALUE = 5007;
	public static final int LANGUAGE_SERVER_PORT_DEFAULT_VALUE = 5008;

	/**
	 * Two-element port ranges given to the launchers whenever the matching port option is missing
	 * or is not a number.
	 */
	public static final int[] DIAGRAM_SERVER_PORT_RANGE = { 5001, 5100 };
	public static final int[] LANGUAGE_SERVER_PORT_RANGE = { 5701, 5800 };
	public static final int[] DEBUG_SERVER_PORT_RANGE = {5801, 5900 };

	private AllRTServerLauncher() {
	}

	public static void main(final String[] args) {
		String hostName = "localhost";

		// -1 means no explicit port, which later selects the range-based launch for that server.
		int diagramServerPort = -1;
		int languageServerPort = -1;
		int debugServerPort = -1;

		// false: web based client; true: theia client
		String isTheiaClient = "false";

		// Registers the ELK layered algorithm's metadata before any server module or launcher is
		// created.
		ElkLayoutEngine.initialize(new ILayoutMetaDataProvider[] { new LayeredMetaDataProvider() });

		// Setting options for command line arguments
		Options options = new Options();

		Option diagramServerPortOption = new Option(null, OPTION_DIAGRAM_SERVER_PORT, true, "Diagran Server Port");
		options.addOption(diagramServerPortOption);

		Option languageServerPortOption = new Option(null, OPTION_LANGUAGE_SERVER_PORT, true, "Language Server Port");
		options.addOption(languageServerPortOption);

		Option debugServerPortOption = new Option(null, OPTION_DEBUG_SERVER_PORT, true, "Debug Server Port");
		options.addOption(debugServerPortOption);

		// Accepts property=value pairs: valueSeparator with two arguments splits each pair on '='
		// so that getOptionProperties can return them as Properties.
		Option isTheiaClientOption = Option.builder()
			.longOpt("D")
			.argName( "property=value" )
			.hasArgs()
			.valueSeparator()
			.numberOfArgs(2)
			.desc("Is Theia Client" )
			.build();
		options.addOption(isTheiaClientOption);

		// Read command line arguments
		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = null;

		// Any exception from parsing is caught with no action, leaving every port at -1 and the
		// client flag at "false", so all servers fall back to port ranges on localhost.
		try {
			cmd = parser.parse(options, args);
			if (cmd != null) {

				// Parsing the diagram server port option
				diagramServerPort = getValidPortValue(cmd.getOptionValue(OPTION_DIAGRAM_SERVER_PORT, ""), -1);

				// Parsing the language server port option
				languageServerPort = getValidPortValue(cmd.getOptionValue(OPTION_LANGUAGE_SERVER_PORT, ""), -1);
				
				// Parsing the debug server port option
				debugServerPort = getValidPortValue(cmd.getOptionValue(OPTION_DEBUG_SERVER_PORT, ""), -1);

				// Parsing the Theia client option
				if (cmd.hasOption("D")) {
					Properties properties = cmd.getOptionProperties("D");
					// Yields null when -D is given without an isTheia key; the later "true".equals
					// check treats null like false.
					isTheiaClient = properties.getProperty("isTheia");
				}

			}
		} catch (Exception e) {
		}

		// IDiagramServer is bound to ArtGLSPServer in singleton scope, so the injector hands out
		// one instance for that interface; the plain ArtGLSPModule registers the base diagram
		// type.
		ServerModule serverModule = new ServerModule() {

			@Override
			public void configure() {
				super.configure();
				bind(IDiagramServer.class).to(ArtGLSPServer.class).in(Singleton.class);
			}

			@Override
			protected Class<? extends GLSPServer> bindGLSPServer() {
				return ArtGLSPServer.class;
			}
		}.configureDiagramModule(new ArtGLSPModule());

		// For structure diagram
		serverModule.configureDiagramModule(new ArtGLSPModule() {

			@Override
			public String getDiagramType() {
				return ArtDiagramType.STRUCTURE_DIAGRAM.toString();
			}

			@Override
			protected Class<? extends SourceModelStorage> bindSourceModelStorage() {
				return StructureDiagramModelLoader.class;
			}

			@Override
			protected void configureActionHandlers(final MultiBinding<ActionHandler> bindings) {
				super.configureActionHandlers(bindings);
				bindings.rebind(StateDiagramRefreshActionHandler.class, StructureDiagramRefreshActionHandler.class);
			}

			@Override
			protected void configureOperationHandlers(final MultiBinding<OperationHandler<?>> bindings) {
				super.configureOperationHandlers(bindings);
				bindings.rebind(StateDiagramApplyLabelEditOperationHandler.class, StructureAndClassDiagramApplyLabelEditOperationHandler.class);
			}

		});

		// For Class diagram
		serverModule.configureDiagramModule(new ArtGLSPModule() {

			@Override
			public String getDiagramType() {
				return ArtDiagramType.CLASS_DIAGRAM.toString();
			}

			@Override
			protected Class<? extends SourceModelStorage> bindSourceModelStorage() {
				return ClassDiagramModelLoader.class;
			}

			@Override
			protected void configureActionHandlers(final MultiBinding<ActionHandler> bindings) {
				super.configureActionHandlers(bindings);
				bindings.rebind(StateDiagramRefreshActionHandler.class, ClassDiagramRefreshActionHandler.class);
			}

			@Override
			protected void configureOperationHandlers(final MultiBinding<OperationHandler<?>> bindings) {
				super.configureOperationHandlers(bindings);
				bindings.rebind(StateDiagramApplyLabelEditOperationHandler.class, StructureAndClassDiagramApplyLabelEditOperationHandler.class);
			}

		});

		// Theia clients outside Docker use the IPv6 loopback ::1; in every other case, including
		// an unset isDocker variable, the host stays "localhost".
		if("true".equals(isTheiaClient) && !"true".equals(System.getenv("isDocker"))) {
			hostName="::1";
		}

		final ArtDiagramAndTextServerLauncher launcher = new ArtDiagramAndTextServerLauncher(new AllRTRuntimeModule(),
				new AllRTIdeModule(), serverModule, new AllRTServerModule());

		CustomThread languageServerThread = null;
		// An explicit port uses the single-port constructor; otherwise the range constructor sets
		// portRange, which makes the thread launch over the range.
		if(languageServerPort != -1) {
			languageServerThread = new CustomThread(hostName, languageServerPort, launcher.getInjector(), launcher.getArtGLSPServer());
		} else {
			int [] languageServerPortRange = LANGUAGE_SERVER_PORT_RANGE;
			languageServerThread = new CustomThread(hostName, languageServerPortRange, launcher.getInjector(), launcher.getArtGLSPServer());
		}
		languageServerThread.start();

		DebugThread debugServerThread = null;
		if(debugServerPort != -1) {
			debugServerThread = new DebugThread(hostName, debugServerPort, launcher.getInjector(), launcher.getArtGLSPServer());
		} else {
			int [] debugServerPortRange = DEBUG_SERVER_PORT_RANGE;
			debugServerThread = new DebugThread(hostName, debugServerPortRange, launcher.getInjector(), launcher.getArtGLSPServer());
		}
		debugServerThread.start();

		// The diagram server is started only after both background threads have been started.
		if(diagramServerPort == -1) {
			int [] diagramServerPortRange = DIAGRAM_SERVER_PORT_RANGE;
			launcher.start(hostName, diagramServerPortRange);
		} else {
			launcher.start(hostName, diagramServerPort);
		}

	}

	/**
	 * Returns the parsed integer, or defaultValue when parsing throws; for example "" or "abc"
	 * give -1 here, and "5009" gives 5009.
	 */
	private static int getValidPortValue(String value, int defaultValue) {    	
		int port;
		try {
			port = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			port = defaultValue;
		}
		return port;
	}

}
