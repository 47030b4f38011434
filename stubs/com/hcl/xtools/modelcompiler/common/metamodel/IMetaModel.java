/* Stand-in for com.hcl.xtools.modelcompiler.common.metamodel (not served by any package registry): a small working replacement written from this project's callers. */
package com.hcl.xtools.modelcompiler.common.metamodel;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/** Language-neutral queries on a model, implemented per modelling language. */
public interface IMetaModel {

	/** The answer for a list that an element does not have. */
	EList<? extends EObject> emptyEList = ECollections.emptyEList();

	/** The nearest owner that is a named element, or null. */
	default EObject getNearestNamedOwner(EObject eobj) {
		EObject owner = getOwner(eobj);
		while (owner != null && !isNamedElement(owner)) {
			owner = getOwner(owner);
		}
		return owner;
	}

	void loadPredefinedModels(ResourceSetImpl resourceSet, Map<Object, Object> options) throws IOException;
	String getName(EObject eobj);
	String getQualifiedName(EObject eobj);
	String getTrimmedName(EObject eObject);
	boolean isNamedElement(EObject eobj);
	EObject getOwner(EObject eobj);
	EObject getOwnerClassifier(EObject element);
	EObject getNamespace(EObject eObject);
	EObject topLevelElement(EObject element);
	EObject containingClassifier(EObject element);
	Set<EObject> getPackagedSources(EObject eObject);
	boolean isPackage(EObject element);
	boolean isProtocolContainer(EObject element);
	boolean isProtocol(EObject element);
	boolean isCapsule(EObject element);
	boolean isCapsulePart(EObject element);
	boolean isClass(EObject element);
	boolean isClassifier(EObject element);
	boolean isPassiveClass(EObject eObject);
	boolean isType(EObject eObject);
	boolean isPrimitiveType(EObject eObject);
	boolean isPredefinedElement(EObject eObject);
	boolean isRealTimeObject(EObject contextElement);
	boolean isRTClass(EObject eObject);
	boolean isTriggerOperation(EObject eObject);
	EList<? extends EObject> getOwnedMembers(EObject element);
	EObject getPackage(EObject eObject);
	List<EObject> getRelatedTypes(EObject element);
	List<EObject> getGenerals(EObject eobj);
	EList<? extends EObject> allParents(EObject eObject);
	List<EObject> getSuperClasses(EObject eObject);
	EList<? extends EObject> getGeneralizations(EObject element);
	EObject getGeneral(EObject element);
	EObject getSpecific(EObject element);
	boolean isLeaf(EObject element);
	EObject getSuperProtocol(EObject eObject);
	EObject getAttribute(EObject eObject, String name);
	String getDefault(EObject eObject);
	boolean isDerived(EObject eObject);
	EList<? extends EObject> getOwnedParameters(EObject eObject);
	boolean hasTemplateFormals(EObject eObject);
	EList<? extends EObject> getTemplateBindings(EObject eObject);
	EList<? extends EObject> getOwnedComments(EObject eObject);
	String getDocumentation(EObject eObject);
	EObject getRole(EObject eObject, boolean base);
	EList<? extends EObject> getEvents(EObject eObject, boolean in);
	EObject getEventType(EObject eObject);
	boolean isSystemProtocol(EObject eObject);
	boolean isAbstract(EObject eObject);
	EList<? extends EObject> getOperations(EObject eObject);
	EList<? extends EObject> getOwnedParts(EObject eObject);
	EObject getRedefinedProperty(EObject eObject);
	EObject getOwnedStatemachine(EObject eObject);
	EObject getPartType(EObject eObject);
	EList<? extends EObject> getOwnedPorts(EObject eObject);
	EObject getRedefinedElement(EObject eObject);
	EList<? extends EObject> getRedefinedPorts(EObject eObject);
	EObject getRedefinedPort(EObject eObject);
	boolean isConjugated(EObject eObject);
	boolean isBehavior(EObject eObject);
	EObject getPortType(EObject eObject);
}
