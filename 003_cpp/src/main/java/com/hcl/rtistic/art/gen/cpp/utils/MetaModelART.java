/*
 * Adapts the artlang model (packages, classes, capsules, protocols, ports and parts) to the
 * generic IMetaModel queries used by the C++ generator. Each query checks the EObject's artlang
 * type with instanceof and reads the matching feature. When the type does not match, a query
 * returns null, false, an empty list or emptyEList. Capsule inheritance follows the single getBase
 * link, while classes expose a list of bases. Port and part lists are flattened from their
 * grouping containers. Names come from NamedElement, or from the resource file name for a root
 * package. The class keeps no state of its own, so calls can come in any order.
 */
package com.hcl.rtistic.art.gen.cpp.utils;

import com.hcl.rtistic.art.AllRTLibraryUtils;
import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.ProtocolEvents;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.xtools.modelcompiler.common.metamodel.IMetaModel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * @brief The ART metamodel description.
 * 
 */
public class MetaModelART implements IMetaModel {

    static final String ___NAMES___ = "";
    static final String ___SCOPES___ = "";
    static final String ___IS_SMTH___ = "";
    static final String ___CAPSULES___ = "";
    static final String ___PORTS___ = "";

    // ------------------------------------------------------------------ //
    // MISC
    // ------------------------------------------------------------------ //

    @Override
    public void loadPredefinedModels(ResourceSetImpl resourceSet, Map<Object, Object> options) throws IOException {
        // The location comes from AllRTLibraryUtils and is read as a file path, not a platform
        // URI. The new resource is added to the caller's resource set, and any IOException from
        // load reaches the caller.
        URI uri = URI.createFileURI(AllRTLibraryUtils.getPredefinedLocation());
        Resource resource = resourceSet.createResource(uri);
        resource.load(options);
    }

    @Override
    public String getName(EObject eobj) {
        if (eobj instanceof NamedElement) {
            return ((NamedElement) eobj).getName();
        }

        // Reached only when eobj is not a NamedElement, and only a package with no container takes
        // this branch. Its name is derived from the resource that holds it.
        if (eobj instanceof com.hcl.rtistic.art.artlang.Package && eobj.eContainer() == null) {
            String filename = eobj.eResource().getURI().lastSegment();
            // Drops the last four characters of the file name, so a file named Top.abc gives the
            // name Top.
            return filename.substring(0, filename.length() - 4);
        }

        return null;
    }

    @Override
    public String getQualifiedName(EObject eobj) {
        // Names are not prefixed with their owners, so the qualified name is the same as the
        // simple name.
        return getName(eobj);
    }

    @Override
    public String getTrimmedName(EObject eObject) {
        // Non-named elements give null here instead of reaching the trim call.
        if (isNamedElement(eObject)) {
            return getName(eObject).trim();
        }
        return null;
    }

    @Override
    public boolean isNamedElement(EObject eobj) {
        return eobj instanceof NamedElement;
    }

    @Override
    public EObject getOwner(EObject eobj) {
        return eobj.eContainer();
    }

    @Override
    public EObject getOwnerClassifier(EObject element) {
        EObject owner = getOwner(element);
        // Checks only the direct container, so an element nested two levels inside a capsule gives
        // null. containingClassifier walks further up.
        return (isClassifier(owner) ? owner : null);
    }

    @Override
    public EObject getNamespace(EObject eObject) {
        return getNearestNamedOwner(eObject);
    }

    @Override
    public EObject topLevelElement(EObject element) {
        EObject owner;
        // Climbs one named owner at a time and returns the last element for which
        // getNearestNamedOwner gives null. An element that has no named owner is returned
        // unchanged.
        while (true) {
            owner = getNearestNamedOwner(element);
            if (owner == null) {
                break;
            }
            element = owner;
        }
        return element;
    }

    @Override
    public EObject containingClassifier(EObject element) {
        if (element == null) {
            return null;
        }

        // Tests the element itself before its containers, so a Class or Capsule is its own
        // containing classifier. The walk ends with null at the root.
        do {
            if (isClassifier(element)) {
                return element;
            }

            element = getOwner(element);
        } while (element != null);

        return null;
    }

    @Override
    public Set<EObject> getPackagedSources(EObject eObject) {
        // Anything other than a package gives an empty, immutable set.
        if (!(eObject instanceof com.hcl.rtistic.art.artlang.Package)) {
            return Collections.emptySet();
        }

        com.hcl.rtistic.art.artlang.Package pack = (com.hcl.rtistic.art.artlang.Package) eObject;

        // The LinkedHashSet keeps the model order of the packaged elements and drops any element
        // that appears twice.
        Set<EObject> packSources = new LinkedHashSet<>();

        pack.getPackagedElement().forEach(member -> {
            packSources.add(member);
        });


        return packSources;
    }

    @Override
    public boolean isPackage(EObject element) {
        // Checks the EClass hierarchy, so subtypes of Package also count as packages.
        return ArtlangPackage.Literals.PACKAGE.isSuperTypeOf(element.eClass());
    }

    @Override
    public boolean isProtocolContainer(EObject element) {
        return false;
    }

    @Override
    public boolean isProtocol(EObject element) {
        return element instanceof Protocol;
    }

    @Override
    public boolean isCapsule(EObject element) {
        return element instanceof Capsule;
    }

    @Override
    public boolean isCapsulePart(EObject element) {
        return element instanceof Part;
    }

    @Override
    public boolean isClass(EObject element) {
        return element instanceof com.hcl.rtistic.art.artlang.Class;
    }

    @Override
    public boolean isClassifier(EObject element) {
        // Only classes and capsules count as classifiers. Protocols do not, so getOwnerClassifier
        // and containingClassifier pass over them.
        if ((element instanceof com.hcl.rtistic.art.artlang.Class) || (element instanceof Capsule)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPassiveClass(EObject eObject) {
        return eObject instanceof com.hcl.rtistic.art.artlang.Class;
    }

    @Override
    public boolean isType(EObject eObject) {
        // A PassiveClass is a kind of Type.
        return isPassiveClass(eObject);
    }

    @Override
    public boolean isPrimitiveType(EObject eObject) {
        return false;
    }

    @Override
    public boolean isPredefinedElement(EObject eObject) {
        return AllRTLibraryUtils.isPredefinedElement(eObject);
    }

    @Override
    public boolean isRealTimeObject(EObject contextElement) {
        return true;
    }

    @Override
    public boolean isRTClass(EObject eObject) {
        return eObject instanceof com.hcl.rtistic.art.artlang.Class;
    }

    @Override
    public boolean isTriggerOperation(EObject eObject) {
        return eObject instanceof TriggerOperation;
    }

    @Override
    public EList<? extends EObject> getOwnedMembers(EObject element) {
        // Only packages have members here. Capsule parts and ports are reached through
        // getOwnedParts and getOwnedPorts instead.
        if (element instanceof com.hcl.rtistic.art.artlang.Package) {
            return ((com.hcl.rtistic.art.artlang.Package) element).getPackagedElement();
        }
        return emptyEList;
    }

    @Override
    public EObject getPackage(EObject eObject) {
        return null;
    }

    @Override
    public List<EObject> getRelatedTypes(EObject element) {
        return Collections.emptyList();
    }

    @Override
    public List<EObject> getGenerals(EObject eobj) {
    	
        // Builds a new list, so callers can change it without touching the model. Capsules give an
        // empty list here; their base is reported by allParents and getGeneralizations.
        List<EObject> list = new LinkedList<>();
        
        if (eobj instanceof com.hcl.rtistic.art.artlang.Class) {
        	list.addAll((((com.hcl.rtistic.art.artlang.Class) eobj).getBase()));
        }

    	return list;
    }

    // ------------------------------------------------------------------ //
    // Components
    // ------------------------------------------------------------------ //

    @Override
    public EList<? extends EObject> allParents(EObject eObject) {
        // Follows the chain of capsule bases, nearest first, and leaves out the capsule itself.
        // For A with base B and B with base C, the result is [B, C].
        if (eObject instanceof Capsule) {
            Set<EObject> visited = new HashSet<>();
            // Seeding with the start capsule stops a loop that leads back to it. With A based on B
            // and B based on A, the result is [B]: adding A again fails and ends the loop.
            visited.add(eObject);

            EList<EObject> result = new BasicEList<>();

            EObject base = ((Capsule) eObject).getBase();
            // cycle guard - in case of a "loop" in the hierachy
            while (base instanceof Capsule && visited.add(base)) {
                result.add(base);
                base = ((Capsule) base).getBase();
            }
            return result;
        }

        return emptyEList;
    }

    @Override
    public List<EObject> getSuperClasses(EObject eObject) {
        // Copies allParents into a LinkedList, so only capsules have superclasses; a Class gives
        // an empty list.
        return new LinkedList<>(allParents(eObject));
    }

    @Override
    public EList<? extends EObject> getGeneralizations(EObject element) {
        if (element instanceof Capsule) {
            // A capsule has at most one direct base, so this list holds zero or one entries.
            // Further ancestors come from allParents.
            EList<EObject> result = new BasicEList<>(1);
            EObject base = ((Capsule) element).getBase();
            if (base != null) {
                result.add(base);
            }
            return result;
        }
        
        if (element instanceof com.hcl.rtistic.art.artlang.Class) {
            // Returns the list from getBase itself rather than building a new one as the Capsule
            // branch does.
            return ((com.hcl.rtistic.art.artlang.Class) element).getBase();
        }
        
        return emptyEList;
    }

    @Override
    public EObject getGeneral(EObject element) {
        // Treats the element as its own general, and getSpecific gives null for everything.
        return element;
    }

    @Override
    public EObject getSpecific(EObject element) {
        return null;
    }

    @Override
    public boolean isLeaf(EObject element) {
        return false;
    }

    @Override
    public EObject getSuperProtocol(EObject eObject) {
        if (eObject instanceof Protocol) {
            return ((Protocol) eObject).getBase();
        }
        return null;
    }

    @Override
    public EObject getAttribute(EObject eObject, String name) {
        // Both paths return null, so no attribute is ever found by name.
        if (name == null) {
            return null;
        }
        return null;
    }

    @Override
    public String getDefault(EObject eObject) {
        return null;
    }

    @Override
    public boolean isDerived(EObject eObject) {
        return false;
    }

    @Override
    public EList<? extends EObject> getOwnedParameters(EObject eObject) {
        return emptyEList;
    }

    @Override
    public boolean hasTemplateFormals(EObject eObject) {
        return false;
    }

    @Override
    public EList<? extends EObject> getTemplateBindings(EObject eObject) {
        return emptyEList;
    }

    @Override
    public EList<? extends EObject> getOwnedComments(EObject eObject) {
        return emptyEList;
    }

    @Override
    public String getDocumentation(EObject eObject) {
        return "";
    }

    @Override
    public EObject getRole(EObject eObject, boolean base) {
        // Ignores the base flag and returns the element itself.
        return eObject;
    }

    // ------------------------------------------------------------------ //
    // Interfaces
    // ------------------------------------------------------------------ //

    @Override
    public EList<? extends EObject> getEvents(EObject eObject, boolean in) {
        // Collects the events of every event group whose direction matches the flag, in the
        // protocol's group order. With in true, only IN groups are read; with in false, only OUT
        // groups. Groups with any other direction are left out.
        if (eObject instanceof Protocol) {
            EList<EObject> result = new BasicEList<>();
            for (ProtocolEvents events : ((Protocol) eObject).getProtocolEvents()) {
                if (in ? events.getDirection() == EventDirection.IN : events.getDirection() == EventDirection.OUT) {
                    result.addAll(events.getEvent());
                }
            }
            return result;
        }
        return emptyEList;
    }

    @Override
    public EObject getEventType(EObject eObject) {
        // The event's datatype is a plain string, so it is wrapped in a new CodeSnippet on each
        // call. The snippet is not added to any container here.
        if (eObject instanceof Event) {
            String datatype = ((Event) eObject).getDatatype();
            // A null or empty datatype gives null, meaning the event carries no data.
            if (datatype != null && datatype.length() > 0) {
                CodeSnippet codeSnippet = ArtlangFactory.eINSTANCE.createCodeSnippet();
                codeSnippet.setCode(datatype);
                return codeSnippet;
            }
        }
        return null;
    }

    @Override
    public boolean isSystemProtocol(EObject eObject) {
        return false;
    }

    @Override
    public boolean isAbstract(EObject eObject) {
        return false;
    }

    @Override
    public EList<? extends EObject> getOperations(EObject eObject) {
        return emptyEList;
    }

    // ------------------------------------------------------------------ //
    // Port & Part
    // ------------------------------------------------------------------ //

    @Override
    public EList<? extends EObject> getOwnedParts(EObject eObject) {
        // A capsule holds its parts in groups. This flattens every group into one list in
        // declaration order.
        if (eObject instanceof Capsule) {
            EList<EObject> result = new BasicEList<>();
            for (Parts parts : ((Capsule) eObject).getParts()) {
                result.addAll(parts.getPart());
            }
            return result;
        }
        return emptyEList;
    }

    @Override
    public EObject getRedefinedProperty(EObject eObject) {
        // Uses the general redefinedElement link, the same one getRedefinedPort uses.
        return getRedefinedElement(eObject);
    }

    // ------------------------------------------------------------------ //
    // StateMachine
    // ------------------------------------------------------------------ //

    @Override
    public EObject getOwnedStatemachine(EObject eObject) {
        if (eObject instanceof Capsule) {
            return ((Capsule) eObject).getStateMachine();
        }
        return null;
    }

    @Override
    public EObject getPartType(EObject eObject) {
        // Gives the part's declared type; every non-Part gives null.
        if (eObject instanceof Part) {
            return ((Part) eObject).getType();
        }
        return null;
    }

    @Override
    public EList<? extends EObject> getOwnedPorts(EObject eObject) {
        // Flattens the capsule's port groups the same way getOwnedParts flattens part groups.
        if (eObject instanceof Capsule) {
            EList<EObject> result = new BasicEList<>();
            for (Ports ports : ((Capsule) eObject).getPorts()) {
                result.addAll(ports.getPort());
            }
            return result;
        }
        return emptyEList;
    }

    @Override
    public EObject getRedefinedElement(EObject eObject) {
        // Any RedefinableElement is handled, not only ports.
        if (eObject instanceof RedefinableElement) {
            return ((RedefinableElement) eObject).getRedefinedElement();
        }
        return null;
    }

    @Override
    public EList<? extends EObject> getRedefinedPorts(EObject eObject) {
        // Uses the port's basePort link, not redefinedElement, so this can differ from
        // getRedefinedPort.
        if (eObject instanceof Port) {
            Port basePort = ((Port) eObject).getBasePort();
            // The instanceof test also rejects a null base port, which then gives emptyEList.
            if (basePort instanceof Port) {
                EList<EObject> result = new BasicEList<>();
                // At most one port is ever returned, even though the result is a list.
                result.add(basePort);
                return result;
            }
        }
        return emptyEList;
    }

    @Override
    public EObject getRedefinedPort(EObject eObject) {
        return getRedefinedElement(eObject);
    }

    @Override
    public boolean isConjugated(EObject eObject) {
        if (eObject instanceof Port) {
            // Non-ports report false for both conjugation and behavior.
            return ((Port) eObject).isConjugated();
        }
        return false;
    }

    @Override
    public boolean isBehavior(EObject eObject) {
        if (eObject instanceof Port) {
            return ((Port) eObject).isBehavior();
        }
        return false;
    }

    @Override
    public EObject getPortType(EObject eObject) {
        if (eObject instanceof Port) {
            // A port's type is its protocol as declared on the port; non-ports give null.
            return ((Port) eObject).getType();
        }
        return null;
    }

}
