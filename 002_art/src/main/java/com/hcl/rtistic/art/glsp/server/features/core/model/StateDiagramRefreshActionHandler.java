/*
 * Rebuilds the state diagram when a refresh action arrives, and does nothing when the model state
 * awaits reopening or is read-only. At most one option branch runs: expand all composite states,
 * collapse all, reveal an element at a location, or restore the saved layout. The diagram settings
 * are changed before the source model is reloaded, after which bounds are requested. In manual
 * layout the newly created element is then pinned at the mouse position, and the view is
 * recentered. On every refresh the palette actions are updated for the first selected element. The
 * result list is shared with the reveal service and the mouse-position helper, which may add
 * actions to it.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.StateMachine;
import com.hcl.rtistic.art.artlang.TopStateMachine;
import com.hcl.rtistic.art.glsp.internal.toolpalette.ArtToolPaletteItemProvider;
import com.hcl.rtistic.art.glsp.model.StateDiagramModelLoader;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.StateDiagramElementRevealService;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GButton;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.features.core.model.RequestBoundsAction;

public class StateDiagramRefreshActionHandler extends ArtDiagramRefreshActionHandler {

    @Inject
    protected StateDiagramModelLoader sourceModelLoader;

    @Inject
    private ArtLanguageServer languageServer;

    @Inject
    private ArtToolPaletteItemProvider artToolPaletteItemProvider;


    @Inject
    private StateDiagramElementRevealService stateDiagramElementRevealService;

    @Override
    protected List<Action> executeAction(RefreshAction actualAction) {
        List<Action> result = new ArrayList<>();
        // A diagram pending reopen or in read-only mode gets an empty action list and no reload.
        if (!modelState.isPendingForReopen() && !modelState.isDiagramReadOnly()) {
            Map<String,String> options = actualAction.getOptions();
            boolean stateDiagramCollapseAllStatesFlag = false;
            String expandedOrCollapsedElementUri = null;
            // With null or empty options every branch is skipped, but the model is still reloaded
            // below.
            if(options!= null && !options.isEmpty()){
                // Boolean.parseBoolean treats a missing key (null) as false, so only an explicit
                // "true" in any letter case turns a mode on.
                if (Boolean.parseBoolean(options.get("expandAllFlag"))){
                    // The list holds composite states from every nesting level, found recursively
                    // from the diagram's top state machine.
                    List<State> compositeStates = getAllCompositeStates();
                    for(State state : compositeStates) {
                        String qualifiedStateName = AllRTMiscUtils.getQualifiedStateName(state);
                        // Each state is recorded by its qualified state name, the key that
                        // expandedStates holds.
                        modelState.getDiagramSettings().expandedStates.add(qualifiedStateName);
                    }
                    result.add(modelState.getSetDirtyStateAction());
                } else if (Boolean.parseBoolean(options.get("collapseAllFlag"))){
                    if (!modelState.getDiagramSettings().expandedStates.isEmpty()){
                        // The flag is set only when something was actually expanded, so
                        // collapse-all on a fully collapsed diagram triggers no recentering.
                        stateDiagramCollapseAllStatesFlag = true;
                        modelState.getDiagramSettings().expandedStates.clear();
                    }
                }  else if (options.get("qualifiedName") != null &&
                    options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION) != null){ //if options contain qualfiednames for elementURI at location
                    // The reveal service receives the shared result list and may append its own
                    // actions to it.
                    stateDiagramElementRevealService.handleElementReveal(options,result);
                } else if (Boolean.parseBoolean(options.get("restoreSavedLayoutFlag"))){
                    restoreSavedLayoutSettings();
                }
                // Read whichever branch ran, so an expand or collapse of one element can come with
                // any mode.
                expandedOrCollapsedElementUri = options.get("expandedOrCollapsedElementUri");
            }
            // Validation is decided from the same options, which may be null here.
            sourceModelLoader.loadSourceModelForCustomModelState(modelState, isDiagramValidationNeeded(options));
            // The client is asked to measure the freshly loaded root.
            result.add(new RequestBoundsAction(modelState.getRoot()));
            
            // If we are in manual layout mode, and options contains mouse position
            // After loading the model, set the position of the newly generated element to the mouse position
            if(modelState.isManualLayout()){
                // Runs only after the reload, so the created element already has an ID in the new
                // model.
                applyMousePositionToCreatedElement(options, result);
            }

            if(expandedOrCollapsedElementUri != null) {
                // Centering on the expanded or collapsed element takes priority over the plain
                // collapse-all recentering.
                sendCenterAndSelectActionForElementUri(expandedOrCollapsedElementUri);
            } else if(stateDiagramCollapseAllStatesFlag){
                // Queued until the next model update so the view centers on the reloaded diagram
                // instead of the old one.
                actionDispatcher.dispatchAfterNextUpdate(new CenterAction());
            }

            //Update the tool palette actions for the first selected element; runs on every refresh
            List<String> selectedElementIds =  modelState.getSelectedElementIds();
            // Only the first selected ID is used, and a stale ID missing from the new index is
            // skipped.
            if(!selectedElementIds.isEmpty()){
                Optional<GModelElement> firstSelectedElement = modelState.getIndex().get(selectedElementIds.get(0));
                if(firstSelectedElement.isPresent()){
                    GModelElement ele = firstSelectedElement.get();
                    Optional<String> trace = Optional.ofNullable(ele.getTrace());
                    // Buttons are skipped, and so is any element without a trace, since the trace
                    // is what resolves to a model object.
                    if(trace.isPresent() && !(ele instanceof GButton)){
                        Optional<EObject> firstSelectedEObject = Optional.ofNullable(languageServer.getElementEObject(trace.get()));
                        if(firstSelectedEObject.isPresent()) {
                            //Adding actions for corresponding the diagram palettes
                            result.add(artToolPaletteItemProvider.getUpdateInternalTransitionAction(firstSelectedEObject.get()));
                        }
                    }
                }
            }
            return result;
        } else {
            // Same empty list as the early exit: nothing is loaded or sent.
            return result;
        }
    }


        /**
         * Stores a layout position for the newly created element from the "newElementMouseX" and
         * "newElementMouseY" options, keyed by the element's name. All three options must be
         * present, otherwise nothing happens. Coordinates are rounded to whole numbers, for
         * example "120.6" becomes 121.0 and "-3.5" becomes -3.0. Any exception, such as a
         * NumberFormatException for "abc", is logged and swallowed so the refresh still completes.
         */
        private void applyMousePositionToCreatedElement(Map<String, String> options, List<Action> result) {
            if (options == null) return;

            String elementUriAtLocation = options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION);
            String mouseX = options.get("newElementMouseX");
            String mouseY = options.get("newElementMouseY");

            if (elementUriAtLocation != null && mouseX != null && mouseY != null) {
                try {
                    double x = Math.round(Double.parseDouble(mouseX));
                    double y = Math.round(Double.parseDouble(mouseY));
                    // Only the first ID mapped from the URI is used; no match or no resolvable
                    // name ends the method with nothing added.
                    List<String> elementIds = modelState.getElementIdsforUris(Arrays.asList(elementUriAtLocation));
                    if (elementIds.isEmpty()) {
                        return;
                    }
                    String elementId = elementIds.get(0);
                    String elementName = ArtDiagramUtils.getElementNameById(elementId, modelState.getDiagramType(), modelState, languageServer);
                    if(elementName == null) {
                        return;
                    }

                    // Set the position using elementName as key
                    if (modelState.getLayoutSettings() != null) {
                        modelState.getLayoutSettings().addPosition(elementName, x, y);
                    }
                    // The action from getSetDirtyStateAction is added even when there are no
                    // layout settings to hold the position.
                    result.add(modelState.getSetDirtyStateAction());
                } catch (Exception e) {
                    LogFileManager.getInstance().error("Failed to place newly created element at mouse location: " + e.getMessage());
                }
            }
        }

        /**
         * Walks state machines depth first: each composite state is added to the list before its
         * nested state machine is searched, and non-composite states are not descended into. A
         * null machine ends that branch, so a capsule or class without a state machine adds
         * nothing.
         */
        private void getAllCompositeStates(StateMachine sm, List<State> compositeStates) {
        if (sm == null) {
            return;
        }
        List<State> allStates = AllRTModelUtils._StateMachine.getAllStates(sm);
        for (State state : allStates) {
            if (AllRTModelUtils._State.isComposite_legacy(state)) {
                compositeStates.add(state);
                StateMachine nestedSm = state.getStateMachine();
                if (nestedSm != null) {
                    getAllCompositeStates(nestedSm, compositeStates);
                }
            }
        }
    }

    /**
     * Resolves the diagram's element URI to its model object and starts the walk from the state
     * machine of a Capsule or an artlang Class. Any other object, or a null URI, gives an empty
     * list, so expand-all then records nothing.
     */
    private List<State> getAllCompositeStates() {
        List<State> compositeStates = new ArrayList<>();
        String currentElementUri = modelState.getElementURI();
        if (currentElementUri != null) {
            EObject eObj = languageServer.getElementEObject(currentElementUri);
            TopStateMachine statemachine = null;
            if(eObj instanceof Capsule) {
                statemachine = ((Capsule) eObj).getStateMachine();
            } else if(eObj instanceof com.hcl.rtistic.art.artlang.Class) {
                statemachine = ((com.hcl.rtistic.art.artlang.Class) eObj).getStateMachine();
            }
            getAllCompositeStates(statemachine,compositeStates);
        }
        return compositeStates;
    }

}
