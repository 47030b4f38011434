package com.hcl.rtistic.art.ide.query;

import java.io.IOException;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Common interface for all ART queries
 */
public interface IArtQuery {

    /**
     * @return unique id of the query
     */
    String getId();
    
    /**
     * @param contextElement  the context element in which to show the applicable queries. Can be <code>null</code>.
     * 
     * @return the title of the query
     */
    String getTitle(EObject contextElement);
    
    /**
     * @param contextElement  the context element in which to show the applicable queries. Can be <code>null</code>.
     * 
     * @return a description of the query
     */
    String getDescription(EObject contextElement);
    
    /**
     * @return URL to documentation of the query
     */
    String getDocURL();
    
    /**
     * @param contextElement  an EObject for which the applicability of the query should be evaluated.
     * 
     * @return <code>true</code> if the query is applicable for the provided <code>contextElement</code> 
     */
    boolean isApplicableFor(EObject contextElement);

    /**
     * Runs the query for the given <code>contextElement</code>
     * 
     * @param contextElement  the EObject on which the query is run
     * @param queryResult  the {@link QueryResult} to add new query result items to
     * @param loadedResources  the set of resources for which loading has already completed
     * @param access  the {@link ILanguageServerAccess} used for loading resources
     * 
     * @throws IOException in case of a problem while reading resources
     */
    void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException;
}
