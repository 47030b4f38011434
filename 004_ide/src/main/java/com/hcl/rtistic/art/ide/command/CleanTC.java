/*
 * Cleans the generated code for a transformation configuration file and for its prerequisites. The
 * TC file is evaluated first, because the target folders are only known from the evaluated
 * configuration, and evaluation messages go into the same result. Only the first configuration
 * that evaluation returns is used. Prerequisite target folders are deleted before the TC's own
 * folder, with precompiled libraries skipped. Each successful delete increments deleteCount and
 * adds the folder URI to the result, which is returned as pretty-printed JSON.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Command handler for cleaning the folder that contains code generated for
 * a transformation configuration. Note that if the TC is based on 
 * a precompiled library, the library code is not cleaned up.
 */
public class CleanTC extends StringResultCommand
{
    public final String CMD_ID = "art.cleanTC";
    
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();
    
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        // The single argument is the TC file URI.
        checkArgumentCount(params, 1, 1);
        // Reusing the CleanAll result type gives both clean commands the same JSON shape.
        CleanAll.CleanResult result = new CleanAll.CleanResult();
        
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        String uri = jsonPrimitive.getAsString();
        
        // parse out the path from the file URI
        Path tcFilePath = AllRTMiscUtils.getPathFromFileURIString(uri);
        
        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
        
        // before we can clean the build folder, we have to find it
        // which means we have to evaluate the TC
        List<IJSTransformConfiguration> tcs = TCJS.evaluate(
            tcFilePath, 
            TCJS.getOutputPath(ConfigurationSettingsManager.getSavedSettings().build.outputFolder), 
            languageServer.getArtWorkspaceManager().getFoldersMap(),
            msg -> result.messages.add(msg.message));
        
        // A null list and an empty list both mean that no configuration was found; if the file
        // defines several configurations, only element 0 is cleaned.
        IJSTransformConfiguration tc = tcs != null && !tcs.isEmpty() ? tcs.get(0) : null;
        // When evaluation fails, the error header is inserted at index 0 so it comes before the
        // evaluation messages already collected, which its trailing colon introduces.
        if (tc != null)
        {
            Path targetPath = TCJS.getTargetPath(tc);
            // Prerequisites are cleaned before the TC's own target folder, in the order returned
            // by getAllPrerequisites.
            for (IJSTransformConfiguration prereqTC : TCJS.getAllPrerequisites(tc))
            {
                // Precompiled library prerequisites keep their code, and a message notes each one
                // that is skipped.
                if (ArtTC.isPrecompiledLibrary(prereqTC))
                {
                    result.messages.add("Skip cleaning precompiled library prerequisite TC " + prereqTC.getId());
                    continue;
                }
                
                Path prereqTargetPath = TCJS.getTargetPath(prereqTC);
                // A false return is reported as a folder that does not exist, and neither the
                // counter nor the URI list changes.
                if (!codeGenManager.deleteAllGeneratedCode(prereqTargetPath, result.messages))
                {
                    result.messages.add("Folder " + prereqTargetPath + " was not deleted (does not exist)!");
                    continue;
                }
                
                result.deleteCount += 1;
                result.cleanedWorkspaceFolders.add(AllRTMiscUtils.toCodeURIString(prereqTargetPath));
            }
            
            // The TC's own folder follows the same rule: its URI is recorded only when the delete
            // succeeds.
            if (!codeGenManager.deleteAllGeneratedCode(targetPath, result.messages))
            {
                result.messages.add("Folder " + targetPath + " was not deleted (does not exist)!");
            }
            else
            {
                result.deleteCount += 1;
                result.cleanedWorkspaceFolders.add(AllRTMiscUtils.toCodeURIString(targetPath));
            }
        }
        else
        {
            // the loading of the TC failed
            result.messages.add(0, "Error: failed to clean due to errors in the TC file '" + tcFilePath.toString() + "':");
        }
        
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String strResult = gson.toJson(result);
        return strResult;
    }

}
