/*
 * Lists the service ports of a capsule. The query applies only to Capsule context elements. run
 * goes over the ports AllRTModelUtils._Capsule.getAllPorts returns and keeps those marked as
 * service. It loads each port's resource and adds one flat result item per port, with the capsule
 * that declares the port as the description.
 */
package com.hcl.rtistic.art.ide.query;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Port;

import java.io.IOException;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * Detailed info of service ports of a capsule
 */
public class ServicePortsQuery extends ArtQueryImpl {
	public ServicePortsQuery(IArtQueryService artQueryService) {
		super(artQueryService, "query.service_ports");
	}

	@Override
	public boolean isApplicableFor(EObject contextElement) {
		// A null or non-capsule context fails the test, which is what lets run cast without
		// checking.
		return (contextElement instanceof Capsule);
	}

	@Override
	public String getTitle(EObject contextElement) {
		return "Service ports";
	}

	@Override
	public String getDescription(EObject contextElement) {
		if (contextElement == null) {
			return "Find the service ports of a capsule";
		} else {
			String elementDesc = AllRTMiscUtils.getElementDescription(contextElement);
			return "Service ports of " + elementDesc;
		}
	}

	@Override
	public String getDocURL() {
		return getBaseDocURL() + "service-ports";
	}

	/**
	 * Run query and add query results to the given result
	 */
	@Override
	public void run(EObject contextElement, QueryResult queryResult, Set<Resource> loadedResources, ILanguageServerAccess access) throws IOException {
		var capsule = (Capsule) contextElement;

		for (Port port : AllRTModelUtils._Capsule.getAllPorts(capsule)) {
			if (port.isService()) {
				artQueryService.ensureLoaded(loadedResources, port, access);

				// The description comes from the capsule found by walking up from the port, not
				// from the context capsule.
				Capsule container = EcoreUtil2.getContainerOfType(port, Capsule.class);
				artQueryService.addQueryResultItem(port, AllRTMiscUtils.getElementDescription(port), AllRTMiscUtils.getElementDescription(container), queryResult.elements, null);
			}
		}
	}
}
