package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.gen.cpp.CodeSnippets;
import com.hcl.rtistic.art.ide.AllRTWorkspaceManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.codegen.CodeGenManager;
import com.hcl.rtistic.art.ide.codegen.ICodeGenManager;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Command to synchronize (ie. add back in) modifications back to R-Tistic
 * models code snippets.
 */
public class SynchCodeSnippets extends StringResultCommand {
  public final String CMD_ID = "art.synchCodeSnippets";
  
  public static final class UpdatedSnippetInfo {
    public final String uri;
    /**
     * For internal use the path to the .cpp or .h file where the snippet was
     * updated. When the info is used in their json format, the cppFilePath value
     * is null after execute() processing.
     */
    public String cppFilePath;
    public UpdatedSnippetInfo(String uri, String cppFilePath) {
      this.uri = uri;
      this.cppFilePath = cppFilePath;
    }
  }
  
  /** Result returned as JSON */
  public static final class UpdatedSnippetsResult {
    public final int count;
    public final List<UpdatedSnippetInfo> snippets;
    public UpdatedSnippetsResult(List<UpdatedSnippetInfo> snippets) {
      this.snippets = snippets;
      // count is fixed when the result is built and does not follow later changes to the list.
      this.count = snippets.size();
    }
  }
  
  /**
   * Gson skips null fields by default, so entries whose cppFilePath was cleared have only a uri in
   * the JSON.
   */
  public static String toJson(List<UpdatedSnippetInfo> snippets) {
    Gson gson = new GsonBuilder().setPrettyPrinting().create();
    return gson.toJson(new UpdatedSnippetsResult(snippets));
  }
  
  @Inject private ILocationInFileProvider locationInFileProvider;
  private ICodeGenManager codeGenManager = CodeGenManager.getInstance();

  @Override
  protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) {
    checkArgumentCount(params, 1, 1);
    
    // The single argument must be a JSON string holding a file URI. Any other JSON type fails this
    // cast.
    JsonPrimitive jsonPrimitive = (JsonPrimitive)params.getArguments().get(0);
    Path cppFilePath = AllRTMiscUtils.getPathFromFileURIString(jsonPrimitive.getAsString());
    
    // We'll only accept .cpp or .h file paths
    if (!cppFilePath.toString().endsWith(".cpp") && !cppFilePath.toString().endsWith(".h")) {
      // Files that are not .cpp/.h, or that lie outside a generated folder of a workspace project,
      // return an empty string rather than JSON.
      return ""; // no need to report anything here
    }
    
    // Limit processing to the generated folder in a workspace project
    ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
    AllRTWorkspaceManager workspaceManager = languageServer.getArtWorkspaceManager();    
    org.eclipse.emf.common.util.URI cppFileUri = org.eclipse.emf.common.util.URI.createURI(cppFilePath.toUri().toString());
    org.eclipse.emf.common.util.URI workspaceFolder = workspaceManager.getProjectBaseDir(cppFileUri);
    if (workspaceFolder == null) {
      return ""; // no need to report anything here
    }
    
    Path wsFolderPath = AllRTMiscUtils.getPathFromFileURIString(workspaceFolder.toString());
    if (!AllRTWorkspaceManager.isGeneratedFolder(wsFolderPath)) {
      return ""; // no need to report anything here
    }
    
    List<UpdatedSnippetInfo> updated = synchCodeSnippetsInFile(cppFilePath);
    return info(toJson(updated));
  }

  /**
   * Synchronize code snippets found in the .cpp and .h files of a folder.
   * 
   * @param folder
   */
  public List<UpdatedSnippetInfo> synchCodeSnippetsInFolder(Path folder) {
    return synchCodeSnippetsInFolders(Collections.singletonList(folder));
  }
  
  /**
   * Synchronize code snippets found in the .cpp and .h files of the given folders.
   * 
   * @param folders
   */
  public List<UpdatedSnippetInfo> synchCodeSnippetsInFolders(Iterable<Path> folders) {
    List<UpdatedSnippetInfo> updated = new ArrayList<UpdatedSnippetInfo>();
    // Keep a running list of raw URIs in same order added to updated list for postprocessing
    List<String> rawUris = new ArrayList<>();
    // we need to collect all uris and map them to containing cpp files
    // to gather candidates for removal from update returns 
    Map<String, Set<String>> candidatesByRawUri = new HashMap<String, Set<String>>();
    for (Path folder : folders) {
      // Files.walk recurses into subfolders. If a folder cannot be walked, it is logged and the
      // remaining folders are still processed.
      try (Stream<Path> paths = Files.walk(folder)) {
        // Get the paths in the folder for cpp or h file
        List<Path> cppFiles = paths
            .filter((p) -> (p.toString().endsWith(".cpp") || p.toString().endsWith(".h")))
            .collect(Collectors.toList());
        for (Path file : cppFiles) {
          // Get the list of contained snippet uris and the contents between the
          // tags
          List<String[]> fileSnippets = extractSnippetsFromFile(file);
          
          for(String[] s : fileSnippets) {
            // Every snippet found is recorded here, even ones that end up unchanged. The file
            // count reflects all occurrences, not just the updated ones.
            candidatesByRawUri.computeIfAbsent(s[0], k->new HashSet<>()).add(file.toString());
          }
          
          if (!fileSnippets.isEmpty()) {
            // Now apply the snippet changes found
            synchronizeCode(fileSnippets, file, updated, rawUris);
          }
        }
      } catch (IOException e) {
        LogFileManager.getInstance().error("Failed to walk folder: " + folder.toString(), e);
      }
    }
    
    // Drop the file reference when the snippet uri is found in only one file
    for (int i =0; i < updated.size(); ++i) {
      Set<String> candidates = candidatesByRawUri.getOrDefault(rawUris.get(i), Collections.emptySet());
      if (candidates.size() <= 1) {
        updated.get(i).cppFilePath = null;
      }
    }
    return updated;
  }
  
  /** 
   * Synchronize code snippets for single file (ie. when opening or saving a modified
   * .cpp file in the editor).
   * 
   * @param modifiedFile A .cpp or .h file path. 
   * @return list of updated snippet references. 
   */
  public List<UpdatedSnippetInfo> synchCodeSnippetsInFile(Path modifiedFile) {
    // An unreadable file is logged and yields no snippets, so nothing is synchronized for it.
    List<String[]> snippets = extractSnippetsFromFile(modifiedFile);
    if(snippets.isEmpty()) {
      return Collections.emptyList();
    }
    List<UpdatedSnippetInfo> updated = new ArrayList<UpdatedSnippetInfo>();
    // The raw URI list is discarded here because paths are always cleared for a single file.
    synchronizeCode(snippets, modifiedFile, updated, new ArrayList<>());
    // The file path is not included in the results
    for(UpdatedSnippetInfo u : updated) {
      u.cppFilePath = null;
    }
    return updated;
  }
  
  /**
   * Extract the list of snippet references to model elements in a file along
   * with the code block that was edited.
   * 
   * @param modifiedFile the absolute path to the file that was changed
   * @return list of String[] with guid full URI value in [0] and changed code block value in [1]
   */
  private List<String[]> extractSnippetsFromFile(Path modifiedFile) {
    List<String[]> snippets = new ArrayList<>();
    
    try {
      String content = Files.readString(modifiedFile);
      // Each //{{{USR ... //}}}USR block is a separate syncable snippet
      String snippetRegex = "\\/\\/\\{\\{\\{USR\\h+([\\S\\s]*?)\\R\\h*\\/\\/\\}\\}\\}USR";
      // Each //{{{USR <uri> ... //}}}USR block is one match. The lazy group stops at the first
      // closing tag, so adjacent blocks stay separate. The closing tag must start its own line,
      // with only horizontal whitespace before it.
      Pattern pattern = Pattern.compile(snippetRegex, Pattern.MULTILINE);
      Matcher matcher = pattern.matcher(content);
      while (matcher.find()) {
        // We can have multiple snippets per file
        for (int i = 1; i <= matcher.groupCount(); i++) {
          String snippet = matcher.group(i);
          // Split uri from code text
          String[] snippetGroup = snippet.split("\\R", 2);
          if (snippetGroup.length == 2) {
            snippets.add(snippetGroup);
          }
        }
      }
    } catch (IOException e) {
      LogFileManager.getInstance().error("Failed to read modified file: " + modifiedFile.toString(), e);
    }
    
    return snippets;
  }
  
  /**
   * Synchronizes the code snippets to their corresponding model elements
   * 
   * @param snippets the snippets (0 = snippet guid, 1 = code body)
   * @param modifiedFile the file the snippets were read from
   */
  private void synchronizeCode(List<String[]> snippets, Path modifiedFile, List<UpdatedSnippetInfo> outUpdated, List<String> outRawUris) {
    ArtLanguageServer languageServer = codeGenManager.getArtLanguageServer();
    WorkspaceEdit edit = new WorkspaceEdit();
    for (String[] snippet : snippets) {
      // Find correct xtext resource matching the file URI and get EObject from guid fragment
      org.eclipse.emf.common.util.URI resourceUri = org.eclipse.emf.common.util.URI.createURI(snippet[0]);
      XtextResourceSet resourceSet = languageServer.getXtextResourceSet(resourceUri);
      EObject object = resourceSet.getEObject(resourceUri, true);
      // Skipping here adds to neither output list, which keeps updated and rawUris aligned.
      if (object == null) {
        // Shouldn't happen but we'll skip if for some reason it does
        continue;
      }

      // URI of the resource containing the object
      final String resURI = object.eResource().getURI().toString();
      
      // Synchronize back to model identified by range and skip if no changes
      String syncedCode = CodeSnippets.synchronizeCode(object, snippet[1]);
      // Null means the model already matches the file body, so no edit or result is produced.
      if(syncedCode == null) {
        continue;
      }
      
      TextEdit textEdit = new TextEdit();
      textEdit.setNewText(syncedCode);
      // Convert position offsets to LSP4J positions
      ITextRegion regCode = object instanceof CodeSnippet 
          ? locationInFileProvider.getFullTextRegion(object, ArtlangPackage.Literals.CODE_SNIPPET__CODE, 0)
          : locationInFileProvider.getFullTextRegion(object);
      INode node = NodeModelUtils.getNode(object);
      LineAndColumn start = NodeModelUtils.getLineAndColumn(node, regCode.getOffset());
      LineAndColumn end = NodeModelUtils.getLineAndColumn(node, regCode.getOffset() + regCode.getLength());
      textEdit.setRange(
          new Range(
              new Position(start.getLine() - 1, start.getColumn()),
              new Position(end.getLine() - 1, end.getColumn() - 2)));

      // Group the edits by resource URI
      List<TextEdit> changes = edit.getChanges().get(resURI);
      if (changes != null) {
        changes.add(textEdit);
      } else {
        changes = new ArrayList<TextEdit>();
        changes.add(textEdit);
        edit.getChanges().put(resURI, changes);
      }
      
      // <Resource URI>#<QName>
      String snippetUri = resURI + "#" + AllRTMiscUtils.getFullyQualifiedName(object);
      outUpdated.add(new UpdatedSnippetInfo(snippetUri, modifiedFile.toString()));
      // Add the original snippet uri to aid in processing disambiguation
      outRawUris.add(snippet[0]);
    }
    
    // Only apply edit if there is something to change
    if (edit.getChanges().size() > 0) {
      // The return value of applyEdit is not used
      ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Synchronizing code"));
    }
  }
}
