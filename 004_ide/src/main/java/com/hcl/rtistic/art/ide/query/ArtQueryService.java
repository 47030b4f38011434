package com.hcl.rtistic.art.ide.query;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.ide.server.symbol.DocumentSymbolMapper;

/**
 * Impl which knows all queries
 */
public class ArtQueryService implements IArtQueryService {
    
    @Inject
    DocumentSymbolMapper.DocumentSymbolKindProvider documentSymbolKindProvider;
    
    /**
     * Keyed by query id, so registering a second query with the same id silently replaces the
     * first.
     */
    Map<String, IArtQuery> allQueries = new HashMap<>();
    
    public ArtQueryService() {
        
        // Registration order does not affect what callers see, because getApplicableQueries sorts
        // the result by title.
        registerQuery(new RedefinitionChainQuery(this));
        
        registerQuery(new ServicePortsQuery(this));
        registerQuery(new IncomingEventsOfServicePortsQuery(this));
        registerQuery(new OutgoingEventsOfServicePortsQuery(this));
        
        registerQuery(new FixedCapsulePartsQuery(this));
        registerQuery(new CapsulePartsQuery(this));
        
        registerQuery(new InternalTransitionsQuery(this));

    }

    private void registerQuery(IArtQuery query) {
        allQueries.put(query.getId(), query);
    }
    
    @Override
    public IArtQuery getQueryById(String id) {
        return allQueries.get(id);
    }
    
    /**
     * @implNote Same as calling {@link #getApplicableQueries(EObject)} with a null argument
     */
    @Override
    public List<IArtQuery> getAllQueries() {
        return getApplicableQueries(null);
    }
    
    /**
     * @implSpec Creates a sorted list of all queries which are registered to this {@link IArtQueryService}. When a non <code>null</code> {@link EObject} is
     * provided, only the queries which are {@link IArtQuery#isApplicableFor(EObject) applicable} in that context are returned. The returned list of queries
     * is sorted based on the {@linkplain IArtQuery#getTitle(EObject) title} of all queries.
     * 
     * @param contextElement  the context element in which to return the applicable queries. Can be <code>null</code>.
     */
    @Override
    public List<IArtQuery> getApplicableQueries(EObject contextElement) {
        List<IArtQuery> result = new ArrayList<>();
        for(Map.Entry<String, IArtQuery> entry : allQueries.entrySet()) {
            // A null context skips the applicability check, so every registered query is returned.
            if (contextElement != null && !entry.getValue().isApplicableFor(contextElement)) {
                continue;
            }
            result.add(entry.getValue());
        }
        
        //Sorted on title
        return result.stream().sorted((IArtQuery e1, IArtQuery e2) -> {
            // Titles are asked for with a null context, so the order never depends on the element
            // the queries are shown for.
            String name1 = e1.getTitle(null);
            String name2 = e2.getTitle(null);
            if (name1 != null && name2 != null) {
                return name1.compareTo(name2);
            }
            // Queries lacking a title fall back to ordering by hash code.
            return e1.hashCode() - e2.hashCode();
        }).collect(Collectors.toList());

    }
    
    /**
     * Maps LSP symbol kinds to icon ids. A kind that is not listed gives a null iconId for the
     * result item.
     */
    static Map<SymbolKind,String> symbolIcons = new HashMap<>();
    static {
        symbolIcons.put(SymbolKind.File, "symbol-file");
        symbolIcons.put(SymbolKind.Module, "symbol-module");
        symbolIcons.put(SymbolKind.Namespace, "symbol-namespace");
        symbolIcons.put(SymbolKind.Package, "symbol-package");
        symbolIcons.put(SymbolKind.Class, "symbol-class");
        symbolIcons.put(SymbolKind.Method, "symbol-method");
        symbolIcons.put(SymbolKind.Property, "symbol-property");
        symbolIcons.put(SymbolKind.Field, "symbol-field");
        symbolIcons.put(SymbolKind.Constructor, "symbol-constructor");
        symbolIcons.put(SymbolKind.Enum, "symbol-enum");
        symbolIcons.put(SymbolKind.Interface, "symbol-interface");
        symbolIcons.put(SymbolKind.Function, "symbol-function");
        symbolIcons.put(SymbolKind.Variable, "symbol-variable");
        symbolIcons.put(SymbolKind.Constant, "symbol-constant");
        symbolIcons.put(SymbolKind.String, "symbol-string");
        symbolIcons.put(SymbolKind.Number, "symbol-number");
        symbolIcons.put(SymbolKind.Boolean, "symbol-boolean");
        symbolIcons.put(SymbolKind.Array, "symbol-array");
        symbolIcons.put(SymbolKind.Object, "symbol-object");
        symbolIcons.put(SymbolKind.Key, "symbol-key");
        symbolIcons.put(SymbolKind.Null, "symbol-null");
        symbolIcons.put(SymbolKind.EnumMember, "symbol-enum-member");
        symbolIcons.put(SymbolKind.Struct, "symbol-struct");
        symbolIcons.put(SymbolKind.Event, "symbol-event");
        symbolIcons.put(SymbolKind.Operator, "symbol-operator");
        symbolIcons.put(SymbolKind.TypeParameter, "symbol-type-parameter");

    }
    
    @Override
    public QueryResultItem addQueryResultItem(EObject obj, String label, String description, List<QueryResultItem> elements, QueryResultItem cyclicChildren) {
        QueryResultItem newItem = null;
        // A null object, or one without a text position, gets an empty URI with line and column
        // -1.
        AllRTMiscUtils.TextualPosition textPos = obj == null ? null : AllRTMiscUtils.getTextualPositionFromElement(obj);
        if (textPos == null) {
            textPos = new AllRTMiscUtils.TextualPosition("", -1, -1);
        }
        SymbolKind symbolKind = obj != null ? documentSymbolKindProvider.getSymbolKind(obj) : SymbolKind.Null;
        String iconId = symbolIcons.get(symbolKind);
        if (cyclicChildren != null) {
            //Prevent endless recursion by using a copy of cyclicChildren without children
            cyclicChildren = new QueryResultItem(cyclicChildren.label, cyclicChildren.description, cyclicChildren.iconId, cyclicChildren.uri, 
                    cyclicChildren.line, cyclicChildren.column, null);
        }
        
        newItem = new QueryResultItem(label, description, iconId, textPos.fileURI, textPos.line - 1, textPos.column - 1, cyclicChildren);
        elements.add(newItem);
        return newItem;
    }
    
    /**
     * Ensures that the resource for <code>obj</code> is {@link ILanguageServerAccess#doRead(String, java.util.function.Function) read} at least once.
     * 
     * @param loadedResources  the set of resources for which loading has already completed
     * @param obj  the EObject whose resource should be loaded
     * @param access  the {@link ILanguageServerAccess} used for loading the resource
     * 
     * @throws IOException in case of a problem while reading the resource
     */
    @Override
    public void ensureLoaded(Set<Resource> loadedResources, EObject obj, ILanguageServerAccess access) throws IOException {
        Resource resource = obj.eResource();
        // An object outside any resource has nothing to read, so it is skipped without error.
        if (resource == null) {
            return;
        }
        try {
            if (!loadedResources.contains(resource)) {
                // get() blocks until the read has finished, so the model is available when this
                // returns.
                access.doRead(resource.getURI().toString(), itElement -> itElement.getDocument()).get();
                // Added only after a successful read, so a failed read is tried again on the next
                // call.
                loadedResources.add(resource);
            }
        } catch (Exception e) {
            // Any failure of the read or of the wait surfaces as an IOException naming the
            // resource URI.
            throw new IOException("Failed to read " + resource.getURI().toString());
        }
    }
}
