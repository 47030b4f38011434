package com.hcl.rtistic.art.ide.command;

import com.google.gson.JsonPrimitive;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class SetActiveTC extends StringResultCommand {
	final public String CMD_ID = "art.setActiveTC";

    /** The code generation manager for managing code generations (transformations). */
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

    /**
     * Sets a new active TC via ArtLanguageServer.
     * 
     * The TC file is evaluated first. All prerequisite TCs of the evaluated TC are
     * set as active before the new TC itself is set as active. Errors from setting
     * any of the TCs are collected and returned together as one error message.
     */
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access)
    {
        checkArgumentCount(params, 1, 1);
        // The single argument is the TC file URI. It is converted to a path for evaluation, but
        // the URI string itself is what gets activated.
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        String uri = jsonPrimitive.getAsString();

        Path tcFilePath = AllRTMiscUtils.getPathFromFileURIString(uri);

        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();

        // Evaluate the TC file
        List<IJSTransformConfiguration> tcs = 
                TCJS.evaluate(
                	tcFilePath,
                	TCJS.getOutputPath(
                		ConfigurationSettingsManager.getSavedSettings().build.outputFolder
                		),
                	languageServer.getArtWorkspaceManager().getFoldersMap()
                );

        // A TC that cannot be evaluated gets an error string, and no TC is made active.
        if( tcs == null || tcs.isEmpty()) {
            return error("Failed to load TC: " + uri);
        }

        // Only the first configuration returned is activated together with its prerequisites.
        IJSTransformConfiguration tc = tcs.get(0);
        StringBuffer errorMessage = new StringBuffer();
        
        // Set all prerequisite TCs of the TC as active first
        for( IJSTransformConfiguration prereqTC : TCJS.getAllPrerequisites(tc))
        {
            // A failing prerequisite does not stop the remaining ones or the TC itself. All
            // failure messages are collected, one per line.
            String tcPath = prereqTC.getId();
            try
            {
                languageServer.setActiveTC(tcPath);
            }
            catch(Exception e)
            {
                if(!errorMessage.isEmpty()) {
                    errorMessage.append(System.lineSeparator());
                }
                errorMessage.append(e.getMessage());
            }
        }

        try
        {
            languageServer.setActiveTC(uri);
        }
        catch(Exception e)
        {
            if(!errorMessage.isEmpty()) {
                errorMessage.append(System.lineSeparator());
            }
            errorMessage.append(e.getMessage());
        }

        // Any collected failure makes the whole command report an error, even if the TC itself
        // became active.
        return errorMessage.isEmpty() ? "Success" : error(errorMessage.toString());
    }


}
