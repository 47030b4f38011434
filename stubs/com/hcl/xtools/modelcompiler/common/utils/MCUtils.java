/* Stand-in for com.hcl.xtools.modelcompiler.common.utils (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.utils;

import com.hcl.xtools.modelcompiler.common.metamodel.IMetaModel;
import com.hcl.xtools.modelcompiler.common.metamodel.MMUtils;

import org.eclipse.emf.ecore.EObject;

/** Model queries answered by the metamodel registered for the element (see {@link MMUtils}). */
public class MCUtils {

	public static boolean isPredefinedElement(EObject element) {
		IMetaModel mm = MMUtils.getMM(element);
		return mm != null && mm.isPredefinedElement(element);
	}

	public static boolean isPrimitiveType(EObject element) {
		IMetaModel mm = MMUtils.getMM(element);
		return mm != null && mm.isPrimitiveType(element);
	}
}
