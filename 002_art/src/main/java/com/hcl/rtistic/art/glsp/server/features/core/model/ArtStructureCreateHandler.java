/*
 * Inserts a part or port declaration template into a capsule's text when the structure diagram
 * requests it, and then selects the placeholder name. executeAction opens the capsule's text
 * editor and, once the file change manager reports it open, runs runCreateLogic. runCreateLogic
 * places the insertion point just before the state machine or near the capsule's end.
 * createElement applies the text as a workspace edit inside a document read, and the selection is
 * sent only after that finishes. Both static maps are keyed by the action's element name, "part"
 * or "port".
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtStructureCreateProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

public class ArtStructureCreateHandler extends AbstractActionHandler<ArtStructureCreateProviderAction> {

	/**
	 * Text inserted for each element type; the leading newline puts the declaration on its own
	 * line.
	 */
	public static Map<String,String> typeToTypeTemplateMap = new HashMap<String,String>();
	/**
	 * A "start,end" pair added to the insertion offset; e.g. "7,11" at offset 100 selects 107 to
	 * 111, or 106 to 110 when lines end with a bare line feed.
	 */
	public static Map<String,String> typeToSelectionPositionMap = new HashMap<String,String>();
	
	static {
		
		typeToTypeTemplateMap.put("part","\npart name : Capsule;");
		typeToTypeTemplateMap.put("port","\nservice port name : Protocol;");
		typeToSelectionPositionMap.put("part", "7,11");
		typeToSelectionPositionMap.put("port", "15,19");
	}
	
	@Inject
	protected ArtModelState modelState;
		
	@Inject
	protected ArtLanguageServer artLanguageServer;
	
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	
	@Override
	protected List<Action> executeAction(ArtStructureCreateProviderAction actualAction) {
		
	   String containerElementId = actualAction.getContainerElementId();
	   String elementType = actualAction.getElementName();

	   EObject containerElement = getContainerElement(containerElementId);
	   String uri = ArtTextUtils.getResourceURI(containerElement, this.modelState);

       // Only the id is captured, so the container is looked up again after the editor has opened.
       Runnable createLogic = () -> runCreateLogic(elementType, containerElementId);

	   List<CompletableFuture<Void>> openFutures = new ArrayList<CompletableFuture<Void>>();
	   ArtTextUtils.openTextEditor(uri);
	   openFutures.add(artLanguageServer.getFileChangeManager().waitUntilEditorOpened(uri));

	   // executeAction returns before the edit is made; any failure in the chain is logged by
	   // exceptionally.
	   CompletableFuture.allOf(openFutures.toArray(new CompletableFuture[0]))
	       .thenRun(createLogic)
	       .exceptionally(ex -> {
	           LogFileManager.getInstance().printError((Exception) ex);
	           return null;
	       });

	   return listOf();

	}
	
	private void runCreateLogic(String elementType,String containerElementId) {

		   EObject containerElement =  getContainerElement(containerElementId);

		   
		   String uri = ArtTextUtils.getResourceURI(containerElement, this.modelState);
		   
		   List<EditPositionInfo> positionInfos = new java.util.ArrayList<EditPositionInfo>();
		   Set<CompletableFuture<List<Action>>> completableFutures = new java.util.HashSet<CompletableFuture<List<Action>>>();
		   
		   
		   // The container must be a Capsule, or a Part typed by one (see getContainerElement);
		   // otherwise this cast throws.
		   StateMachine stateMachine = ((Capsule)containerElement).getStateMachine();
		   ITextRegion textRegion = null;
		   
		   if(stateMachine != null) {
			   textRegion = this.defaultLocationInFileProvider.getFullTextRegion(stateMachine);
		   } else {
			   textRegion = this.defaultLocationInFileProvider.getFullTextRegion(containerElement);
		   }	
			
		   INode node=NodeModelUtils.getNode(containerElement);
		   
		   // The line-feed style shifts the state-machine offset below and the final selection by
		   // one character.
		   boolean doesEditorUseLinuxStyleLineFeed = ArtTextUtils.hasLinuxStyleLineFeed(node);
		   
           // A one-element array, because the thenRun lambda can only capture an effectively final
           // variable but still needs the offset computed here.
           int offset[] = new int[1];
		   offset[0] = 0;
		   
           // Without line information no edit is queued. allOf over nothing then completes at
           // once, and the selection still runs from offset 0.
           if (textRegion instanceof TextRegionWithLineInformation) {

			     TextRegionWithLineInformation t = (TextRegionWithLineInformation) textRegion;

			     String editText = typeToTypeTemplateMap.get(elementType);
			    
	                  if(stateMachine != null) {

	                	    // Position the edit point before the state machine
	            		   
	                	    offset[0] = doesEditorUseLinuxStyleLineFeed ? t.getOffset()-18:t.getOffset()-19;
	                	    
			                // Equal start and end offsets make the edit a pure insertion; the line
			                // number is converted to zero-based.
			                positionInfos.add( new EditPositionInfo(t.getLineNumber()-1, t.getLineNumber()-1, offset[0]  ,offset[0], editText) );

	                  } else {
	                	  
			                // Position the edit point before the end of the capsule
			                
	                	  offset[0] =  (t.getOffset() +t.getLength())-4; 
			                // E.g. a capsule region at offset 200 with length 50 gives an
			                // insertion offset of 246.
			                positionInfos.add( new EditPositionInfo(t.getEndLineNumber()-1, t.getEndLineNumber()-1, offset[0],offset[0], editText) );
	                  }
	                  
	  				  completableFutures.add(createElement(uri, positionInfos));
     	    }
          
           CompletableFuture.allOf(
    				completableFutures.toArray(new CompletableFuture[0]))
    				.thenRun(() -> {
   					
   					// An element type missing from this map makes split throw inside thenRun, and
   					// the exception reaches the logging handler.
   					String[] positions = typeToSelectionPositionMap.get(elementType).split(",");
   					
   					int startOffset =  offset[0] + Integer.parseInt(positions[0]);
   					int endOffset =  offset[0] + Integer.parseInt(positions[1]);
   					
   					if (doesEditorUseLinuxStyleLineFeed) { 
   						startOffset--;
   						endOffset--;
   					}
   				
   					ArtTextUtils.navigateToSelectedElement(modelState, artLanguageServer,
   							new Range(new Position(0,startOffset), new Position(0,endOffset)), containerElement);
    			   })
    				.exceptionally(ex -> {
    					LogFileManager.getInstance().printError((Exception) ex);
    	                return null;
    				});
	}

	/**
	 * Turns each absolute offset into a line-relative character by subtracting its line's start
	 * offset. Entries outside the document are skipped, and the client's reply is awaited inside
	 * the read; failures are logged.
	 */
	protected  CompletableFuture<List<Action>> createElement(String uri, List<EditPositionInfo> positionInfos){
        
		CompletableFuture<List<Action>> completableFuture = artLanguageServer.getArtLanguageServerAccess().
                doRead(uri, context -> {
                    Document document = context.getDocument();
                    int lineCount = document.getLineCount();
                                     
                    List<TextEdit> listOfChanges = new java.util.ArrayList<TextEdit>();

                    for(EditPositionInfo positionInfo : positionInfos) {
                    	
                        int startLineNumber = positionInfo.getStartLineNumber();
                        int endLineNumber = positionInfo.getEndLineNumber();
                        int endOffset = positionInfo.getEndOffset();
                        int startOffset = positionInfo.getStartOffset();

                        if(startLineNumber < lineCount && endLineNumber < lineCount) {
                            TextEdit textEdit = new TextEdit();
                            
                            int effectiveStartOffset=startOffset-document.getOffSet(new Position(startLineNumber,0));
                            int effectiveEndOffset=endOffset-document.getOffSet(new Position(endLineNumber,0));
                            
                            textEdit.setRange(new Range(new Position(startLineNumber,effectiveStartOffset),new Position(endLineNumber,effectiveEndOffset)));
                            textEdit.setNewText(positionInfo.getEditText());
                            listOfChanges.add(textEdit);
                        }
                    }
                  
                    Map<String, List<TextEdit>> changes = new HashMap<>();
                    changes.put(uri, listOfChanges);
                    WorkspaceEdit edit = new WorkspaceEdit();
                    edit.setChanges(changes);

                    try {
                        ArtLanguageServer.getLangClient().applyEdit(
                    		    		        new ApplyWorkspaceEditParams(edit, "Adding Element")).get();
                                      
                    } catch (InterruptedException e) {                    
                    	LogFileManager.getInstance().printError(e);
					} catch (ExecutionException e) {					
						LogFileManager.getInstance().printError(e);
					}
                    return listOf();
                });

		return completableFuture;
	}
	
	/**
	 * Optional.get throws if the id is not indexed. A Part resolves to its type, so acting on a
	 * part edits the capsule that types it.
	 */
	protected EObject getContainerElement(String containerElementId) {
			
			EObject containerElement = null;
			GModelIndex gModelIndex = modelState.getIndex();
		    Optional<GModelElement> node = gModelIndex.get(containerElementId);
		    GModelElement actualNode = node.get();
		    containerElement = artLanguageServer.getElementEObject(actualNode.getTrace());
		    
		    if(containerElement instanceof Part) {
		    	containerElement = ((Part)containerElement).getType();
		    }
		    
		    return containerElement;
		    
	}
}
