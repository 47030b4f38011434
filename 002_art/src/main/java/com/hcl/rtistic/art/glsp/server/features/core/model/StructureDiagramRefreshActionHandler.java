/*
 * Rebuilds the structure diagram when a refresh action arrives, skipping only when the model state
 * awaits reopening. At most one option branch runs: expand all parts, collapse all, restore the
 * saved layout, or highlight an element at a location. Restore is checked before highlight, so
 * when both options are present only restore runs. The highlight branch returns at once with no
 * reload; the other paths reload the source model, request bounds and may recenter after the next
 * update.
 */
package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.glsp.model.StructureDiagramModelLoader;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.features.core.model.RequestBoundsAction;

public class StructureDiagramRefreshActionHandler extends ArtDiagramRefreshActionHandler {

    @Inject
    protected StructureDiagramModelLoader sourceModelLoader;

    @Inject
    private ArtLanguageServer languageServer;

    @Override
    protected List<Action> executeAction(RefreshAction actualAction)
    {
        List<Action> result = new ArrayList<>();
        // Unlike the state diagram handler, a read-only structure diagram is still refreshed.
        if (modelState.isPendingForReopen())
            return result;

        Map<String,String> options = actualAction.getOptions();
        boolean structureDiagramCollapseAllStatesFlag = false;
        String expandedOrCollapsedElementUri = null;
        
        if (options != null && !options.isEmpty()) {
            if(Boolean.parseBoolean(options.get("expandAllFlag"))) {
                // Each inner list is one chain of parts in the capsule's composite structure.
                List<List<Part>> partPaths = getAllParts();
                for(List<Part> partPath : partPaths) {
                    // Part names are joined with dots in list order; for example, parts named "a"
                    // then "b" are stored as "a.b".
                    String path = partPath.stream()
                            .map(NamedElement::getName)
                            .collect(Collectors.joining("."));
                    //Store the dot-separated part path
                    modelState.getDiagramSettings().expandedParts.add(path);
                }
                result.add(modelState.getSetDirtyStateAction());
            } else if (Boolean.parseBoolean(options.get("collapseAllFlag"))){
                if (!modelState.getDiagramSettings().expandedParts.isEmpty()){
                    structureDiagramCollapseAllStatesFlag = true;
                    modelState.getDiagramSettings().expandedParts.clear();
                    // The action from getSetDirtyStateAction is added only when there was
                    // something to clear.
                    result.add(modelState.getSetDirtyStateAction());
                }
            } else  if (Boolean.parseBoolean(options.get("restoreSavedLayoutFlag"))){
               restoreSavedLayoutSettings();
            } else if(options.get("qualifiedName") !=null &&
                    options.get(ArtDiagramUtils.ELEMENT_URI_AT_LOCATION) != null) { //if options contain qualfiednames for elementURI at location
                // The still-empty result is returned right away, so neither the model reload nor
                // the bounds request happens for this option.
                highlightElementInStructureOrClassDiagram(options);
                return result;

            }
            // Read after the expand, collapse or restore branch, and used below to center on that
            // element.
            expandedOrCollapsedElementUri=options.get("expandedOrCollapsedElementUri");
        }

        sourceModelLoader.loadSourceModelForCustomModelState(modelState, isDiagramValidationNeeded(options));

        // The client is asked to measure the freshly loaded root.
        result.add(new RequestBoundsAction(modelState.getRoot()));

        if(expandedOrCollapsedElementUri != null){

            // Centering on the expanded or collapsed element takes priority over the collapse-all
            // recentering.
            sendCenterAndSelectActionForElementUri(expandedOrCollapsedElementUri);
        } else if(structureDiagramCollapseAllStatesFlag){
            // Queued until the next model update so the view centers on the reloaded diagram.
            actionDispatcher.dispatchAfterNextUpdate(new CenterAction());
        }

        return result;
    }

    /**
     * Only a Capsule yields part paths; a null URI or any other element kind gives an empty list,
     * so expand-all records nothing.
     */
    private List<List<Part>> getAllParts() {
        String currentElementUri = modelState.getElementURI();
        if (currentElementUri != null) {
            EObject eObj = languageServer.getElementEObject(currentElementUri);
            if(eObj instanceof Capsule) {
                Capsule capsule = (Capsule) eObj;
                return AllRTModelUtils._Capsule.getPartsInCompositeStructure(capsule,false);
            }
        }
        return Collections.emptyList();
    }
}
