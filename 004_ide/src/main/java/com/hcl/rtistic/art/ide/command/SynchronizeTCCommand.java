/*
 * Evaluates the TC file named by the single file-URI argument and syncs edited code snippets from
 * the C++ files under its target folder back into the models. TCJS resolves the configuration
 * against the saved build output folder and the workspace folder map, and the injected
 * SynchCodeSnippets does the folder walk and model edits. The result is the JSON list of updated
 * snippets, or an error if no configuration comes back.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class SynchronizeTCCommand extends StringResultCommand {
  public final String CMD_ID = "art.synchronizeTC";
  @Inject private SynchCodeSnippets synchCodeSnippets;
  private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

  @Override
  protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
    checkArgumentCount(params, 1, 1);
    
    JsonPrimitive jsonPrimitive = (JsonPrimitive)params.getArguments().get(0);
    Path tcFilePath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
        
    // Filled by the evaluation callback so that failure messages can be shown in the error text.
    List<String> evalErrorMessages = new ArrayList<>();
    ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
    List<IJSTransformConfiguration> tcs = TCJS.evaluate(tcFilePath, 
        TCJS.getOutputPath(ConfigurationSettingsManager.getSavedSettings().build.outputFolder),
        languageServer.getArtWorkspaceManager().getFoldersMap(),
        msg -> evalErrorMessages.add(msg.message));
    // Only the first configuration is used; a null or empty list both count as failure.
    IJSTransformConfiguration tc = tcs == null || tcs.isEmpty() ? null : tcs.get(0);           
      
    if (tc == null) {
      // Two messages "a" and "b" append "\na\nb"; with no messages, only the path is reported.
      String errorDetails = evalErrorMessages.isEmpty() ? "" : "\n" + String.join("\n", evalErrorMessages);
      return error("Failed to evaluate TC '" + tcFilePath.toString() + "'" + errorDetails);
    }
    
    return info(SynchCodeSnippets.toJson(synchCodeSnippets.synchCodeSnippetsInFolder(TCJS.getTargetPath(tc))));
  }

}
