/*
 * Turns a diagram request to create a state-machine element into a text edit in the Art source.
 * First the text editor is opened, and the handler waits until it reports open. Then it finds the
 * model element that will hold the new text: a state picked in the diagram, the container of a
 * transition's source, or the state machine of the capsule or class. It fills a template from the
 * static maps and applies the edit through the language client. Once the edit completes, it
 * selects a placeholder range in the editor and, under manual layout, dispatches a refresh that
 * carries the new element's URI.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateCreateProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.nodemodel.BidiTreeIterable;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.ITextRegion;
import org.eclipse.xtext.util.TextRegionWithLineInformation;

public class ArtStateCreateHandler extends AbstractActionHandler<ArtStateCreateProviderAction>{

	/**
	 * Template text keyed by the element name sent with the action; in transition templates "from"
	 * and "-> to" act as placeholders that are replaced with element names before insertion.
	 */
	public static Map<String, String> typeToTypeTemplateMap = new HashMap(10);
	
	/**
	 * "start,end" character offsets of the text to select, counted from the start of the inserted
	 * template; e.g. for "state Name;\n" the pair 6,10 spans "Name", since "state " takes 6
	 * characters and the end is exclusive.
	 */
	public static Map<String, String> typeToSelectionPositionMap = new HashMap(10);
	
	static {
			
		// Template cannot start with spaces
		
		// State Types
		typeToTypeTemplateMap.put("state", "state Name;\n");
		typeToTypeTemplateMap.put("junction", "junction name;\n");
		typeToTypeTemplateMap.put("choice", "choice name;\n");
		typeToTypeTemplateMap.put("entryaction", "entry\n" + "`\n" + "    // YourCodeHere\n" + "`;\n");
		typeToTypeTemplateMap.put("entrypoint", "entrypoint name;\n");
		typeToTypeTemplateMap.put("exitaction", "exit\n" + "`\n" + "    // YourCodeHere\n" + "`;\n");
		typeToTypeTemplateMap.put("exitpoint", "exitpoint name;\n");
		typeToTypeTemplateMap.put("initial", "initial -> toState;\n");
		typeToTypeTemplateMap.put("internal", "name: on trigger\n" + "`\n" + "    // YourCodeHere\n" + "`;\n");
		typeToTypeTemplateMap.put("nontriggered", "from -> to\n" + "`\n" + "    // YourCodeHere\n" + "`;\n");
		typeToTypeTemplateMap.put("triggeredPort", "from -> to on port.event\n" + "`\n" + "    // YourCodeHere\n" + "`;\n");	
		typeToTypeTemplateMap.put("triggeredOperation", "from -> to on triggerop()\n" +  "`\n" + "    // YourCodeHere\n" + "`;\n");	

		// Position of text cursor in the selection
		
		// Positions should be relative to start of definition

		typeToSelectionPositionMap.put("state", "6,10");
		typeToSelectionPositionMap.put("junction", "9,13");
		typeToSelectionPositionMap.put("choice", "7,11");
		typeToSelectionPositionMap.put("entryaction", "14,29");
		typeToSelectionPositionMap.put("entrypoint", "11,15");
		typeToSelectionPositionMap.put("exitaction", "13,28");
		typeToSelectionPositionMap.put("exitpoint", "10,14");
		typeToSelectionPositionMap.put("initial", "11,18");
		// The pair 0,4 spans the leading "name" of the internal-transition template.
		typeToSelectionPositionMap.put("internal", "0,4");
		typeToSelectionPositionMap.put("nontriggered", "19,33");
		typeToSelectionPositionMap.put("triggeredPort", "33,47");
		typeToSelectionPositionMap.put("triggeredOperation", "33,47");
	}
	
	@Inject
	protected ArtModelState modelState;

	@Inject
	protected ArtLanguageServer artLanguageServer;
	
	@Inject
	protected ActionDispatcher actionDispatcher;

	@Inject
	protected EObjectAtOffsetHelper eObjectAtOffsetHelper;

	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;

	/**
	 * Only schedules the work and returns an empty action list at once; edits, selection and
	 * refresh all happen later on the futures built below.
	 */
	@Override
	protected List<Action> executeAction(ArtStateCreateProviderAction actualAction) {		
		String containerElementId = actualAction.getContainerElementId();
		
		// Runs only after the source editor reports it is open (see the chain at the end of this
		// method), so the document can be read and edited.
		Runnable createLogic = () -> {
			
			// Edits to send to createElement; each holds line numbers, absolute start and end
			// offsets, and replacement text.
			List<EditPositionInfo> positionInfos = new ArrayList<>();
			Set<CompletableFuture<List<Action>>> completableFutures = new HashSet<>();
			
			EObject containerElement = null;
			EObject sourceElement = null;
			EObject targetElement = null;
			boolean exitActionPresent = false;			
			String elementName = "";			
			String editText = "";
			String sourceElementName = "";
			String targetElementName = "";
			int startLineNumber = 0;
			int endLineNumber = 0;
			
			int offset = 0;
				
			CompletableFuture<List<Action>> temp;
									
			GModelIndex gModelIndex = modelState.getIndex();
		
			// Three cases pick the container: an explicit container id (add inside a state),
			// source and target ids (a transition), or neither (the top-level state machine of the
			// capsule or class).
			if(containerElementId != null) {
		
				Optional<GModelElement> node = gModelIndex.get(containerElementId);
				// The id must be present in the diagram index; Optional.get throws
				// NoSuchElementException otherwise.
				GModelElement actualNode = node.get();
				containerElement = artLanguageServer.getElementEObject(actualNode.getTrace());
			
				INode stateNode = NodeModelUtils.getNode(containerElement);			
				BidiTreeIterable<INode> nodeElements = stateNode.getAsTreeIterable();
			
				// Check whether the state already contains a NestedStateMachine.
				{
					// Scans every node under the state's node; finding a NestedStateMachine sets
					// exitActionPresent, which later means the state already has a body and no
					// braces are added.
					for(INode childNode : nodeElements){
						if (!(childNode instanceof CompositeNodeWithSemanticElement)) {
							continue;
						}
						
						EObject semanticElement = childNode.getSemanticElement();
					
						if(semanticElement instanceof NestedStateMachine) {					
							exitActionPresent = true;
							break;
						}
					}
				}
					
				// The state has no body yet, so the code looks for the first ';' or ',' keyword
				// leaf after its node and records an edit there. The edit text is replaced at the
				// later wrapping step. Node-model lines are 1-based, hence the "- 1" for LSP
				// lines.
				if(exitActionPresent == false) {
					
					// Replace the terminating ';' or ',' of the state with an empty body
					INode nextSibling = stateNode.getNextSibling();
					while(nextSibling != null) {
						if(nextSibling instanceof LeafNode) {
							EObject grammarElement = nextSibling.getGrammarElement();
							String text = nextSibling.getText();
							if(((grammarElement instanceof Keyword) && (text.equals(";") || text.equals(",")))) {
								editText = " { \n}";
								startLineNumber = nextSibling.getEndLine() - 1;
								endLineNumber = nextSibling.getEndLine() - 1;									
								offset = nextSibling.getOffset();
								// For a one-character token, getEndOffset() - 1 equals
								// getOffset(), so start and end offsets match.
								positionInfos.add(new EditPositionInfo(startLineNumber, endLineNumber, offset, nextSibling.getEndOffset() - 1, editText));
								break;
							}						
						}
						nextSibling = nextSibling.getNextSibling();
					}							
				}

			} else if ((actualAction.getSourceElementId() != null) && (actualAction.getTargetElementId() != null)){
				
				elementName = actualAction.getElementName();
				
				// The container is resolved only for these three transition kinds; for any other
				// name with source and target ids, containerElement stays null.
				if(elementName.equals("nontriggered") || elementName.equals("triggeredPort") || elementName.equals("triggeredOperation")) {
				
					String nodeID1 = actualAction.getSourceElementId();
					String nodeID2 = actualAction.getTargetElementId();
					
					Optional<GModelElement> node1 = gModelIndex.get(nodeID1);
					Optional<GModelElement> node2 = gModelIndex.get(nodeID2);
			
					GModelElement actualNode1 = node1.get();
					sourceElement = artLanguageServer.getElementEObject(actualNode1.getTrace());
					GModelElement actualNode2 = node2.get();
					targetElement = artLanguageServer.getElementEObject(actualNode2.getTrace());
				
					// GoTo State-> Container of State e.g. NestedStateMachine or SequentialStateMachine or OrthogonalStateMachine

					if(targetElement instanceof EntryPoint) {						

						// Source other than State, Choice and Junction
						if(!((sourceElement instanceof State) || (sourceElement instanceof Choice) || (sourceElement instanceof Junction))) {

							// ExitPoint -> State -> Container of source State e.g. NestedStateMachine or SequentialStateMachine or OrthogonalStateMachine
							// (When target element is EntryPoint and source element is EntryPoint, ExitPoint)
							if(sourceElement instanceof ExitPoint) {
								// An exit point sits two levels below its state, so the third
								// eContainer() is the element holding that state, where the
								// transition text must go.
								containerElement = sourceElement.eContainer().eContainer().eContainer();
							}

							if(sourceElement instanceof EntryPoint) {								
								containerElement = sourceElement.eContainer();
							}

						} else {							
							containerElement = sourceElement.eContainer();
						}
							
					} else if(sourceElement instanceof ExitPoint) {

						if((targetElement instanceof ExitPoint) || 
						   (targetElement instanceof Choice) || (targetElement instanceof Junction) || (targetElement instanceof State)) {
							containerElement = sourceElement.eContainer().eContainer().eContainer();
						}
						
					} else { // (State, Junction, EntryPoint) to State

						containerElement = sourceElement.eContainer();
					}
				}

			} else {

				// No ids were given: the element at the diagram's model URI decides the target;
				// for a Capsule or Class its state machine becomes the container.
				EObject element = artLanguageServer.getElementEObject(modelState.getElementURI());
				
				if(element instanceof Capsule) { 
					Capsule capsule = (Capsule) element;
					containerElement = capsule.getStateMachine();
					
				} else if(element instanceof com.hcl.rtistic.art.artlang.Class) {
					com.hcl.rtistic.art.artlang.Class class_ = (com.hcl.rtistic.art.artlang.Class) element;
					containerElement = class_.getStateMachine();
				}
				
			}
			
			// The container's full text region supplies the line and offset at which new text is
			// inserted.
			ITextRegion textRegion = defaultLocationInFileProvider.getFullTextRegion(containerElement);			
			String resourceUri = ArtTextUtils.getResourceURI(containerElement, modelState);
									
			// Line-ending style is needed later to adjust the selection offsets.
			Boolean hasLinuxStyleLF = ArtTextUtils.hasLinuxStyleLineFeed(NodeModelUtils.getNode(containerElement));
										
			if (textRegion instanceof TextRegionWithLineInformation textRegionWithLineInformation) {					
			
				endLineNumber = textRegionWithLineInformation.getEndLineNumber();				
				int startOffset = textRegionWithLineInformation.getOffset();
				int endOffset = startOffset	+ textRegionWithLineInformation.getLength();
								
				elementName = actualAction.getElementName();
				editText = typeToTypeTemplateMap.get(elementName);

				// A state with no body: the template is wrapped in braces and put into the edit
				// recorded earlier, e.g. " { \nstate Name;\n}" for a new "state".
				if((containerElement instanceof State) && (exitActionPresent == false)) {

					if(positionInfos.size() > 0) {						
						EditPositionInfo _info = positionInfos.get(0);					
						_info.setEditText(" { \n" + editText + "}");
					}
															
				} else {

					// Transition templates get real names in place of "from" and "to". Names of
					// entry and exit points are qualified with their owning state as "State.point"
					// when seen from outside that state.
					if(elementName.equals("nontriggered") || elementName.equals("triggeredPort") || elementName.equals("triggeredOperation")) {

						if(targetElement instanceof EntryPoint) {

							// ExitPoint -> EntryPoint, EntryPoint -> EntryPoint
							if((sourceElement instanceof ExitPoint) || (sourceElement instanceof EntryPoint)) {

								// Both points are taken to be owned by a State two levels up; a
								// source EntryPoint keeps its bare name, while a source ExitPoint
								// gets "State.point".
								State sourceState = (State)sourceElement.eContainer().eContainer(); 
								State targetState = (State)targetElement.eContainer().eContainer();

								if(sourceElement instanceof EntryPoint) {
									sourceElementName = ((NamedElement)sourceElement).getName();
								} else {
									sourceElementName = sourceState.getName() + "." + ((NamedElement)sourceElement).getName();
								}
								editText = editText.replace("from", sourceElementName);

								targetElementName = targetState.getName() + "." + ((NamedElement)targetElement).getName();
								editText = editText.replace("-> to", "-> " + targetElementName);
							
							} else if((sourceElement instanceof State) || (sourceElement instanceof Choice) || (sourceElement instanceof Junction)) {	
								State targetState = (State) targetElement.eContainer().eContainer();

								sourceElementName = ((NamedElement)sourceElement).getName();								
								editText = editText.replace("from", sourceElementName);

								targetElementName = targetState.getName() + "." + ((NamedElement)targetElement).getName();								
								editText = editText.replace("-> to", "-> " + targetElementName);
							}
						
						} else if((sourceElement instanceof ExitPoint) && 
								  ((targetElement instanceof ExitPoint) || (targetElement instanceof Choice) || (targetElement instanceof Junction) || (targetElement instanceof State))) {

							// Example: exit point x of state S to state T gives "S.x -> T".
							State sourceState = (State)sourceElement.eContainer().eContainer(); 
							sourceElementName = sourceState.getName() + "." + ((NamedElement)sourceElement).getName();
							editText = editText.replace("from", sourceElementName);
														
							targetElementName = ((NamedElement)targetElement).getName();							
							editText = editText.replace("-> to", "-> " + targetElementName);
							
						} else { // replace States, Junction and Choice

							// Each name is substituted only if that end is a NamedElement;
							// otherwise the placeholder text stays as written.
							if(sourceElement instanceof NamedElement) {
								sourceElementName = ((NamedElement)sourceElement).getName();
								editText = editText.replace("from", sourceElementName);
							}

							if(targetElement instanceof NamedElement) {
								targetElementName = ((NamedElement)targetElement).getName();
								editText = editText.replace("-> to", "-> " + targetElementName);
							}								
						}						
					}
								
					// Inserts at endOffset - 1, just before the last character of the container's
					// region. Start equals end, so nothing is replaced.
					startLineNumber = endLineNumber;
					offset = endOffset - 1;
					positionInfos.add(new EditPositionInfo(startLineNumber, endLineNumber, offset, offset, editText));
				}

				// At most one createElement call is made per action, so the set holds zero or one
				// future.
				temp = createElement(resourceUri, positionInfos);
				completableFutures.add(temp);

			}
						
			// elementName must be a key of the selection map; otherwise selectionPosition is null
			// and split throws.
			String selectionPosition = typeToSelectionPositionMap.get(elementName);

			String[] positions = selectionPosition.split(",");
			int start = Integer.parseInt(positions[0]);
			int end = Integer.parseInt(positions[1]);	
			// Offsets become absolute by adding the insertion offset computed above.
			int startOffset = offset + start;
			int endOffset = offset + end;
			
			{
				// In the wrapped-state case the template starts after the " { \n" prefix, which is
				// 4 characters; with non-LF endings 5 is added instead.
				if((containerElementId != null) && (exitActionPresent == false)) {
		
					if(hasLinuxStyleLF) {
						startOffset = startOffset + 4;
						endOffset = endOffset + 4;
					} else {
						startOffset = startOffset + 5;
						endOffset = endOffset + 5;
					}

				} else if(elementName.equals("nontriggered") || elementName.equals("triggered")) {
		
					// HACK: -> {
					startOffset = startOffset + sourceElementName.length() - 4;

					// HACK: 'on'									
					startOffset = startOffset + targetElementName.length() - 2;

					endOffset = startOffset + 15;

					// HACK: {
					if(hasLinuxStyleLF) {
						startOffset = startOffset - 2;
						endOffset = endOffset - 2;
					}
				} 
			}

			// Final copies so the lambdas below can capture the computed values.
			final int fstartOffset = startOffset;
			final int fendOffset = endOffset;
			final EObject fContainerElement = containerElement;
							
			// After every edit future completes, the editor selects the computed range and the
			// created element is revealed in a read of the resource; any failure in the chain is
			// logged.
			CompletableFuture.allOf( completableFutures.toArray(new CompletableFuture[0]) )
								.thenCompose( 
									unused -> {	
												ArtTextUtils.navigateToSelectedElement(modelState, artLanguageServer,
														new Range (new Position(0, fstartOffset), new Position(0, fendOffset)), fContainerElement);											
												return artLanguageServer.getArtLanguageServerAccess().doRead(resourceUri, (context) -> {
											        	revealCreatedElement(context, fstartOffset, actualAction);
											        	return null;
											    	});
											} )
								.exceptionally(ex -> {
									LogFileManager.getInstance().printError((Exception)ex);
									return null;
								});			
		};

		// The editor for the diagram's resource is opened first, and createLogic runs only once
		// waitUntilEditorOpened completes.
		String uri = modelState.getResourceURI().toString();
		
		List<CompletableFuture<Void>> openFutures = new ArrayList<>();
		
		ArtTextUtils.openTextEditor(uri);
		openFutures.add(artLanguageServer.getFileChangeManager().waitUntilEditorOpened(uri));

		// Errors from opening the editor or from createLogic are logged and not returned to the
		// caller.
		CompletableFuture.allOf( openFutures.toArray(new CompletableFuture[0]) ).thenRun( createLogic ).exceptionally(ex -> {
			LogFileManager.getInstance().printError((Exception)ex);
			return null;
		});
				
		return listOf();
	}
	
	/**
	 * Works only under manual layout. It finds the element at the start of the selection in the
	 * resource and dispatches a RefreshAction with that element's qualified name and URI. Mouse
	 * coordinates are added when both are present. Any failed lookup returns quietly.
	 */
	private void revealCreatedElement(ILanguageServerAccess.Context context, int offset, ArtStateCreateProviderAction actualAction) {
		if (!modelState.isManualLayout()) {
			return;
		}
		if (!(context.getResource() instanceof XtextResource)) {
			return;
		}
		XtextResource xtextResource = (XtextResource) context.getResource();
		EObject created = AllRTMiscUtils.getArtElementFromPosition(offset, xtextResource, eObjectAtOffsetHelper);
		if (created == null) {
			return;
		}
		String createdUri = AllRTMiscUtils.getElementURI(created);
		if (createdUri == null) {
			return;
		}
		Map<String, String> options = new HashMap<>();
		options.put("qualifiedName", AllRTMiscUtils.getFullyQualifiedName(created));
		options.put(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION, createdUri);

		Double mouseX = actualAction.getMouseX();
		Double mouseY = actualAction.getMouseY();
		if(mouseX != null && mouseY != null) {
			options.put("newElementMouseX", Double.toString(mouseX));
			options.put("newElementMouseY", Double.toString(mouseY));
		}
		
		// The refresh options tell the diagram which new element to place, and where when
		// coordinates were given.
		actionDispatcher.dispatch(new RefreshAction(options));
	}
	
	/**
	 * Reads the document at uri and turns each EditPositionInfo into an LSP TextEdit. All edits go
	 * into one WorkspaceEdit for that uri, which is sent to the client. The returned future
	 * completes after the client answers or an error is logged.
	 */
	protected CompletableFuture<List<Action>> createElement(String uri, List<EditPositionInfo> positionInfos) {
	
		CompletableFuture<List<Action>> completableFuture = artLanguageServer.getArtLanguageServerAccess().doRead(uri, (context) -> {

				Document document = context.getDocument();			
				int startLineNumber, endLineNumber, startOffset, endOffset;
				int lineCount = document.getLineCount();
				List<TextEdit> listOfChanges = new ArrayList<TextEdit>();
					
				for(EditPositionInfo positionInfo: positionInfos) {		
				
					startLineNumber = positionInfo.getStartLineNumber();
					endLineNumber = positionInfo.getEndLineNumber();						
					endOffset = positionInfo.getEndOffset();
					startOffset = positionInfo.getStartOffset();
				
					// Edits whose lines fall outside the document are dropped without notice.
					if(startLineNumber < lineCount && endLineNumber < lineCount) {
						TextEdit textEdit = new TextEdit();
						// Convert absolute offsets into offsets relative to the start of their lines
						startOffset = startOffset - document.getOffSet(new Position(startLineNumber, 0));
						endOffset = endOffset - document.getOffSet(new Position(endLineNumber, 0));
						textEdit.setRange(new Range(new Position(startLineNumber, startOffset), new Position(endLineNumber, endOffset)));
						textEdit.setNewText(positionInfo.getEditText());						
						listOfChanges.add(textEdit);
					}
				}
				
				Map<String, List<TextEdit>> changes = new HashMap<>();
				changes.put(uri,listOfChanges);

				WorkspaceEdit edit = new WorkspaceEdit();
				edit.setChanges(changes);
				
				try {
					// Blocks this read until the client has applied the edit, so the caller's
					// future completes only afterwards.
					ArtLanguageServer.getLangClient().applyEdit(new ApplyWorkspaceEditParams(edit, "Adding Element")).get();
				} catch (InterruptedException e) {
					// Interrupted and failed applies are only logged; the future still completes
					// normally with an empty list.
					EditPositionInfo.logFileManager.printError(e);
				} catch (ExecutionException e) {
					EditPositionInfo.logFileManager.printError(e);
				}

				return listOf();
			});
		
		return completableFuture;
	}	
}
