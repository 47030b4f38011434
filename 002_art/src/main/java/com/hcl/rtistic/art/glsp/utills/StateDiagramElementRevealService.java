package com.hcl.rtistic.art.glsp.utills;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.impl.StateImpl;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.model.StateDiagramModelLoader;
import com.hcl.rtistic.art.glsp.server.actions.HighlightElementAction;
import com.hcl.rtistic.art.glsp.server.actions.HighlightInternalTransitionAction;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.actions.ArtRevealElementParameters;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * Turns reveal options into diagram actions. Qualified names are split on "::" and walked from the
 * top, so each prefix ("Top", then "Top::A") is a diagram index key.
 */
public class StateDiagramElementRevealService {

    private static final String HIERARCHY_DELIMITER = "::";
    @Inject
    protected ActionDispatcher actionDispatcher;
    @Inject
    protected ArtModelState modelState;

    @Inject
    private ArtLanguageServer languageServer;

    @Inject
    protected StateDiagramModelLoader sourceModelLoader;

    /**
     * Does nothing for a null or blank qualifiedName, or when neither flag parses as true.
     * highlightElementUri wins when both flags are set.
     */
    public void handleElementReveal(Map<String, String> options, List<Action> result) {
        String qualifiedName = options.get("qualifiedName");
        String elementUriAtLocation = options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION);
        if (qualifiedName == null || qualifiedName.isBlank())
            return;

        // "Top::A::t" gives ["Top", "A", "t"]. A name without "::" gives one segment and so has no
        // parent.
        String[] hierarchy = qualifiedName.split(HIERARCHY_DELIMITER);
        if (Boolean.parseBoolean(options.get("highlightElementUri"))) {
            highlightOrRequestExpansion(elementUriAtLocation, hierarchy, options, result);
        } else if (Boolean.parseBoolean(options.get("expandToReveal"))) {
            revealAndSelectElement(elementUriAtLocation, hierarchy, result);
        }
    }

    /**
     * Handles the case where the element should be highlighted. If the element is
     * already visible, it is highlighted; otherwise, a request is sent to expand
     * the first collapsed ancestor. Internal transitions are handled by selecting
     * the parent state and highlighting the internal transition edge;
     */
    private void highlightOrRequestExpansion(String elementUriAtLocation, String[] hierarchy,
            Map<String, String> options, List<Action> result) {
        // An empty list means the element is not rendered at the moment, usually because an
        // ancestor is collapsed.
        List<String> elementIds = modelState.getElementIdsforUris(Arrays.asList(elementUriAtLocation));
        if (!elementIds.isEmpty()) {
            highlightElement(elementUriAtLocation, elementIds, false, result);
            return;
        }

        String qualifiedNameOfDirectParent = getDirectParentQualifiedName(hierarchy);
        if (qualifiedNameOfDirectParent.isEmpty())
            return;

        // An element missing from the index may be an internal transition of its parent. That case
        // is settled before any expansion is requested.
        if (checkIfSelectedElementIsInternalTransition(qualifiedNameOfDirectParent, hierarchy, elementUriAtLocation,
                false, result))
            return;

        // Also dispatches a highlight for the collapsed ancestor it finds. Empty means no ancestor
        // could be highlighted, so no request is sent.
        String ancestorName = findFirstUnexpandedAncestor(hierarchy);

        if (ancestorName.isEmpty())
            return;

        sendExpandRequestForElement(hierarchy, ancestorName, elementUriAtLocation, options, result);
    }

    /**
     * Handles the case where the element should be expanded and then selected.
     * After expanding ancestors: if the element is visible, it is highlighted;
     * internal transitions are handled by selecting the parent state and
     * highlighting the internal transition edge;
     */
    private void revealAndSelectElement(String elementUriAtLocation, String[] hierarchy, List<Action> result) {
        // Expansion must run before the lookup below, because the element only enters the index
        // once its ancestors are expanded and the model is reloaded.
        boolean isExpanded = expandAncestors(hierarchy);

        List<String> elementIds = modelState.getElementIdsforUris(Arrays.asList(elementUriAtLocation));
        if (!elementIds.isEmpty()) {
            highlightElement(elementUriAtLocation, elementIds, isExpanded, result);
            return;
        }

        String qualifiedNameOfDirectParent = getDirectParentQualifiedName(hierarchy);
        if (qualifiedNameOfDirectParent.isEmpty())
            return;

        if (checkIfSelectedElementIsInternalTransition(qualifiedNameOfDirectParent, hierarchy, elementUriAtLocation,
                isExpanded, result))
            return;
    }

    /**
     * Returns the qualified name of the direct parent of the selected element, or
     * an empty string if the element has no parent. e.g. parent::x -> parent
     * 
     * @param hierarchy the hierarchy of the selected element
     * @return parent qualified hierarchy or empty string
     */
    private String getDirectParentQualifiedName(String[] hierarchy) {
        // Covers both one segment and zero segments.
        if (hierarchy.length <= 1)
            return "";

        // "Top::A::t" -> "Top::A".
        return String.join(HIERARCHY_DELIMITER, Arrays.copyOf(hierarchy, hierarchy.length - 1));
    }

    /**
     * Expands all ancestor states in the hierarchy if they are composite and not
     * already expanded.
     */
    private boolean expandAncestors(String[] hierarchy) {
        // True only if at least one state was newly added to expandedStates. Callers use this to
        // defer highlights until the diagram has updated.
        boolean addedAny = false;

        // Get the ID of the first element
        String id = hierarchy[0];

        // Iterate thru the hierarchy
        for (int i = 0; i < hierarchy.length - 1; i++) {

            // Starting at top, accumlate the hierarchy
            if (i > 0) {
                // At i = 2 the id is "Top::A::B". The last segment is never visited, because the
                // element itself is not expanded.
                id += HIERARCHY_DELIMITER + hierarchy[i];
            }

            // Search for element in model diagram
            Optional<GModelElement> ancestor = modelState.getIndex().get(id);
            // An ancestor missing from the index means nothing deeper can be rendered, so the walk
            // stops.
            if (ancestor.isEmpty())
                break;

            // Find element in ALL-RT if it is a composite state we need to expand it
            EObject ancestorEObj = languageServer.getElementEObject(ancestor.get().getTrace());
            if (ancestorEObj instanceof StateImpl && AllRTModelUtils._State.isComposite_legacy((State) ancestorEObj)) {
                // Only add if it is a new item.
                if (modelState.getDiagramSettings().expandedStates.add(id)) {
                    addedAny = true;
                    // The model is reloaded after each addition so that the next, deeper ancestor
                    // is in the index for the next iteration's lookup.
                    sourceModelLoader.loadSourceModelForCustomModelState(modelState, false);
                }
            } else {
                // Stops at the first ancestor that is not a composite state.
                break;
            }
        }
        return addedAny;
    }

    /**
     * Finds the next ancestor that should be expanded and sends
     * a highlight action for that ancestor. Returns the name of that ancestor or
     * an empty string if none can be highlighted.
     */
    private String findFirstUnexpandedAncestor(String[] hierarchy) {

        // Get the ID of the first element
        String id = hierarchy[0];

        // Returns the simple segment hierarchy[i], not the accumulated id. The client request
        // rebuilds the full path separately.
        for (int i = 0; i < hierarchy.length - 1; i++) {

            // Starting at top, accumlate the hierarchy
            if (i > 0) {
                id += HIERARCHY_DELIMITER + hierarchy[i];
            }

            // Search for element in model diagram
            Optional<GModelElement> element = modelState.getIndex().get(id);

            if (element.isEmpty()) {
                break;
            }

            // Check if state is already expanded
            boolean isExpanded = modelState.getDiagramSettings().expandedStates.contains(id);
            if (isExpanded) {
                continue;
            }

            // Assuming TopState::StateX::StateY and StateY expansion is currently collapsed:
            // - The first iteration (i = 0): id is TopState, which is not collapsed.
            // - The second iteration (i = 1): id is TopState::StateX, which is not
            // collapsed.
            // - In the last iteration (i = 2), id is TopState::StateX::StateY, which is
            // collapsed.
            if (element.get().getTrace() != null) {
                // Highlight the last collapsed element on the path to the selected element
                actionDispatcher.dispatch(new HighlightElementAction(false, Arrays.asList(element.get().getTrace())));
                // Must stop here, element in hierarchy not rendered yet until STD renders the
                // expansion of this item
                return hierarchy[i];
            } else {
                // An ancestor without a trace cannot be highlighted, so the search ends here.
                break;
            }
        }
        return "";
    }

    /**
     * True only when the parent is indexed, has a trace, resolves to a StateImpl with a nested
     * state machine, and that machine has an internal transition named like the last segment. On
     * true, the highlights have already been dispatched.
     */
    private boolean checkIfSelectedElementIsInternalTransition(String qualifiedNameOfDirectParent, String[] hierarchy,
            String elementUriAtLocation, boolean isExpanded, List<Action> result) {
        Optional<GModelElement> parentElement = modelState.getIndex().get(qualifiedNameOfDirectParent);
        if (parentElement.isEmpty())
            return false;

        String parentURI = parentElement.get().getTrace();
        if (parentURI == null)
            return false;

        Optional<StateImpl> parentState = getStateImpl(parentURI);
        // If state not found, we assume selected object is not an internal transition
        if (parentState.isEmpty())
            return false;

        // If the parent state does not have an internal state machine, we assume it is
        // not an internal transition
        NestedStateMachine stateMachine = parentState.get().getStateMachine();
        if (stateMachine == null)
            return false;

        // Get the internal transition name
        String transitionName = hierarchy[hierarchy.length - 1];

        // If parent does not have the internal trasition, we assume this is not an
        // internal transition
        if (!hasInternalTransition(stateMachine, transitionName))
            return false;

        dispatchInternalTransitionHighlight(elementUriAtLocation, parentURI, isExpanded, result);
        // Return true, this is an internal transition
        return true;
    }

    private Optional<StateImpl> getStateImpl(String trace) {
        EObject element = languageServer.getElementEObject(trace);
        if (element instanceof StateImpl) {
            return Optional.of((StateImpl) element);
        }
        return Optional.empty();
    }

    private boolean hasInternalTransition(NestedStateMachine stateMachine, String transitionName) {
        for (Transition transition : stateMachine.getTransition()) {
            // Exact, case-sensitive name match. The first internal match is enough.
            if (transition.isInternal() && transition.getName().equals(transitionName)) {
                return true;
            }
        }

        return false;
    }

    private void dispatchInternalTransitionHighlight(String elementUriAtLocation, String parentURI,
            boolean isExpanded, List<Action> result) {
        // The transition highlight is dispatched at once in both cases. Only the parent highlight
        // waits for the reload.
        actionDispatcher.dispatch(new HighlightInternalTransitionAction(elementUriAtLocation));

        if (isExpanded) {
            // Need to dirty the model so we can dispatch a highlight action after the new
            // diagram is synced.
            result.add(modelState.getSetDirtyStateAction());
            actionDispatcher.dispatchAfterNextUpdate(new HighlightElementAction(false, Arrays.asList(parentURI)));
        } else {
            // Nothing was expanded, so the current diagram already shows the parent.
            actionDispatcher.dispatch(new HighlightElementAction(false, Arrays.asList(parentURI)));
        }
    }

    /**
     * Sends a request to the language client to expand the given element. E.g.
     * TopState::StateX::StateY and StateY is collapsed, StateY is collapsed and
     * request to expand, StateX is then collapsed and request to expand, and so on
     *
     */
    private void sendExpandRequestForElement(String[] hierarchy, String ancestorName, String elementUriAtLocation,
            Map<String, String> options, List<Action> result) {
        // Only an ArtLanguageClient can take the request. With any other client, or without
        // displayName, nothing is sent.
        LanguageClient client = ArtLanguageServer.getLangClient();
        if (client instanceof ArtLanguageClient) {
            String displayName = options.get("displayName");
            if (displayName == null)
                return;

            ((ArtLanguageClient) client).artRequestElementReveal(
                    new ArtRevealElementParameters(ancestorName, elementUriAtLocation,
                            String.join(HIERARCHY_DELIMITER, hierarchy), displayName));
        }
    }

    /**
     * Resolves the correct URI for highlighting based on the element type and
     * highlights it, expanding the view if necessary.
     */
    private void highlightElement(String elementUriAtLocation, List<String> elementIds, boolean isExpanded,
            List<Action> result) {
        String resolvedElementUri = resolveHighlightTargetUri(elementUriAtLocation, elementIds);
        dispatchElementHighlight(resolvedElementUri, isExpanded, result);
    }

    /**
     * Resolves the correct URI for highlighting based
     * on the element type.
     */
    private String resolveHighlightTargetUri(String elementUriAtLocation, List<String> elementIds) {
        // Only the first matching id decides the target.
        Optional<GModelElement> selectedElement = modelState.getIndex().get(elementIds.get(0));

        if (selectedElement.isEmpty())
            return elementUriAtLocation;

        GModelElement modelElement = selectedElement.get();
        String type = modelElement.getType();

        // Effect and guard icons and the entry-code label highlight their direct parent's trace.
        // If the parent is missing, the original URI is used.
        if (ArtModelTypes.EFFECT_ICON.equals(type) || ArtModelTypes.GUARD_ICON.equals(type)
                || ArtModelTypes.STATE_ENTRY_CODE_LABEL.equals(type)) {

            GModelElement parent = modelElement.getParent();

            return parent != null ? parent.getTrace() : elementUriAtLocation;
        } else if (ArtModelTypes.STATE_EXIT_CODE_LABEL.equals(type)) {

            // The exit-code label goes two levels up, to its grandparent's trace. It falls back to
            // the original URI when either level is missing.
            GModelElement parent = modelElement.getParent();

            GModelElement grandParent = parent != null ? parent.getParent() : null;

            return grandParent != null ? grandParent.getTrace() : elementUriAtLocation;
        }

        return elementUriAtLocation;
    }

    private void dispatchElementHighlight(String elementUriAtLocation, boolean isExpanded, List<Action> result) {

        if (isExpanded) {
            // Need to dirty the model so we can dispatch a highlight action after the new
            // diagram is synced.
            result.add(modelState.getSetDirtyStateAction());
            actionDispatcher
                    .dispatchAfterNextUpdate(new HighlightElementAction(false, Arrays.asList(elementUriAtLocation)));
        } else {
            actionDispatcher.dispatch(new HighlightElementAction(false, Arrays.asList(elementUriAtLocation)));
        }

    }
}
