/*
 * Reads a generated file and pulls out each user code block between the USR start and end markers.
 * The first line of each block names a model element URI and the rest is its code. For each
 * element, CodeSnippets.synchronizeCode gives the new text, and the edits are grouped per .art
 * resource into one workspace edit that the client is asked to apply. A final message tells the
 * client how many snippets changed. A shared enabled flag can be turned off at once or turned back
 * on after a delay; isEnabled exposes it, and synchCodeSnippetsInFile does not read it itself.
 */
package com.hcl.rtistic.art.ide.codesync;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.gen.cpp.CodeSnippets;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Synchronizes user code snippets found in generated files back into
 * the .art model elements they were generated from
 */
public class CodeSyncher
{

	@Inject
	private ArtLanguageServer languageServer;
	
	@Inject
	private ILocationInFileProvider locationInFileProvider;
	
	/**
	 * Holds the timer for a pending re-enable, so that a later enable request can cancel it and
	 * start a new one.
	 */
	private Timer enableSyncTimer = null;
	/**
	 * Atomic because the timer thread writes the flag while other threads read it.
	 */
	private AtomicBoolean enabled = new AtomicBoolean(true);
	
	/**
	 * Disables code synchronization when enable == false.
	 * If enable == true then code synchronization is enabled after 2 seconds
	 * 
	 * Typically one would want to call setEnabled(false) when synchronizing
	 * workspace to .art files and then setEnabled(true) when done.
	 * 
	 * @param enable
	 */
	public void setEnabled(boolean enable)
	{
		if (enable == false)
		{
			enabled.set(false);
			return;
		}
		// Cancelling the earlier timer restarts the 2-second wait. After repeated enable calls,
		// the flag turns true 2 seconds after the last call.
		if (enableSyncTimer != null)
		{
			enableSyncTimer.cancel();
		}
		// after a short while reenable it.
		enableSyncTimer  = new Timer();
		enableSyncTimer.schedule(new TimerTask() {
			
			@Override
			public void run()
			{
				enabled.set(true);
			}
		}, 2000);
	}
	
	public boolean isEnabled()
	{
		return enabled.get();
	}
	
	public void synchCodeSnippetsInFile(Path modifiedFile) 
	{
		List<String[]> snippets = new ArrayList<String[]>();
		
	    try 
	    {
	    	String content = Files.readString(modifiedFile);	// must be supported by a recent Java version!
	    	
	    	// Matches "//{{{USR", then horizontal whitespace, then a lazy capture of anything up
	    	// to the first line break followed by optional indentation and "//}}}USR". Group 1
	    	// therefore holds the URI line and the code lines, but not the end marker line.
	    	final String snippetRegex = "\\/\\/\\{\\{\\{USR\\h+([\\S\\s]*?)\\R\\h*\\/\\/\\}\\}\\}USR"; // multi-line pattern
	    	Pattern pattern = Pattern.compile( snippetRegex, Pattern.MULTILINE);
	    	
	    	Matcher matcher = pattern.matcher(content);

	        while (matcher.find())
	        {
            	// The pattern has one capturing group, so this loop runs once per match.
            	for (int i = 1; i <= matcher.groupCount(); i++)
            	{
	                // collect element URI
	            	final String snippet = matcher.group(i);
	            	// Splits only at the first line break. For example, "uri#frag\nfoo();\nbar();"
	            	// gives ["uri#frag", "foo();\nbar();"]. In an empty block the capture is just
	            	// "uri#frag" with no line break, so it splits into one element and is dropped.
	            	final String[] snippetGroup = snippet.split("\\R"/* \\R = any new line char sequence*/, 2);
	            	if (snippetGroup.length == 2)
	            	{
		            	snippets.add(snippetGroup);
	            	}
	            }            
	        }
	        
	        
	    } catch (IOException e) 
	    {
	    	// If the file cannot be read, the list stays empty and nothing is sent to the client.
	    	LogFileManager.getInstance().error("Failed to read modified file: " + modifiedFile.toString(), e);
		}
	    
	    if (snippets.size() > 0)
	    {
	    	synchronizeCode(snippets);
	    }
	}
	
	private void synchronizeCode(List<String[]> snippets)
	{
		WorkspaceEdit edit = new WorkspaceEdit();
		
		int updatedSnippets = 0;
		for(String[] snippet : snippets)
		{
			URI resourceUri = URI.createURI(snippet[0]);
			XtextResourceSet resourceSet = languageServer.getXtextResourceSet(resourceUri);
			// Passing true loads the .art resource if the resource set has not loaded it yet.
			EObject object = resourceSet.getEObject(resourceUri, true);
			if (object == null)
			{
				continue;
			}
	
			String resURI = object.eResource().getURI().toString();
			String syncedCode = CodeSnippets.synchronizeCode(object, snippet[1]);
			// Only elements for which synchronizeCode returns text are counted and edited.
			if (syncedCode == null)
			{
				continue;
			}

			updatedSnippets++;
			// replace the content of CodeSnippet

			TextEdit textEdit = new TextEdit();
			textEdit.setNewText(syncedCode);
			
			// calculate location of code property
			ITextRegion regCode = object instanceof CodeSnippet ?
					locationInFileProvider.getFullTextRegion(object, ArtlangPackage.Literals.CODE_SNIPPET__CODE, 0) :
					locationInFileProvider.getFullTextRegion(object);
			
			INode node = NodeModelUtils.getNode(object);
			LineAndColumn start = NodeModelUtils.getLineAndColumn(node, regCode.getOffset());
			LineAndColumn end = NodeModelUtils.getLineAndColumn(node, regCode.getOffset() + regCode.getLength());
			
			// LineAndColumn lines count from 1, so one is subtracted for LSP. The start column is
			// used as is, while the end column is moved back two from the region's end.
			textEdit.setRange( new Range(new Position(start.getLine()-1, start.getColumn()), new Position(end.getLine()-1, end.getColumn()-2)));
			
			
			// Edits for the same .art file go into one list, so a file with several snippets gets
			// a single entry holding several edits.
			List<TextEdit> changes = edit.getChanges().get(resURI);
			if (changes != null)
			{
				changes.add(textEdit);
			} else
			{
				changes = new ArrayList<TextEdit>();
				changes.add(textEdit);
				edit.getChanges().put(resURI, changes);
			}
		}
		
		// The client is only asked to apply an edit when at least one snippet produced a change.
		if (edit.getChanges().size() > 0)
		{
			ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Synchronizing code"));
		}
		
		// notify client
		ArtLanguageServer.getLangClient().showMessage(new MessageParams(MessageType.Info, "<CodeToModelSync>" + updatedSnippets + "</CodeToModelSync>"));
		
	}

	
	
	
}
