/*
 * Builds the GLSP graph for a class diagram centred on one Class, Protocol or Capsule, picked by
 * the element type and name held in the model state. buildGraphObject finds that element, creates
 * its node, and then walks its generalization chain through the three generateCompleteHierarchy
 * overloads, which create base nodes on demand and join them with edges. A set of per-build maps
 * from element, id or name to node lets a repeated reference reuse the existing node and only add
 * an edge. A class with no ART declaration, or one in a header file, gets a placeholder
 * CodeSnippet, and C++ data from CPPDiagramUtils supplies its members, functions, base classes and
 * relationships; that diagram is marked read-only. The create* helpers read the maps, so they
 * depend on buildGraphObject having set them up first; the maps are cleared and dropped when the
 * build ends.
 */
package com.hcl.rtistic.art.glsp.model;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.ArtlangFactory;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Class;
import com.hcl.rtistic.art.artlang.CodeSnippet;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.EventDirection;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.TriggerOperation;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtDimension;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo.MemberFunctionInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPClassDiagramInfo.MemberInfo;
import com.hcl.rtistic.cpp.classdiagram.CPPDiagramUtils;
import com.hcl.rtistic.cpp.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GButton;
import org.eclipse.glsp.graph.GCompartment;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GraphFactory;
import org.eclipse.glsp.graph.builder.impl.GButtonBuilder;
import org.eclipse.glsp.graph.builder.impl.GCompartmentBuilder;
import org.eclipse.glsp.graph.builder.impl.GEdgeBuilder;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.graph.builder.impl.GLayoutOptions;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.graph.builder.impl.GPortBuilder;
import org.eclipse.xtext.resource.XtextResourceSet;

/**
 * This class builds the graphical model used as diagram model.
 *
 */
public class ClassDiagramModelLoader extends ArtDiagramModelLoader {

	// This is a map which stores the capsule to node for all capsules in the
	// current ART file
	private Map<Capsule, GNode> capsuletoNodeMap;

	/**
	 * Keys are node ids: the top class goes under its own node id, an ART base class under
	 * getClassNodeId, and a C++ base or related class under its plain class name.
	 */
	private Map<String, GNode> classtoNodeMap;

	// This is a map which stores the protocol to node for all protocol in
	// the current ART file
	private Map<Protocol, GNode> protocoltoNodeMap;

	// This is a map which stores the sourcenode to {its target edges} for
	// all target edges for the current source node in
	// the current ART file
	private Map<GNode, List<GEdge>> sourceToTargetsMap;
	/**
	 * Resource set of the loaded resource, captured in the Class branch and then used when the C++
	 * hierarchy walk adds placeholder snippets for base and related classes.
	 */
	private XtextResourceSet resourceSet2;

	/**
	 * At most one of the Class, Protocol and Capsule branches runs, because the element type
	 * string is compared with each simple type name in turn; a failed lookup logs a message and
	 * returns early.
	 */
	@Override
	protected void buildGraphObject(final GGraph graph, final Resource resource, final XtextResourceSet resourceSet,
			boolean isSettingReloadNeeded) {

		Capsule capsule = null;
		// Fresh maps for every build, so nodes from an earlier build are never reused; the helpers
		// call containsKey and put on them without null checks, and the maps are nulled at the
		// end.
		this.capsuletoNodeMap = new HashMap<>();
		this.classtoNodeMap = new HashMap<>();
		this.protocoltoNodeMap = new HashMap<>();
		this.sourceToTargetsMap = new HashMap<>();
		// Qualified part names that already have a composition edge from the main capsule, so each
		// part is drawn only once.
		Set<String> existingPartNames = new HashSet<>();
		NamedElement namedElement = null;
		Protocol protocol = null;

		// A null type means the model state does not say what to draw, so the graph is left as it
		// was passed in.
		String elementType = ArtDiagramUtils.getElementTypeFromModelState(this.modelState);
		if (elementType == null) {
			ArtLogUtils.logArtServerMessage(
					"Error: Element type is null. Diagram Type: Class diagram." + "ART File:" + resource.getURI());
			return;
		}

		if (elementType.equals(Class.class.getSimpleName())) {

			String className = ArtDiagramUtils.getClassNameFromModelState(this.modelState);
			boolean isClassfound = false;
			resourceSet2 = (XtextResourceSet) resource.getResourceSet();

			// Outside header files the resource is scanned for Class and CodeSnippet elements; the
			// first Class whose name matches ends the scan, and a CodeSnippet only counts if it is
			// met before that match.
			if (Utils.isHeaderFile(resource.getURI().toString()) == false) {

				boolean hasCodeSnippet = false;
				for (var ne : EcoreUtil3.getAllElementsOfType(resource, NamedElement.class,
						n -> (n instanceof Class) || (n instanceof CodeSnippet))) {

					if (ne instanceof Class) {
						Class c = (Class) ne;
						if (className.equals(c.getName())) {
							isClassfound = true;
							namedElement = c;
							break;
						}
					} else if (ne instanceof CodeSnippet) {
						hasCodeSnippet = true;
					}
				}
				// No ART Class matched but the file holds code snippets, so a placeholder snippet
				// stands in for the class and the diagram becomes read-only.
				if (!isClassfound && hasCodeSnippet) {

					isClassfound = true;
					// Builds a separate URI object with the same text as the resource URI, which
					// getCodeSnippet uses to pick the resource that will hold the placeholder.
					URI syntheticUri = URI.createURI(resource.getURI().toString());
					namedElement = getCodeSnippet(className, syntheticUri, resourceSet2);

					modelState.setDiagramReadOnly(true);
				}
			} else {
				// Header files always count as found: the class is drawn from a placeholder
				// snippet plus C++ data, and the diagram cannot be edited.
				isClassfound = true;
				modelState.setDiagramReadOnly(true);
				URI syntheticUri = URI.createURI(resource.getURI().toString());
				namedElement = getCodeSnippet(className, syntheticUri, resourceSet2);
				URI elementURI = EcoreUtil.getURI(namedElement);
				this.modelState.setElementURI(elementURI.toString());
			}

			// C++ class data is loaded from the project base directory when the workspace knows
			// it, otherwise from the resource URI; this must happen before any getCppClassInfo
			// lookup.
			URI workspaceRootURI = languageServer.getArtWorkspaceManager().getProjectBaseDir(resource.getURI());
			if (workspaceRootURI != null) {
				CPPDiagramUtils.loadDiagramInfoFromCpp(workspaceRootURI);
			} else {
				CPPDiagramUtils.loadDiagramInfoFromCpp(resource.getURI());
			}

			// The C++ data has already been loaded here even when the class turns out to be
			// missing.
			if (!isClassfound) {
				ArtLogUtils.logArtServerMessage("Error: Class " + className + " not found when generating "
						+ "Class diagram." + "ART File:" + resource.getURI());
				return;
			}

			this.modelState.setElementURI(EcoreUtil.getURI(namedElement).toString());
			getUpdatedDiagramSettings(isSettingReloadNeeded);
			updateModelStateLayoutSettings(isSettingReloadNeeded);

			// Only a placeholder snippet takes its members from C++ data; an ART Class passes
			// null, so its node shows trigger operations but no member rows.
			CPPClassDiagramInfo cppClassInfo = null;
			if (namedElement instanceof CodeSnippet) {
				cppClassInfo = CPPDiagramUtils.getCppClassInfo(className);
			}

			GNode gNode = createClassNode(graph, namedElement, className, ArtDimension.CLASS_DIAGRAM_CLASS_WIDTH,
					ArtDimension.CLASS_DIAGRAM_CLASS_HEIGHT, ArtModelTypes.CLASS_NODE, null, cppClassInfo);

			// For a snippet the node id is the class name, so C++ lookups by name find this node;
			// for an ART Class the id is the element URI string.
			this.classtoNodeMap.put(gNode.getId(), gNode);

			// Generate complete hierarchy including linked hierarchies
			generateCompleteHierarchy(namedElement, className, gNode, graph);

			// The map only lives for this build; it is nulled so later builds start over.
			if (classtoNodeMap != null) {
				classtoNodeMap.clear();
				classtoNodeMap = null;
			}
		}

		// The protocol is searched only among the elements of this resource.
		if (elementType.equals(Protocol.class.getSimpleName())) {
			String protocolName = ArtDiagramUtils.getProtocolNameFromModelState(this.modelState);

			boolean isProtocolfound = false;
			for (Protocol p : EcoreUtil3.getAllElementsOfType(resource, Protocol.class)) {
				if (protocolName.equals(p.getName())) {
					isProtocolfound = true;
					protocol = p;
					break;
				}
			}

			if (!isProtocolfound) {
				ArtLogUtils.logArtServerMessage("Error: Protocol " + protocolName + " not found when generating "
						+ "Class diagram." + "ART File:" + resource.getURI());
				return;
			}

			this.modelState.setElementURI(EcoreUtil.getURI(protocol).toString());
			updateModelStateLayoutSettings(isSettingReloadNeeded);

			// The protocol node is registered in protocoltoNodeMap, so the hierarchy walk stops
			// when a base chain comes back to it.
			GNode gNode = createProtocolNode(graph, protocol, ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH,
					ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT, ArtModelTypes.PROTOCOL_NODE);

			// Generate complete hierarchy including linked hierarchies
			generateCompleteHierarchy(protocol, gNode, graph);

			if (protocoltoNodeMap != null) {
				protocoltoNodeMap.clear();
				protocoltoNodeMap = null;
			}
		}

		// The capsule is looked up in this resource first, then among capsules visible from
		// imported ART files.
		if (elementType.equals(Capsule.class.getSimpleName())) {

			String capsuleName = ArtDiagramUtils.getCapsuleNameFromModelState(this.modelState);
			boolean isCapsulefound = false;

			for (Capsule c : EcoreUtil3.getAllElementsOfType(resource, Capsule.class)) {
				if (capsuleName.equals(c.getName())) {
					isCapsulefound = true;
					capsule = c;
					break;
				}
			}

			if (!isCapsulefound) {
				// Check other imported ART files for this Capsule
				final var eObjs = artLanguageAccess.getAllVisibleObjectsOfType(resource,
						ArtlangPackage.eINSTANCE.getCapsule());
				for (EObject eObj : eObjs) {
					if (capsuleName.equals(((Capsule) eObj).getName())) {
						isCapsulefound = true;
						capsule = (Capsule) eObj;
						break;
					}
				}
				if (!isCapsulefound) {
					ArtLogUtils.logArtServerMessage("Error: Capsule " + capsuleName + " not found when generating "
							+ "Class diagram." + "ART File:" + resource.getURI());
					return;
				}
			}

			this.modelState.setElementURI(EcoreUtil.getURI(capsule).toString());
			updateModelStateLayoutSettings(isSettingReloadNeeded);

			// This qualified name is both the node id and the prefix of the label ids inside the
			// node.
			String qualifiedCapsuleName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(capsule);

			// Create Node for Capsule Class
			GNode gNode = createCapsuleNode(graph, capsule, capsule.getName(), ArtModelTypes.CAPSULE_NODE, false,
					qualifiedCapsuleName);

			// Creating Nodes and Edges Hierarchy (if any)
			generateCompleteHierarchy(capsule, gNode, graph);

			// Create Part Nodes and their Edges for the current Capsule (if any)
			List<Part> parts = AllRTModelUtils._Capsule.getLocalParts(capsule).collect(Collectors.toList());
			// Each local part becomes a node for its capsule type, plus one composition edge from
			// the main capsule that carries the part name and its multiplicity.
			for (Part p : parts) {
				Part originalPart = p;
				boolean isExcluded = false;
				boolean isRedefined = p.getRedefinedElement() != null;
				// An excluded part is swapped for its base implementation for the name, type and
				// multiplicity, while originalPart stays as the target of the trace and colour.
				if (p instanceof ExcludedPart) {
					p = ArtDiagramUtils.getBaseImplPart(p);
					isExcluded = true;
				}
				String partName = AllRTMiscUtils.getNameFromReference(p, p.getType());
				String qualifiedPartName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(p.getType());
				// createCapsuleNode returns the existing node when the part type was already
				// drawn, for example as a base capsule or as the type of an earlier part, so
				// several edges can end on one node.
				GNode gCapsulePartNode = createCapsuleNode(graph, p.getType(), partName, ArtModelTypes.CAPSULE_NODE,
						true, qualifiedPartName);

				boolean isPlugin = false;

				// Bounds are clamped so upper is at least 1 and lower at least 0. A FIXED part
				// with upper 4 gives " [4]" and with upper 1 gives "". Any other kind with lower 0
				// and upper 3 gives " [0..3]".
				int upper = p.getUpper() > 1 ? p.getUpper() : 1;
				int lower = p.getLower() > 0 ? p.getLower() : 0;
				PartKind kind = p.getKind();

				String multiplicity = "";
				String codeMultiplicity = p.getCodeMultiplicity();
				// A non-blank code multiplicity overrides the numeric bounds; code multiplicity N
				// is shown as " [`N`]".
				if (codeMultiplicity != null && !codeMultiplicity.trim().equals("")) {
					multiplicity = " [`" + codeMultiplicity + "`]";
				} else {
					codeMultiplicity = "";
					multiplicity = kind == PartKind.FIXED ? upper > 1 ? " [" + upper + "]" : ""
							: " [" + lower + ".." + upper + "]";
				}

				if (kind == PartKind.PLUGIN) {
					isPlugin = true;
				}

				String qualifiedLabelName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(p);
				// The edge is only created when addIfNotNull reports that the qualified part name
				// was added to the set.
				if (AllRTMiscUtils.addIfNotNull(existingPartNames, qualifiedLabelName)) {
					GEdge gEdge = createCompositionEdge(gNode, gCapsulePartNode, graph, isPlugin);
					if (gEdge == null)
						continue;

					GLabel gEdgeLabel = createLabel(gEdge, p.getName(), qualifiedLabelName + ".label", multiplicity);
					// Exclusion styling takes precedence: the redefined style is only added when
					// the part is not also excluded.
					if (isRedefined && !isExcluded) {
						gEdgeLabel.getCssClasses().add(ArtCSSTypes.CLASS_REDEFINED_TEXT_CSS);
					}
					if (isExcluded) {
						gEdgeLabel.getCssClasses().add(ArtCSSTypes.CLASS_EXCLUDED_TEXT_CSS);
					}

					setTrace(gEdge, originalPart);
					assignColorProperty(originalPart, gEdge);
					setTrace(gEdgeLabel, originalPart);
				}
			}

			if (capsuletoNodeMap != null) {
				capsuletoNodeMap.clear();
				capsuletoNodeMap = null;
			}
		}

		// Runs after whichever branch was taken: each per-source edge list is emptied, then the
		// map itself is cleared and dropped.
		if (sourceToTargetsMap != null) {
			for (Map.Entry<GNode, List<GEdge>> mapEntry : sourceToTargetsMap.entrySet()) {
				List<GEdge> nodeList = mapEntry.getValue();
				if (nodeList != null) {
					nodeList.clear();
					nodeList = null;
				}
			}

			sourceToTargetsMap.clear();
			sourceToTargetsMap = null;
		}

	}

	/**
	 * Each call makes a new CodeSnippet named after the class and adds it to the resource that
	 * getPlainResource returns for the URI, so the element can be traced and given an element URI.
	 */
	private NamedElement getCodeSnippet(String className, URI syntheticUri, XtextResourceSet resourceSet2) {
		CodeSnippet snippet = ArtlangFactory.eINSTANCE.createCodeSnippet();
		snippet.setName(className);

		Resource syntheticResource = getPlainResource(resourceSet2, syntheticUri);

		if (!syntheticResource.getContents().contains(snippet)) {
			syntheticResource.getContents().add(snippet);
		}

		return snippet;
	}

	/**
	 * Builds a GLSP point, used to place the collapse button inside a class node.
	 */
	private GPoint point(double x, double y) {
		GPoint point = GraphFactory.eINSTANCE.createGPoint();
		point.setX(x);
		point.setY(y);
		return point;
	}

	/**
	 * For a placeholder snippet, the C++ data drives generalization edges to every parent class,
	 * then relationship edges to related classes; for an ART Class only its declared bases are
	 * followed.
	 */
	private void generateCompleteHierarchy(final NamedElement namedElement, String className, GNode gNode,
			GGraph graph) {


		if (namedElement instanceof CodeSnippet) {
			CPPClassDiagramInfo mCPPClassDiagramInfo = CPPDiagramUtils.getCppClassInfo(className);
			// A class without C++ data gets no edges at all.
			if (mCPPClassDiagramInfo == null) {
				return;
			}
			ArrayList<CPPClassDiagramInfo> parentInfo = CPPDiagramUtils.getParentList(mCPPClassDiagramInfo);
			for (CPPClassDiagramInfo baseClass : parentInfo) {
				String baseClassName = baseClass.getClassName();
				String relationshipType = "generalization";

				// Parents are looked up by plain class name, the same key used when registering
				// C++ nodes.
				GNode targetNode = classtoNodeMap.get(baseClassName);

				if (targetNode == null) {

					// The placeholder URI appends "#" and the class name to the URI of the class's
					// C++ source; for source "x.h" and base "Base" this gives "x.h#Base", and that
					// string also becomes the node's trace.
					URI syntheticUri = URI.createURI(baseClass.getURI() + "#" + baseClassName);
					NamedElement snippet = getCodeSnippet(baseClassName, syntheticUri, resourceSet2);

					targetNode = createClassNode(graph, snippet, baseClassName, ArtDimension.CLASS_DIAGRAM_CLASS_WIDTH,
							ArtDimension.CLASS_DIAGRAM_CLASS_HEIGHT, ArtModelTypes.CLASS_NODE, syntheticUri.toString(),
							baseClass);
					// The node is registered before recursing, so a cycle or a shared ancestor
					// stops at the map lookup instead of looping.
					classtoNodeMap.put(baseClassName, targetNode);
					generateCompleteHierarchy(snippet, baseClassName, targetNode, graph);
				}

				createEdge(gNode, targetNode, graph, relationshipType, "");
			}

			// associations aggregation composition dependencies

			Map<String, List<MemberInfo>> relatedClassToType = mCPPClassDiagramInfo.getAllRelationships();
			for (Map.Entry<String, List<MemberInfo>> entry : relatedClassToType.entrySet()) {
				String relatedClassName = entry.getKey();
				// Blank or null class names cannot name a node, so they are skipped.
				if (relatedClassName == null || relatedClassName.isBlank()) {
					continue;
				}

				GNode targetNode = classtoNodeMap.get(relatedClassName);

				if (targetNode == null) {
					// The related class's C++ data gives both the source URI for the placeholder
					// and the members shown in its node.
					CPPClassDiagramInfo cppClassInfo = CPPDiagramUtils.getCppClassInfo(relatedClassName);
					URI syntheticUri = URI.createURI(cppClassInfo.getURI() + "#" + relatedClassName);
					NamedElement snippet = getCodeSnippet(relatedClassName, syntheticUri, resourceSet2);

					targetNode = createClassNode(graph, snippet, relatedClassName, ArtDimension.CLASS_DIAGRAM_CLASS_WIDTH,
							ArtDimension.CLASS_DIAGRAM_CLASS_HEIGHT, ArtModelTypes.CLASS_NODE, syntheticUri.toString(),
							cppClassInfo);

					classtoNodeMap.put(relatedClassName, targetNode);
					generateCompleteHierarchy(snippet, relatedClassName, targetNode, graph);
				}
				List<MemberInfo> relationshipTypeSet = entry.getValue();
				// Each edge takes its type from the member's relationship kind and its label from
				// the member name, with a tooltip built from the member's declaration.
				for (MemberInfo relationship : relationshipTypeSet) {
					String relationshipType = relationship.getRelationshipType().toString();
					String edgeName = relationship.getMemberName();
					createEdge(gNode, targetNode, graph, relationshipType, edgeName,
							buildMemberTooltip(relationship, edgeName));
				}

			}
			return;
		}

		// ART classes contribute only generalization edges to their declared bases; no association
		// edges are drawn.
		if (namedElement instanceof Class) {

			Class clazz = (Class) namedElement;

			// Get inheritance (Generalization) hierarchy
			List<Class> baseClasses = clazz.getBase();

			if (!baseClasses.isEmpty()) {
				for (Class c : baseClasses) {
					Class baseClass = c;
					String baseClassName = AllRTMiscUtils.getNameFromReference(clazz, baseClass);
					// Resolved classes are keyed by their element URI, and unresolved proxies by
					// "class-reference:" plus the name, e.g. "class-reference:Base".
					String baseClassId = getClassNodeId((NamedElement) baseClass, baseClassName);
					if (this.classtoNodeMap.containsKey(baseClassId)) {
						// Create edge for pre-existing Class node
						createGeneralizationEdge(gNode, this.classtoNodeMap.get(baseClassId), graph);
					} else {

						GNode gBaseClassNode = createClassNode(graph, baseClass, baseClassName,
								ArtDimension.CLASS_DIAGRAM_CLASS_WIDTH, ArtDimension.CLASS_DIAGRAM_CLASS_HEIGHT,
								ArtModelTypes.CLASS_NODE, null, null);

						this.classtoNodeMap.put(baseClassId, gBaseClassNode);

						createGeneralizationEdge(gNode, gBaseClassNode, graph);
						// An unresolved base is still drawn, but its own bases cannot be read, so
						// the walk stops there.
						if (!(baseClass.eIsProxy())) {
							generateCompleteHierarchy(baseClass, baseClassName, gBaseClassNode, graph);
						}
					}
				}
			}
		}
	}

	/**
	 * A capsule has at most one base. The walk reuses a node the map already holds for that
	 * capsule object, and otherwise creates one and continues upward.
	 */
	private void generateCompleteHierarchy(final Capsule capsule, GNode gNode, GGraph graph) {

		// Get base capsule inheritance (Generalization) hierarchy
		Capsule baseCapsule = capsule.getBase();
		if (baseCapsule != null) {
			if (capsuletoNodeMap.containsKey(baseCapsule)) {
				// Create edge for pre-existing Capsule node
				createGeneralizationEdge(gNode, capsuletoNodeMap.get(baseCapsule), graph);
			} else {
				String baseCapsuleName = AllRTMiscUtils.getNameFromReference(capsule, baseCapsule);

				// A proxy has no container to qualify it with, so its reference name doubles as
				// its node id.
				String qualifiedCapsuleName = baseCapsule.eIsProxy() ? baseCapsuleName
						: AllRTMiscUtils.getQualifiedNameWithinRootContainer(baseCapsule);
				GNode gBaseCapsuleNode = createCapsuleNode(graph, baseCapsule, baseCapsuleName,
						ArtModelTypes.CAPSULE_NODE, false, qualifiedCapsuleName);

				createGeneralizationEdge(gNode, gBaseCapsuleNode, graph);
				// createCapsuleNode has already registered the base, so a cycle ends at the
				// containsKey check.
				if (!(baseCapsule.eIsProxy())) {
					generateCompleteHierarchy(baseCapsule, gBaseCapsuleNode, graph);
				}
			}
		}

	}

	/**
	 * Same walk for protocols; there is no proxy check here, so every base found is expanded, and
	 * registration inside createProtocolNode ends any cycle.
	 */
	private void generateCompleteHierarchy(final Protocol protocol, GNode gNode, GGraph graph) {

		// Get base Protocol inheritance (Generalization) hierarchy
		Protocol baseProtocol = protocol.getBase();
		if (baseProtocol != null) {
			if (protocoltoNodeMap.containsKey(baseProtocol)) {
				// Create edge for pre-existing Protocol node
				createGeneralizationEdge(gNode, protocoltoNodeMap.get(baseProtocol), graph);
			} else {
				GNode gBaseProtocolNode = createProtocolNode(graph, baseProtocol,
						ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH, ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT,
						ArtModelTypes.PROTOCOL_NODE);

				createGeneralizationEdge(gNode, gBaseProtocolNode, graph);
				generateCompleteHierarchy(baseProtocol, gBaseProtocolNode, graph);
			}
		}

	}

	/**
	 * Only an ART Class gets a URI-based id (or a "class-reference:" id when unresolved); any
	 * other element, such as a placeholder snippet, uses the bare class name.
	 */
	private String getClassNodeId(NamedElement clazz, String className) {
		if (clazz instanceof Class) {
			return clazz.eIsProxy() ? "class-reference:" + className : EcoreUtil.getURI(clazz).toString();
		}

		return className;
	}

	/**
	 * Creates one class node: a title label, an optional trigger compartment, member and function
	 * rows from C++ data unless the class is collapsed, and a collapse toggle button when there
	 * are rows to hide.
	 */
	GNode createClassNode(final GModelElement parent, final NamedElement clazz, final String className,
			double nodeWidth, double nodeHeight, final String cssClassName, String uri,
			CPPClassDiagramInfo classDiagramInfo) {
		List<MemberInfo> memberInfos = null;
		List<MemberFunctionInfo> functionInfos = null;
		List<TriggerOperation> triggers = List.of();
		String kind = "struct";
		String displayClassName = className;
		if (classDiagramInfo != null) {
			// Relationship members are appended to the list returned by getAllMemberVariables,
			// skipping entries without a name, so they also show as field rows.
			memberInfos = classDiagramInfo.getAllMemberVariables();
			for (MemberInfo relationshipMember : classDiagramInfo.getAllRelationshipMembers()) {
				if (relationshipMember == null || relationshipMember.getMemberName() == null) {
					continue;
				}
				memberInfos.add(relationshipMember);
			}
			functionInfos = classDiagramInfo.getAllMemberFunctions();

			// The kind defaults to "struct" and becomes the label's CSS class with "Label"
			// appended, e.g. "structLabel".
			if (classDiagramInfo.getKind() != null && !classDiagramInfo.getKind().isBlank()) {
				kind = classDiagramInfo.getKind();
			}
			// Template classes are shown with a generic "<T>" suffix, whatever their real
			// parameters are.
			if (classDiagramInfo.getIsTemplate()) {
				displayClassName = displayClassName + "<T>";
			}
		}
		if (clazz instanceof Class) {
			triggers = AllRTModelUtils._Class.getLocalTriggerOperations((Class) clazz).collect(Collectors.toList());
		}
		DiagramSettings settings = this.modelState.getDiagramSettings();
		// A class is collapsed when its name is in the settings' collapsed list; when "collapse
		// all" is on, the name is also added to that list, so the class stays collapsed after the
		// flag is turned off.
		boolean isCollapsed = settings != null && settings.collapsedClasses.contains(className);
		if (settings != null && settings.collapsedAllClasses) {
			settings.collapsedClasses.add(className);
			isCollapsed = true;
		}

		// The height grows with the trigger count, while the width is padded by 50 over the
		// requested width.
		double resolvedNodeHeight = computeClassNodeHeight(nodeHeight, triggers);

		GNode gNode = null;

		gNode = new GNodeBuilder().id(getClassNodeId(clazz, className)).type(cssClassName)
				.size(nodeWidth + 50, resolvedNodeHeight)
				.layoutOptions(new GLayoutOptions().paddingBottom(7d).paddingTop(7).paddingLeft(7).paddingRight(7))
				.build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);
		setTrace(gNode, (EObject) clazz, uri);

		GLabel classLabelNode = createLabel(gNode, displayClassName, null, "");
		classLabelNode.getCssClasses().add(kind + "Label");

		if (classDiagramInfo != null && classDiagramInfo.isTypeAbstract()) {
			classLabelNode.getCssClasses().add("italicLabel");
		}

		setTrace(classLabelNode, (EObject) clazz, uri);
		assignColorProperty(clazz, gNode);

		// The trigger compartment gets the same base height as the node and one label per trigger;
		// the label ids carry a counter so repeated trigger names do not clash.
		if (!triggers.isEmpty()) {
			GNode portCompartmentNode = createTriggerCompartmentNode(gNode, (EObject) clazz,
					ArtDimension.CLASS_DIAGRAM_CLASS_WIDTH, nodeHeight, ArtModelTypes.PORT_COMPARTMENT);
			for (TriggerOperation trigger : triggers) {
				String triggerName = trigger.getName();
				String triggerLabelSuffix = AllRTModelUtils._Class.getTriggerDisplayName(trigger);

				GLabel gLabel = createLabel(portCompartmentNode, triggerName,
						buildTriggerLabelId(gNode.getId(), triggerName), "");
				gLabel.getArgs().put("suffix", triggerLabelSuffix);
				gLabel.getCssClasses().add("triggerLabel");
				gLabel.getCssClasses().add(ArtModelTypes.TRIGGER_COMPARTMENT);
				setTrace(gLabel, trigger);
			}
		}

		// Collapsed nodes skip the member and function rows but still get the toggle button below.
		if (!isCollapsed) {
			appendMembersAndFunctions(gNode, clazz, className, nodeWidth, nodeHeight, uri, memberInfos, functionInfos);
		}

		// The button type reflects the collapse state; it takes its id from the shared node
		// counter and sits at (1,3) in the node's top-left corner.
		if ((memberInfos != null && !memberInfos.isEmpty()) || (functionInfos != null && !functionInfos.isEmpty())) {
			GButton b = new GButtonBuilder()
					.type(isCollapsed ? ArtModelTypes.CUSTOM_BUTTON_ON_TYPE : ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE)
					.size(14, 14).id("node" + Integer.toString(this.nodeCount++)).build();
			b.setEnabled(!isCollapsed);
			b.setPosition(point(1, 3));
			b.setParent(gNode);
		}
		return gNode;
	}

	/**
	 * Only triggers that are non-null and have a name count; each adds 18 units, so a base of 100
	 * with 3 such triggers gives 154.
	 */
	private double computeClassNodeHeight(double baseHeight, List<TriggerOperation> triggers) {
		int extraRows = 0;
		if (triggers != null) {
			extraRows += (int) triggers.stream().filter(trigger -> trigger != null && trigger.getName() != null).count();
		}

		// Each trigger adds one row to the node height
		return baseHeight + (extraRows * 18.0);
	}

	/**
	 * The first argument is the owning node's id; the running counter makes the id unique, e.g. id
	 * "X", trigger "start" and counter 7 give "X::start7.label".
	 */
	private String buildTriggerLabelId(String className, String triggerName) {
		return className + "::" + triggerName + Integer.toString(this.classdiagramTriggerCount++) + ".label";
	}

	/**
	 * Fields and functions share one compartment; names seen twice are skipped, fields by member
	 * name and functions by full name, so functions with different full names all appear.
	 */
	private void appendMembersAndFunctions(GNode gNode, NamedElement clazz, String className, double nodeWidth,
			double nodeHeight, String uri, List<MemberInfo> memberInfos, List<MemberFunctionInfo> functionInfos) {
		if (gNode == null) {
			return;
		}

		if ((memberInfos == null || memberInfos.isEmpty()) && (functionInfos == null || functionInfos.isEmpty())) {
			return;
		}

		Set<String> fieldNames = new HashSet<>();
		Set<String> functionNames = new HashSet<>();

		GNode fieldCompartmentNode = createProtocolCompartmentNode(gNode, null, ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH,
				ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT, ArtModelTypes.PROTOCOL_COMPARTMENT);

		// Each field row shows the member name with " : " plus its access specifier when that is
		// known, and carries a tooltip with the full declaration.
		if (memberInfos != null && fieldCompartmentNode != null) {

			for (MemberInfo memberInfo : memberInfos) {

				if (memberInfo == null || memberInfo.getMemberName() == null) {
					continue;
				}

				String memberName = memberInfo.getMemberName();

				if (!fieldNames.add(memberName)) {
					continue;
				}

				String fieldLabelSuffix = "";

				if (memberInfo.getAccessSpecifier() != null) {

					fieldLabelSuffix = " : " + memberInfo.getAccessSpecifier();
				}

				GLabel gLabel = createLabel(fieldCompartmentNode, memberName, className + "::" + memberName + ".label",
						fieldLabelSuffix);

				gLabel.getArgs().put("tooltip", buildMemberTooltip(memberInfo, memberName));

				gLabel.getCssClasses().add("fieldLabel");

				// When the node has a trace, each row's trace extends it with "::" and the member
				// name, so it points at that member; otherwise the row traces to the class
				// element.
				String traceUri = gNode.getTrace();
				if (traceUri != null) {
					setTrace(gLabel, traceUri + "::" + memberName);
				} else {
					setTrace(gLabel, (EObject) clazz, uri);
				}
			}
		}

		// The separator only appears when both fields and functions exist, keeping a gap of 18
		// between the two groups.
		if (functionInfos != null && memberInfos != null && functionInfos.size() > 0 && memberInfos.size() > 0) {
			// Keep a dedicated visual space between fields and functions.
			double separatorHeight = 18;
			GCompartment separator = new GCompartmentBuilder().id("class-sep-" + this.classCount++)
					.type("class-member-separator")
					.layoutOptions(new GLayoutOptions().prefHeight(separatorHeight).minHeight(separatorHeight)
							.prefWidth(nodeWidth).minWidth(nodeWidth))
					.build();
			separator.getCssClasses().add("class-member-separator");
			separator.setParent(fieldCompartmentNode);
		}

		if (functionInfos != null && fieldCompartmentNode != null) {

			for (MemberFunctionInfo functionInfo : functionInfos) {

				if (functionInfo == null || functionInfo.getFunctionName() == null) {
					continue;
				}

				String functionFullName = functionInfo.getFullName();

				if (!functionNames.add(functionFullName)) {
					continue;
				}

				String functionLabelSuffix = "";

				if (functionInfo.getAccessSpecifier() != null) {
					functionLabelSuffix = " : " + functionInfo.getAccessSpecifier();
				}

				GLabel gLabel = createLabel(fieldCompartmentNode, functionFullName,
						className + "::" + functionFullName + ".label", functionLabelSuffix);
				gLabel.getArgs().put("tooltip",
						buildFunctionTooltip(functionInfo, functionFullName, functionLabelSuffix));
				gLabel.getCssClasses().add("functionLabel");

				String traceUri = gNode.getTrace();
				if (traceUri != null) {
					setTrace(gLabel, traceUri + "::" + functionFullName);
				} else {
					setTrace(gLabel, (EObject) clazz, uri);
				}
			}
		}
	}

	/**
	 * Builds the function tooltip: an optional "access: " prefix, then the declaration, or the
	 * return type, the full name and " const" when no declaration is known. Access "public", type
	 * "int", name "size" and const give "public: int size const". The last fallback only runs when
	 * nothing was appended at all.
	 */
	private String buildFunctionTooltip(MemberFunctionInfo functionInfo, String functionFullName,
			String functionLabelSuffix) {
		StringBuilder tooltip = new StringBuilder();

		String accessSpecifier = functionInfo.getAccessSpecifier();
		if (accessSpecifier != null && !accessSpecifier.isBlank()) {
			tooltip.append(accessSpecifier).append(": ");
		}

		String declaration = functionInfo.getDeclaration();
		if (declaration != null && !declaration.isBlank()) {
			tooltip.append(declaration);
		} else {
			String returnType = functionInfo.getMemberType();
			if (returnType != null && !returnType.isBlank()) {
				tooltip.append(returnType).append(" ");
			}

			tooltip.append(functionFullName);
			if (functionInfo.isConst()) {
				tooltip.append(" const");
			}
		}

		if (tooltip.length() == 0) {
			tooltip.append(functionFullName).append(functionLabelSuffix);
		}

		return tooltip.toString();
	}

	/**
	 * Same scheme as the function tooltip, without const: access "private", no declaration, type
	 * "int" and name "count" give "private: int count".
	 */
	private String buildMemberTooltip(MemberInfo memberInfo, String memberName) {
		StringBuilder tooltip = new StringBuilder();
		String accessSpecifier = memberInfo.getAccessSpecifier();
		if (accessSpecifier != null && !accessSpecifier.isBlank()) {
			tooltip.append(accessSpecifier).append(": ");
		}

		String declaration = memberInfo.getDeclaration();
		if (declaration != null && !declaration.isBlank()) {
			tooltip.append(declaration);
		} else {
			String memberType = memberInfo.getMemberType();
			if (memberType != null && !memberType.isBlank()) {
				tooltip.append(memberType).append(" ");
			}
			tooltip.append(memberName);
		}

		return tooltip.toString();
	}

	/**
	 * Returns the existing node for a capsule already in the map; otherwise builds a node with a
	 * label, a port compartment, and part labels when createParts is set. Port and part labels
	 * share one name set, so a qualified name used by both only appears once.
	 */
	GNode createCapsuleNode(final GModelElement parent, final Capsule capsule, final String name,
			final String cssClassName, boolean createParts, String qualifiedCapsuleName) {

		Set<String> existingNodeNames = new HashSet<>();
		// A null capsule is never stored in the map, so this returns null for it.
		if (capsule == null || capsuletoNodeMap.containsKey(capsule)) {
			return capsuletoNodeMap.get(capsule);
		}

		GNodeBuilder gNodeBuilder = new GNodeBuilder().id(qualifiedCapsuleName).type(cssClassName)
				.layoutOptions(new GLayoutOptions().paddingBottom(7d).paddingTop(7).paddingLeft(7).paddingRight(7));

		// Only proxy nodes get a fixed size, since they have no compartments to size themselves
		// from.
		if (capsule.eIsProxy()) {
			gNodeBuilder.size(ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH, ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT);
		}

		GNode gNode = gNodeBuilder.build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);
		setTrace(gNode, (EObject) capsule);

		assignColorProperty(capsule, gNode);
		// The node is registered before its contents are built, so later references to this
		// capsule reuse it.
		capsuletoNodeMap.put(capsule, gNode);

		// Label Node for capsule
		GLabel capsuleLabelNode = createLabel(gNode, name, qualifiedCapsuleName + ".label", "");
		setTrace(capsuleLabelNode, (EObject) capsule);

		// A proxy capsule's ports and parts cannot be read, so its node shows only its name.
		if (capsule.eIsProxy()) {
			return gNode;
		}

		// Create Port Nodes for the current Capsule
		List<Port> Ports = AllRTModelUtils._Capsule.getLocalPorts(capsule).collect(Collectors.toList());
		if (Ports.size() > 0) {
			GNode portCompartmentNode = createPortCompartmentNode(gNode, capsule,
					ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH, ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT,
					ArtModelTypes.PORT_COMPARTMENT);

			for (Port port : Ports) {
				Port p = port;
				String qualifiedLabelName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(p);
				if (!AllRTMiscUtils.addIfNotNull(existingNodeNames, qualifiedLabelName)) {
					continue;
				}

				boolean isExcluded = false;
				// Redefinition is read from the declared port, before an excluded port is swapped
				// for its base implementation.
				boolean isRedefined = port.getRedefinedElement() != null;
				if (p instanceof ExcludedPort) {
					p = ArtDiagramUtils.getBaseImplPort(p);
					isExcluded = true;
				}
				String portLabelSuffix = getPortLabelSuffix(p);

				GLabel gLabel = createLabel(portCompartmentNode, p.getName(),
						qualifiedCapsuleName + "::" + qualifiedLabelName + ".label", portLabelSuffix);
				gLabel.getCssClasses().add("portlabel");
				if (isRedefined && !isExcluded) {
					gLabel.getCssClasses().add(ArtCSSTypes.CLASS_REDEFINED_TEXT_CSS);
				}
				if (isExcluded) {
					gLabel.getCssClasses().add(ArtCSSTypes.CLASS_EXCLUDED_TEXT_CSS);
				}
				// Each port row also gets an empty compartment, traced to the same port as its
				// label.
				GCompartment portNode = createPortNode(portCompartmentNode);

				setTrace(gLabel, (EObject) port);
				setTrace(portNode, (EObject) port);
			}
		}

		// Create Part labels for the current Capsule
		if (createParts) {
			List<Part> parts = AllRTModelUtils._Capsule.getLocalParts(capsule).collect(Collectors.toList());
			if (parts.size() > 0) {
				GNode partCompartmentNode = createPartCompartmentNode(gNode, capsule,
						ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH, ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT,
						ArtModelTypes.PART_COMPARTMENT);

				for (Part p : parts) {
					Part originalPart = p;
					boolean isExcluded = false;
					boolean isRedefined = p.getRedefinedElement() != null;
					if (p instanceof ExcludedPart) {
						p = ArtDiagramUtils.getBaseImplPart(p);
						isExcluded = true;
					}

					String qualifiedLabelName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(p);
					if (!AllRTMiscUtils.addIfNotNull(existingNodeNames, qualifiedLabelName)) {
						continue;
					}

					int upper = p.getUpper() > 1 ? p.getUpper() : 1;
					int lower = p.getLower() > 0 ? p.getLower() : 0;
					PartKind kind = p.getKind();

					String multiplicity = "";
					String codeMultiplicity = p.getCodeMultiplicity();
					if (codeMultiplicity != null && !codeMultiplicity.trim().equals("")) {
						multiplicity = " [`" + codeMultiplicity + "`]";
					} else {
						codeMultiplicity = "";
						multiplicity = kind == PartKind.FIXED ? upper > 1 ? " [" + upper + "]" : ""
								: " [" + lower + ".." + upper + "]";
					}

					String protocolName = AllRTMiscUtils.getNameFromReference(p, p.getType());
					String labelSuffix = " : " + protocolName + multiplicity;

					GLabel gLabel = createLabel(partCompartmentNode, p.getName(),
							qualifiedCapsuleName + "::" + qualifiedLabelName + ".label", labelSuffix);

					if (isRedefined && !isExcluded) {
						gLabel.getCssClasses().add(ArtCSSTypes.CLASS_REDEFINED_TEXT_CSS);
					}
					if (isExcluded) {
						gLabel.getCssClasses().add(ArtCSSTypes.CLASS_EXCLUDED_TEXT_CSS);
					}
					setTrace(gLabel, originalPart);
				}
			}
		}
		return gNode;
	}

	/**
	 * The node id is the protocol's simple name. A protocol already in the map is returned as is;
	 * otherwise its node gets an event compartment listing in-events first, then out-events.
	 */
	GNode createProtocolNode(final GModelElement parent, final Protocol protocol, double nodeWidth, double nodeHeight,
			final String cssClassName) {

		if (protocoltoNodeMap.containsKey(protocol)) {
			return protocoltoNodeMap.get(protocol);
		}

		GNode gNode = null;

		gNode = new GNodeBuilder().id(protocol.getName()).type(cssClassName).size(nodeWidth, nodeHeight)
				.layoutOptions(new GLayoutOptions().paddingBottom(7d).paddingTop(7).paddingLeft(7).paddingRight(7))
				.build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);
		setTrace(gNode, (EObject) protocol);

		assignColorProperty(protocol, gNode);
		protocoltoNodeMap.put(protocol, gNode);

		GLabel protocolLabelNode = createLabel(gNode, protocol.getName(), null, "");
		setTrace(protocolLabelNode, (EObject) protocol);

		// The rtBound and rtUnbound events are left out of the event list.
		Predicate<Event> validNames = (Event e) -> !e.getName().equals("rtBound")
				&& !e.getName().equals("rtUnbound");

		// Check if the respective Protocol has any events. If any, create a compartment
		// to display all events
		List<Event> inevents = AllRTModelUtils._Protocol.getLocalEvents(protocol, EventDirection.IN).filter(validNames)
				.collect(Collectors.toList());
		List<Event> outevents = AllRTModelUtils._Protocol.getLocalEvents(protocol, EventDirection.OUT)
				.filter(validNames).collect(Collectors.toList());
		if (inevents.size() > 0 || outevents.size() > 0) {
			GNode protocolCompartmentNode = createProtocolCompartmentNode(gNode, protocol,
					ArtDimension.CLASS_DIAGRAM_CAPSULE_WIDTH, ArtDimension.CLASS_DIAGRAM_CAPSULE_HEIGHT,
					ArtModelTypes.PROTOCOL_COMPARTMENT);

			// Create label node for each events of the protocol
			for (Event inevent : inevents) {
				String ineventName = inevent.getName();

				GLabel gLabel = createEventLabel(protocolCompartmentNode, ineventName, inevent.getDatatype());
				gLabel.getCssClasses().add("inevent");
				GCompartment eventNode = createEventNode(protocolCompartmentNode);

				setTrace(eventNode, (EObject) inevent);

				setTrace(gLabel, (EObject) inevent);

			}

			for (Event outevent : outevents) {
				String outeventName = outevent.getName();

				GLabel gLabel = createEventLabel(protocolCompartmentNode, outeventName, outevent.getDatatype());
				gLabel.getCssClasses().add("outevent");
				GCompartment eventNode = createEventNode(protocolCompartmentNode);

				setTrace(eventNode, (EObject) outevent);

				setTrace(gLabel, (EObject) outevent);
			}
		}

		return gNode;
	}

	/**
	 * The four compartment builders differ only in id prefix and counter; each makes a
	 * left-aligned vertical box with the given minimum size, attached to the parent.
	 */
	GNode createPortCompartmentNode(final GModelElement parent, final EObject s, double nodeWidth, double nodeHeight,
			final String cssClassName) {

		GNode gNode = new GNodeBuilder().id(ArtModelTypes.PORT_COMPARTMENT + Integer.toString(classdiagramPortCompartmentCount++))
				.type(cssClassName).layout("vbox")
				.layoutOptions(new GLayoutOptions().hAlign("left").minHeight(nodeHeight).minWidth(nodeWidth)).build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);

		return gNode;
	}

	GNode createTriggerCompartmentNode(final GModelElement parent, final EObject s, double nodeWidth, double nodeHeight,
			final String cssClassName) {

		GNode gNode = new GNodeBuilder()
				.id(ArtModelTypes.TRIGGER_COMPARTMENT + Integer.toString(classdiagramTriggerCompartmentCount++))
				.type(cssClassName).layout("vbox")
				.layoutOptions(new GLayoutOptions().hAlign("left").minHeight(nodeHeight).minWidth(nodeWidth)).build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);

		return gNode;
	}

	GNode createProtocolCompartmentNode(final GModelElement parent, final EObject s, double nodeWidth, double nodeHeight,
			final String cssClassName) {

		GNode gNode = new GNodeBuilder()
				.id(ArtModelTypes.PROTOCOL_COMPARTMENT + Integer.toString(classdiagramProtocolCompartmentCount++))
				.type(cssClassName).layout("vbox")
				.layoutOptions(new GLayoutOptions().hAlign("left").minHeight(nodeHeight).minWidth(nodeWidth)).build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);

		return gNode;
	}

	GNode createPartCompartmentNode(final GModelElement parent, final EObject s, double nodeWidth, double nodeHeight,
			final String cssClassName) {

		GNode gNode = new GNodeBuilder()
				.id(ArtModelTypes.PART_COMPARTMENT + Integer.toString(classdiagramPartCompartmentCount++))
				.type(cssClassName).layout("vbox")
				.layoutOptions(new GLayoutOptions().hAlign("left").minHeight(nodeHeight).minWidth(nodeWidth)).build();

		gNode.getCssClasses().add(cssClassName);
		gNode.setParent(parent);

		return gNode;
	}

	/**
	 * Shares its counter with createEventLabel, so one event takes two numbers, e.g. "labelevent0"
	 * for the label and "event-node1" for the compartment.
	 */
	GCompartment createEventNode(final GModelElement parent) {

		GCompartment gNode = new GCompartmentBuilder().id("event-node" + Integer.toString(classdiagramProtocolEventCount++))
				.type("comp").build();
		gNode.setParent(parent);

		return gNode;
	}

	GCompartment createPortNode(final GModelElement parent) {

		GCompartment gNode = new GCompartmentBuilder().id("port-node" + Integer.toString(classdiagramPortCount++))
				.type("comp").build();
		gNode.setParent(parent);
		return gNode;
	}

	/**
	 * The data type travels as a label argument, not as part of the label text.
	 */
	GLabel createEventLabel(final GModelElement parent, final String name, final String dataType) {

		GLabel gLabel = new GLabelBuilder().id("labelevent" + Integer.toString(classdiagramProtocolEventCount++)).text(name).type("label")
				.addArgument("dataType", dataType).build();
		gLabel.setParent(parent);
		return gLabel;
	}

	private void createGeneralizationEdge(GNode sourceNode, GNode targetNode, GGraph graph) {
		createEdge(sourceNode, targetNode, graph, ArtModelTypes.GENERALIZATION, "");
	}

	private void createEdge(GNode sourceNode, GNode targetNode, GGraph graph, String className, String edgeName) {
		createEdge(sourceNode, targetNode, graph, className, edgeName, null);
	}

	/**
	 * The edge id is the edge type plus the running edge counter. A labelled edge gets a trace
	 * made of the source node's trace, "::" and the edge name, and every edge is recorded under
	 * its source node.
	 */
	private void createEdge(GNode sourceNode, GNode targetNode, GGraph graph, String className, String edgeName,
			String edgeTooltip) {
		String edgeId = className + edgeCount++;

		GEdge gEdge = null;

		gEdge = new GEdgeBuilder().id(edgeId).type(className).build();

		gEdge.setSource(sourceNode);
		gEdge.setTarget(targetNode);
		gEdge.getCssClasses().add(className);
		gEdge.setParent(graph);

		// An unnamed edge, such as a generalization, gets no label and no trace.
		if (edgeName != null && !"".equals(edgeName)) {
			GLabel gLabel = new GLabelBuilder().id("lable" + edgeId).text(edgeName).type("label").build();
			if (edgeTooltip != null && !edgeTooltip.isBlank()) {
				gLabel.getArgs().put("tooltip", edgeTooltip);
			}
			gLabel.setParent(gEdge);
			String sourceTrace = sourceNode.getTrace();
			String trace = sourceTrace != null ? sourceTrace + "::" + edgeName : edgeName;
			setTrace(gLabel, trace);
			setTrace(gEdge, trace);
		}

		this.sourceToTargetsMap.computeIfAbsent(sourceNode, k -> new ArrayList<>()).add(gEdge);
	}

	/**
	 * Plugin parts get the plugin composition type, so they can be styled apart from fixed parts.
	 */
	GEdge createCompositionEdge(final GNode sourceNode, final GNode targetNode, final GGraph graph, boolean isPlugin) {
		String type = ArtModelTypes.COMPOSITION;
		if (isPlugin) {
			type = ArtModelTypes.COMPOSITION_PLUGIN;
		}

		GEdge gEdge = new GEdgeBuilder().id(type + Integer.toString(edgeCount++)).type(type).build();

		gEdge.setId(type + Integer.toString(edgeCount++));
		gEdge.setType(type);
		gEdge.getCssClasses().add(type);
		gEdge.setSource(sourceNode);
		gEdge.setTarget(targetNode);
		gEdge.setParent(graph);

		return gEdge;
	}

	/**
	 * A zero-size port, typed as the source or target end of a composition; its id comes from the
	 * same counter as the collapse buttons.
	 */
	GPort createInvisiblePort(final GModelElement parent, boolean isSource) {
		String portType = isSource ? ArtModelTypes.COMPOSITION_IPORT1 : ArtModelTypes.COMPOSITION_IPORT2;
		GPort gPort = new GPortBuilder().id("node" + Integer.toString(this.nodeCount++))
				.type(portType).size(0, 0).build();
		gPort.setParent(parent);
		return gPort;
	}

	/**
	 * Delegates to the base class unchanged; buildGraphObject calls it only in the Class branch.
	 */
	@Override
	protected void getUpdatedDiagramSettings(boolean isSettingsReloadNeeded) {
		super.getUpdatedDiagramSettings(isSettingsReloadNeeded);
	}

}
