/*
 * Builds the language-server injector by mixing the runtime module with the IDE module, so IDE
 * bindings are layered over the standalone runtime ones.
 */
package com.hcl.rtistic.art.ide;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.hcl.rtistic.art.AllRTRuntimeModule;
import com.hcl.rtistic.art.AllRTStandaloneSetup;

import org.eclipse.xtext.util.Modules2;

/**
 * Initialization support for running Xtext languages as language servers.
 */
public class AllRTIdeSetup extends AllRTStandaloneSetup {

    @Override
    public Injector createInjector() {
        return Guice.createInjector(Modules2.mixin(new AllRTRuntimeModule(), new AllRTIdeModule()));
    }
}
