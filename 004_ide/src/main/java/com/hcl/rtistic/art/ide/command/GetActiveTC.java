/*
 * Finds the filesystem path of the active TC for a given file. It asks the language server for the
 * active TC name, then asks the workspace manager for the build settings that apply to the file,
 * and resolves the name against the folder holding those settings. An empty string is returned
 * when either lookup yields nothing.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class GetActiveTC extends StringResultCommand {
    
    public final String CMD_ID = "art.getActiveTC";
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

        checkArgumentCount(params, 1, 1);
        
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        // convert the file URI into a path
        String uri = jsonPrimitive.getAsString();
        Path filePath = AllRTMiscUtils.getPathFromFileURIString(uri);
        
        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
        // The active TC is resolved against the build settings folder; for example,
        // "../tc/app.tcjs" with settings folder /ws/cfg becomes /ws/tc/app.tcjs after normalize.
        String activeTC = languageServer.getActiveTC(filePath);
        
        if (activeTC == null)
        {
            return "";
        }
                              
        AllRTWorkspaceManager.BuildSettingsInfo bsi = languageServer
                .getArtWorkspaceManager()
                .getBuildSettingsForFile(filePath);
        // Build settings must exist before their folder is used, even though only
        // buildSettingsFolder is read below.
        if (bsi == null || bsi.buildSettings == null)
        {
            return "";
        }
        
        Path activeTCPath = bsi.buildSettingsFolder.resolve(activeTC).normalize();
        return activeTCPath.toString();
    }

}
