/*
 * Builds the GLSP graph of a structure diagram for one capsule. buildGraphObject finds the capsule
 * named in the model state and refreshes the diagram settings, which also set the exclusion flag.
 * It then creates the capsule node with its ports and calls generateLowerLevelHierarchy, which
 * recurses into expanded parts. Port-to-element maps filled while creating ports are later used to
 * resolve connector ends into edges. Sets of path names keep each node from getting two children
 * with the same id. Ids for buttons, port nodes and edges come from counters that each use
 * advances.
 */
package com.hcl.rtistic.art.glsp.model;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Connector;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.glsp.utills.ArtCSSTypes;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.glsp.utills.ArtDimension;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.utils.ArtLogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GButton;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.builder.impl.GButtonBuilder;
import org.eclipse.glsp.graph.builder.impl.GEdgeBuilder;
import org.eclipse.glsp.graph.builder.impl.GLayoutOptions;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.graph.builder.impl.GPortBuilder;
import org.eclipse.xtext.resource.XtextResourceSet;

/**
 * A model loader for Structure Diagrams
 */
public class StructureDiagramModelLoader extends ArtDiagramModelLoader {

  /**
   * Set by getUpdatedDiagramSettings and read by generateLowerLevelHierarchy and createPorts, so
   * the settings must be refreshed before either runs, as buildGraphObject does.
   */
  private boolean showExcludedElementsInStructureDiagram = false;

  @Override
  protected void buildGraphObject(GGraph graph, Resource resource, XtextResourceSet resourceSet,
      boolean isSettingReloadNeeded) {
    Capsule capsule = null;
    String elementType = ArtDiagramUtils.getElementTypeFromModelState(modelState);

    if (elementType == null) {
      ArtLogUtils.logArtServerMessage(
          "Error: Element type is null. Diagram Type: Structure diagram." + "ART File:" + resource.getURI().toString());
      return;
    }

    // The capsule is first searched among the capsules contained in this resource, and only then
    // among all capsules visible from it.
    if (elementType.equals(Capsule.class.getSimpleName())) {
      String capsuleName = ArtDiagramUtils.getCapsuleNameFromModelState(modelState);

      boolean isCapsulefound = false;

      for (Capsule c : EcoreUtil3.getAllElementsOfType(resource, Capsule.class)) {
        if (capsuleName.equals(c.getName())) {
          isCapsulefound = true;
          capsule = c;
          break;
        }
      }

      if (isCapsulefound == false) {
        Set<EObject> eObjs = artLanguageAccess.getAllVisibleObjectsOfType(resource,
            ArtlangPackage.eINSTANCE.getCapsule());
        for (EObject eObj : eObjs) {
          if (capsuleName.equals(((Capsule) eObj).getName())) {
            isCapsulefound = true;
            capsule = (Capsule) eObj;
            break;
          }
        }
        if (isCapsulefound == false) {
          ArtLogUtils.logArtServerMessage("Error: Capsule " + capsuleName
              + " not found when generating Structure diagram." + "ART File:" + resource.getURI().toString());
          return;
        }
      }
      // The stored URI is compared later in generateLowerLevelHierarchy, so that a part typed by
      // this capsule is never expanded.
      modelState.setElementURI(EcoreUtil.getURI(capsule).toString());
    }
    // Settings are refreshed before any element is built, so the expanded-part paths and the
    // exclusion flag are current for this pass.
    getUpdatedDiagramSettings(isSettingReloadNeeded);

    updateModelStateLayoutSettings(isSettingReloadNeeded);

    Map<String, Object> args = new HashMap<>();

    // The qualified name becomes the node id, and ".label" is appended to it for the label id.
    String qualifiedNodeName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(capsule);
    GNode gNode = createCapsuleNode(graph, capsule, ArtModelTypes.CAPSULE_NODE, args, qualifiedNodeName);
    GLabel capsuleLabelNode = createLabel(gNode, capsule.getName(), qualifiedNodeName + ".label", "");
    capsuleLabelNode.getCssClasses().add(ArtCSSTypes.CAPSULE_LABEL);

    setTrace(capsuleLabelNode, capsule);

    assignColorProperty(capsule, gNode);

    // portsMap receives the capsule's own ports; connector ends that name no part are resolved
    // against it. existingNodeNames is shared by these ports and the top-level parts, so a port
    // and a part with the same path name are not both created.
    HashMap<Port, GModelElement> portsMap = new HashMap<>();
    Set<String> existingNodeNames = new HashSet<String>();
    // Top-level ports always show behaviour ports, are not marked derived, and get an empty parent
    // path, so their ids are their qualified names.
    createPorts(capsule, gNode, portsMap, true, false, "",existingNodeNames);

    generateLowerLevelHierarchy(gNode, capsule, portsMap, false,existingNodeNames);

  }

  /**
   * Adds a node for each part of the capsule under parentNode, with the ports of the part's type,
   * and recurses into parts whose path is expanded. It then draws connectors between the ports
   * collected here and in parentPortMap. isDerived is true when an enclosing part was inherited,
   * redefined or derived.
   */
  public void generateLowerLevelHierarchy(GModelElement parentNode, Capsule capsule,
      HashMap<Port, GModelElement> parentPortMap, boolean isDerived,
      Set<String> existingNamesAtCurrentNode) {
    // Holds the structure paths of parts the user has expanded; a part's path must be in it for
    // its inner parts and non-service ports to appear.
    Set<String> expandedCapsuleParts = modelState.getDiagramSettings().expandedParts;

    // create parts
    List<Part> parts = AllRTModelUtils._Capsule.getAllParts(capsule);
    HashMap<Part, GModelElement> partsMap = new HashMap<Part, GModelElement>();
    HashMap<Part, HashMap<Port, GModelElement>> partsPortMap = new HashMap<Part, HashMap<Port, GModelElement>>();

    for (Part part : parts) {
    	
      // The part id is prefixed with the parent's structure path, e.g. path "Top.p1" and part "q"
      // give "Top.p1.q"; a null or empty path leaves the bare name.
      String parentOfPartPath  = ArtDiagramUtils.getPathInStructure(parentNode, languageServer);
      
      String partName = part.getName();
      if(parentOfPartPath != null && !parentOfPartPath.equals("")) {
    	  partName = parentOfPartPath +"." + partName;
      }
      
      //skip if the name is already present in the same node to avoid duplication.
      if(!AllRTMiscUtils.addIfNotNull(existingNamesAtCurrentNode, partName)){
    	  continue;
      }
      
      // The duplicate check runs first, so an excluded part that is hidden still reserves its name
      // in the set.
      if (part instanceof ExcludedPart && !showExcludedElementsInStructureDiagram) {
        // ignore excluded parts
        continue;
      }

      // Upper is raised to at least 1 and lower to at least 0, e.g. upper 0 and lower -1 become 1
      // and 0.
      int upper = (part.getUpper() > 1) ? part.getUpper() : 1;
      int lower = (part.getLower() > 0) ? part.getLower() : 0;
      PartKind kind = part.getKind();
      String multiplicity = "";
      String codeMultiplicity = part.getCodeMultiplicity();
      String typeName = AllRTMiscUtils.getNameFromReference(part, part.getType());
      // For an excluded part with a base part, kind, bounds, code multiplicity and type name come
      // from the base implementation part, so the label shows what is excluded.
      if (part instanceof ExcludedPart && part.getBasePart() != null) {
        Part p = ArtDiagramUtils.getBaseImplPart(part);
        upper = p.getUpper() > 1 ? p.getUpper() : 1;
        lower = p.getLower() > 0 ? p.getLower() : 0;
        kind = p.getKind();
        codeMultiplicity = p.getCodeMultiplicity();
        typeName = AllRTMiscUtils.getNameFromReference(p, p.getType());
      }

      // if the multiplicity is specified as a code string (e.g. `some calculated
      // value`), the string is displayed in the structure diagram instead of
      // the upper and lower values.
      if (codeMultiplicity != null && !codeMultiplicity.trim().equals("")) {
        // Only the emptiness test trims, so the string is shown as written.
        multiplicity = " [`" + codeMultiplicity + "`]";
      } else {
        // Blank or null code multiplicity is stored as "" so the node argument is never null.
        codeMultiplicity = "";
        // A fixed part with upper 3 gives " [3]" and with upper 1 gives nothing; any other kind
        // with lower 0 and upper 5 gives " [0..5]".
        if (kind == PartKind.FIXED) {
          multiplicity = (upper > 1) ? " [" + upper + "]" : "";
        } else {
          multiplicity = " [" + lower + ".." + upper + "]";
        }
      }

      Map<String, Object> args = new HashMap<>();
      // PART_MULTIPLICITY carries the clamped upper bound, not the multiplicity text.
      args.put(ArtModelTypes.PART_MULTIPLICITY, upper);
      args.put(ArtModelTypes.PART_KIND, kind);
      // replace the part multiplicity string with the code string, if the value of
      // code string is not empty.
      args.put(ArtModelTypes.CODE_MULTIPLICITY, codeMultiplicity);
      args.put(ArtModelTypes.EXCLUDED, (part instanceof ExcludedPart));

      // Generate capsules are nodes
      GNode gNodePart = createCapsuleNode(parentNode, part, ArtModelTypes.CAPSULE_NODE, args,
          partName);

      assignColorProperty(part, gNodePart);

      // A part counts as inherited unless it appears in one of this capsule's own part
      // declarations, because getAllParts also returns parts from supertypes.
      EList<Parts> partDeclarations = capsule.getParts();
      boolean isInherited = true;
      RedefinableElement redefinedElement = part.getRedefinedElement();

      for (Parts p : partDeclarations) {
        if (p.getPart() != null && p.getPart().contains(part)) {
          isInherited = false;
          break;
        }
      }
      // isPartDerived is passed down to the part's ports and nested parts, so everything under an
      // inherited or redefined part is styled as derived. Inherited styling takes precedence over
      // redefined styling.
      boolean isPartDerived = isDerived;
      if (isInherited || isDerived) {
        gNodePart.getCssClasses().add(ArtCSSTypes.INHERITED_CAPSULE_PART);
        isPartDerived = true;
      } else {
        if (redefinedElement != null) {
          gNodePart.getCssClasses().add(ArtCSSTypes.REDEFINED_CAPSULE_PART);
          isPartDerived = true;
        }
      }

      // For part "p" of type "T" with multiplicity " [2]", the label text is "p" with suffix ":T
      // [2]".
      String labelSuffix = ":" + typeName + multiplicity;
      GLabel partLabelNode = createLabel(gNodePart, part.getName(), partName + ".label", labelSuffix);
      partLabelNode.getCssClasses().add(ArtCSSTypes.CAPSULE_LABEL);

      // Redefined-text styling is not applied to excluded parts even when they redefine an
      // element.
      if (redefinedElement != null && !(part instanceof ExcludedPart)) {
        partLabelNode.getCssClasses().add(ArtCSSTypes.REDEFINED_TEXT_CSS);
      }

      setTrace(partLabelNode, part);

      // partsMap and partsPortMap are read by the connector loop below to find each connector
      // end's node and ports.
      partsMap.put(part, gNodePart);
      // The parts of the type of the part are only visible if this part is expanded
      String partPath = ArtDiagramUtils.getPathInStructure(gNodePart, languageServer);
      // An unexpanded part has shouldShowBehavior false in createPorts, so only its service ports
      // are drawn.
      Boolean isExpanded = expandedCapsuleParts.contains(partPath);

      HashMap<Port, GModelElement> portsMap = new HashMap<Port, GModelElement>();
      // Each part node gets its own name set, which its ports and, on expansion, its nested parts
      // share.
      Set<String> existingNamesAtChildNode= new HashSet<String>();
      createPorts(part.getType(), gNodePart, portsMap, isExpanded, isPartDerived, partPath,existingNamesAtChildNode);

      partsPortMap.put(part, portsMap);

      // The button appears only when the part's type has parts or a behaviour port.
      if (shouldCreateButton(part)) {
      
        // Each button takes the next capsuleCount value as its id.
        GButton button = new GButtonBuilder()
            .type(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE)
            .size(12, 12)
            .id(Integer.toString(capsuleCount++))
            .build();
        button.setParent(gNodePart);
        
        // A part typed by the capsule this diagram is shown for is not expanded.
        if (!modelState.getElementURI().equals(EcoreUtil.getURI(part.getType()).toString())
            && (expandedCapsuleParts.contains(partPath))) {
          // An expanded part gets the OFF button type. Its portsMap becomes the parent map in the
          // recursion, so inner connectors with no part end attach to this part's ports.
          button.setEnabled(true);
          button.setType(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE);
          generateLowerLevelHierarchy(gNodePart, part.getType(), portsMap, isPartDerived,existingNamesAtChildNode);
        }

      }
    }

    // create connectors
    List<Connector> connectors = AllRTModelUtils._Capsule.getAllConnectors(capsule);
    // A connector end with no part refers to a port of the capsule itself, resolved against
    // parentNode and parentPortMap.
    for (Connector connector : connectors) {

      if (connector.getEnd1() == null || connector.getEnd2() == null) {
        continue;
      }

      Part end1 = connector.getEnd1().getPart();
      Part end2 = connector.getEnd2().getPart();

      HashMap<Port, GModelElement> p1Map = null;
      HashMap<Port, GModelElement> p2Map = null;
      GModelElement source = null;
      GModelElement target = null;

      if (end1 == null) {
        p1Map = parentPortMap;
        source = parentNode;
      } else {
        p1Map = partsPortMap.get(end1);
        source = partsMap.get(end1);
      }

      if (end2 == null) {
        p2Map = parentPortMap;
        target = parentNode;
      } else {
        p2Map = partsPortMap.get(end2);
        target = partsMap.get(end2);
      }

      Port sp = connector.getEnd1().getPort();
      Port tp = connector.getEnd2().getPort();

      // Parts skipped above as duplicates or excluded have no entry in partsMap, so their
      // connectors are dropped.
      if (source == null || target == null) {
        continue;
      }
      GModelElement sourceGPort = p1Map.get(sp);
      GModelElement targetGPort = p2Map.get(tp);
      // Ports not created, such as non-service ports of an unexpanded part, have no map entry, so
      // the connector is not drawn.
      if (sourceGPort == null || targetGPort == null) {
        continue;
      }
      // Each edge advances edgeCount twice; the id kept is the one set by setId from the second
      // increment.
      GEdge gEdge = new GEdgeBuilder()
          .id("edge" + Integer.toString(edgeCount++))
          .type("edge")
          .build();
      gEdge.setId("edge" + Integer.toString(edgeCount++));
      gEdge.setType("edge");
      gEdge.setSource(sourceGPort);
      gEdge.setTarget(targetGPort);

      // Edges are attached to the parent of parentNode, e.g. the graph when parentNode is the top
      // capsule node.
      gEdge.setParent(parentNode.getParent());
      gEdge.setRouterKind("polyline");
      setTrace(gEdge, connector);
    }
  }

  /**
   * This method determines if an action button should be created in structure
   * diagram
   * 
   * @param part: Part
   * @return True: If the part should show the button, False if it shouldn't
   */
  public boolean shouldCreateButton(Part part) {
    // The type counts as having content if it has at least one part or at least one behaviour
    // port.
    if ((AllRTModelUtils._Capsule.getAllParts(part.getType()).size() > 0) || doesContainBehaviorPort(part)) {
      return true;
    }
    return false;
  }

  /**
   * This method checks if the part/capsule contains any behavior port
   * 
   * @param part
   * @return True- if it contains atleast 1 behavior port, False- no behavior port
   *         exists
   */
  public Boolean doesContainBehaviorPort(Part part) {
    // Ports are taken from the part's type, including those returned through inheritance.
    List<Port> ports = AllRTModelUtils._Capsule.getAllPorts(part.getType());
    Boolean isBehaviorPortFound = false;
    for (Port port : ports) {
      if (port.isBehavior()) {
        isBehaviorPortFound = true;
        break;
      }
    }
    return isBehaviorPortFound;
  }

  /**
   * Restores the id counters from the model state so that new ids continue from the stored values.
   */
  public void updateCountForStructureDiagram() {
    nodeCount = modelState.getNodeCount();
    edgeCount = modelState.getEdgeCount();
    graphCount = modelState.getGraphCount();
    labelCount = modelState.getLabelCount();
    capsuleCount = modelState.getCapsuleCount();
    structurediagramPortCount = modelState.getStructurediagramPortCount();
  }
  
  
  /**
  @param: parent
  @param: s: Part/capsule
  @param: cssClassName: The css class used to generate the node
  @param: args: The arguments needed to create the node
  This method creates a Node. It is used for Part/Capsule.
  It returns the GNode.
  */
  GNode createCapsuleNode(GModelElement parent, EObject s, String cssClassName, Map<String, Object> args,
      String qualifiedPartName) {
    // The id is the qualified part name, so the name sets in the callers are what keep node ids
    // unique. Padding is 7 on every side.
    GNodeBuilder gNodeBuilder = new GNodeBuilder()
        .id(qualifiedPartName)
        .type(cssClassName)
        .layoutOptions(new GLayoutOptions().paddingBottom(7d)
            .paddingTop(7)
            .paddingLeft(7)
            .paddingRight(7))
        .addArguments(args);

    GNode gNode = gNodeBuilder.build();
    gNode.getCssClasses().add(cssClassName);
    gNode.setParent(parent);
    setTrace(gNode, s);
    return gNode;
  }

  /**
  @param: parent
  @param: p: Port
  @param: shouldShowBehavior: it checks if ports should be shown for structure diagram
  @param: isDerived: Part/capsule is inherited or not
  @param: isRedefined: Part/capsule is redefined or not
  @param: isExluded: Part/capsule is excluded or not 
  @param: qualifiedPortName: The qualified name of the port.
  @param: x, y : The positions where the port need to be present.
  This method creates a Port. It is used for Ports.
  It returns the GPort.
  */
  protected GPort createPort(GModelElement parent, Port p, boolean shouldShowBehavior, boolean isDerived,
      boolean isRedefined, boolean isExluded, String qualifiedPortName, double x, double y)

  {
    // Both builder branches set the same arguments; only the first also sets a position. x and y
    // of -1 mean no position, and createPorts always passes -1.
    String type = "port";
    GPort port = null;
    // if the multiplicity is specified as a code string (e.g. `some calculated
    // value`), the string is passed on to be displayed in the structure diagram.
    String codeMultiplicity = p.getCodeMultiplicity();
    if (codeMultiplicity == null || codeMultiplicity.trim().equals("")) {
      codeMultiplicity = "";
    }
    if (x != -1 && y != -1) {
      port = new GPortBuilder()
          .id(qualifiedPortName)
          .type(type)
          .size(ArtDimension.STRUCTURE_DIAGRAM_PORT_WIDTH, ArtDimension.STRUCTURE_DIAGRAM_PORT_HEIGHT)
          .addArgument(ArtModelTypes.BEHAVIOR_PORT, p.isBehavior())
          .addArgument(ArtModelTypes.CONJUGATED_PORT, p.isConjugated())
          .addArgument(ArtModelTypes.SERVICE_PORT, p.isService())
          .addArgument(ArtModelTypes.WIRED_PORT, p.isWired())
          .addArgument(ArtModelTypes.PORT_MULTIPLICITY, p.getUpper())
          .addArgument(ArtModelTypes.EXCLUDED, isExluded)
          .addArgument(ArtModelTypes.CODE_MULTIPLICITY, codeMultiplicity)
          .position(x, y)
          .addArgument(ArtModelTypes.SHOW_BEHAVIOR, shouldShowBehavior)
          .build();
    } else {

      port = new GPortBuilder()
          .id(qualifiedPortName)
          .type(type)
          .size(ArtDimension.STRUCTURE_DIAGRAM_PORT_WIDTH, ArtDimension.STRUCTURE_DIAGRAM_PORT_HEIGHT)
          .addArgument(ArtModelTypes.BEHAVIOR_PORT, p.isBehavior())
          .addArgument(ArtModelTypes.CONJUGATED_PORT, p.isConjugated())
          .addArgument(ArtModelTypes.SERVICE_PORT, p.isService())
          .addArgument(ArtModelTypes.WIRED_PORT, p.isWired())
          .addArgument(ArtModelTypes.PORT_MULTIPLICITY, p.getUpper())
          .addArgument(ArtModelTypes.EXCLUDED, isExluded)
          .addArgument(ArtModelTypes.CODE_MULTIPLICITY, codeMultiplicity)
          .addArgument(ArtModelTypes.SHOW_BEHAVIOR, shouldShowBehavior)
          .build();
    }

    // Redefined styling wins; inherited styling is applied only to ports that are not redefined.
    if (isRedefined) {
      port.getCssClasses().add(ArtCSSTypes.REDEFINED_CAPSULE_PORT);
    } else if (isDerived) {
      port.getCssClasses().add(ArtCSSTypes.INHERITED_CAPSULE_PORT);
    }
    port.setParent(parent);

    setTrace(port, p);
    assignColorProperty(p, port);

    return port;
  }

  void createPorts(Capsule capsule, GModelElement parent, HashMap<Port, GModelElement> partsMap,
      boolean shouldShowBehavior, boolean isDerived, String parentCapsulePathName, Set<String> existingNodeNames) {
    // A null capsule, e.g. a part whose type is unresolved, produces no ports.
    if (capsule == null)
      return;
    List<Port> portsOfCapsule = AllRTModelUtils._Capsule.getAllPorts(capsule);

    EList<Ports> portDeclarations = capsule.getPorts();

    for (Port port : portsOfCapsule) {
      boolean isInherited = true;
      // As for parts, a port is inherited unless it appears in one of the capsule's own port
      // declarations.
      for (Ports capsulePorts : portDeclarations) {
        if (capsulePorts.getPort() != null && capsulePorts.getPort().contains(port)) {
          isInherited = false;
          break;
        }
      }

      // if port is an excluded port, then work with the associated base port.
      Port p = port;
      boolean isExcluded = false;
      // Redefinition is read from the original port, but an excluded port is then swapped for its
      // base port. Arguments, map keys and labels therefore use the base port.
      boolean isRedefined = port.getRedefinedElement() != null;
      if (p instanceof ExcludedPort) {
        p = ArtDiagramUtils.getBaseImplPort(p);
        isExcluded = true;
      }

      // When behaviour is not shown, e.g. on an unexpanded part, only service ports are created;
      // the others get no map entry.
      if (shouldShowBehavior || p.isService()) {
    	  
        double x = -1;
        double y = -1;

		// Top-level ports use their qualified name; nested ones append the name to the parent
		// path, e.g. "Top.p1" and "srv" give "Top.p1.srv".
		String portPathName = parentCapsulePathName.equals("") ? AllRTMiscUtils.getQualifiedNameWithinRootContainer(p) : 
				parentCapsulePathName +"."+ p.getName();
		
		//skip if the name is already present in the same node to avoid duplication.
	    if(!AllRTMiscUtils.addIfNotNull(existingNodeNames, portPathName) || (isExcluded && !showExcludedElementsInStructureDiagram)){
	    	  continue;
	      }
		
        // Non-service ports are wrapped in a port node that holds both port and label. Service
        // ports sit directly on the parent, with the label on the port itself.
        if (shouldShowBehavior && !p.isService()) {
          // non-service ports are wrapped in a port node
          GNode gNode = new GNodeBuilder()
              .id(ArtModelTypes.PORT_NODE + Integer.toString(portnodeCount++))
              .type(ArtModelTypes.PORT_NODE)
              .size(ArtDimension.PORT_NODE_WIDTH, ArtDimension.PORT_NODE_HEIGHT)
              .build();
          gNode.getCssClasses().add(ArtModelTypes.PORT_NODE);

          gNode.setParent(parent);

          // The port is marked derived if it is redefined, lies under a derived part, or is
          // inherited.
          GPort gPort = createPort(gNode, p, shouldShowBehavior, isRedefined || isDerived || isInherited,
              isRedefined, isExcluded, portPathName, x, y);
          // The map stores the graphical port, not the wrapping node, so connector edges attach to
          // the port.
          partsMap.put(p, gPort);

          GLabel portLabelNode = createLabel(gNode, p.getName(), portPathName + ".label", getPortLabelSuffix(p));

          if (isRedefined && !isExcluded) {
            portLabelNode.getCssClasses().add(ArtCSSTypes.REDEFINED_TEXT_CSS);
          }

          setTrace(portLabelNode, p);
        } else {
          GPort gPort = createPort(parent, p, shouldShowBehavior, isRedefined || isDerived || isInherited, isRedefined,
              isExcluded, portPathName, x, y);

          partsMap.put(p, gPort);

          GLabel portLabelNode = createLabel(gPort, p.getName(), portPathName + ".label", getPortLabelSuffix(p));
          if (isRedefined && !isExcluded) {
            portLabelNode.getCssClasses().add(ArtCSSTypes.REDEFINED_TEXT_CSS);
          }

          setTrace(portLabelNode, p);
        }

      }
    }

  }

  @Override
  protected void getUpdatedDiagramSettings(boolean isSettingsReloadNeeded) {
    super.getUpdatedDiagramSettings(isSettingsReloadNeeded);

    // The per-diagram setting overrides the configuration default whenever it is not null.
    showExcludedElementsInStructureDiagram = (modelState.getDiagramSettings().showExcludedElementsInStructureDiagram != null
        ? modelState.getDiagramSettings().showExcludedElementsInStructureDiagram.booleanValue()
        : currentConfSettings.diagram.showExcludedElementsInStructureDiagram);

  }

}
