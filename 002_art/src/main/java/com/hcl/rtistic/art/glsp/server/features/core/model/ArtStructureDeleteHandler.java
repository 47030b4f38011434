/*
 * Turns a delete request from the structure diagram into text edits on the .art files and clears
 * the layouts of the removed shapes. executeAction first opens a text editor for every file that
 * holds a selected element. Once all are open, it runs the deletion asynchronously. Meanwhile it
 * removes layouts and returns the dirty-state action right away, so the text edits may still be
 * pending when the caller gets its result. Connectors are deleted whole, while ports and parts are
 * matched to their declaration by createLinkedNodesforType so separating commas can be dropped,
 * and removeDanglingElements then removes keywords, modifiers and semicolons left without
 * elements.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.PortModifier;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtStructureDeleteProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.xtext.EnumRule;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;

public class ArtStructureDeleteHandler extends AbstractActionHandler<ArtStructureDeleteProviderAction> {

	/**
	 * Supplies the diagram index used to resolve selected ids and the dirty-state action returned
	 * on every path.
	 */
	@Inject
	protected ArtModelState modelState;
	
	@Inject
	protected ArtLanguageServer artLanguageServer;
	
	/**
	 * Passed to the text helpers to find the text region of each element to navigate to or delete.
	 */
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;
	
	
	@Inject
	protected ArtLanguageAccess artLanguageAccess;


	
	// Collects the sibling nodes of one declaration (modifiers, elements, commas and the closing ';')
	// and links them to the keyword node that starts the declaration.
	private void createLinkedNodesforType(String keyword, Class<?> type, INode node, Map<INode, List<INode>> keywordToNodesMap, Map<INode, INode> nodeToKeywordMap) {
		// A node already linked belongs to a declaration collected for an earlier element, so it
		// is not walked twice; this relies on the caller passing the same two maps for a whole
		// file.
		if (nodeToKeywordMap.containsKey(node)) {
			return;
		}
		INode nextSibling = node.getNextSibling();
		INode previousSibling = node.getPreviousSibling();
		// The list keeps source order, because backward finds go to the front and forward finds go
		// to the end, and it never holds the keyword itself; for "port a, b, c;" with node b it
		// ends as [a, ',', b, ',', c, ';'].
		LinkedList<INode> nodesList = new LinkedList<>();
        INode keywordNode =null;
		// The backward walk stops at a port modifier or a PartKind node, which then leads the
		// list; a leaf equal to the keyword is remembered but does not end the walk.
		while (previousSibling != null) {
		    if (previousSibling instanceof CompositeNodeWithSemanticElement) {
		        EObject semanticElement = ((CompositeNodeWithSemanticElement) previousSibling).getSemanticElement();
		        if (type.isInstance(semanticElement)) {
		            nodesList.addFirst(previousSibling);
	            } else if (semanticElement instanceof PortModifier) {
	                nodesList.addFirst(previousSibling);
	                break;
	            }
		    }else if (previousSibling instanceof CompositeNode) {
		        EObject grammarElement = ((CompositeNode) previousSibling).getGrammarElement(); 
		        if (grammarElement instanceof RuleCall && ((RuleCall) grammarElement).getRule() instanceof EnumRule) {
		        	String name =  ((RuleCall) grammarElement).getRule().getName(); 
		        	if (name.equals("PartKind")) {
		        		nodesList.addFirst(previousSibling);
		        		break;
		        	}		            
		        }
		    
		    } else if (previousSibling instanceof LeafNode) {
				EObject grammarElement = ((LeafNode) previousSibling).getGrammarElement();
				String text = ((LeafNode) previousSibling).getText();
			    if (grammarElement instanceof Keyword) {
			        if (text.equals(keyword)) {
						// The map stores the live list, so elements and commas added after this
						// point still show up under this keyword.
						keywordToNodesMap.put(previousSibling, nodesList);
						keywordNode = previousSibling;
			        }else if (text.equals(",")) {
			            nodesList.addFirst(previousSibling);						
					}			
			    }
			}
			previousSibling = previousSibling.getPreviousSibling();
		}		
		nodesList.addLast(node);
		// The forward walk collects same-typed elements and commas until the ';' keyword, which is
		// added as the list's last node and ends the walk.
		while (nextSibling != null) {
			if (nextSibling instanceof CompositeNodeWithSemanticElement) {
				EObject semanticElement = ((CompositeNodeWithSemanticElement) nextSibling).getSemanticElement();
				if (type.isInstance(semanticElement)) {
					nodesList.addLast(nextSibling);
				}
			}else if (nextSibling instanceof LeafNode) {
				EObject grammarElement = ((LeafNode) nextSibling).getGrammarElement();	
				String text = ((LeafNode) nextSibling).getText();
				if (grammarElement instanceof Keyword && text.equals(";") ) {  
			    	    nodesList.addLast(nextSibling);  
			     	  break;
			    }
				if (text.equals(",")) {
					nodesList.addLast(nextSibling);
				}
			}
			nextSibling = nextSibling.getNextSibling();
		}			
		// Without a matching keyword nothing is linked, so the caller finds no declaration entry
		// for this node.
		if (keywordNode != null) {
	        for (INode nodeInList : nodesList) {
                nodeToKeywordMap.put(nodeInList, keywordNode); 
	        }         
		}
	}
	
    /**
     * Runs after every selected element of a file is recorded in deletedNodes, and adds edits for
     * what each declaration would leave behind, judged by how many of its listed nodes survive.
     */
    private void removeDanglingElements(Map<INode, List<INode>> keywordToNodesMap, List<INode> deletedNodes,	List<ArtTextUtils.DeletePositionInfo> positionInfos) {
        for (Map.Entry<INode, List<INode>> entry : keywordToNodesMap.entrySet()) {
            INode nodeKeyword = entry.getKey();
            String elementType = nodeKeyword.getText();
            List<INode> nodes = entry.getValue();
            List<INode> filteredNodes = nodes.stream().filter(x->!deletedNodes.contains(x)).collect(Collectors.toList());

            // Only one node is left, normally the ';', so every element is gone: the keyword plus
            // the one character after it and the trailing ';' are removed. Line numbers are
            // lowered by one because node lines start at 1.
            if (filteredNodes.size() == 1) {
                positionInfos.add(new ArtTextUtils.DeletePositionInfo(nodeKeyword.getStartLine() - 1, nodeKeyword.getEndLine() - 1, 
                                nodeKeyword.getOffset(), nodeKeyword.getEndOffset() + 1));
                INode lastNode = filteredNodes.get(0);
                EObject grammarElement = lastNode.getGrammarElement();                                
                String text = lastNode.getText();
                if (grammarElement instanceof Keyword) {
                    if (text.equals(";")) {
                       positionInfos.add(new ArtTextUtils.DeletePositionInfo(lastNode.getStartLine() - 1, lastNode.getEndLine() - 1, 
                               lastNode.getOffset(), lastNode.getEndOffset()));
                    }
                }
                
            } else if (filteredNodes.size() == 2) {
                // Two survivors mean a leading part kind or port modifier plus ';', so the
                // keyword, that leading node and the ';' all go. For parts, a first survivor that
                // is not a PartKind leaves the text unchanged.
                if (elementType.equalsIgnoreCase("part")) {
                    if (filteredNodes.get(0) instanceof CompositeNode) {
                        INode node = filteredNodes.get(0);
                        EObject grammarElement = node.getGrammarElement();
                        if (grammarElement instanceof RuleCall && ((RuleCall) grammarElement).getRule() instanceof EnumRule) {
                            String name = ((RuleCall) grammarElement).getRule().getName();
                            if (name.equals("PartKind")) {
                                positionInfos.add(new ArtTextUtils.DeletePositionInfo(nodeKeyword.getStartLine() - 1,
                                        nodeKeyword.getEndLine() - 1, nodeKeyword.getOffset(),nodeKeyword.getEndOffset() + 1));
                                positionInfos.add(new ArtTextUtils.DeletePositionInfo(
                                        node.getStartLine() - 1, node.getEndLine() - 1, node.getOffset(),
                                        node.getEndOffset() + 1));
                                INode lastNode = filteredNodes.get(1);
                                grammarElement = lastNode.getGrammarElement();
                                String text = lastNode.getText();
                                if (grammarElement instanceof Keyword) {
                                    if (text.equals(";")) {
                                        positionInfos.add(new ArtTextUtils.DeletePositionInfo(lastNode.getStartLine() - 1,
                                                lastNode.getEndLine() - 1, lastNode.getOffset(), lastNode.getEndOffset()));
                                    }
                                }
                            }
                        }
                    }
                } else if (filteredNodes.get(0) instanceof CompositeNodeWithSemanticElement
                        && ((CompositeNodeWithSemanticElement) filteredNodes.get(0)).getSemanticElement() instanceof PortModifier) {
                    // A port declaration keeping only its modifier and ';' is removed the same way
                    // as a part declaration keeping only its kind.
                    positionInfos.add(new ArtTextUtils.DeletePositionInfo(nodeKeyword.getStartLine() - 1, nodeKeyword.getEndLine() - 1, 
                                    nodeKeyword.getOffset(), nodeKeyword.getEndOffset() + 1));
                    if (filteredNodes.get(0) instanceof CompositeNodeWithSemanticElement) {
                        INode node = filteredNodes.get(0);
                        EObject semanticElement = ((CompositeNodeWithSemanticElement) node).getSemanticElement();
                        if (semanticElement instanceof PortModifier) {
                            positionInfos.add(new ArtTextUtils.DeletePositionInfo(node.getStartLine() - 1, node.getEndLine() - 1, 
                                            node.getOffset(), node.getEndOffset() + 1));
                        }
                    }
                    INode lastNode = filteredNodes.get(1);
                    EObject grammarElement = lastNode.getGrammarElement();                                
                    String text = lastNode.getText();
                    if (grammarElement instanceof Keyword) {
                        if (text.equals(";")) {
	                      positionInfos.add(new ArtTextUtils.DeletePositionInfo(lastNode.getStartLine() - 1, lastNode.getEndLine() - 1, 
	                                      lastNode.getOffset(), lastNode.getEndOffset()));
                        }
                    }
                }
            } else {
                // With three or more survivors, a comma that now stands right before ';' is
                // removed. For "port a, b, c;" with b and c deleted, b takes the comma after it
                // and c finds its own preceding comma already taken, leaving [a, ',', ';'], so
                // that comma goes here.
                INode lastNode = filteredNodes.get(filteredNodes.size() - 1);
                if (lastNode.getText().equals(";")) {
                    INode previousNode = filteredNodes.get(filteredNodes.size() - 2);
                    if (previousNode.getText().equals(",")  ) {
                        positionInfos.add(new ArtTextUtils.DeletePositionInfo(
                            previousNode.getStartLine() - 1, previousNode.getEndLine() - 1, 
                            previousNode.getOffset(), previousNode.getEndOffset()));
                    }
                }
            }
        }
	}
	
	@Override
	protected List<Action> executeAction(ArtStructureDeleteProviderAction actualAction) {
		List<String> nodeIds = actualAction.getNodeIds();
        // With nothing selected, no edit is made and only the dirty-state action is returned.
        if (nodeIds.isEmpty()) {
            return List.of(modelState.getSetDirtyStateAction());
        }

	    // uriToElementsMap is filled inside deleteLogic after the editors are open;
	    // tempUriToElementsMap is filled now only to learn which files to open.
	    Map<String, List<EObject>> uriToElementsMap = new HashMap<>();
	    Map<String, List<EObject>> tempUriToElementsMap = new HashMap<>();
	    // Runs once every needed editor is open; the edits it chains are not awaited by
	    // executeAction.
	    Runnable deleteLogic = () -> {
	    	
	    
			// Moves the editor to the first selected element before any edit is made.
			if (nodeIds.size() > 0) {
				ArtTextUtils.navigateToSelectedElement(defaultLocationInFileProvider, modelState, artLanguageServer,
						nodeIds.get(0));
			}

            ArtTextUtils.populateURIToElementsMap(nodeIds, uriToElementsMap, modelState, artLanguageServer);
            CompletableFuture<Void> sequentialFuture = CompletableFuture.completedFuture(null);
            for (Map.Entry<String, List<EObject>> entry : uriToElementsMap.entrySet()) {
				// Each file gets fresh declaration maps and its own deletedNodes, so declarations
				// and scheduled nodes are tracked per file.
				Map<INode, List<INode>> keywordToNodesMap = new HashMap<>();
				Map<INode, INode> nodeToKeywordMap = new HashMap<>();

				Map<String, List<ArtTextUtils.DeletePositionInfo>> positionInfosMap = new HashMap<>();
				List<INode> deletedNodes = new ArrayList<>();
				List<EObject> elements = entry.getValue();
                String uri = entry.getKey();
				for (EObject element : elements) {
					// A connector is deleted as a whole element with no comma handling;
					// deletedNodes keeps a connector listed twice from being deleted twice.
					if (element instanceof Connector connector) {
						INode connectorNode = NodeModelUtils.getNode(element);
						if (deletedNodes.contains(connectorNode)) {
							continue;
						}
						deletedNodes.add(connectorNode);
						ArtTextUtils.addDeleteElementInfo(positionInfosMap,connector,
								defaultLocationInFileProvider);
						continue;
					}

					INode xtextNode = NodeModelUtils.getNode(element);
					// Elements without a node in the parse tree are skipped.
					if (xtextNode == null) {
						continue;
					}
					String keyword = "";
					// Only ports and parts get declaration tracking; any other element kind is
					// skipped and not deleted here.
					if (element instanceof Port) {
						keyword = "port";
						createLinkedNodesforType(keyword, Port.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
					} else if(element instanceof Part){
						keyword = "part";
						createLinkedNodesforType(keyword, Part.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
					}else {
						continue;
					}					
					INode keyWordNode = nodeToKeywordMap.get(xtextNode);
					List<INode> nodes = keywordToNodesMap.get(keyWordNode);
					int index = nodes.indexOf(xtextNode);
					int numberOfNodes = nodes.size();
					// More than two nodes means the declaration has another element or comma next
					// to this one, so a separating comma may have to go with it; a list of just
					// the element and ';' has none.
					if (numberOfNodes > 2) {
						String uriString = element.eResource().getURI().toString();
						List<ArtTextUtils.DeletePositionInfo> posInfos = positionInfosMap.get(uriString);
						if (posInfos == null) {
							posInfos = new ArrayList<>();
							positionInfosMap.put(uriString, posInfos);
						}

						// The element just before ';' drops the comma before it: in [a, ',', b,
						// ';'], deleting b (index 2 of 4) removes the comma at index 1, leaving
						// "port a;". deletedNodes stops a comma shared by two deleted elements
						// from being removed twice.
						if (index == numberOfNodes - 2) {
							INode previousNode = nodes.get(index - 1);
							if (previousNode.getText().equals(",")) {
								if (!deletedNodes.contains(previousNode)) {
									posInfos.add(new ArtTextUtils.DeletePositionInfo(
											previousNode.getStartLine() - 1, previousNode.getEndLine() - 1,
											previousNode.getOffset(), previousNode.getEndOffset()));
	                                deletedNodes.add(previousNode);

								}
							}
						} else if (index < numberOfNodes - 1) {
							// Any earlier element drops the comma after it: in [a, ',', b, ';'],
							// deleting a (index 0) removes index 1, leaving "port b;".
							INode nextNode = nodes.get(index + 1);
							if (nextNode.getText().equals(",")) {
								if (!deletedNodes.contains(nextNode)) {
									posInfos.add(new ArtTextUtils.DeletePositionInfo(
											nextNode.getStartLine() - 1, nextNode.getEndLine() - 1, 
											nextNode.getOffset(), nextNode.getEndOffset()));
	                                deletedNodes.add(nextNode);
								}
							}
						}
					}
	                // The element is recorded only after the comma is handled, so
	                // removeDanglingElements sees it as gone.
	                deletedNodes.add(xtextNode);
					ArtTextUtils.addDeleteElementInfo(positionInfosMap, element,
							defaultLocationInFileProvider);
				}				
				// Dangling cleanup runs only for the entry whose key matches this file. Every
				// entry is then queued with thenCompose on one shared future, so each file's edit
				// starts after the previous one finishes.
				for (Map.Entry<String, List<ArtTextUtils.DeletePositionInfo>> positionInfoEntry: positionInfosMap.entrySet()) {
		            if (uri.equals(positionInfoEntry.getKey())) {
		                removeDanglingElements(keywordToNodesMap, deletedNodes, positionInfoEntry.getValue());
		            }	            
	                sequentialFuture = sequentialFuture.thenCompose(v ->
	                deleteElements(positionInfoEntry.getKey(), positionInfoEntry.getValue())
	                    .thenApply(actions -> null) );
		        }
			}
	    };
	    	
	    List<CompletableFuture<Void>> openFutures = new ArrayList<>();
	    // Opening is started for every affected file before any edit, and the deletion waits for
	    // all of them.
	    ArtTextUtils.populateURIToElementsMap(nodeIds, tempUriToElementsMap, modelState, artLanguageServer);
	    for (String uri : tempUriToElementsMap.keySet()) {
	        ArtTextUtils.openTextEditor(uri);
	        openFutures.add(artLanguageServer.getFileChangeManager().waitUntilEditorOpened(uri));
	    }
	    // An error while opening or in deleteLogic is logged and swallowed; if opening fails,
	    // deleteLogic does not run, and the caller still gets the dirty-state action.
	    CompletableFuture.allOf(openFutures.toArray(new CompletableFuture[0]))
        .thenRun(deleteLogic)
	    .exceptionally(ex -> {	    	
			LogFileManager.getInstance().printError((Exception) ex);
			return null;
	    });
	    
	    // Layouts are removed right away, without waiting for the text edits.
	    removeDeletedElementsLayouts(nodeIds);
		return List.of(modelState.getSetDirtyStateAction());
	}

	
	/**
	 * Extends the selected ids with the structure paths of every port and part nested inside each
	 * deleted part, then removes those layouts; edge layouts are cleared for the original ids
	 * only.
	 */
	private  void removeDeletedElementsLayouts(List<String> nodeIds) {
		List<String> structureLayoutRemovalList = new ArrayList<String>(nodeIds);
		for(String elementId : nodeIds) {
			
			// A label id is trimmed by the ".label" suffix so the index lookup finds the shape the
			// label belongs to.
			if (elementId.endsWith(".label")) {
				elementId = elementId.substring(0, elementId.length() - ".label".length());
			}
			Optional<GModelElement> element = modelState.getIndex().get(elementId);
			if (!element.isEmpty() && (element.get() instanceof GShapeElement)) {
				GModelElement gModelElement = element.get();
				String elementUri = gModelElement.getTrace();
				if (elementUri == null)
					continue;
				// Anything other than an EObject, including null, yields null, and the id is
				// skipped.
				EObject eObject = (artLanguageServer.getElementEObject(elementUri) instanceof EObject)? artLanguageServer.getElementEObject(elementUri): null;
				if (eObject == null)
					continue;
				if (! (eObject instanceof Part)) {
					continue;
				}
				Part part = (Part)eObject;
				GNode elementNode = gModelElement  instanceof GNode ? (GNode) gModelElement : null;
				if (elementNode == null) {
					continue;
				}
				String elementName = ArtDiagramUtils.getPathInStructure(elementNode, artLanguageServer);
				// An empty path gives no prefix for child paths, so only the part's own id is kept
				// for removal.
				if (elementName.isEmpty() )
					continue;
				addChildrenToStructureLayoutRemovalList(part, structureLayoutRemovalList, elementName);
			}
		}
		ArtDiagramUtils.deleteLayoutOfRemovedElement(modelState, structureLayoutRemovalList);
		ArtDiagramUtils.deleteEdgeLayouts(nodeIds, modelState, artLanguageServer);
	}

	/**
	 * Walks the part's type recursively and adds "parent.child" for each named port and part,
	 * descending into child parts with the longer path. For a part at "p" whose type has port "x"
	 * and part "q" typed with port "y", it adds "p.x", "p.q" and "p.q.y". A part without a type
	 * ends the branch, and unnamed members are skipped.
	 */
	private void addChildrenToStructureLayoutRemovalList(Part part, List<String> deletedElementList, String parentName) {
		if (part.getType() == null)
			return;
		List<Ports> portsList = part.getType().getPorts();		
		if (portsList != null)
		for (Ports ports: portsList) {
			List<Port> portList = ports.getPort();
			if (portList == null )
				continue;
			for (Port port : portList) {
				String name = port.getName();
				if( name != null && ! name.isEmpty()) {
					deletedElementList.add(parentName +"." + name);
				}
			}
		}
		List<Parts> partsList = part.getType().getParts();
		if (partsList != null)
		for (Parts parts : partsList) {
			List<Part> partList = parts.getPart();
			if (partList == null )
				continue;
			for (Part childPart : partList) {
				String name = childPart.getName();
				if( name != null && !name.isEmpty()) {
					deletedElementList.add(parentName + "." + name);
					addChildrenToStructureLayoutRemovalList(childPart, deletedElementList, parentName + "." + name);
				}
			}
		}
	}

	/**
	 * Applies all position edits for one file inside a read of that document and completes with an
	 * empty action list; the caller drops this result and uses the future only to order the files.
	 */
	protected CompletableFuture<List<Action>> deleteElements(String uri, List<ArtTextUtils.DeletePositionInfo> positionInfos) {
	    CompletableFuture<List<Action>> completableFuture = artLanguageServer.getArtLanguageServerAccess().doRead(uri, context -> {
            ArtTextUtils.deleteFromArtFile(uri, positionInfos, context);
            return listOf();
        });
	    return completableFuture;

	}
		
}
