/*
 * Builds a transformation configuration on request. It takes a folder string and a TC file URI,
 * converts the URI to a path, and passes both to the code generation manager. It returns "Success"
 * when generation reports true, a "Failed:" message when it reports false, and an internal error
 * string when it throws.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Command handler for building a transformation configuration
 */
public class BuildTC extends StringResultCommand
{
    public final String CMD_ID = "art.buildTC";
    /**
     * Shared code generation manager, taken from its singleton accessor.
     */
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();
    
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        // Two arguments are expected: the folder string, which is passed through as given, and the
        // TC file URI.
        checkArgumentCount(params, 2, 2);
        
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        String folder = jsonPrimitive.getAsString();
        
        jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
        String path = jsonPrimitive.getAsString();
        // parse out the path from the file URI
        Path tcFilePath = AllRTMiscUtils.getPathFromFileURIString(path);
        
        // build the TC
        try
        {
            // The flag true is passed straight to generateCodeForTC together with the folder
            // string.
            if (codeGenManager.generateCodeForTC(tcFilePath, true, folder))
            {
                return "Success";
            }
        }
        catch (Exception e)
        {
            return internalError("Building TC " + tcFilePath.toAbsolutePath() + " failed unexpectedly." + e.getMessage());
        }

        // Reached only when generation returned false without throwing.
        return "Failed: Building TC " + tcFilePath.toAbsolutePath() + " failed.";
    }
}
