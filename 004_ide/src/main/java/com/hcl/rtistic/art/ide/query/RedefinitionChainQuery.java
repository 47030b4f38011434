/*
 * Reports the redefinition chain of a redefinable element. getSingleRedefiningElement resolves the
 * context to one element that redefines something, and every other method calls it again, so the
 * query is offered only when it finds one. run adds one flat result item for each element of the
 * chain, labelled with the element's description, with its enclosing capsule or protocol as the
 * description.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.RedefinableElement;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Detailed info of redefinition chain of parts, transitions, etc.
 */
public class RedefinitionChainQuery extends ArtQueryImpl {
	public RedefinitionChainQuery(IArtQueryService artQueryService) {
		super(artQueryService, "query.redefinition_chain");
	}

	/**
	 * Resolves the context in this order: the element itself if it is redefinable; else the only
	 * port of an enclosing Ports declaration; else the only part of an enclosing Parts
	 * declaration.
	 */
	private RedefinableElement getSingleRedefiningElement(EObject obj) {
		if (obj == null) {
			return null;
		}

		RedefinableElement singleRedefiningElement = null;

		// is a redefinable element itself?
		if (singleRedefiningElement == null) {
			if (obj instanceof RedefinableElement) {
				singleRedefiningElement = (RedefinableElement) obj;
			} else {
				// is inside a declaration of a single port?
				Ports ports = EcoreUtil2.getContainerOfType(obj, Ports.class);
				// A Ports declaration with more than one port is ambiguous, so the search moves on
				// to an enclosing Parts declaration.
				if (ports != null && ports.getPort().size() == 1) {
					singleRedefiningElement = (RedefinableElement) ports.getPort().getFirst();
				} else {
					// is inside a declaration of a single part?
					Parts parts = EcoreUtil2.getContainerOfType(obj, Parts.class);
					if (parts != null && parts.getPart().size() == 1) {
						singleRedefiningElement = (RedefinableElement) parts.getPart().getFirst();
					}
				}
			}
		}

		// The element counts only if it redefines another element; a redefinable element without a
		// redefined element yields null, and so does an empty context.
		if (singleRedefiningElement != null && singleRedefiningElement.getRedefinedElement() != null) {
			return singleRedefiningElement;
		}

		return null;
	}

	@Override
	public boolean isApplicableFor(EObject contextElement) {
		if (getSingleRedefiningElement(contextElement) != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getTitle(EObject contextElement) {
		RedefinableElement redefiningElement = getSingleRedefiningElement(contextElement);
		// With no redefining element, for example a null context, the title is generic; otherwise
		// the element's kind description is pluralized into the title.
		if (redefiningElement == null) {
			return "Redefined elements";
		}

		String elementDesc = AllRTMiscUtils.getKindDescription(redefiningElement);
		String elementDescPlural = AllRTMiscUtils.pluralize(elementDesc);
		return "Redefined " + elementDescPlural;
	}

	@Override
	public String getDescription(EObject contextElement) {
		RedefinableElement redefiningElement = getSingleRedefiningElement(contextElement);
		if (redefiningElement == null) {
			return "Find redefined states, transitions, parts, ports and events";
		}

		// The container is the nearest enclosing Capsule or Protocol, and it names where the
		// redefinition is made.
		EObject container = EcoreUtil3.getContainerOfTypes(redefiningElement, Arrays.asList(Capsule.class, Protocol.class));
		String elementDescription = AllRTMiscUtils.getElementDescription(redefiningElement, false);
		String containerDesc = AllRTMiscUtils.getElementDescription(container);

		String elementDesc = AllRTMiscUtils.getKindDescription(redefiningElement);
		String elementDescPlural = AllRTMiscUtils.pluralize(elementDesc);

		return "The " + elementDescPlural +
				" that are redefined by the " + elementDescription + " in " + containerDesc;
	}

	@Override
	public String getDocURL() {
		return getBaseDocURL() + "redefined-elements";
	}

	/**
	 * Run query and add query results to the given result
	 */
	@Override
	public void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
		RedefinableElement redefiningElement = getSingleRedefiningElement(contextElement);
		if (redefiningElement == null) {
			return;
		}

		// Each element of the chain is loaded and then reported with its own nearest capsule or
		// protocol, so the items show where each link of the chain is declared.
		for (RedefinableElement redefElement : AllRTModelUtils._RedefinableElement.getRedefinitionChain(redefiningElement)) {
			artQueryService.ensureLoaded(loadedResources, redefElement, access);

			EObject container = EcoreUtil3.getContainerOfTypes(redefElement, Arrays.asList(Capsule.class, Protocol.class));
			artQueryService.addQueryResultItem(redefElement, AllRTMiscUtils.getElementDescription(redefElement),
					AllRTMiscUtils.getElementDescription(container), queryResult.elements, null);
		}
	}
}
