package com.hcl.rtistic.art;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.hcl.rtistic.art.artlang.ArtlangPackage;

import org.eclipse.emf.ecore.EPackage;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 * The command-line setup: its injector comes from {@link AllRTCmdLineModule}.
 */
public class AllRTStandaloneSetup extends AllRTStandaloneSetupGenerated {

	public static void doSetup() {
		new AllRTStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	@Override
	public Injector createInjector() {
		return Guice.createInjector(new AllRTCmdLineModule());
	}

	@Override
	public void register(Injector injector) {
		// the grammar imports the metamodel, so the generated setup does not register it
		EPackage.Registry.INSTANCE.put(ArtlangPackage.eNS_URI, ArtlangPackage.eINSTANCE);
		super.register(injector);
	}
}
