/*
 * Handles a diagram selection request. It updates the model state's list of selected element ids,
 * shows the chosen model element in the text editor, and toggles the expand/collapse buttons of
 * states, parts and class boxes. A request that carries element URIs only highlights those
 * elements. Otherwise the selection ids are merged into the model state and the last id drives the
 * rest: a button changes the diagram settings and dispatches a refresh, while a node, edge, port
 * or label is highlighted and may have its label selected with it. Highlighting resolves the URI
 * through the language server and asks the language client to open the editor, using C++ class
 * info when no text region is found.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Effect;
import com.hcl.rtistic.art.artlang.Guard;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.glsp.internal.toolpalette.ArtToolPaletteItemProvider;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ApplySelectionAction;
import com.hcl.rtistic.art.glsp.server.actions.CustomSelectElementAction;
import com.hcl.rtistic.art.glsp.server.actions.UpdateInternalTransitionAction;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.OpenTextEditorMessage;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPDiagramUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GButton;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.toolpalette.PaletteItem;
import org.eclipse.glsp.server.features.validation.RequestMarkersAction;
import org.eclipse.glsp.server.internal.actions.DefaultActionDispatcher;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

public class DiagramElementSelectedActionHandler extends AbstractActionHandler<CustomSelectElementAction> {

	/**
	 * Gives the text regions of an element's name or of its entry/exit code, which are turned into
	 * editor ranges.
	 */
	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	/**
	 * Holds the selected ids, the index of diagram elements, the diagram settings and the client
	 * options; this handler both reads and rewrites the selection list.
	 */
	@Inject
	protected ArtModelState modelState;

	/**
	 * Refresh, marker and palette actions are dispatched here directly instead of being returned
	 * from executeAction.
	 */
	@Inject
	private DefaultActionDispatcher actionDispatcher;

	/**
	 * Resolves URI strings to EObjects and supplies the Xtext resource set used for button traces.
	 */
	@Inject
	private ArtLanguageServer languageServer;
	
	@Inject
	protected ArtToolPaletteItemProvider toolPaletteItemProvider;

	@Override
	protected List<Action> executeAction(CustomSelectElementAction actualAction) {
		List<Action> actions = new ArrayList<Action>();
		
		List<String> selectedElementURIs = actualAction.getselectedElementsURIs();
		boolean isCtrlPressed = actualAction.isCtrlPressed();

		// The URI-based path only highlights in the editor; it leaves the selected ids unchanged
		// and always returns an empty list.
		if (selectedElementURIs != null && !selectedElementURIs.isEmpty()) {
			List<String> selectedTypes = actualAction.getSelectedTypes();
			// Types are paired with URIs by position, so the two lists must be the same length;
			// e.g. URIs [t1, t2] with types ["Effect", "Guard"] highlight t1's effect and t2's
			// guard.
			if (selectedTypes != null && selectedTypes.size() > 0 && selectedElementURIs.size() == selectedTypes.size()) {	
				for(String s : selectedElementURIs) {
					EObject transition = languageServer.getElementEObject(s);
					if(transition instanceof TriggeredTransition) {
						TriggeredTransition triggeredTransition = (TriggeredTransition) transition;
						// indexOf returns the first match, so a URI listed twice always takes the
						// type of its first occurrence.
						String type = selectedTypes.get(selectedElementURIs.indexOf(s));
						if(type.equals(Effect.class.getSimpleName())) {
							higlightSelectedElement(EcoreUtil.getURI(triggeredTransition.getEffect()).toString(), this.modelState, true,false,false);
						} if(type.equals(Guard.class.getSimpleName())) {
							higlightSelectedElement(EcoreUtil.getURI(triggeredTransition.getGuard()).toString(), this.modelState, true,false,false);
						}
					}
				}
			} else {
				// Without matching types, each URI is highlighted as given, with navigation on and
				// no entry/exit code.
				for (String s : selectedElementURIs) {
					higlightSelectedElement(s, this.modelState, true,false,false);
				}
			}
			return listOf();
		} 

		List<String> selectedElementIDs = actualAction.getSelectedElementsIDs();
		// A null list is treated as empty so the contains and isEmpty checks below work.
		if (selectedElementIDs == null) {
			selectedElementIDs = new ArrayList<>();
		}
		
		// The copy is taken before any change so that deselected ids can later be found by
		// comparing it with the new selection.
		List<String> previousSelectedIds = new ArrayList<>(this.modelState.getSelectedElementIds());
		List<String> selectedIdsInModelState;
		
		// Ctrl adds to the current selection: new ids are appended without duplicates, then the
		// action's deselected ids are removed; e.g. previous [a, b], selected [c], deselected [a]
		// gives [b, c].
		if(isCtrlPressed == true) {
			selectedIdsInModelState = new ArrayList<>(previousSelectedIds);
			for (String elementId : selectedElementIDs) {
		        if (!selectedIdsInModelState.contains(elementId)) {
		            selectedIdsInModelState.add(elementId);
		        }
		    }
			List<String> deselectedElementIDs = actualAction.getDeselectedElementsIDs();
		    if (deselectedElementIDs != null && !deselectedElementIDs.isEmpty()) {
		        selectedIdsInModelState.removeAll(deselectedElementIDs);
		    }
		    this.modelState.setSelectedElementsIds(selectedIdsInModelState);
		} else {
			// Without Ctrl the selection is replaced by the given ids; the model state's own list
			// is changed in place.
			selectedIdsInModelState = updateModelStateSelectedIds(selectedElementIDs);
		}

		// Only the last id in the request drives highlighting and button handling.
		if (!selectedElementIDs.isEmpty()) {
			Optional<GModelElement> element = this.modelState.getIndex()
					.get(selectedElementIDs.get(selectedElementIDs.size() - 1));
			if (element.isPresent()) {
				// These flags are set only for entry/exit code labels and make the editor show
				// that code instead of the element's name.
				boolean isStateEntryCode = false, isStateExitCode = false;
				GModelElement ele = element.get();
				String uriString = null;
				if (ele instanceof GButton) {
					GButton button = (GButton) ele;
					boolean isEnabled = button.isEnabled();
					GModelElement parent = button.getParent();
					// A button has no trace of its own; the trace of its parent, the element being
					// expanded or collapsed, is used.
					uriString = parent != null ? parent.getTrace() : null;
					EObject eObj = null;
					
					if (uriString != null) {
						URI resourceURI = org.eclipse.emf.common.util.URI.createURI(uriString);
						XtextResourceSet resourceSet = languageServer.getXtextResourceSet(resourceURI);
						eObj = resourceSet.getEObject(resourceURI, true);
					} 

					// The name is the text after the last '#', e.g. "m.art#Foo" gives "Foo"; the
					// snippet is created by the factory and not added to any resource.
					if (eObj == null && uriString != null && uriString.contains("#")) {
						// in case of code snippet button, eObj will be null, so construct a dummy eObj with its name
						CodeSnippet snippet = ArtlangFactory.eINSTANCE.createCodeSnippet();
						String name = uriString.substring(uriString.lastIndexOf('#') + 1);
						snippet.setName(name);
						eObj = snippet; // has its name
					}
					
					// update the diagram settings
					DiagramSettings settings = this.modelState.getDiagramSettings();
					// Collects the URI of the toggled element and is handed to the refresh action.
					HashMap<String, String> options = new HashMap<>();
					
					// The button's type is switched before the element's kind is checked, so it
					// changes even when eObj matches none of the kinds below.
					if (isEnabled == false) { // button is in OFF (collapsed) state. Expand it (turn it to ON state)
						button.setType(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE);
						
						if(eObj instanceof State) {
							State compositeState = (State)eObj;
							String elementType = ArtDiagramUtils.getElementTypeFromModelState(modelState);
							// Expanded states are recorded by qualified state name only when the
							// diagram belongs to a capsule or a class.
							if (elementType != null 
									&& (elementType.equals(Capsule.class.getSimpleName())
											|| elementType.equals(com.hcl.rtistic.art.artlang.Class.class.getSimpleName()))
									) {
								settings.expandedStates.add(AllRTMiscUtils.getQualifiedStateName(compositeState));
							}
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						} else if (eObj instanceof Part) {
							Part capsulePart = (Part)eObj;
							Capsule capsule = capsulePart.getType(); 
							String capsuleURI = AllRTMiscUtils.getElementURI(capsule);
							
							// Walks up from the part's container and refuses to expand when the
							// part's capsule type equals the type of an enclosing part or of the
							// diagram's capsule; the walk stops at a null parent or one without a
							// trace.
							GModelElement partElem = parent.getParent();
							while (partElem != null && partElem.getTrace() != null) {
								EObject parentObj = languageServer.getElementEObject(partElem.getTrace());
								Capsule type = null;
								if (parentObj instanceof Part) {
									type = ((Part)parentObj).getType();
								} else if (parentObj instanceof Capsule) {
									type = (Capsule)parentObj;
								}
								
								String typeURI = AllRTMiscUtils.getElementURI(type);
								if (typeURI != null && typeURI.equals(capsuleURI)) {
									// error: same type is declared in the structure diagram hierarchy
									String message = "The " + AllRTMiscUtils.getElementDescription(capsulePart) +" cannot be expanded since it's typed by "+
											AllRTMiscUtils.getElementDescription(capsule) + " which is "+
											(parentObj instanceof Part ? "also the type of the container " : "the diagram's ") + 
											AllRTMiscUtils.getElementDescription(parentObj);
									
									ArtLanguageClient artlanguageClient = getArtLanguageClient();
									if (artlanguageClient != null) {
										artlanguageClient.showMessage(new MessageParams(MessageType.Error, message));
									}
									// revert the button type
									button.setType(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE);
									// Returning here skips the settings change and the refresh, so
									// only the button's type is restored.
									return listOf();
								}
								
								partElem = partElem.getParent();
							}
							
							// Parts are recorded by the path that getPathInStructure computes from
							// the button's parent, not by the part alone.
							String partPath = ArtDiagramUtils.getPathInStructure(parent, languageServer);
							settings.expandedParts.add(partPath);
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						}  else if (eObj instanceof CodeSnippet) {
							CodeSnippet snippet = (CodeSnippet)eObj;
							String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(snippet, snippet.getName());
							
							// Note: Expand box
							settings.collapsedClasses.remove(qualifiedName);
							// Expanding a single class box also clears the collapse-all flag.
							settings.collapsedAllClasses = false;
							button.setType(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE);
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						}
					} else {
				        // Collapsing disables the button and sets its ON type before the element's
				        // kind is checked.
				        button.setEnabled(false);
				        button.setType(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE);
						/* Collapse the element */
				
						if(eObj instanceof State) {
							State compositeState = (State)eObj;
							
							// The parent node's CSS classes change from the state-node class to
							// the nested-state class.
							EList<String> parentCSSList = parent.getCssClasses();
							parentCSSList.remove(ArtModelTypes.STATE_NODE);
							parentCSSList.add(ArtCSSTypes.NESTED_STATE_NODE_CSS);
							
							String elementType = ArtDiagramUtils.getElementTypeFromModelState(modelState);						
							if(elementType != null && (elementType.equals(Capsule.class.getSimpleName())
									|| elementType.equals(com.hcl.rtistic.art.artlang.Class.class.getSimpleName()))) {
								settings.expandedStates.remove(AllRTMiscUtils.getQualifiedStateName(compositeState));
							}
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						} else if (eObj instanceof Part) { 
							// The path is computed the same way as on expansion, so the entry
							// added then is the one removed.
							String partPath = ArtDiagramUtils.getPathInStructure(parent, languageServer);
							settings.expandedParts.remove(partPath);
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						} else if (eObj instanceof CodeSnippet) {
							CodeSnippet snippet = (CodeSnippet)eObj;
							String qualifiedName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(snippet, snippet.getName());
							// collapse the classifier
							settings.collapsedClasses.add(qualifiedName);
							// As on expansion, changing one class box clears the collapse-all
							// flag.
							settings.collapsedAllClasses = false;
							button.setType(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE);
							updateOptionsWithExpandOrCollapseUri(options, eObj);
						}
					}

					// refresh the diagram
					actionDispatcher
							.dispatchAll(listOf(new RefreshAction(options), modelState.getSetDirtyStateAction(),
									new RequestMarkersAction()));
				} else if (ele instanceof GNode || ele instanceof GEdge || ele instanceof GPort || ele instanceof GLabel) {
					// Nodes, edges, ports and labels carry their own trace.
					uriString = ele.getTrace();
					
					if (ele instanceof GLabel) {
						String elementType = ele.getType();
						if(ArtModelTypes.STATE_ENTRY_CODE_LABEL.equals(elementType)) {
							isStateEntryCode = true;
						}else if (ArtModelTypes.STATE_EXIT_CODE_LABEL.equals(elementType)) {
							isStateExitCode = true;
						}
					}
				}
				
				// Buttons reach this point too, with their parent's trace, so the toggled element
				// is also highlighted.
				if (uriString != null) {
					EObject selectedElement = higlightSelectedElement(uriString, this.modelState, actualAction.isDiagramToCodeNavigationNeeded(),isStateEntryCode,isStateExitCode);
					if(selectedElement != null) {
						// The new selection starts from the ids computed above, then adds the
						// element and its label, each at most once.
						if (shouldSelectLabelWithElement(ele)) {
				            String elementId = ele.getId();
				            Optional<GModelElement> label = getAssociatedLabelElement(ele);
				            
				            List<String> newSelectedIds = new ArrayList<>(selectedIdsInModelState);
				            
				            if (!newSelectedIds.contains(elementId)) {
				                newSelectedIds.add(elementId);
				            }
				            
				            if (label.isPresent()) {
				                String labelId = label.get().getId();
					            if (!newSelectedIds.contains(labelId)) {
					                newSelectedIds.add(labelId);
					            }
				            }

				            // Ids that were selected before but are absent now are sent as
				            // deselected so the client can clear them.
				            List<String> deselectedIds = new ArrayList<>();
				            for (String oldId : previousSelectedIds) {
				                if (!newSelectedIds.contains(oldId)) {
				                    deselectedIds.add(oldId);
				                }
				            }
				            this.modelState.setSelectedElementsIds(newSelectedIds);
		
				            actions.add(new ApplySelectionAction(newSelectedIds,deselectedIds));
						} else {
							// Other elements only have their id appended to the model state's list
							// in place, and no selection action is returned.
							List<String>selectedElementIds = this.modelState.getSelectedElementIds();
							if(!selectedElementIds.contains(ele.getId())) {
								selectedElementIds.add(ele.getId());
							}			
						}
						
						// Updates the palette's internal transition items for the selected
						// element.
						actionDispatcher.dispatch(toolPaletteItemProvider.getUpdateInternalTransitionAction(selectedElement));
						
						// The list is non-empty only when the label branch above added an
						// ApplySelectionAction.
						if (!actions.isEmpty()) {
							return actions;
						} else {
							return listOf();
						}
					}
				}
			}
		}
		
		// Reached when nothing was highlighted, for example with no ids, an id missing from the
		// index, no trace, or a URI that resolves to nothing; the palette is then given its items
		// for empty options.
		List<PaletteItem> itmes = this.toolPaletteItemProvider.getItems(new HashMap<String, String> ());
		actionDispatcher.dispatch(new UpdateInternalTransitionAction(itmes, new ArrayList<>() ,new ArrayList<>()));
		
		return listOf();
	}
	
	/**
	 * Returns true for any port or edge and for nodes of decision or junction type; every other
	 * element gives false.
	 */
	private boolean shouldSelectLabelWithElement(GModelElement element) {
		if(element instanceof GPort || element instanceof GEdge) {
			return true;
		}
		
		if(element instanceof GPort ) {
			String type = element.getType();
			
			if(ArtModelTypes.ENTRY_POINT_PORT.equals(type) || 
					ArtModelTypes.EXIT_POINT_PORT.equals(type)) {
				return true;
			}
		} else if(element instanceof GNode) {
			String type = element.getType();
			
			if(ArtModelTypes.DECISION_NODE.equals(type) ||
				ArtModelTypes.JUNCTION_NODE.equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries three lookups in order: a direct GLabel child, then, for an edge, any label in the
	 * diagram with the same trace, then an index entry with id "<id>.label" that is a GLabel; e.g.
	 * edge "e1" with neither of the first two looks up "e1.label".
	 */
	private Optional<GModelElement> getAssociatedLabelElement(GModelElement element) {
	    if (element != null && element.getChildren() != null) {
	        for (GModelElement child : element.getChildren()) {
	            if (child instanceof GLabel) {
	                return Optional.of(child);
	            }
	        }
	    }
	    
	    if (element instanceof GEdge && element.getTrace() != null) {
	        GModelElement root = modelState.getRoot(); 
	        if (root != null) {
	            Optional<GModelElement> traceMatchedLabel = findLabelByTrace(root, element.getTrace());
	            if (traceMatchedLabel.isPresent()) {
	                return traceMatchedLabel;
	            }
	        }
	    }
	    
	    String fallbackLabelId = element.getId() + ".label";
	    Optional<GModelElement> fallbackLabel = modelState.getIndex().get(fallbackLabelId);
	    if (fallbackLabel.isPresent() && fallbackLabel.get() instanceof GLabel) {
	        return fallbackLabel;
	    }
	    
	    return Optional.empty();
	}
	
	/**
	 * Depth-first, parent before children; the first label found with an equal trace wins, and a
	 * miss walks the whole tree.
	 */
	private Optional<GModelElement> findLabelByTrace(GModelElement currentElement, String trace) {
	    if (currentElement instanceof GLabel && trace.equals(currentElement.getTrace())) {
	        return Optional.of(currentElement);
	    }
	    
	    if (currentElement.getChildren() != null && !currentElement.getChildren().isEmpty()) {
	        for (GModelElement child : currentElement.getChildren()) {
	            Optional<GModelElement> match = findLabelByTrace(child, trace);
	            if (match.isPresent()) {
	                return match;
	            }
	        }
	    }
	    
	    return Optional.empty();
	}
	
	/**
	 * Makes the model state's list equal to the given ids in place: absent ids are dropped, then
	 * new ones are appended in request order; e.g. current [a, b, c] and given [c, d] gives [c,
	 * d].
	 */
	private List<String> updateModelStateSelectedIds(List<String> selectedElementIDs) {
		List<String> selectedIdsInModelState = this.modelState.getSelectedElementIds();
		// Removing through the iterator avoids a ConcurrentModificationException while the list is
		// walked.
		for (Iterator<String> iterator = selectedIdsInModelState.iterator(); iterator.hasNext();) {
			String elementId = iterator.next();
			if (!selectedElementIDs.contains(elementId)) {
				iterator.remove();
			}
		}

		for (String elementId : selectedElementIDs) {
			if (!selectedIdsInModelState.contains(elementId)) {
				selectedIdsInModelState.add(elementId);
			}
		}
		return selectedIdsInModelState;
	}
	
	/**
	 * Returns the EObject the URI resolves to, or null; when navigation is requested it opens the
	 * editor at the element's text region, or else at a range built from C++ class info.
	 */
	private EObject higlightSelectedElement(String uriString, GModelState modelState, boolean isDiagramToCodeNavigationNeeded, boolean isStateEntryCode, boolean isStateExitCode) {
		
		// selected element in diagram, highlight it in text editor
		EObject eObj = languageServer.getElementEObject(uriString);
		Range range = null;
		if(eObj != null && isDiagramToCodeNavigationNeeded) {
			ITextRegion textRegion = null; 
			
			if(isStateEntryCode) {
				// find entry feature text region like "entry": "code" 
				textRegion = defaultLocationInFileProvider.getFullTextRegion(eObj, ArtlangPackage.Literals.NESTED_STATE_MACHINE__ENTRY, 0);
			} else if (isStateExitCode) {
				textRegion = defaultLocationInFileProvider.getFullTextRegion(eObj, ArtlangPackage.Literals.NESTED_STATE_MACHINE__EXIT, 0);
			} else {
				// find the text region of element name
				textRegion = defaultLocationInFileProvider.getSignificantTextRegion(eObj);
			}
			
			// Only regions with line information become a Range; otherwise range stays null and
			// the C++ class info path below is used.
			if (textRegion instanceof TextRegionWithLineInformation) {
				range = getRange((TextRegionWithLineInformation) textRegion);
			}
			if (range != null) {
				OpenTextEditorMessage message = new OpenTextEditorMessage(
						new Location(getResourceURI(eObj), range), true);
				ArtLanguageClient client = getArtLanguageClient();
				if (client != null) {
					client.openTextEditor(message);
				}
				// Returning here skips the C++ class info path.
				return eObj;
			}
		}

		// Otherwise calculate the range from the class diagram info of the element and of its member, if any.
		if (isDiagramToCodeNavigationNeeded) {
			// The class name is the text after '#' up to the first "::", and the member is the
			// text after that "::"; e.g. "a.h#Foo::bar" gives class "Foo" and member "bar".
			String selecteClassName = uriString.split("#")[1].split("::")[0];
			if (selecteClassName != null) {
				String memberName [] = uriString.split("::");
				CPPClassDiagramInfo cppClassInfo = CPPDiagramUtils.getCppClassInfo(selecteClassName);
				// With no class info the range stays 0 to 0, the start of the file.
				int offSet = 0, length = 0;
				if (cppClassInfo != null) {
					offSet = cppClassInfo.getNameOffset();
					length = cppClassInfo.getNameLength();
					
					if (memberName.length > 1) {
						CPPClassDiagramInfo.IClassMember mRelationship = cppClassInfo.getIClassMember(memberName[1]);
						if (mRelationship != null) {
							offSet = mRelationship.getMemberOffset();
							length = mRelationship.getMemberLength();
						}
					}
				}
				range = new Range(new Position(0, offSet), new Position(0, offSet + length));
			}
			
			// navigate to the default range
			OpenTextEditorMessage message = new OpenTextEditorMessage(
					new Location(uriString.split("#")[0], range), true);
			// Without an ART language client no editor is opened.
			ArtLanguageClient client = getArtLanguageClient();
			if (client != null) {
				client.openTextEditor(message);
			}
		}
		
		// May be null when the URI resolved to nothing.
		return eObj;
	}

	private Range getRange(TextRegionWithLineInformation textRegionWithLineInfo) {
		int startLineNumber = textRegionWithLineInfo.getLineNumber();
		int endLineNumber = textRegionWithLineInfo.getEndLineNumber();
		int offset = textRegionWithLineInfo.getOffset();

		return new Range(new Position(startLineNumber, offset),
				new Position(endLineNumber, (offset + textRegionWithLineInfo.getLength())));
	}

	/**
	 * Uses the URI of the element's Xtext resource; for a null element or another kind of resource
	 * it falls back to the client option "sourceUri".
	 */
	private String getResourceURI(EObject eObj) {
		String uriString = null;
		if (eObj != null) {
			Resource resource = eObj.eResource();
			if (resource instanceof XtextResource) {
				XtextResource xtextResource = (XtextResource) resource;
				URI uri = xtextResource.getURI();
				return uriString = uri.toString();
			}
		}
		uriString = this.modelState.getClientOptions().get("sourceUri");
		return uriString;
	}

	private void updateOptionsWithExpandOrCollapseUri(HashMap<String, String> options, EObject eObj) {
		 // This key carries the toggled element's URI to the refresh action.
		 options.put("expandedOrCollapsedElementUri", EcoreUtil.getURI(eObj).toString());
	}

	/**
	 * Returns null when there is no client or it is not an ArtLanguageClient, so every caller
	 * checks for null.
	 */
	private ArtLanguageClient getArtLanguageClient() {

		LanguageClient languageClient = ArtLanguageServer.getLangClient();
		ArtLanguageClient artlanguageClient = null;
		if (languageClient instanceof ArtLanguageClient) {
			artlanguageClient = (ArtLanguageClient) languageClient;
		}
		return artlanguageClient;
	}
}
