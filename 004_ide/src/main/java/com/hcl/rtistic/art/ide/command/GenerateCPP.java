/*
 * Triggers immediate C++ code generation for one resource given by its file URI. The URI is turned
 * into a path and then back into an EMF URI, which is passed to the code generation manager. It
 * returns "Success" once immediateCodeGen returns, without checking any outcome.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Command handler for immediately generating C++ code for a resource
 * given by its file URI
 */
public class GenerateCPP extends StringResultCommand
{
    public final String CMD_ID = "art.generate";
    
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        // The single argument is the resource's file URI.
        checkArgumentCount(params, 1, 1);
        
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        Path path = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
        // Going through Path means the EMF URI uses the string form that Path.toUri produces, not
        // the client's original spelling of the URI.
        URI resourceUri = URI.createURI(path.toUri().toString());

        codeGenManager.immediateCodeGen(resourceUri);

        return "Success";
    }
}
