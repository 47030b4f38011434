/*
 * Lists every part in a capsule's composite structure as a result tree, with each part nested
 * under the part whose type contains it. run asks the model utilities for the whole structure
 * using a filter that accepts every part. The recursive helper then walks it depth first, sharing
 * one loaded-resource set across all calls and keeping a deque of the ancestor items on the
 * current path. That deque lets a part that closes a cycle point back at an ancestor's item
 * instead of recursing without end.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

public class CapsulePartsQuery extends ArtQueryImpl {

    public CapsulePartsQuery(IArtQueryService artQueryService) {
        super(artQueryService, "query.capsule_parts");
    }

    @Override
    public String getTitle(EObject contextElement) {
        return "Capsule parts";
    }

    @Override
    public String getDescription(EObject contextElement) {
        if (contextElement == null) {
            return "Find the parts of a capsule, directly or indirectly owned by it";
        } else {
            String elementDesc = AllRTMiscUtils.getElementDescription(contextElement);
            return "The parts which the " + elementDesc + " contains, directly or indirectly";
        }
    }
    
    @Override
    public String getDocURL() {
        return getBaseDocURL() + "capsule-parts";
    }
    

    @Override
    public boolean isApplicableFor(EObject contextElement) {
        return contextElement instanceof Capsule;
    }

    /**
     * Adds one item per part to resultItems and recurses into the part's children. parents must
     * hold exactly the items from the root down to the current level, which the addLast/removeLast
     * pair around the recursive call keeps true for every sibling.
     */
    private void addQueryResultItem(List<AllRTModelUtils._Capsule.CSPart> parts, List<QueryResultItem> resultItems, 
            Deque<QueryResultItem> parents, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
        
        for(AllRTModelUtils._Capsule.CSPart csPart : parts) {
            //Make sure the part details are loaded
            artQueryService.ensureLoaded(loadedResources, csPart.part, access);
            
            String partName = csPart.part.getKind().getLiteral() + " " + csPart.part.getName();
            String partDesc = " : " + AllRTMiscUtils.getNameFromReference(csPart.part, csPart.part.getType());
            // Fixed parts show their multiplicity only when it is not "1", so "3" gives " : T[3]"
            // while "1" gives just " : T".
            if (csPart.part.getKind() == PartKind.FIXED) {
                if (!"1".equals(csPart.part.getMultiplicityString())) {
                    partDesc += "[" + csPart.part.getMultiplicityString() + "]";
                }
            } else {
                // Other parts always show a range, and a bound of -1 falls back to 0 or 1. For
                // example, lower -1 and upper 4 give "[0..4]", and both -1 give "[0..1]".
                partDesc += "["+ (csPart.part.getLower()!=-1?csPart.part.getLower():0) + ".." + (csPart.part.getUpper()!=-1?csPart.part.getUpper():1) + "]";
            }
            
            QueryResultItem cyclicChildren = null;
            // The first ancestor, from the root down, whose item sits at the cycle part's textual
            // position is reused. If no ancestor matches, cyclicChildren stays null and the
            // children are still walked.
            if (csPart.cyclePart != null) {
                partDesc += " (CYCLIC CHILDREN)";
                AllRTMiscUtils.TextualPosition pos = AllRTMiscUtils.getTextualPositionFromElement(csPart.cyclePart);
                for(QueryResultItem qri : parents) {
                    if (qri.hasTextualPosition(pos)) {
                        cyclicChildren = qri;
                        break;
                    }
                }
            }

            
            QueryResultItem queryResultItem = artQueryService.addQueryResultItem(csPart.part, partName, partDesc, resultItems, cyclicChildren);
            if (queryResultItem != null) {
                parents.addLast(queryResultItem);
                // The walk stops at a cyclic part, so its repeated subtree appears only as the
                // childless copy attached by the service.
                if (cyclicChildren == null) {
                    addQueryResultItem(csPart.children, queryResultItem.elements, parents, loadedResources, access);
                }
                parents.removeLast();
            }
        }
    }
    
    @Override
    public void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
        Capsule capsule = (Capsule) contextElement;
        
        List<AllRTModelUtils._Capsule.CSPart> csParts = AllRTModelUtils._Capsule.getPartsInCompositeStructure(capsule, (Part part) -> true);
        
        addQueryResultItem(csParts, queryResult.elements, new ArrayDeque<>(), loadedResources, access);
    }
}
