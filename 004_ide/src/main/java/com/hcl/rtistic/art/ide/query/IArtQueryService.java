package com.hcl.rtistic.art.ide.query;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Service which knows all {@link IArtQuery}s
 */
public interface IArtQueryService {
    
    /**
     * Return a query by its id
     */
    IArtQuery getQueryById(String id);
    
    /**
     * Return all registered queries
     */
    List<IArtQuery> getAllQueries();
    
    /**
     * Returns all applicable queries for <code>contextElement</code>
     * 
     * @param contextElement  the context element in which to return the applicable queries. Can be <code>null</code>.
     */
    List<IArtQuery> getApplicableQueries(EObject contextElement);
    
    /**
     * Ensures that the resource for <code>obj</code> is {@link ILanguageServerAccess#doRead(String, java.util.function.Function) read} at least once.
     * 
     * @param loadedResources  the set of resources for which loading has already completed
     * @param obj  the EObject whose resource should be loaded
     * @param access  the {@link ILanguageServerAccess} used for loading the resource
     * 
     * @throws IOException in case of a problem while reading the resource
     */
    void ensureLoaded(Set<Resource> loadedResources, EObject obj, ILanguageServerAccess access) throws IOException;

    /**
     * Adds a {@link QueryResultItem} for <code>obj</code> to <code>resultItems</code>, and also returns the newly added {@link QueryResultItem}
     * 
     * @param obj  the EObject which this query result item represents.<br>
     *   If not <code>null</code>, its text position will be added to the {@link QueryResultItem}, so it can be navigated to. If <code>null</code>,
     *   no text position is set and the null symbol icon is used.
     * @param label  the label of the query result item
     * @param description  the detailed description of the item
     * @param resultItems  list of result items to which a {@link QueryResultItem} should be added for <code>obj</code>
     * @param cyclicChildren  the {@link QueryResultItem} whose children repeat cyclically below the new item, or <code>null</code>.
     *   A copy of it without children is attached to the new item.
     * 
     * @return the newly created {@link QueryResultItem} that was added to <code>resultItems</code>
     */
    QueryResultItem addQueryResultItem(EObject obj, String label, String description, List<QueryResultItem> resultItems, QueryResultItem cyclicChildren);
}
