/*
 * Turns a diagram delete request into text edits on the .art sources. executeAction opens the
 * model's text editor, waits for it, then resolves the selected diagram ids to model elements
 * grouped by resource URI. For each element it collects text ranges to remove, including the comma
 * or keyword left behind when the element was one name in a shared declaration such as "state A,
 * B;". The ranges are pruned of nested ones and handed per URI to deleteElements, which edits the
 * file through the language server. Layouts of the deleted ids and of the children of deleted
 * states are removed on the calling thread, and a dirty-state action is returned at once.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtStateDeleteProviderAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils;
import com.hcl.rtistic.art.glsp.utills.ArtTextUtils.DeletePositionInfo;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.impl.CompositeNodeWithSemanticElement;
import org.eclipse.xtext.nodemodel.impl.LeafNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.DefaultLocationInFileProvider;

/**
 * The two maps built per URI in executeAction are filled by createLinkedNodesforType and read back
 * by removeDanglingElements.
 */
public class ArtStateDeleteHandler extends AbstractActionHandler<ArtStateDeleteProviderAction> {
	/**
	 * Supplies the resource URI, the diagram index and the dirty-state action returned for every
	 * request.
	 */
	@Inject
	protected ArtModelState modelState;
	@Inject
	protected ArtLanguageServer artLanguageServer;

	@Inject
	protected DefaultLocationInFileProvider defaultLocationInFileProvider;
	
	@Inject
	protected ArtLanguageAccess artLanguageAccess;

	/**
	 * Records the declaration around node. It scans previous siblings back to the keyword leaf
	 * equal to keyword, then next siblings up to the ';' keyword, building an ordered list of
	 * sibling elements of type and their comma leaves. It maps the keyword leaf to that list and
	 * each listed node to the keyword. For "state A, B;" and node B the list is [A, ',', B, ';'].
	 * Once the keyword was found, every listed node is mapped, so a later name from the same
	 * declaration is skipped by the first check.
	 */
	private void createLinkedNodesforType(String keyword, Class<?> type, INode node,
			Map<INode, List<INode>> keywordToNodesMap, Map<INode, INode> nodeToKeywordMap) {
		if (!nodeToKeywordMap.containsKey(node)) {
			INode nextSibling = node.getNextSibling();
			INode previousSibling = node.getPreviousSibling();
			// This list is put into keywordToNodesMap before it is complete; the map holds the
			// same object, so nodes appended by the forward scan are seen through it.
			LinkedList<INode> nodesList = new LinkedList<INode>();

			INode keywordNode = null;
			while (previousSibling != null) {

				if (previousSibling instanceof CompositeNodeWithSemanticElement) {
					EObject semanticElement = previousSibling.getSemanticElement();
					if (type.isInstance(semanticElement)) {
						nodesList.addFirst(previousSibling);
					}
				} else if (previousSibling instanceof LeafNode) {
					EObject grammarElement = previousSibling.getGrammarElement();

					String text = previousSibling.getText();

					// Leaves that are not keywords, such as whitespace, are passed over.
					if (grammarElement instanceof Keyword) {
						if (text.equals(keyword)) {
							keywordToNodesMap.put(previousSibling, nodesList);
							keywordNode = previousSibling;
							break;
						} else if (text.equals(",")) {
							nodesList.addFirst(previousSibling);
						}
					}
				}

				previousSibling = previousSibling.getPreviousSibling();
			}

			// The node itself goes between the names found before and after it, keeping source
			// order.
			nodesList.addLast(node);
			while (nextSibling != null) {

				if (nextSibling instanceof CompositeNodeWithSemanticElement) {
					EObject semanticElement = nextSibling.getSemanticElement();
					if (type.isInstance(semanticElement)) {
						nodesList.addLast(nextSibling);
					}
				} else if (nextSibling instanceof LeafNode) {
					EObject grammarElement = nextSibling.getGrammarElement();

					String text = nextSibling.getText();

					if (grammarElement instanceof Keyword && text.equals(";")) {
						nodesList.addLast(nextSibling);
						break;
					}

					else if (text.equals(",")) {
						nodesList.addLast(nextSibling);
					}
				}

				nextSibling = nextSibling.getNextSibling();
			}
			// Only a declaration whose keyword was reached gets the reverse mapping from its
			// nodes.
			if (keywordNode != null) {
				for (INode nodeInList : nodesList) {
					nodeToKeywordMap.put(nodeInList, keywordNode);
				}
			}
		}
	}

	/**
	 * Cleans up what deleting names leaves in each declaration. With deleted nodes filtered out, a
	 * single survivor means every name is gone, so the keyword and a remaining ';' are removed;
	 * otherwise a ',' left just before ';' is removed. Example: for "state A, B, C;" with B and C
	 * deleted, executeAction removes the comma after B, leaving [A, ',', ';'], and this method
	 * removes the comma after A.
	 */
	private void removeDanglingElements( Map<INode, List<INode>> keywordToNodesMap,
			List<INode> deletedNodes, List<DeletePositionInfo> positionInfos) {
		for (Map.Entry<INode, List<INode>> entry : keywordToNodesMap.entrySet()) {
			INode nodeKeyword = entry.getKey();
			List<INode> nodes = entry.getValue();
			List<INode> filteredNodes = nodes.stream().filter(x -> !deletedNodes.contains(x))
					.collect(Collectors.toList());
			if (filteredNodes.size() == 1) {
				// The node model's one-based lines become zero-based; the keyword's end offset is
				// extended by one to also take the character after it.
				positionInfos.add(new ArtTextUtils.DeletePositionInfo(
						nodeKeyword.getStartLine() - 1, nodeKeyword.getEndLine()  - 1,
						nodeKeyword.getOffset(), nodeKeyword.getEndOffset() + 1));
				INode lastNode = filteredNodes.get(0);
				EObject grammarElement = lastNode.getGrammarElement();
				String text = lastNode.getText();
				if (grammarElement instanceof Keyword && text.equals(";")) {
					positionInfos.add(new ArtTextUtils.DeletePositionInfo(
							lastNode.getStartLine() - 1, lastNode.getEndLine()  - 1,
							lastNode.getOffset(), lastNode.getEndOffset()));
				}
			} else {
				INode lastNode = filteredNodes.get(filteredNodes.size() - 1);
				if (lastNode.getText().equals(";")) {
					INode previousNode = filteredNodes.get(filteredNodes.size() - 2);
					if (previousNode.getText().equals(",")) {
						positionInfos.add(new ArtTextUtils.DeletePositionInfo(
								previousNode.getStartLine() - 1, previousNode.getEndLine()  - 1,
								previousNode.getOffset(), previousNode.getEndOffset()));
					}
				}
			}
		}

	}

	/**
	 * With no ids nothing is deleted and only the dirty-state action is returned. Otherwise the
	 * text deletion in deleteLogic is deferred until the editor for the model URI is open, while
	 * layout removal and the return happen immediately.
	 */
	@Override
	protected List<Action> executeAction(ArtStateDeleteProviderAction actualAction) {
		List<String> nodeIds = actualAction.getNodeIds();
		if (nodeIds.isEmpty()) {
			return List.of(modelState.getSetDirtyStateAction());
		}	

		String uri = modelState.getResourceURI().toString();

		// Each resource URI gets fresh maps, so declaration lists and deleted nodes never mix
		// between files.
		Runnable deleteLogic = () -> {

		Map<String, List<EObject>> uriToElementsMap = new HashMap<>();

		// Only the first id is passed here; every id is resolved into elements by the next call.
		ArtTextUtils.navigateToSelectedElement(defaultLocationInFileProvider, modelState, artLanguageServer,
				nodeIds.get(0));
		ArtTextUtils.populateURIToElementsMap(nodeIds, uriToElementsMap, modelState, artLanguageServer);
		Set<CompletableFuture<List<Action>>> completableFutures = new HashSet<>();
		for (Map.Entry<String, List<EObject>> entry : uriToElementsMap.entrySet()) {
			Map<INode, List<INode>> keywordToNodesMap = new HashMap<>();
			Map<INode, INode> nodeToKeywordMap = new HashMap<>();
			Map<String, List<DeletePositionInfo>> positionInfosMap = new HashMap<>();
			List<INode> deletedNodes = new ArrayList<>();
			String keyword;
			List<EObject> elements = entry.getValue();
			for (EObject element : elements) {
				INode xtextNode;
				// Transitions are deleted as whole elements with no declaration handling; the
				// deletedNodes check keeps one transition from being queued twice.
				if (element instanceof Transition) {
					xtextNode = NodeModelUtils.getNode(element);
					if (deletedNodes.contains(xtextNode)) {
						continue;
					}
					deletedNodes.add(xtextNode);
					ArtTextUtils.addDeleteElementInfo(positionInfosMap, (Transition)element, defaultLocationInFileProvider);
					continue;
				}
				else {
					xtextNode = NodeModelUtils.getNode(element);
				}
				
				if (xtextNode == null) {
					continue;
				}
				keyword = "";
				if (element instanceof State) {
					keyword = "state";
					createLinkedNodesforType(keyword, State.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
				} else if (element instanceof Junction) {
					keyword = "junction";
					createLinkedNodesforType(keyword, Junction.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
				} else if (element instanceof EntryPoint) {
					keyword = "entrypoint";
					createLinkedNodesforType(keyword, EntryPoint.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
				} else if (element instanceof ExitPoint) {
					keyword = "exitpoint";
					createLinkedNodesforType(keyword, ExitPoint.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
				} else if (element instanceof Choice) {
					keyword = "choice";
					createLinkedNodesforType(keyword, Choice.class, xtextNode, keywordToNodesMap, nodeToKeywordMap);
				} else {
					continue;
				}

				// The element's declaration list. With more than two entries it holds other names
				// or commas, so one adjacent comma is removed with the element; the deletedNodes
				// checks stop a comma shared by two deleted neighbours from being queued twice.
				INode keyWordNode = nodeToKeywordMap.get(xtextNode);
				List<INode> nodes = keywordToNodesMap.get(keyWordNode);
				int index = nodes.indexOf(xtextNode);
				int numberOfNodes = nodes.size();
				if (numberOfNodes > 2) {

					String uriString = element.eResource().getURI().toString();
					List<DeletePositionInfo> posInfos = positionInfosMap.get(uriString);
					if (posInfos == null) {
						posInfos = new ArrayList<>();
						positionInfosMap.put(uriString, posInfos);
					}

					// Example: in [A, ',', B, ';'] B sits at index 2, equal to size - 2, so the
					// comma before it goes; A at index 0 takes the comma after it.
					if (index == numberOfNodes - 2) {
						INode previousNode = nodes.get(index - 1);
						if (previousNode.getText().equals(",") && !deletedNodes.contains(previousNode)) {
							posInfos.add(new ArtTextUtils.DeletePositionInfo(previousNode.getStartLine()  - 1,
									previousNode.getEndLine()  - 1, previousNode.getOffset(), previousNode.getEndOffset()));
							deletedNodes.add(previousNode);

						}
					} else if (index < numberOfNodes - 1) {
						INode nextNode = nodes.get(index + 1);
						if (nextNode.getText().equals(",") && !deletedNodes.contains(nextNode)) {
							posInfos.add(new ArtTextUtils.DeletePositionInfo(nextNode.getStartLine()  - 1,
									nextNode.getEndLine() - 1, nextNode.getOffset(), nextNode.getEndOffset()));
							deletedNodes.add(nextNode);

						}

					}
				}

				// Marking the node deleted lets removeDanglingElements tell which names remain.
				deletedNodes.add(xtextNode);
				ArtTextUtils.addDeleteElementInfo(positionInfosMap, element, defaultLocationInFileProvider);
			}

			// Dangling keywords and trailing commas are handled only for the model's own URI; each
			// URI's ranges are then pruned of nested ones before its edit is started.
			for (Map.Entry<String, List<DeletePositionInfo>> positionInfoEntry : positionInfosMap.entrySet()) {
				if (uri.equals(positionInfoEntry.getKey())) {
					removeDanglingElements(keywordToNodesMap, deletedNodes, positionInfoEntry.getValue());
				}
				removeOverlappedDeletePositionInfo(positionInfoEntry.getValue());
				completableFutures.add(deleteElements(positionInfoEntry.getKey(), positionInfoEntry.getValue()));
			}
		}
		
		};
		
		// deleteLogic runs once the editor for uri reports it is open; a failure in the chain is
		// logged and the future completes with null.
		List<CompletableFuture<Void>> openFutures = new ArrayList<CompletableFuture<Void>>();
		ArtTextUtils.openTextEditor(uri);
		openFutures.add(artLanguageServer.getFileChangeManager().waitUntilEditorOpened(uri));
		CompletableFuture.allOf(openFutures.toArray(new CompletableFuture[0])).
				thenRun(deleteLogic)
				.exceptionally(ex -> {
					LogFileManager.getInstance().printError((Exception)ex);
					return null;
				});

		// Called without waiting for deleteLogic, so the text edit may still be pending while
		// layouts are removed.
		removeDeletedElementsLayouts(nodeIds);
		return List.of(modelState.getSetDirtyStateAction());
	}

	/**
	 * Collects the layout keys to drop: every given id, plus the qualified names of everything
	 * nested in an id whose indexed shape is traced to a State. A '.label' suffix is stripped
	 * first so a label id leads to its shape. The extended list goes to
	 * deleteLayoutOfRemovedElement; edge layouts are removed using the original ids.
	 */
	private void removeDeletedElementsLayouts(List<String> nodeIds) {
		List<String> stateLayoutRemovalList = new ArrayList<String>(nodeIds);
		for (String elementId: nodeIds) {
			if (elementId.endsWith(".label")) {
				elementId = elementId.substring(0, elementId.length() - ".label".length());
			}
			Optional<GModelElement> element = this.modelState.getIndex().get(elementId);
			if (!element.isEmpty() && element.get() instanceof GShapeElement) {
				GModelElement gModelElement = element.get();
				String elementUri = gModelElement.getTrace();
				if (elementUri == null) continue;
				EObject eObject = artLanguageServer.getElementEObject(elementUri) instanceof EObject ? artLanguageServer.getElementEObject(elementUri) : null;
				if (eObject == null || !(eObject instanceof State)) {
					continue;
				}
				State state = (State)eObject;
				String elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(state);
				addChildrenToStateLayoutRemovalList(state, stateLayoutRemovalList, elementName);
				
			}
		}
		ArtDiagramUtils.deleteLayoutOfRemovedElement(modelState, stateLayoutRemovalList);
		ArtDiagramUtils.deleteEdgeLayouts(nodeIds, modelState, artLanguageServer);

	}

	/**
	 * Walks the state's nested machine and appends parent-qualified names: 'parent::initial-state'
	 * for each initial transition, 'parent::name' for each named transition and named vertex,
	 * recursing into nested states. Example: parent S with sub-state T holding U yields 'S::T' and
	 * 'S::T::U'. Unnamed transitions and vertices are skipped, and so are the children of unnamed
	 * states.
	 */
	private void addChildrenToStateLayoutRemovalList(State state, List<String> deletedElementList , String parentName) {
		NestedStateMachine stateMachine = state.getStateMachine();
		if (stateMachine == null) return;
		List<Transition> transitions = stateMachine.getTransition();
		if (transitions != null) {
			
		for (Transition tr : transitions) {			
			if (tr instanceof InitialTransition) {
				//Initial transient element should be added separately only to start with "initial-".
				deletedElementList.add(parentName + "::" + "initial-state");
				
			}
			String name = tr.getName();

			if (name == null || name.isEmpty()){
				continue;
			}
			deletedElementList.add(parentName + "::" +name);						
		}
		}
		List<Vertex> vertices = stateMachine.getSubvertex();
		if (vertices != null) {
		for (Vertex vertex : vertices) {
			String name = vertex.getName();

			//No need to process when there is no name.
			if (name == null || name.isEmpty()){
				continue;
			}
			deletedElementList.add(parentName + "::" +name);
			if (vertex instanceof State) {
				addChildrenToStateLayoutRemovalList((State)vertex, deletedElementList, parentName + "::" +name);
			}
		}
		}
	}

	/**
	 * Sorts ranges by start then end offset and drops any range lying inside an earlier one.
	 * Example: [10,20], [12,15], [25,30] leaves [10,20] and [25,30]; the inner loop stops at 25
	 * because it starts past 20. Ranges with equal starts sort shorter first, and the longer one
	 * is not inside it, so both stay.
	 */
	private void removeOverlappedDeletePositionInfo(List<ArtTextUtils.DeletePositionInfo> positionInfos) {
		if (positionInfos == null || positionInfos.size() <= 1) {
			return;
		}
		positionInfos.sort(Comparator.comparingInt(ArtTextUtils.DeletePositionInfo::getStartOffset)
                .thenComparingInt(ArtTextUtils.DeletePositionInfo::getEndOffset));

		 // Loop through the list and remove fully contained objects
        for (int i = 0; i < positionInfos.size(); i++) {
        	ArtTextUtils.DeletePositionInfo info1 = positionInfos.get(i);
            for (int j = i + 1; j < positionInfos.size(); j++) {
            	ArtTextUtils.DeletePositionInfo info2 = positionInfos.get(j);

                // Check if info2 is fully contained within info1
                boolean fullyContained = info2.getStartOffset() >= info1.getStartOffset() &&
                                         info2.getEndOffset() <= info1.getEndOffset();

                if (fullyContained) {
                    // Decrementing j keeps the element that shifted into position j from being
                    // skipped.
                    positionInfos.remove(j);
                    j--; // Adjust index after removal
                } else if (info2.getStartOffset() > info1.getEndOffset()) {
                    // No overlap, so stop the inner loop
                    break;
                }
            }
        }
	}

	/**
	 * Applies all ranges for one URI inside the language server's read access for that document;
	 * the future completes with listOf() called with no actions once deleteFromArtFile returns.
	 */
	protected CompletableFuture<List<Action>> deleteElements(String uri, List<DeletePositionInfo> positionInfos) {

		CompletableFuture<List<Action>> completableFuture = artLanguageServer.getArtLanguageServerAccess()
				.<List<Action>>doRead(uri, context -> {
					ArtTextUtils.deleteFromArtFile(uri, positionInfos, context);
					return listOf();
				});
		return completableFuture;
	}
}
