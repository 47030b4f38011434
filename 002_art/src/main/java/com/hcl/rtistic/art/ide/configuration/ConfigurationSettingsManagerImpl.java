package com.hcl.rtistic.art.ide.configuration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.CommonEditorSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.configuration.IConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.ConfigurationItem;
import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * Fetches the client's "code-rt" and "editor" settings through an LSP configuration request. It
 * parses them into AllRTSettings and CommonEditorSettings, saves both with
 * ConfigurationSettingsManager and returns the first. If there is no client, the reply is empty or
 * not a JSON object, or any exception occurs, it returns null.
 */
public class ConfigurationSettingsManagerImpl implements IConfigurationSettingsManager{

	@Override
	public AllRTSettings getSettings() {
		// Without a client there is nothing to query, so null is returned.
		LanguageClient languageClient = ArtLanguageServer.getLangClient();
		if (languageClient == null) {
			return null;
		}
		
		ConfigurationItem ci = new ConfigurationItem();
		ci.setSection("code-rt");
		
		ConfigurationItem ci_editor = new ConfigurationItem();
		ci_editor.setSection("editor");
		
		ConfigurationParams params = new ConfigurationParams();
		List<ConfigurationItem> cis = new ArrayList<>();
		// The order of the items fixes the order of the reply: index 0 is "code-rt" and index 1 is
		// "editor".
		cis.add(ci);
		cis.add(ci_editor);
		params.setItems(cis);

		
		CompletableFuture<List<Object>> r = languageClient.configuration(params);
		try {
			// Blocks the calling thread until the client answers.
			List<Object> result = r.get();
			if (result.isEmpty() || !(result.get(0) instanceof JsonObject)) {
				return null;
			}

			Gson g = new Gson();

			AllRTSettings confSettings = g.fromJson((JsonObject) result.get(0), AllRTSettings.class);
			CommonEditorSettings commonSettings = g.fromJson((JsonObject) result.get(1), CommonEditorSettings.class);
			// The settings are saved before returning, so they stay available through
			// ConfigurationSettingsManager.
			ConfigurationSettingsManager.setSavedSettings(confSettings, commonSettings);
			return confSettings;

		} catch (Exception e) {
			// Any failure is logged and turned into a null result.
			LogFileManager.getInstance().printError(e);
			return null;
		}
	}

}
