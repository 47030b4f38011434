/*
 * Reconnects one end of a transition from the diagram by rewriting the transition's text in the
 * language server's document. executeAction maps both diagram ids to semantic objects and decides
 * which one is the transition and which is the new end. It then walks the transition's parse nodes
 * to collect EditPositionInfo ranges: the old source or target reference and, for some source
 * changes, the 'on' keyword and a trigger. transitionRedirect applies those ranges as one
 * workspace edit while executeAction blocks on it, after which the new name is selected in the
 * editor. Every return yields an empty action list.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Trigger;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateTransitionRedirectProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.StateDiagramMessage;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.HashMap;
import java.util.Iterator;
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
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.CrossReference;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.nodemodel.BidiTreeIterable;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.impl.LeafNodeWithSyntaxError;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;

public class ArtStateTransitionRedirectHandler extends AbstractActionHandler<ArtStateTransitionRedirectProviderAction> {
	
	/**
	 * Supplies the GModel index used to resolve diagram ids, and is passed on to ArtTextUtils for
	 * resource URIs and editor selection.
	 */
	@Inject
    protected ArtModelState modelState;
	
	/**
	 * Maps diagram element traces to semantic EObjects and gives access to the document and the
	 * language client.
	 */
	@Inject
	protected ArtLanguageServer artLanguageServer;

    @Inject
    protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	@Override
	protected List<Action> executeAction(ArtStateTransitionRedirectProviderAction actualAction) {
    	
		List<EditPositionInfo> positionInfos = new java.util.ArrayList<EditPositionInfo>();
        Set<CompletableFuture<List<Action>>> completableFutures = new java.util.HashSet<CompletableFuture<List<Action>>>();
        EObject sourceElement = null;
        EObject targetElement = null;
        
        GModelIndex gModelIndex = modelState.getIndex();
        String nodeID1 = actualAction.getSourceElementId();
        String nodeID2 = actualAction.getTargetElementId();
        Optional<GModelElement> node1 = gModelIndex.get(nodeID1);
        Optional<GModelElement> node2 = gModelIndex.get(nodeID2);
        // Both ids must be in the index, since Optional.get throws NoSuchElementException for a
        // missing id.
        GModelElement actualNode1 = node1.get();
        sourceElement = artLanguageServer.getElementEObject(actualNode1.getTrace());
        GModelElement actualNode2 = node2.get();
        targetElement = artLanguageServer.getElementEObject(actualNode2.getTrace());
           
        // If the source is a Transition, it is edited and the target is the new end; otherwise the
        // target is checked. If neither end is a transition, transition stays null and nothing
        // below runs.
        Transition transition = null;
        EObject elementToRedirect = null;
        
        // Identify the transition and the element to redirect
        
        if(sourceElement instanceof Transition) {
        	transition = (Transition)sourceElement;
        	elementToRedirect = targetElement;
        } else {
        	if(targetElement instanceof Transition) {
        		transition = (Transition)targetElement;
        	}
        	elementToRedirect = sourceElement;
        }
        
        if(transition != null && elementToRedirect != null) {
     	   
     	   //The offset and line numbers of the selected text in the file
            int startLine=0;
            // These stay 0 unless a reference node is matched, and they also build the final
            // selection range.
            int endLine=0;
            int startOffset = 0; 
            int endOffset = 0;
     	   
            // The new end must be a NamedElement, or this cast throws ClassCastException.
            String elementToRedirectName = ((NamedElement)elementToRedirect).getName();
            if(elementToRedirect instanceof EntryPoint || elementToRedirect instanceof ExitPoint) {
            	//Qualify the name with the simple name of the container state
            	EObject container = elementToRedirect.eContainer().eContainer();
            	// Only the grandparent of an entry or exit point is checked. When it is a State,
            	// e.g. state Idle holding entry point e1, the written name becomes Idle.e1.
            	if(container instanceof State) {
            		elementToRedirectName = ((State)container).getName() + "." + elementToRedirectName;
            	}
            }
     	   
    		// The tree iterable yields this node and all its descendants in text order, so both
    		// loops scan the transition left to right.
    		INode transitionNode=NodeModelUtils.getNode(transition);
			BidiTreeIterable<INode> nodeElements = transitionNode.getAsTreeIterable();

			// An option other than "source" or "target" leaves positionInfos empty, so an empty
			// edit is still sent and no selection is made.
			if(actualAction.getSelectionOption().equals("source")) {

	            //Replace the old source with new element name
				
				if(transition.getSource() == null) {
		     		   return listOf();
		     	}
				
				String sourceName=transition.getSource().getName();
				
	            INode obj = null;

	            Iterator<INode> nodeIterator=nodeElements.iterator();
	            // Set once the 'on' keyword is recorded for deletion; only then may a following
	            // Trigger node be deleted.
	            boolean onKeywordFound = false;
	            while(nodeIterator.hasNext())
	            {
	                obj = nodeIterator.next();
	                if(obj instanceof CompositeNode) {
	                	
		                EObject grammarElement=obj.getGrammarElement();
		                String text= obj.getText();
		                
		                if (grammarElement instanceof CrossReference)
		                {
		                    // A substring test: the first cross-reference composite whose text
		                    // contains the old source name is the one replaced.
		                    if (text.trim().contains(sourceName)){
		                        
		                        // Node-model lines are one-based, while LSP positions are
		                        // zero-based.
		                        startLine=obj.getStartLine()-1;
		                        endLine=obj.getEndLine()-1;

		                        if(startLine<0 || endLine<0) return listOf();
		                          
		                        startOffset =obj.getOffset(); 
		                        endOffset = obj.getEndOffset();

		                        positionInfos.add( new EditPositionInfo(startLine,endLine,startOffset,endOffset,elementToRedirectName));
		                        
		                        // A triggered transition moved onto a non-State end keeps scanning
		                        // so that its 'on' keyword and a trigger are also removed. In
		                        // every other case, the scan stops after the source reference.
		                        if(transition instanceof TriggeredTransition && !(elementToRedirect instanceof State)) {
		                        	continue;
		                        } else {
		                        	break;
		                        }
		                    }
		                } 
		                else if (onKeywordFound && obj instanceof  CompositeNodeWithSemanticElement){
		                	 // Reached only after 'on' was recorded. The first composite whose
		                	 // semantic element is a Trigger is deleted, and the scan ends there.
		                	 EObject semanticElement = obj.getSemanticElement();
		                     if ( semanticElement instanceof Trigger) {
		 	                    
		                    	 //Delete the old trigger
		                    	 
		 		                  positionInfos.add(new EditPositionInfo( obj.getStartLine()-1, obj.getEndLine()-1, obj.getOffset(),obj.getEndOffset(), ""));

		 		                  //Display warning message to user
		 		                  LanguageClient languageClient = ArtLanguageServer.getLangClient();
		 	                      // The warning goes out only when the client is an
		 	                      // ArtLanguageClient; the deletion happens either way.
		 	                      if(languageClient instanceof ArtLanguageClient) {
		 	                    	   ((ArtLanguageClient)languageClient).stateDiagramMessage(new StateDiagramMessage("Triggers of the reconnected transition were lost. Undo to restore them"));
		 	                      }
		 	                      break;

		 	                    }

		                }   
	
	                } else if (obj instanceof LeafNode) {
	                	
	                	//Delete the 'on' keyword; give up on the edit if a syntax error follows it
	                	
	                	if(transition instanceof TriggeredTransition && !(elementToRedirect instanceof State)) {
	                
		                	EObject grammarElement=obj.getGrammarElement();
			                String text= obj.getText();
			                
			                // The 'on' keyword leaf is deleted by replacing it with empty text.
			                if(grammarElement instanceof Keyword && text.equals("on")) {

			                	positionInfos.add(new EditPositionInfo( obj.getStartLine()-1, obj.getEndLine()-1, obj.getOffset(),obj.getEndOffset(), ""));
 			                	onKeywordFound = true;
			                } else if (onKeywordFound && obj instanceof LeafNodeWithSyntaxError) {
			                	// A syntax-error leaf after 'on' drops every collected edit,
			                	// including the source replacement, so the document is left as it
			                	// is and no selection follows.
			                	positionInfos.clear();
			                	break;
			                }
	                	}
	                	
	                }
	            }
	        
			} else if(actualAction.getSelectionOption().equals("target")){

				
				//Replace the old target with new element name
				
				if(transition.getTarget() == null) {
		     		   return listOf();
		     	}
				String targetName=transition.getTarget().getName();
				
	            INode obj = null;

	            Iterator<INode> nodeIterator=nodeElements.iterator();
	            // Only cross references after the "->" keyword are tried, so the source reference
	            // is never taken for the target even if it contains the target name.
	            boolean transitionKeywordFound = false;
	            while(nodeIterator.hasNext())
	            {
	                obj = nodeIterator.next();
	                // Leaves are included here because the "->" keyword is a leaf node.
	                if(obj instanceof CompositeNode || obj instanceof LeafNode) {

		                EObject grammarElement=obj.getGrammarElement();
		                String text= obj.getText();
		                
		                if(grammarElement instanceof Keyword && text.equals("->")) {
		                	
		                	transitionKeywordFound = true;
		                	
		                } else if (transitionKeywordFound && grammarElement instanceof CrossReference)
		                {
		                    if (text.trim().contains(targetName)){

		                        startLine=obj.getStartLine()-1;
		                        endLine=obj.getEndLine()-1;

		                        if(startLine<0 || endLine<0) return listOf();
		                        
		                        startOffset =obj.getOffset(); 
		                        endOffset = obj.getEndOffset();

		                        positionInfos.add( new EditPositionInfo(startLine,endLine,startOffset,endOffset,elementToRedirectName));

		                        break;
		                    }
		                } 
	
	                }
	            }
			}
            
  		  	// The edit is applied to the document holding the new end element.
  		  	String uri = ArtTextUtils.getResourceURI(elementToRedirect, modelState);  
  		  	
            completableFutures.add(transitionRedirect(uri, positionInfos));
            CompletableFuture[] allFutures = new CompletableFuture[completableFutures.size()];
            completableFutures.toArray(allFutures);
            try {
  			    // Blocks until the edit has been applied or has failed; failures are only logged,
  			    // and the selection step still runs.
  			    CompletableFuture.allOf(allFutures).get();
            } catch(InterruptedException | ExecutionException e) {
            	LogFileManager.getInstance().printError(e);
            }

  		  	// The selection covers the inserted name; e.g. startOffset 40 and name Idle.e1 give an
  		  	// end character of 47.
  		  	if(positionInfos.size() > 0) {
  		  		
  		  		//Select the newly entered name
  		  		ArtTextUtils.navigateToSelectedElement(this.modelState, this.artLanguageServer, new Range(new Position(startLine,startOffset),new Position(endLine,startOffset+elementToRedirectName.length())), transition);
  		  	}
  	      
        }
        return listOf();
	}
    /**
     * Runs inside a read of the document at uri. Each absolute offset becomes a character index by
     * subtracting its line's start offset; e.g. offset 120 on a line starting at 100 gives
     * character 20. All ranges go into one WorkspaceEdit for uri.
     */
    protected  CompletableFuture<List<Action>> transitionRedirect(String uri, List<EditPositionInfo> positionInfos){
         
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

                        // Entries whose lines fall outside the current document are dropped
                        // without notice.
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
                        // Waits inside the read callback for the client to answer; a failure is
                        // logged, and the future still completes with an empty list.
                        ArtLanguageServer.getLangClient().applyEdit(
                      		    		        new ApplyWorkspaceEditParams(edit, "Redirecting Transition")).get();
                    } catch (InterruptedException e) {                    
                    	LogFileManager.getInstance().printError(e);
					} catch (ExecutionException e) {					
						LogFileManager.getInstance().printError(e);
					}
                    return listOf();
                });

        return completableFuture;
    }
}
