/*
 * Runtime module for command-line use. It keeps all standard AllRT bindings and binds the
 * configuration-settings manager to a singleton whose getSettings returns null, so command-line
 * callers get no settings object.
 */
package com.hcl.rtistic.art;

import com.google.inject.Binder;
import com.google.inject.Singleton;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.IConfigurationSettingsManager;

public class AllRTCmdLineModule extends AllRTRuntimeModule {
	
	public static class CmdLineConfiguration implements IConfigurationSettingsManager {
		@Override
		public AllRTSettings getSettings() {
			return null;
		}
	}
	
	@Override
	public void configure(Binder binder) {
		super.configure(binder);
		binder.bind(IConfigurationSettingsManager.class).to(CmdLineConfiguration.class).in(Singleton.class);
	}

}
