/*
 * Deletes the generated code in every workspace folder that the workspace manager reports as
 * generated output, and returns a JSON summary of the work. Folders are listed only when the
 * connected client is an ArtLanguageClient; otherwise the list is empty and the JSON reports zero
 * deletions. Each folder's URI is recorded before its delete is attempted, so
 * cleanedWorkspaceFolders also lists folders whose delete failed, while deleteCount counts only
 * deletes that succeeded.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Command handler for cleaning all folders that contain code generated from a .art file.
 */
public class CleanAll extends StringResultCommand
{
    public final String CMD_ID = "art.cleanAll";
    
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();
    
    // the JSON to return 
    public static class CleanResult
    {
        int deleteCount;
        List<String> cleanedWorkspaceFolders = new ArrayList<String>();
        List<String> messages;
        
        CleanResult()
        {
            this.deleteCount = 0;
            this.messages = new ArrayList<String>();
        }
    }
    
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        // The command takes no arguments.
        checkArgumentCount(params, 0, 0);
        CleanResult result = new CleanResult();
        
        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
        LanguageClient languageClient = access.getLanguageClient();
        
        // The client type decides whether the workspace manager is asked for folders at all.
        List<Path> generated = (languageClient instanceof ArtLanguageClient) ? 
            languageServer.getArtWorkspaceManager().getAllGeneratedWorkspaceFolders() : Collections.emptyList();
        
        for (Path targetPath : generated)
        {
            // delete the generated code in the target folder
            result.cleanedWorkspaceFolders.add(AllRTMiscUtils.toCodeURIString(targetPath));
            // deleteAllGeneratedCode appends its own messages to the shared list; a false return
            // only skips the counter increment, because the folder URI has already been added.
            if (!codeGenManager.deleteAllGeneratedCode(targetPath, result.messages))
            {
                continue;
            }
            
            result.deleteCount += 1;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String strResult = gson.toJson(result);
        return strResult;
    }

}
