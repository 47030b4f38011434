/*
 * Evaluates TC source text sent by the client and checks the first configuration it defines
 * against a resource of the project that contains the TC file. All diagnostics are returned as
 * JSON. Evaluation errors are collected through a callback, with line and column taken from a
 * ScriptException when one is present. If evaluation yields no configuration, or no project
 * contains the file, an error is appended and the messages collected so far are returned at once.
 * Otherwise TCChecker reports each problem through a callback that adds a source location and a
 * documentation link before collecting the message.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.tc.ArtTC;
import com.hcl.rtistic.art.tc.validation.TCChecker;
import com.hcl.rtistic.art.tc.validation.TCDiagnosticMessage;
import com.hcl.rtistic.art.validation.RulesConfiguration;
import com.hcl.xtools.transform.tcjs.TCJS;
import com.hcl.xtools.transform.tcjs.api.IJSLoader;
import com.hcl.xtools.transform.tcjs.api.IJSTransformConfiguration;
import com.hcl.xtools.transform.tcjs.api.ITCDescriptor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptException;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.ProjectManager;

// evaluate the provided TC code and check it against
// the first resource of the project containing the TC file
public class EvaluateTC extends StringResultCommand {

    /**
     * Language access handed to TCChecker for its model checks.
     */
    @Inject
    private ArtLanguageAccess artLanguageAccess;
    
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();
    
    public final String CMD_ID = "art.evaluateTC";
    
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
        
        // Two arguments are expected: the TC file URI and the TC content to evaluate, which is
        // used in place of the file's saved text.
        checkArgumentCount(params, 2, 2);
        
        Gson g = new Gson();
        
        // Both callbacks append to this list, so evaluation messages come before checker messages.
        List<TCDiagnosticMessage> clientMsgs = new ArrayList<>();
        
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        // get the TC file path from its file URI
        Path tcPath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
        
        jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
        String content = jsonPrimitive.getAsString();
        
        // get the list of folders currently in the workspace
        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
        AllRTWorkspaceManager wsManager = languageServer.getArtWorkspaceManager();
        
        List<IJSTransformConfiguration> tcs = TCJS.evaluateContent(
            tcPath, 
            content, 
            wsManager.getFoldersMap(),
            true,
            evalError -> {
                int line = 0, column = 0;
                
                // the location info can be set from the ScriptException.
                if (evalError.exception != null && evalError.exception instanceof ScriptException)
                {
                    line = ((ScriptException)evalError.exception).getLineNumber();
                    column = ((ScriptException)evalError.exception).getColumnNumber();
                }
                
                // A null message is replaced with a generic text, so every diagnostic has some
                // text.
                String msg = evalError.message != null ? evalError.message : "Error in evaluating TC";
                
                // add the eval error as a client message
                clientMsgs.add(new TCDiagnosticMessage(msg, line, column, evalError.kind, TCDiagnosticMessage.Source.EVALUATION));
            });
        
        // Evaluation messages that were already collected are returned together with this error.
        if (tcs == null || tcs.isEmpty())
        {
            // there's an evaluation error when tcs are null
            clientMsgs.add(TCDiagnosticMessage.error("No transformation configuration is defined in this TC file"));
            
            // return
            return g.toJson(clientMsgs);
        }
        
        // there is in fact at least one TC
        
        // we will only perform checking on the first TC
        IJSTransformConfiguration tc = tcs.get(0);
           
        // use workspace manager to get the resource set
        ProjectManager projectManager = 
                wsManager.getProjectManager(URI.createFileURI(tcPath.toString()));
        
        // No project manager means the checker has no resource to validate against, so checking
        // stops here.
        if (projectManager == null)
        {
            clientMsgs.add(TCDiagnosticMessage.error("No project found containing TC file: " + tcPath.toString()));
            
            // return
            return g.toJson(clientMsgs);
        }
        
        // we will only validate against the first resource
        Resource res = getProjectResource(projectManager);
        
        // check TC
        TCChecker.check(tc, artLanguageAccess, res, (property, msg)-> {
            // The assignment position lets the client mark the exact property text; when it is
            // null, the message keeps whatever location it already had.
            IJSLoader.PropertyAssignmentInfo info = TCJS.getPropertyAssignmentInfo(tc, property);
            if (info != null)
                msg.setLocation(info.posStartLine, info.posStartColumn, info.posEndLine, info.posEndColumn);
            
            // set the doc URL
            String docLink = "";
            // A rule with a customDocUri is linked to that path on the documentation site; any
            // other message is linked to the property's anchor on the transformation
            // configurations page.
            RulesConfiguration.Rule rule = RulesConfiguration.get().getRule(msg.ruleId);
            if (rule != null && (rule.customDocUri != null))
            {
                docLink = "https://secure-dev-ops.github.io/code-realtime" + rule.customDocUri;
                msg.setDocLink(docLink);
            }
            else
            {
                // use standard doc link
                ITCDescriptor descriptor = ArtTC.getDescriptor();
                // Without a descriptor, no anchor can be built and the message gets no link.
                if (descriptor != null)
                {
                    // The anchor is the alias-translated short name in lower case; for example, a
                    // translated name "targetFolder" gives the anchor "#targetfolder".
                    String propertyShortName = descriptor.translatePropertyAlias(descriptor.shortName(property));
                    docLink = "https://secure-dev-ops.github.io/code-realtime/building/transformation-configurations/#"
                        + propertyShortName.toLowerCase();
                    msg.setDocLink(docLink);
                }
            }
            clientMsgs.add(msg);
        });
        
        // return
        if (clientMsgs.isEmpty())
        {
            // "Success" is returned only when no message at all was collected, so a lone warning
            // still produces the JSON list.
            return "Success";
        }
        return g.toJson(clientMsgs);
    }
}
