/*
 * Holds the Guice modules given at construction and builds injectors from them, leaving starting
 * on a port or port range, and shutdown, to subclasses.
 */
package com.hcl.rtistic.art.glsp.launch;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.xtext.util.Modules2;

public abstract class ArtDiagramServerLauncher {

	private final List<Module> modules = new ArrayList<>();

	public ArtDiagramServerLauncher(final Module... additionalModules) {
		Stream.of(additionalModules).forEach(modules::add);
	}

	/**
	 * Each call builds a new injector, mixing the modules with Modules2.mixin in the order they
	 * were given.
	 */
	public Injector createInjector() {
		Module[] array = new Module[modules.size()];
		modules.toArray(array);
		return Guice.createInjector(Modules2.mixin(array));
	}

	public abstract void start(String hostname, int port);
	
	public abstract void start(String hostname, int[] portRange);

	public abstract void shutdown();

}
