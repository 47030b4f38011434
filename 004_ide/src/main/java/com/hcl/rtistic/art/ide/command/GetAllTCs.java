/*
 * Lists the .tcjs files found in the source folders of each workspace folder's project and returns
 * them as a JSON array. Workspace folders with no project config are skipped. Files are enumerated
 * through the injected file system scanner and filtered by extension. Each entry pairs the decoded
 * file name with the code URI of the workspace folder it came from.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.util.IFileSystemScanner;
import org.eclipse.xtext.workspace.IProjectConfig;
import org.eclipse.xtext.workspace.ISourceFolder;

public class GetAllTCs extends StringResultCommand {
    
    public final String CMD_ID = "art.getAllTCs";
    
    /**
     * Scanner that getAllResources uses to walk each source folder.
     */
    @Inject
    private IFileSystemScanner fileSystemScanner;
    
    private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {

        checkArgumentCount(params, 0, 0);
        
        ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
        AllRTWorkspaceManager workspaceManager = languageServer.getArtWorkspaceManager();
        Map<String, Path> workspaceFolders = workspaceManager.getFoldersMap();
        List<TCInfo> result = new ArrayList<>();
        for (Map.Entry<String, Path> entry : workspaceFolders.entrySet())
        {
            Path workspaceFolderPath = entry.getValue();
            IProjectConfig projConfig = workspaceManager.getProjectConfig(workspaceFolderPath);
            // A workspace folder without a project config contributes no entries.
            if (projConfig == null)
            {
                continue;
            }
            
            for (ISourceFolder sourceFolder : projConfig.getSourceFolders())
            {
                // The extension check is exact and case-sensitive, so "app.TCJS" is not listed.
                for (URI file : sourceFolder.getAllResources(fileSystemScanner))
                {
                    // only collect TC files
                    if (!"tcjs".equals(file.fileExtension())) continue;
                    // Only the last segment is kept, percent-decoded: "my%20tc.tcjs" becomes "my
                    // tc.tcjs". Files with the same name in two source folders therefore give two
                    // entries with identical names.
                    result.add(new TCInfo(URI.decode(file.lastSegment()), AllRTMiscUtils.toCodeURIString(workspaceFolderPath)));
                }
            }
        }

        return new Gson().toJson(result);
    }

    /**
     * Gson writes each entry as an object with the fields name and workspaceFolder.
     */
    private static class TCInfo
    {
        public final String name;
        public final String workspaceFolder;
 
        public TCInfo(String name, String wf)
        {
            this.name = name;
            this.workspaceFolder = wf;
        }
    }
}
