/* Stand-in for com.hcl.xtools.modelcompiler.common.messages (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;

/** Context of a message: the model element it is about. */
public class EObjectContext {

	public final EObject eObject;

	public EObjectContext(EObject eObject) {
		this.eObject = eObject;
	}

	/** The element's URI (resource URI and fragment), or its class name when it is not in a resource. */
	@Override
	public String toString() {
		if(eObject == null) {
			return "";
		}
		Resource resource = eObject.eResource();
		if(resource != null && resource.getURI() != null) {
			return EcoreUtil.getURI(eObject).toString();
		}
		return eObject.eClass().getName();
	}
}
