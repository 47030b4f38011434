/*
 * Syncs code snippets from every generated workspace folder back into the models in one pass,
 * ignoring any command arguments, and returns the JSON list of updated snippets.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.inject.Inject;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class SynchronizeWorkspaceCommand extends StringResultCommand {
  public final String CMD_ID = "art.synchronizeWorkspace";
  @Inject
  private SynchCodeSnippets synchCodeSnippets;
  private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

  @Override
  protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
    ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
    AllRTWorkspaceManager workspaceManager = languageServer.getArtWorkspaceManager();
    // Passing all folders in one call lets SynchCodeSnippets keep the file path only for snippet
    // URIs found in more than one file.
    return info(SynchCodeSnippets.toJson(synchCodeSnippets.synchCodeSnippetsInFolders(workspaceManager.getAllGeneratedWorkspaceFolders())));
  }
}
