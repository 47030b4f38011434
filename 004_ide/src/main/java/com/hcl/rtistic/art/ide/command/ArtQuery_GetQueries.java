/*
 * Tells a client which queries it can run. With no arguments it lists every registered query with
 * no element context. With an element URI, or a file URI plus a line and character position, it
 * finds the model element inside a read of that file and lists only the queries applicable to it.
 * The result is pretty-printed JSON with the element's description and URI and, for each query,
 * its id, title, description and documentation URL. Failures go back through error() rather than
 * as exceptions.
 */
package com.hcl.rtistic.art.ide.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.ide.query.IArtQuery;
import com.hcl.rtistic.art.ide.query.IArtQueryService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.xtext.ide.server.Document;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.EObjectAtOffsetHelper;
import org.eclipse.xtext.resource.ILocationInFileProvider;
import org.eclipse.xtext.resource.XtextResource;

/**
 * Command to get collection of queries
 */
public class ArtQuery_GetQueries extends StringResultCommand
{
	/**
	 * AllRTCommandService routes requests to this command by matching this identifier.
	 */
	public final String CMD_ID = "art.artQuery.getQueries";
	
	 @Inject public EObjectAtOffsetHelper eObjectAtOffsetHelper;
	 
	@Inject public ILocationInFileProvider locationInFileProvider;
	
	@Inject public IArtQueryService artQueryService;
	
	
	/** Helper object for building JSON query results */
	private static class QueriesInfo
	{
		/**
		 * Stays null when no arguments are given or no element is found, and Gson leaves null
		 * fields out of the JSON by default.
		 */
		String uri;
		String elementDescription;
		List<QueryInfo> queries = new ArrayList<QueryInfo>();
	}
	
	/** Helper object for building JSON query results */
	private static class QueryInfo
	{
		QueryInfo(String id, String name, String description, String docURL)
		{
			this.id = id;
			this.name = name;
			this.description = description;
			this.docURL = docURL;
		}
		String id;
		String name;
		String description;
		String docURL;
	}

	private String getJSONResponse(QueriesInfo result)
	{
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		String strResult = gson.toJson(result);
		return strResult;
	}


	@Override
	protected String execute(ExecuteCommandParams params, ILanguageServerAccess access) throws Exception
	{
		checkArgumentCount(params, 0, 2);
		
		QueriesInfo result = new QueriesInfo();
		if (params.getArguments().size() == 0)
		{
			// if no arguments passed, will return all queries
			
			for(IArtQuery query : artQueryService.getAllQueries())
			{
				// With no element context, a null element is passed so that queries give their
				// general title and description.
				result.queries.add(new QueryInfo(query.getId(), query.getTitle(null), query.getDescription(null), query.getDocURL()));
			}
			return getJSONResponse(result);
		}
		
		/**
		 * could be "fileUri" or could be artElementId
		 */
		JsonPrimitive jsonPrimitive = (JsonPrimitive) params.getArguments().get(0);
		String uri = jsonPrimitive.getAsString();
		
		Position posArg = null;
		String fileUri;
		// With one argument, or a JSON null second argument, the first is an element URI and the
		// file URI is derived from it. Otherwise the second argument is an LSP-style position
		// object with "line" and "character" keys, both counted from 0.
		if (params.getArguments().size() == 1 || params.getArguments().get(1) instanceof JsonNull)
		{
			fileUri = AllRTMiscUtils.getFileURIFromElementURI(uri);
		} else
		{
			fileUri = uri; // use the file URI as passed
			JsonObject jsonObject = (JsonObject) params.getArguments().get(1);
			int line = ((JsonPrimitive)jsonObject.get("line")).getAsInt();
			int column = ((JsonPrimitive)jsonObject.get("character")).getAsInt();
			posArg = new Position(line, column);
		}
		if (fileUri == null)
		{
			// Reached when no file URI could be derived from the element URI.
			return error("URI is not a valid: " + uri);
		}

		
		// Copied into a final local so that the lambda below can capture it.
		final Position pos = posArg;
		return access.doRead(fileUri, context -> {
			if (!(context.getResource() instanceof XtextResource))
			{
				return error("Failed to load .art file from " + fileUri);
			}

			EObject queryContextElement = null;
			if (pos != null)
			{
				Document doc = context.getDocument();
				int offset;
				try {
					// The position may no longer exist if the document changed after the client
					// computed it, so a failed lookup gives an error result.
					offset = doc.getOffSet(pos);
				} catch (IndexOutOfBoundsException e)	{
					return error("Document position not valid anymore - probably a transient error while typing");
				}

				queryContextElement = eObjectAtOffsetHelper.resolveContainedElementAt(
						(XtextResource) context.getResource(), offset);
			}  else
			{
				// Takes the text after the last '#' as the fragment. If there is no '#',
				// lastIndexOf returns -1, and the whole string is used.
				String fragment = uri.substring(uri.lastIndexOf("#") + 1);
				queryContextElement = context.getResource().getEObject(fragment);
			}

			// If no element is found, the JSON still comes back, with an empty query list and no
			// uri.
			if (queryContextElement != null)
			{
				result.elementDescription = AllRTMiscUtils.getElementDescription(queryContextElement, false);
				result.uri = AllRTMiscUtils.getElementURI(queryContextElement);
				if (result.uri == null)
				{
					return error("Failed to get URI of object at position - probably a transient error while typing");
				}
				
				List<IArtQuery> queries = artQueryService.getApplicableQueries(queryContextElement);
				for (IArtQuery query : queries)
				{
					result.queries.add(new QueryInfo(query.getId(), query.getTitle(queryContextElement), query.getDescription(queryContextElement), query.getDocURL()));
				}
			}
			// The get() call blocks until the read finishes and returns the JSON or error string
			// it produced.
			return getJSONResponse(result);
		}).get();
	}
}
