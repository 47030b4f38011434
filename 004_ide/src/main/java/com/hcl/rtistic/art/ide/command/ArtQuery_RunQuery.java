/*
 * Runs a model query, chosen by id, on one element of a loaded .art resource and returns the query
 * result as pretty-printed JSON. The first argument is an element URI whose fragment locates the
 * context object inside the resource. The second argument selects the query through the injected
 * query service. All model access happens inside a read of the document, and execute blocks on the
 * resulting future until that read completes. A wrong resource type, an unknown query id, a query
 * that does not apply, or an IOException from the query each produce an error string instead of
 * JSON.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.query.IArtQuery;
import com.hcl.rtistic.art.ide.query.IArtQueryService;
import com.hcl.rtistic.art.ide.query.QueryResult;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Command handler for querying the elements of the model
 */
public class ArtQuery_RunQuery extends StringResultCommand
{
    public final String CMD_ID = "art.artQuery.runQuery";
    
    @Inject
    public IArtQueryService artQueryService;
    
    @Override
    protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception
    {
        // Exactly two arguments are required: the element URI and the query id.
        checkArgumentCount(params, 2, 2);
        
        // query using Xtext doRead operation
        JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
        String strUri = jsonPrimitive.getAsString();
        // The parsed URI keeps its fragment, which is needed later to find the element, while the
        // plain string is what doRead uses to open the document.
        final URI uri = URI.createURI(strUri);
        
        jsonPrimitive = (JsonPrimitive) params.getArguments().get(1);
        final String queryId = jsonPrimitive.getAsString();
        
        CompletableFuture<String> future = access.doRead(strUri, it -> {
            
            if (!(it.getResource() instanceof XtextResource))
            {
                return error("URI is not a valid .art file");
            }

            XtextResource resource = (XtextResource) it.getResource();
            
            // get the currently loaded resources
            Set<Resource> loadedResources = new HashSet<>();
            // Only the resource that holds the context element goes into the loaded set handed to
            // the query.
            loadedResources.add(resource);
            
            EObject contextObject = resource.getEObject(uri.fragment());
            QueryResult queryResult = new QueryResult();
            IArtQuery query = artQueryService.getQueryById(queryId);
            
            // The id lookup comes before the applicability check, so an unknown id is reported
            // without examining the element.
            if (query == null)
            {
                return error("Invalid query id " + queryId);
            }
            else if (!query.isApplicableFor(contextObject))
            {
                return error("The query '" + query.getTitle(contextObject) + 
                        "' is not applicable for the element: " + uri.fragment());
            }
            
            try
            {
                query.run(contextObject, queryResult, 
                        loadedResources, access);
            }
            catch (IOException e)
            {
                return error(e.getMessage());
            }

            // if a title was not provided, come up with a default one
            if (queryResult.title == null)
            {
                // The default title is the query's title followed by the element count in
                // parentheses, with the count text built by nounCount from the size of the result
                // list and the noun "match".
                queryResult.title = query.getTitle(contextObject) + " (" + 
                        AllRTMiscUtils.nounCount(queryResult.elements.size(), "match", false) + ")";
            }
            
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String strResult = gson.toJson(queryResult);
            return strResult;
        });
        
        // This call blocks until the read finishes; a failure inside the lambda surfaces here as
        // an ExecutionException, which the throws clause lets propagate.
        return future.get();
    }
}
