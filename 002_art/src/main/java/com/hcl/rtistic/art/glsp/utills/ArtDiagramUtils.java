/*
 * Static helpers for the GLSP diagrams of ART models. They link graph elements to model objects
 * through trace URIs and derive the dotted names that key LayoutSettings and DiagramSettings. They
 * also check and adjust node, port and bendpoint bounds, and convert edge anchors to and from
 * side-plus-percent strings such as "N25". The class holds no state of its own: methods read, and
 * in handleParentAutoResize also change, the GModel and layout objects passed to them.
 * getElementName underlies getElementNameById, getEdgeIdentifier, handleParentAutoResize and
 * deleteEdgeLayouts, so a change to its naming changes which saved layouts those methods find.
 */
package com.hcl.rtistic.art.glsp.utills;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.ExcludedPart;
import com.hcl.rtistic.art.artlang.ExcludedPort;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.PackagedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.RedefinableElement;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.features.directediting.LayoutChangeCommand;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GDimension;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.graph.GShapeElement;
import org.eclipse.glsp.graph.impl.GLabelImpl;
import org.eclipse.glsp.graph.impl.GPortImpl;
import org.eclipse.glsp.graph.util.GraphUtil;
import org.eclipse.glsp.server.types.ElementAndBounds;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.XtextResourceSet;

public class ArtDiagramUtils {
	public static String ELEMENT_URI_AT_LOCATION = "elementUriAtLocation";
	public static final String EXPAND_ALL_FLAG = "expandAllFlag";	
	public static final String COLLAPSE_ALL_FLAG = "collapseAllFlag";
	public static final String EXPAND_OR_COLLAPSE_ELEMENT_URI = "expandedOrCollapsedElementUri";
	public static final String QUALIFIED_NAME = "qualifiedName";
	public static final String DISPLAY_NAME = "displayName";
	public static final String RESTORE_SAVED_LAYOUT_FLAG = "restoreSavedLayoutFlag";
	public static final String HIGHLIGHT_ELEMENT_URI = "highlightElementUri";
	public static final String EXPAND_TO_REVEAL = "expandToReveal";
	public static final String CENTER_ACTION_TEXT = "Center (Alt+C)";
	public static final String EXPAND_ALL_TEXT = "Expand All";
	public static final String COLLAPSE_ALL_TEXT = "Collapse All";
	public static final String DEFAULT_POSITION = "Default Position";
	public static final String NEW_ELEMENT_MOUSE_X = "newElementMouseX";
	public static final String NEW_ELEMENT_MOUSE_Y = "newElementMouseY";
	public static final String ZOOM_IN_TEXT = "Zoom In";
	public static final String ZOOM_OUT_TEXT = "Zoom Out";
	public static final String APPEARANCE_TEXT = "Appearance";
	public static final String PORT_TYPE_TEXT = "Port";
	public static final String PART_TYPE_TEXT = "Part";
	public static final String LAYOUT_TEXT = "Layout";
	public static final String APPEARANCE_GROUP = "group-appearance";
	public static final String INTERNAL_TRANSITION_GROUP = "group-internal-transitions";
	public static final String COLOR_GROUP = "group-color";
	public static final String NO_PROPERTY_GROUP = "group-no-property";
	public static final String PORT_GROUP = "group-port";
	public static final String PART_GROUP = "group-part";
	public static final String LAYOUT_GROUP = "group-layout";
	public static final String ART_STATE_DIAGRAM_EDITOR_ID = "art.state.diagram";
	public static final String ART_STRUCTURE_DIAGRAM_EDITOR_ID = "art.structure.diagram";
	public static final String ART_CLASS_DIAGRAM_EDITOR_ID = "art.class.diagram";
	public static final String ART_OPEN_STATE_DIAGRAM_EDITOR_TEXT = "Open State Diagram";
	public static final String ART_OPEN_STRUCTURE_DIAGRAM_EDITOR_TEXT = "Open Structure Diagram";
	public static final String ART_OPEN_CLASS_DIAGRAM_EDITOR_TEXT =  "Open Class Diagram";
	public static final String ART_OPEN_INHERITED_STATE_DIAGRAM_EDITOR_TEXT = "Open Inherited State Diagram";
	public static final String ART_QUERY_ACTION_TEXT = "Art Query (Ctrl+Alt+Q)";
	public static final String SET_COLOR_TEXT = "Set Color";
	public static final String SERVICE = "Service";
	public static final String BEHAVIOR = "Behavior";
	public static final String CONJUGATED = "Conjugated";
	public static final String WIRED = "Wired";
	public static final String NOTIFY = "Notify";
	public static final String PUBLISH = "Publish";
	public static final String SUBSCRIBE = "Subscribe";
	public static final String FIXED = "Fixed";
	public static final String OPTIONAL = "Optional";
	public static final String PLUGIN = "Plugin";
	
	/**
	 * Returns everything after the first "Capsule_#" in the client id, so "d_#Capsule_#Top" gives
	 * "Top".
	 */
	public static String getCapsuleNameFromModelState(ArtModelState modelState) {
		String clientId = modelState.getClientId();
		// clientid is in format - diagramName_#Capsule_#CapsuleName
		return clientId.substring(clientId.indexOf(Capsule.class.getSimpleName() + "_#") + (Capsule.class.getSimpleName() + "_#").length());
	}
	
	/**
	 * Works like getCapsuleNameFromModelState with the marker "Class_#", so "d_#Class_#Shape"
	 * gives "Shape".
	 */
	public static String getClassNameFromModelState(ArtModelState modelState) {
		String clientId = modelState.getClientId();
		// clientid is in format - diagramName_#Class_#ClassName
		return clientId.substring(clientId.indexOf(com.hcl.rtistic.art.artlang.Class.class.getSimpleName() + "_#") + (com.hcl.rtistic.art.artlang.Class.class.getSimpleName() + "_#").length());
	}
	
	/**
	 * Works like getCapsuleNameFromModelState with the marker "Protocol_#", so "d_#Protocol_#P"
	 * gives "P".
	 */
	public static String getProtocolNameFromModelState(ArtModelState modelState) {
		String clientId = modelState.getClientId();
		// clientid is in format - diagramName_#Protocol_#ProtocolName
		return clientId.substring(clientId.indexOf(Protocol.class.getSimpleName() + "_#") + (Protocol.class.getSimpleName() + "_#").length());
	}
	
	/**
	 * Returns the text between the first '#' and the next "_#", or null when the id has fewer than
	 * two '#' characters. For "d_#Capsule_#Top" the first '#' is at 2 and "_#" is at 10, so
	 * substring(3, 10) gives "Capsule".
	 */
	public static String getElementTypeFromModelState(ArtModelState modelState) {
		String clientId = modelState.getClientId();
		// clientid is in format - diagramName_#Capsule_#CapsuleName
		String type = null;
		int startIndex = clientId.indexOf('#');
        if (startIndex != -1) {
        	int endIndex = clientId.indexOf('#', (startIndex + 1));
        	if (endIndex != -1) {
        		// The end of the substring is the "_#" found after the first '#', not the second
        		// '#' itself; this drops the underscore before that '#'.
        		type =  clientId.substring(startIndex + 1, clientId.indexOf("_#", (startIndex + 1)));
        	}
        }
		return type;
	}
	
	/**
	 * Maps null to the empty string and passes any other name through unchanged.
	 */
	public static String getValidName(String name) {
		if (name == null) {
			return "";
		}
		return name;
	}
	
	// For a port check if it has base_port and it is excludedPort
	public static Port getBaseImplPort(Port port) {
		if (port.getBasePort() != null && port.getBasePort() instanceof ExcludedPort) {
			return getBaseImplPort(port.getBasePort());
		} else if (port.getBasePort() != null) {
			return port.getBasePort();
		} else {
			return port;
		}
	}

	// For a part check if it has base_part and it is excludedPart
	public static Part getBaseImplPart(Part part) {
		// Same walk as getBaseImplPort over base parts. A part whose base is not an ExcludedPart
		// returns that base after one step.
		if (part.getBasePart() != null && part.getBasePart() instanceof ExcludedPart) {
			return getBaseImplPart(part.getBasePart());
		} else if (part.getBasePart() != null){
			return part.getBasePart();
		} else {
			return part;
		}
	}
	
	// checks if the hexa color code is valid or not
	public static boolean isValidHexaColorCode(String colorCode) {
		if (colorCode == null) {
			return false;
		}
		// Regex for the hex color code
		String regex = "^\"#[A-Fa-f0-9]{6}\"$";
        // The pattern requires literal double quotes around the code, so the input "\"#1A2B3C\""
        // matches but "#1A2B3C" does not. The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(colorCode);
        return matcher.matches();
	}
	
	// Get the Inherited Element URI, If the given elements is redefined element
	public static String getInheritedElementURI(EObject element, EObject rootDiagramElement) {
		if (element instanceof RedefinableElement) {
			RedefinableElement redefinableElement = (RedefinableElement)element;
			RedefinableElement redefinedElement = redefinableElement.getRedefinedElement();
			if (redefinedElement != null) {
				//if it has redefined element check if the container of the redefined element is inherited or not
				PackagedElement basePackagedElement = EcoreUtil2.getContainerOfType(redefinedElement, PackagedElement.class);
				if (basePackagedElement instanceof Capsule) {
					String uri = EcoreUtil.getURI(redefinedElement).toString();
					return uri;
				}
			} else {
				// if it does not have redefined element check if anyparent is inherited or not
				PackagedElement basePackagedElement = EcoreUtil2.getContainerOfType(element, PackagedElement.class);
				if (rootDiagramElement != basePackagedElement) {
					String uri = EcoreUtil.getURI(element).toString();
					return uri;
				}
			}
		} else {
			// if it does not have redefined element check if anyparent is inherited or not
			PackagedElement basePackagedElement = EcoreUtil2.getContainerOfType(element, PackagedElement.class);
			if (rootDiagramElement != basePackagedElement) {
				String uri = EcoreUtil.getURI(element).toString();
				return uri;
			}
		}
		return null;
	}
	
	// function call at once on node calculate full path
	public static String getPathInStructure(GModelElement gPart, ArtLanguageServer languageServer) {
		StringBuffer path = new StringBuffer();
		getPathInStructure(gPart, path, languageServer);
		return  path.toString();
	}
	
	private static void getPathInStructure(GModelElement gPart, StringBuffer path, ArtLanguageServer languageServer) {
		
		// Each level resolves its own trace URI through the language server's resource set, with
		// loading on demand. The walk stops at the first ancestor whose model object is not a
		// Part, for example a capsule node or the graph.
		URI partURI = URI.createURI(gPart.getTrace());
		XtextResourceSet resourceSet = languageServer.getXtextResourceSet(partURI);
		EObject part = resourceSet.getEObject(partURI, true);
		if ( !(part instanceof Part)) {
			return;
		}
		
		// The separator is inserted before prepending the next name. From b up through a, the path
		// goes "b" → ".b" → "a.b", with no dot at either end.
		if (!path.isEmpty()) {
            path.insert(0, ".");
        } 
		
        path.insert(0, ((Part)part).getName());
        GModelElement parent = gPart.getParent();
        if (parent != null) {
            getPathInStructure(parent, path, languageServer);
        }
			
	}
	
	// only part path structure
	public static String getPathInStructure(NamedElement namedElement) {
		StringBuilder path = new StringBuilder();
		getPathInStructure(namedElement, path);
		return path.toString();
	}
	
	private static void getPathInStructure(EObject element, StringBuilder path) {
		if ( !(element instanceof Part)) {
			return;
		}
		
		if (element instanceof NamedElement) {
			NamedElement named = (NamedElement) element;
			// A Part with a null or empty name adds nothing, but the walk still goes on to its
			// container.
			if (named.getName() != null && !named.getName().isEmpty()) {
				if (path.length() > 0) {
		            path.insert(0, ".");
		        } 
				path.insert(0, named.getName());
			}
		}    
		
        EObject parent = element.eContainer();
        if (parent != null) {
            getPathInStructure(parent, path);
        }
			
	}
	
	/**
	 * A child of the graph always counts as in bounds, and a child whose parent is not a GNode
	 * never does. Otherwise the child position is taken relative to the parent. Adding the parent
	 * position to both sides reduces the test to 0 ≤ childX, childX + w ≤ parentW, and the same
	 * for y.
	 */
	public static boolean isInBounds(GShapeElement snode) {
		if (snode.getParent() instanceof GGraph) {
			return true;
		} else if (!(snode.getParent() instanceof GNode)) {
			return false;
		}
		GNode parent = (GNode) snode.getParent();
		// parent absolute coords
		double parentXStart = parent.getPosition().getX();
		double parentXEnd = parentXStart + parent.getSize().getWidth();
		double parentYStart = parent.getPosition().getY();
		double parentYEnd = parentYStart + parent.getSize().getHeight();
		//child absolute coords
		double x = parentXStart + snode.getPosition().getX();
		double y = parentYStart + snode.getPosition().getY();
		double xEnd = x + snode.getSize().getWidth();
		double yEnd = y + snode.getSize().getHeight();
		if (x >= parentXStart && xEnd <= parentXEnd && y >= parentYStart && yEnd <= parentYEnd) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks that a port lies within parentNode's size, with coordinates relative to parentNode.
	 * Without layout settings, or when the parent is the graph, the check passes.
	 */
	public static boolean isNonBorderPortInParentBounds(GPort gport, GNode parentNode, LayoutSettings layoutSettings, String elementName) {
		if (parentNode instanceof GGraph || layoutSettings == null) {
			return true;
		}
		// A saved position is used only when both coordinates differ from -1. Otherwise the port's
		// own position is offset by its wrapping node's position.
		double[] position = layoutSettings.getPosition(elementName);
		
		GNode portNode = (GNode) gport.getParent();

		double parentWidth = parentNode.getSize().getWidth();
        double parentHeight = parentNode.getSize().getHeight();

        double x = gport.getPosition().getX();
        double y = gport.getPosition().getY();
        
        if (position[0] != -1 && position[1] != -1) {
    		  x = position[0];
              y = position[1];
    	} else {
    		// If the port is non-border port its position will be relative to its parent position.
    		// If the port is Entry/Exit point its position will be absolute
    		if (portNode != null && (portNode.getPosition() != null)) {	
    			x += portNode.getPosition().getX();
                y += portNode.getPosition().getY();
    		} 
    	}  
        
        double xEnd = x + gport.getSize().getWidth();
        double yEnd = y + gport.getSize().getHeight();

        // Bounds are inclusive at both ends: a 10x10 port at (90,0) in a 100-wide parent passes,
        // while one at (91,0) fails.
        if (x >= 0 && xEnd <= parentWidth && y >= 0 && yEnd <= parentHeight) {
            return true;
        } else {
            return false;
        }
	}

	// Is top level capsule means it is not inside compartment
	public static boolean isTopLevelCapsule(GNode node) {
		// True when the node's direct parent has the type "graph". A node nested in any
		// compartment or node returns false.
		if (node.getParent() != null && node.getParent().getType().equals("graph")) {
			return true;
		}
		return false;
	}
	
	// if element is a gport then returns its parent - it does not return a port node
	public static GNode getParentNodeOfPort(GModelElement gModelElement) {
		if (!(gModelElement instanceof GPortImpl)) {
			return null;
		}
		GNode parent = (GNode)gModelElement.getParent();
		if (parent == null)
			return null;
		if (parent.getType().equals("port-node")) {
			parent = (GNode)parent.getParent();
			if (parent == null) {
				return null;
			}
		}
		
		return parent;
	}
	
	/**
	 * For a label whose parent has the type "port" or "port-node", returns the label's
	 * grandparent. Any other label, or a label without a parent, gives null.
	 */
	public static GNode getParentNodeOfPortLabel(GModelElement gModelElement) {
		if (!gModelElement.getType().equals("label")) {
			return null;
		}
		GModelElement parent = gModelElement.getParent();
		if (parent == null)
			return null;
			
		if (parent.getType().equals("port") || parent.getType().equals("port-node")) {
			GNode parentofParent = (GNode)parent.getParent();
			if (parentofParent != null) {
				return parentofParent;
			}
		}
		return null;
	}
	
	// check all parts or capsule instances position x, y, w, h
	// if all parts - all elements x,y >range && x+w, y+h range parent.w and parent.y
	public static boolean areChildrenInBoundsAfterResizing(GShapeElement parentNode, double newX, double newY, double newW, double newH) {
	    List<GModelElement> children = parentNode.getChildren();
	    if (parentNode.getType().equals(ArtModelTypes.DECISION_NODE)) {
	    	if ((newW < ArtDimension.DECISION_NODE_WIDTH) || (newH < ArtDimension.DECISION_NODE_HEIGHT)) {
	    		return false;
	    	} else {
	    		return true;
	    	}
	    }
	    for (GModelElement child : children) {
	        double childX = 0, childY = 0, childWidth = 0, childHeight = 0;

	        if (child instanceof GNode) {
	        	// Only the first GPort inside a port-node is checked, placed at the port-node
	        	// offset plus its own offset. A port-node with no GPort child is treated as zero
	        	// bounds at the origin.
	        	if (child.getType().equals("port-node")) {
	        		GNode portNode = (GNode) child;
	        		List<GModelElement> ports = child.getChildren();
	        		
	        		for (GModelElement port : ports) {
	    	          if (port instanceof GPort) {
	    	            GPort actualPort = (GPort) port;
	    	            childX = portNode.getPosition().getX() +actualPort.getPosition().getX();
	    	            childY = portNode.getPosition().getY() +actualPort.getPosition().getY();
	    	            childWidth = actualPort.getSize().getWidth();
	    	            childHeight = actualPort.getSize().getHeight();
	    	            break;
	    	          }
	        		}
	        	} else {
	        		GNode childNode = (GNode) child;
		            childX = childNode.getPosition().getX();
		            childY = childNode.getPosition().getY();
		            childWidth = childNode.getSize().getWidth();
		            childHeight = childNode.getSize().getHeight();
	        	}
	        } else if (child instanceof GLabel) {
	            GLabel childLabel = (GLabel) child;
	            childX = childLabel.getPosition().getX();
	            childY = childLabel.getPosition().getY();
	            childWidth = childLabel.getSize().getWidth();
	            childHeight = childLabel.getSize().getHeight();
	        }

	        // A child starting exactly at the new edge is rejected (childX >= newW), even with
	        // zero size.
	        if (childX < 0 || childX >= newW || childY < 0 || childY >= newH ) {
	            return false;
	        }
	        
	        // With newW = 100, a child at x = 90 and 20 wide ends at 110, so the resize is
	        // refused.
	        if ((childX + childWidth > newW) || (childY + childHeight > newH)) {
	        	return false;
	        }
	       
	    }

	    return true;
	}

	// if part or capsulepart just check inside its parent or not
	public static boolean isNodeWithinParentBounds(GShapeElement node, double newX, double newY, double newW, double newH) {
	    GModelElement parent = node.getParent();
	    if (!(parent instanceof GShapeElement)) {
	    	return true;
	    }
	    GShapeElement parentShape = (GShapeElement) parent;
	    double parentWidth = parentShape.getSize().getWidth();
	    double parentHeight = parentShape.getSize().getHeight();

	    // Parent 200x100 and proposed bounds (150, 10, 60, 20): 150 + 60 = 210 > 200, so the
	    // result is false.
	    if (newX < 0 || newY < 0 || (newX + newW) > parentWidth || (newY + newH) > parentHeight ) {
	        return false;
	    } 

	    return true;
	}
	
	/**
	 * Derives the name that keys saved layouts and settings. The base is the qualified name within
	 * the root container; initial-transition nodes use their own variant. Part nodes are replaced
	 * by their GModel path, and structure-diagram ports get the path of their non-top-level owning
	 * node as a prefix. Returns null when the object is not a NamedElement.
	 */
	public static String getElementName(GModelElement gModelElement, EObject eObject, ArtDiagramType dt, ArtLanguageServer languageServer) {
		// For empty class node (which is the default node label) we send element id instead of null to QNM
		if (dt == ArtDiagramType.CLASS_DIAGRAM && gModelElement instanceof GNode && 
				(ArtModelTypes.CLASS_NODE.equals(gModelElement.getType()) || ArtModelTypes.CAPSULE_NODE.equals(gModelElement.getType()))) {     
				// In the class diagram, a class or capsule node with no resolved object, or only a
				// proxy, returns the node id so it still gets a usable key.
				if (eObject == null || eObject.eIsProxy()) {
					return gModelElement.getId();
				}
		}	

		String diagramType = dt != null? dt.getShortDiagramName() : null;
		// create the qualified name for data sources
		if (!(eObject instanceof NamedElement)) {
			return null;
		}
		// This is the default name. The branches below may replace it or add a prefix to it.
		String elementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer((NamedElement)eObject);
		
		// special handling for initial state in state diagram
		if (gModelElement instanceof GNode && eObject instanceof InitialTransition) {
			elementName = AllRTMiscUtils.getQualifiedIntialStateNameWithinRootContainer((NamedElement)eObject);
		}
		
		// If its part, get path from Gmodel element and fill it, Same for caplsuleparts also.
		if (eObject instanceof Part && (!(gModelElement instanceof GLabelImpl))) {
			// Special handling of capsule part
			GNode elementNode = null;
			if (gModelElement instanceof GNode) {
				elementNode = (GNode)gModelElement;
			}
			
			// Only GNode elements that are not labels switch to the GModel path, so a part node
			// two levels down becomes "a.b" instead of its qualified name.
			if (elementNode != null) {
				elementName = getPathInStructure(elementNode, languageServer);
			}
		}
		
		/* Now if dt is structure and eobject is port, 
		 then get its parent capsule - if it is not instance of the same diagram's capsule, get path of it and add to it */
		if (eObject instanceof Port && diagramType.equals("structure")) {
			// For a port label, the owning node is the label's grandparent rather than the port's
			// parent.
			GNode parent = getParentNodeOfPort(gModelElement);
			if (gModelElement instanceof GLabelImpl) {
				GNode parentofParent = getParentNodeOfPortLabel(gModelElement);
				parent = parentofParent;
			}
			
			// A port on part node b inside part a becomes "a.b." followed by the port's qualified
			// name. Ports on the top-level capsule keep the plain name.
			if (parent != null && (!isTopLevelCapsule(parent))) {
				String parentName = getPathInStructure(parent, languageServer);
				elementName = parentName + "." + elementName;
			} 
		}
		
		return elementName;	
	}
	
	/**
	 * Resolves the id through the model index and the element's trace URI, then names it with
	 * getElementName. Returns null when the id is not indexed or has no trace.
	 */
	public static String getElementNameById(String elementId, ArtDiagramType diagramType,ArtModelState artModelState, ArtLanguageServer languageServer ) {
		
		 Optional<GModelElement> elementOpt = artModelState.getIndex().get(elementId);
		 if (elementOpt.isEmpty()) {
			 return null;
		 }
		 GModelElement element = elementOpt.get();
		 String uri = element.getTrace();
		 if (uri == null) {
			 return null;
		 }
		 
		 EObject eObject =  languageServer.getElementEObject(uri);
		 return ArtDiagramUtils.getElementName(element, eObject, diagramType, languageServer);
	}
	
	/**
	 * Same lookup as getElementNameById, stopping at the model object. The same two cases give
	 * null.
	 */
	public static EObject getEObjectFromElementId(String elementId, ArtModelState artModelState, ArtLanguageServer languageServer) {
		Optional<GModelElement> elementOpt = artModelState.getIndex().get(elementId);
		 if (elementOpt.isEmpty()) {
			 return null;
		 }
		 GModelElement element = elementOpt.get();
		 String uri = element.getTrace();
		 if (uri == null) {
			 return null;
		 }
		 
		 EObject eObject =  languageServer.getElementEObject(uri);
		 return eObject;
	}
	
	/**
	 * Grows and shifts the child's parent node so the child fits, with a margin of 10. It writes
	 * the new bounds into the GModel and appends a change holding the parent's old and new layouts
	 * to changeDataList. It then repeats for the parent's own parent, so the growth spreads
	 * outwards until no overflow remains or the parent is no longer a GNode.
	 */
	public static void handleParentAutoResize(
	        GShapeElement childElement,
	        List<LayoutChangeCommand.LayoutChangeData> changeDataList,
	        ArtModelState modelState,
	        ArtLanguageServer languageServer) {

	    LayoutSettings layoutSettings = modelState.getLayoutSettings();
	    if(layoutSettings == null) {
	    	return;
	    }
	    DiagramSettings diagramSettings = modelState.getDiagramSettings();
	    if (diagramSettings == null) {
	    	return;
	    }
	    
	    // Nothing happens without layout settings, without diagram settings, or when the child's
	    // parent is not a node, for example the graph.
	    if (!(childElement.getParent() instanceof GNode)) {
	        return;
	    }
	    GNode directParent = (GNode) childElement.getParent();

	    GPoint relativeChildPosition;
	    
	    // A port inside a port-node is measured against the port-node's parent, at the summed
	    // offset of the port-node and the port.
	    if (childElement instanceof GPort && "port-node".equals(directParent.getType())) {
	       GNode portNode = directParent;
	        
	        if (!(portNode.getParent() instanceof GNode)) { 
	            return; 
	        }
	        directParent = (GNode) portNode.getParent(); 
	        
	        
	        relativeChildPosition = GraphUtil.point(
	            portNode.getPosition().getX() + childElement.getPosition().getX(),
	            portNode.getPosition().getY() + childElement.getPosition().getY()
	        );
	    } else {
	        relativeChildPosition = GraphUtil.point(
	            childElement.getPosition().getX(),
	            childElement.getPosition().getY()
	        );
	    }
	    GDimension parentSize = directParent.getSize();
	    GPoint parentPos = directParent.getPosition();
	    GDimension childSize = childElement.getSize();

	    // Missing size or position data on either side stops the resize; nothing is recorded.
	    if (parentSize == null || parentPos == null || childSize == null) {
	    	return;
	    }

	    double dx = 0, dy = 0, dw = 0, dh = 0;
	    
	    // Check for overflow on the top and left sides. If found, adjust the child's position
	    // to be within bounds and correspondingly adjust the parent's size and position.
	    // We use a buffer of 10 to ensure the resized width/height is sufficient
	    // to prevent the child from being immediately "out of bounds" after
	    // repositioning it to (10, 10) relative to the new parent origin.

	    if (relativeChildPosition.getX() < 0) {
	        // Child at x = -5: dx = -15 moves the parent left by 15, dw = 15 widens it by the same
	        // amount, and the child is placed at x = 10.
	        dx = relativeChildPosition.getX() - 10;
	        dw = -dx;
	        relativeChildPosition.setX(10);
	    }
	    
	    if (relativeChildPosition.getY() < 0) {
	        dy = relativeChildPosition.getY() - 10;
	        dh = -dy;
	        relativeChildPosition.setY(10);
	    }

	    // Check for overflow on the right and bottom sides. If found, calculate the
	    // required width/height increase (overshoot).
	    // A buffer of 10 is added to prevent the child from touching
	    // the edge when the parent is resized to exactly fit the child's calculated
	    // position and size.

	    double requiredWidth = relativeChildPosition.getX() + childSize.getWidth();
	    
	    // Width needed beyond the old width is added on top of any left-side growth, plus 10. A
	    // child at x = 10 and 50 wide in a 40-wide parent gives dw += 30.
	    if (requiredWidth > parentSize.getWidth()) {
	        dw += (requiredWidth - parentSize.getWidth()) + 10;
	    }
	    double requiredHeight = relativeChildPosition.getY() + childSize.getHeight();
	    
	    if (requiredHeight > parentSize.getHeight()) {
	        dh += (requiredHeight - parentSize.getHeight()) + 10;
	    }

	    // Without any overflow, nothing is recorded and the recursion stops here.
	    if (dx == 0 && dy == 0 && dw == 0 && dh == 0) {
	    	return;
	    }

	    double newX = parentPos.getX() + dx;
	    double newY = parentPos.getY() + dy;
	    double newW = parentSize.getWidth() + dw;
	    double newH = parentSize.getHeight() + dh;
	    
	    // The parent's name is its layout key and also looks up whether it is expanded. The
	    // expanded and collapsed sizes are stored in separate fields.
	    String parentName = ArtDiagramUtils.getElementName(directParent,
	            languageServer.getElementEObject(directParent.getTrace()),
	            modelState.getDiagramType(),
	            languageServer);

	    boolean isExpanded = diagramSettings.isNodeExpanded(parentName);

	    List<Layout> oldLayouts = layoutSettings.getLayouts(parentName);
	    List<Layout> newLayouts = new ArrayList<>();

	    // Existing layouts are cloned and changed, so the old list stays as it was for the change
	    // record. A parent without a saved layout gets a single new one.
	    if (!oldLayouts.isEmpty()) {
	        for (Layout layout : oldLayouts) {
	            Layout newLayout = (Layout) layout.clone();
	            newLayout.x = newX;
	            newLayout.y = newY;
	            if (isExpanded) {
	                newLayout.expanded_w = newW;
	                newLayout.expanded_h = newH;
	            } else {
	                newLayout.w = newW;
	                newLayout.h = newH;
	            }
	            newLayouts.add(newLayout);
	        }
	    } else {
	    	
	        Layout newLayout = new Layout(parentName, newX, newY, newW, newH, isExpanded);
	        newLayouts.add(newLayout);
	    }

	    changeDataList.add(new LayoutChangeCommand.LayoutChangeData(parentName, oldLayouts, newLayouts));
	    
	    // The GModel is changed in place after recording, so later checks in this call chain see
	    // the grown parent.
	    parentPos.setX(newX);
	    parentPos.setY(newY);
	    parentSize.setWidth(newW);
	    parentSize.setHeight(newH);

	    // When the parent's origin moved, the child must move back by the same amount to keep its
	    // place on screen. A port in a port-node is shifted by -dx and -dy on its own offset,
	    // because it was never placed at the 10 margin. Any other child takes its adjusted
	    // relative position.
	    if (dx != 0 || dy != 0) {
	        if (childElement instanceof GPort && "port-node".equals(((GNode) childElement.getParent()).getType())) {
	             childElement.getPosition().setX(childElement.getPosition().getX() + (-dx));
	             childElement.getPosition().setY(childElement.getPosition().getY() + (-dy));
	        } else {
	             childElement.getPosition().setX(relativeChildPosition.getX());
	             childElement.getPosition().setY(relativeChildPosition.getY());
	        }
	    }

	    
	    // The grown parent is passed as the new child. The recursion ends at the first ancestor
	    // whose parent is not a GNode, or when nothing overflows.
	    handleParentAutoResize(directParent, changeDataList, modelState, languageServer);
	}
	
	/**
	 * A port is a border port when its type is an entry or exit point, or when its direct parent
	 * has the type "capsule". A port whose parent is a port-node is therefore not one.
	 */
	public static boolean isBorderPort(GPort port) {
		String type = port.getType();
	    GNode parent = (GNode) port.getParent();

	    if (type.equals(ArtModelTypes.ENTRY_POINT_PORT) ||
	        type.equals(ArtModelTypes.EXIT_POINT_PORT) ||
	        (parent != null && parent.getType().equals("capsule"))) {
	      
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * A change is valid only when it has an element id, a new position and a new size.
	 */
	public static boolean isValidChange(ElementAndBounds change) {
		return (change.getElementId() != null &&
		        change.getNewPosition() != null &&
		        change.getNewSize() != null);
	}
	
	/**
	 * Rounds down to one decimal: 3.79 becomes 3.7 and -1.23 becomes -1.3, because floor rounds
	 * towards negative infinity.
	 */
	public static double round(double v) {
	    return Math.floor(v * 10) / 10;
	  }
	
   /**
    * Converts a proposed port top-left (nX, nY), relative to the parent, into an anchor string:
    * the nearest side letter plus the percent position along that side. The result is null when
    * the port's centre lies more than 40 outside the parent.
    */
   public static String calculateBorderSnap(GPort port, GNode parent, double nX, double nY) {
    	
        double pW = (parent).getSize().getWidth();
        double pH = (parent).getSize().getHeight();
        // add half of the port size, as the check rely on port center rather than top-left point 
        double fixX = (port).getSize().getWidth()/2;
        double fixY = (port).getSize().getHeight()/2;
        double centerX = nX + fixX;
        double centerY = nY + fixY;
        double extent = 40.0;
        
        // The allowed area reaches 40 beyond each side of the parent, so a centre at x = -41 is
        // rejected.
        if (centerX < -extent || centerX > pW + extent || centerY < -extent || centerY > pH + extent) {
            return null;
        }

        // Parent 200x100 and a 10x10 port at (195, 40): the centre is (200, 45), so distE = 0 is
        // the smallest and the result is "E45".
        double distW = Math.abs(centerX); 
        double distE = Math.abs(pW - centerX);
        double distN = Math.abs(centerY); 
        double distS = Math.abs(pH - centerY); 
        
        double minDist = Math.min(Math.min(distW, distE), Math.min(distN, distS));
        String dir = "";
        int percent = 0;
        

        // On ties, sides are preferred in the order W, E, N, S, so a centre exactly at a corner
        // snaps to W or E.
        if (minDist == distW) {
            dir = "W";
            percent = (int)(Math.round(centerY / pH * 100));
        } else if (minDist == distE) {
            dir = "E";
            percent = (int)(Math.round(centerY / pH * 100));
        } else if (minDist == distN) {
            dir = "N";
            percent = (int)(Math.round(centerX / pW * 100));
        } else if (minDist == distS) {
            dir = "S";
            percent = (int)(Math.round(centerX / pW * 100));
        }
        // A centre outside the span of the side, for example y = -20 on W, is clamped to 0 so the
        // string never goes beyond 0..100.
        percent = Math.max(0, Math.min(100, percent)); // bounded percentage 
        return dir + percent;
    }
	  
   
    /**
     * Removes saved layouts for the removed ids. A "<id>.label" entry is stripped to "<id>", so
     * removing a label also deletes its owner's layout entry.
     */
    public static void deleteLayoutOfRemovedElement(ArtModelState modelState, List<String> removedElementIds) {
    	LayoutSettings settingsFromModelState = modelState.getLayoutSettings();
    	if (settingsFromModelState == null) {
    		return;
    	}
    	for (String elementId : removedElementIds) {
    		if (elementId.endsWith(".label")) {
    			elementId = elementId.substring(0, elementId.length() -  ".label".length());
    		}
    		settingsFromModelState.deleteElement(elementId);
    	}
    }
    
    /**
     * Finds the target edge by id rather than by reference. Returns -1 for null or empty input, or
     * when no edge matches.
     */
    public static int getEdgeIndex(List<GEdge> edgeList, GEdge targetEdge) {
        if (edgeList == null || edgeList.isEmpty() || targetEdge == null) {
            return -1;
        }
        String targetId = targetEdge.getId();

        for (int i = 0; i < edgeList.size(); i++) {
            if (edgeList.get(i).getId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Turns an anchor point into a string such as "S50", relative to the element's box. The
     * element's position is first moved into the anchor's coordinate space by adding its parent's
     * offset, depending on diagram type and edge ownership. Returns null for missing data or a box
     * with zero or negative size.
     */
    public static String getAnchorStringForEdges(GShapeElement gShapeElement, GPoint anchorPoint, GEdge gedge, ArtDiagramType dt) {
        if (gShapeElement == null || anchorPoint == null) return null;
        if(gShapeElement.getSize() == null || gShapeElement.getPosition() == null) return null; // invalid anchor

        double parentX = gShapeElement.getPosition().getX();
        double parentY = gShapeElement.getPosition().getY();
        double parentW = gShapeElement.getSize().getWidth();
        double parentH = gShapeElement.getSize().getHeight();

        if (parentW <= 0 || parentH <= 0) return null;
        
        // Adjust parent offset
        GModelElement gParentNode = gShapeElement.getParent();
	    // In state diagrams, the parent offset is added only when the edge lives in the element's
	    // grandparent. An edge that is a sibling of the parent already shares its coordinates.
	    if(dt == ArtDiagramType.STATE_DIAGRAM) {
		    if (gParentNode.getParent() != null && gedge.getParent() == gParentNode.getParent()) {
		    	GShapeElement gParentShapeElement = (GShapeElement)gParentNode;
		        parentX = parentX + gParentShapeElement.getPosition().getX();
		        parentY = parentY + gParentShapeElement.getPosition().getY();
		    }
	    } else if(dt == ArtDiagramType.STRUCTURE_DIAGRAM) {
	    	// For service ports, only adjust parent offset if the port doesn't belong to the edge parent
	    	// For regular/delegation ports, always adjust
	    	boolean isServicePort = gShapeElement.getArgs() != null && Boolean.TRUE.equals(gShapeElement.getArgs().get("service"));
	    	// The edge's source and target are cast to GPort here, so this branch expects
	    	// connectors between ports.
	    	GNode edgeParent = resolveConnectorParent((GPort) gedge.getSource(), (GPort) gedge.getTarget());
	    	boolean shouldAdjust = false;
	    	if (isServicePort) {
	    		if(edgeParent == null || !edgeParent.getId().equals(gShapeElement.getParent().getId())) {
	    			shouldAdjust = true;
	    		}
	    	} else {
	    		// regular port or delegation port — parent is one of the edge's capsules, always adjust
	    		shouldAdjust = true;
	    	}
	    	if (shouldAdjust && gParentNode != null) {
		        GShapeElement gParentShapeElement = (GShapeElement)gParentNode;
		        parentX = parentX + gParentShapeElement.getPosition().getX();
		        parentY = parentY + gParentShapeElement.getPosition().getY();
	    	}
	    }
       
        // Element at (50,50) sized 100x40 and anchor (100, 90.5): the relative point is (50,
        // 40.5), which lies within 1 of the bottom edge, so the result is "S50".
        double relativeX = anchorPoint.getX() - parentX;
        double relativeY = anchorPoint.getY() - parentY;

        // This ensures snapped points (which are exactly on edges) are correctly identified.
        double tolerance = 1.0; 

        // Points within 1 of an edge are matched in the order N, S, W, E, so a corner point
        // resolves to N or S before W or E.
        if (Math.abs(relativeY) < tolerance) {
            int percent = (int) Math.round((relativeX * 100.0) / parentW);
            return "N" + Math.max(0, Math.min(100, percent));
        }
        if (Math.abs(relativeY - parentH) < tolerance) {
            int percent = (int) Math.round((relativeX * 100.0) / parentW);
            return "S" + Math.max(0, Math.min(100, percent));
        }
        if (Math.abs(relativeX) < tolerance) {
            int percent = (int) Math.round((relativeY * 100.0) / parentH);
            return "W" + Math.max(0, Math.min(100, percent));
        }
        if (Math.abs(relativeX - parentW) < tolerance) {
            int percent = (int) Math.round((relativeY * 100.0) / parentH);
            return "E" + Math.max(0, Math.min(100, percent));
        }

        // Fallback for points that are NOT exactly on the edge: use the nearest side
        double distTop = Math.abs(relativeY);
        double distBottom = Math.abs(relativeY - parentH);
        double distLeft = Math.abs(relativeX);
        double distRight = Math.abs(relativeX - parentW);

        // For points off the box, the nearest side wins, tested in the order top, bottom, left,
        // right, and the percent is clamped to 0..100.
        double min = Math.min(Math.min(distTop, distBottom), Math.min(distLeft, distRight));

        if (min == distTop) {
            int percent = (int) Math.round((relativeX * 100.0) / parentW);
            return "N" + Math.max(0, Math.min(100, percent));
        }
        if (min == distBottom) {
            int percent = (int) Math.round((relativeX * 100.0) / parentW);
            return "S" + Math.max(0, Math.min(100, percent));
        }
        if (min == distLeft) {
            int percent = (int) Math.round((relativeY * 100.0) / parentH);
            return "W" + Math.max(0, Math.min(100, percent));
        }
        // Default to E
        int percent = (int) Math.round((relativeY * 100.0) / parentH);
        return "E" + Math.max(0, Math.min(100, percent));
    }
    
    /**
     * Reverses getAnchorStringForEdges: a side letter and a percent become a point on that side of
     * the element's box, using the same parent-offset rules. Returns null for missing input,
     * elements that are neither port nor node, or boxes with no size. A malformed anchor string
     * falls back to the box centre.
     */
    public static GPoint convertAnchorToPointForEdges(String anchorString, GModelElement gModelElement, GEdge gedge,ArtDiagramType dt) {
        if (anchorString == null || gModelElement == null) return null;

        double x, y, w, h;
        
        // These casts change nothing; the branches serve only to turn away elements that are
        // neither port nor node.
        if (gModelElement instanceof GPort) {
        	gModelElement = (GPort)gModelElement;
        } else if (gModelElement instanceof GNode) {
        	gModelElement = (GNode)gModelElement;
        } else {
        	return null;
        }
        
        GShapeElement gShapeElement = (GShapeElement)gModelElement;
        
        if (gShapeElement.getPosition() == null || gShapeElement.getSize() == null)
        	return null;
        x = gShapeElement.getPosition().getX();
        y = gShapeElement.getPosition().getY();
        w = gShapeElement.getSize().getWidth();
        h = gShapeElement.getSize().getHeight();
        
        // Make delta to parent
        // in state diagram the anchor point is based on the parent
        GModelElement gParentNode = gModelElement.getParent();
        // Applies the same offset rule as getAnchorStringForEdges for state diagrams, so a string
        // saved there maps back to the same point.
        if(dt == ArtDiagramType.STATE_DIAGRAM) {
	        if (gParentNode.getParent() != null && gedge.getParent() == gParentNode.getParent()) {
	        	GShapeElement gParentShapeElement = (GShapeElement)gParentNode;
	            x = x + gParentShapeElement.getPosition().getX();
	            y = y + gParentShapeElement.getPosition().getY();
	        }
        } else if(dt == ArtDiagramType.STRUCTURE_DIAGRAM) {
        	// For service ports, only adjust parent offset if the port doesn't belong to the edge parent
        	// For regular/delegation ports, always adjust
        	boolean isServicePort = gShapeElement.getArgs() != null && Boolean.TRUE.equals(gShapeElement.getArgs().get("service"));
        	// Service ports skip the offset only when their parent is the resolved connector
        	// parent. Any other case, including a null connector parent, adds the parent's
        	// position.
        	GNode edgeParent = resolveConnectorParent((GPort) gedge.getSource(), (GPort) gedge.getTarget());
        	boolean shouldAdjust = true;
        	if (isServicePort && edgeParent != null) {
        		if (edgeParent.getId().equals(gShapeElement.getParent().getId())) {
        			shouldAdjust = false;
        		}
        	}
        	if (gParentNode != null && shouldAdjust) {
	            GShapeElement gParentShapeElement = (GShapeElement)gParentNode;
	            x = x + gParentShapeElement.getPosition().getX();
	            y = y + gParentShapeElement.getPosition().getY();
        	}
        }

        if (w <= 0 || h <= 0) return null;

        try {
            // An empty string throws here and is caught below. A single letter such as "N" fails
            // the length check, so both fall back to the centre.
            char side = anchorString.charAt(0);
            
            if (anchorString.length() < 2) {
                throw new IllegalArgumentException();
            }

            double rawPercent = Double.parseDouble(anchorString.substring(1));
            
            // Percents outside 0..100 and non-numeric text also fall back to the centre;
            // fractional values such as "N12.5" are accepted.
            if (rawPercent < 0 || rawPercent > 100) {
                throw new IllegalArgumentException();
            }
            
            double percent = rawPercent / 100.0;

            // Element at (10,20) sized 80x40: "N25" gives (30,20), "E50" gives (90,40). A letter
            // other than uppercase N, S, W or E leaves the switch and yields the centre.
            switch (side) {
                case 'N': return GraphUtil.point(x + (w * percent), y);
                case 'S': return GraphUtil.point(x + (w * percent), y + h);
                case 'W': return GraphUtil.point(x, y + (h * percent));
                case 'E': return GraphUtil.point(x + w, y + (h * percent));
            }
        } catch (Exception e) {
        	// invalid anchor string falls back to the center
        }

        return GraphUtil.point(x + w / 2.0, y + h / 2.0);
    }
    

    /**
     * Builds the key of a saved edge layout from the names of the edge's two endpoints, as given
     * by getElementName. Returns null if any input, endpoint, resolved object or name is missing.
     */
    public static Layout.ElementIdentifier getEdgeIdentifier(GEdge edge,ArtDiagramType dt, ArtLanguageServer languageServer) {
        if (edge == null || dt == null || languageServer == null) {
        	return null;
        }
        GModelElement sourceElement = edge.getSource();
        GModelElement targetElement = edge.getTarget(); 
        
        // Should never Happen,  still check.
        if (sourceElement == null || targetElement == null) {
        	return null;
        }
        
        // get EObjects from the GModelElements by querying the resource set
        EObject sourceEObject = languageServer.getElementEObject(sourceElement.getTrace());
        EObject targetEObject = languageServer.getElementEObject(targetElement.getTrace());
        
        if (sourceEObject == null || targetEObject == null) {
            return null;
        }
        
        // get the QualifiedNames from the EObjects
        String sourceName = ArtDiagramUtils.getElementName(sourceElement, sourceEObject, dt, languageServer);
        String targetName = ArtDiagramUtils.getElementName(targetElement, targetEObject, dt, languageServer);
        
        // Both names must exist; otherwise the edge has no usable identifier.
        if (sourceName != null && targetName != null) {
            return new Layout.ElementIdentifier(sourceName, targetName);
        }
        
        return null;
    }
    
    /*
     * bendpoints are added to base ports in case of capsule instance ports, 
     * So if fetching parent element for a bendpoint for its position, we need to handle to get the bounds
     * of the ports owning capsule instance. 
     * As this is bendpoint relative to parent, and parent is base port, it goes out of bound easily, sometimes
     * port being on the boundary too.
     */
    public static boolean checkBendpointsWithinParentBounds(GEdge gedge,GModelElement parent, List<GPoint> newPoints, ArtDiagramType dt, 
    																		GModelElement sourceElement, GModelElement targetElement) {
    	// Structure diagrams check against the resolved connector parent instead of the parent
    	// passed in.
    	if (dt == ArtDiagramType.STATE_DIAGRAM) {
	    		return checkBendpointWithinParentBoundsStateDiagram(gedge, parent, newPoints, dt);
    	} else if (dt == ArtDiagramType.STRUCTURE_DIAGRAM) {
	    		return checkBendpointWithinParentBoundsStructureDiagram(gedge, newPoints, dt, sourceElement, targetElement);
    	} else {
    		return true;
    	}
    }
    
    /**
     * Returns true when the source is not a port or no connector parent can be resolved. Otherwise
     * every interior point must lie within the connector parent's size, edges included.
     */
    private static boolean checkBendpointWithinParentBoundsStructureDiagram(GEdge gedge,
            List<GPoint> newPoints, ArtDiagramType dt, GModelElement sourceElement, GModelElement targetElement) {
    	if (!(sourceElement instanceof GPort)) {
    		return true;
    	}
    	
        GPort source = (GPort) sourceElement;
        GPort target = (GPort) targetElement;
        GNode edgeParent = resolveConnectorParent(source, target);

        if (edgeParent == null) {
            return true;
        }
        
        GShapeElement parentShape = edgeParent;
        double parentWidth = parentShape.getSize().getWidth();
        double parentHeight = parentShape.getSize().getHeight();

        // Check points (skipping index 0 and final)
        // NOTE: Since we are already converting and setting routing points relative to the parent, 
        // no translation of the input newPoints is required here.
        for (int i = 1; i < newPoints.size() - 1; i++) {
            // The first and last points are the connector's ends and are not checked, so a list of
            // two or fewer points always passes.
            GPoint point = newPoints.get(i);
            if (point.getX() < 0 || point.getX() > parentWidth ||
                point.getY() < 0 || point.getY() > parentHeight) {
                return false;
            }
        }
        return true;
	}
    
    /**
     * An edge whose parent is the graph is not bounded. Otherwise interior points must lie within
     * 0..width and 0..height of the given parent.
     */
    private static boolean checkBendpointWithinParentBoundsStateDiagram(GEdge gedge, GModelElement parent, List<GPoint> newPoints, ArtDiagramType dt) {
    	if (parent.getType().equals("graph")) {
    		return true;
    	}
    	GShapeElement parentShape = (GShapeElement) parent;
        double parentWidth = parentShape.getSize().getWidth();
        double parentHeight = parentShape.getSize().getHeight();

        for (int i = 1; i < newPoints.size() - 1; i++) {
            GPoint point = newPoints.get(i);
            if (point.getX() < 0 || point.getX() > parentWidth ||
                point.getY() < 0 || point.getY() > parentHeight) {
                return false;
            }
        }
        return true;
    }

    // to bring it to local coordinates of its own capsule instance
    //Even if only one routing point is out of its parent boundary, create a manual layout 
    // Not clamping , as it is bit harder to find the special cases where the first port and last port are not within parent bounds
    public static List<GPoint> translateConnectorPointsToLocalCoordinates(GEdge gedge,
                                                                List<GPoint> routingPoints,
    		                                                            GModelElement sourceElement, GModelElement targetElement) {
        // The input list is returned as is when it is empty, when either end is not a port, when
        // no connector parent resolves, or when that parent is the edge's own parent. Only the
        // remaining case builds a new list.
        if (routingPoints == null || routingPoints.isEmpty()) {
            return routingPoints;
        }

        // 1. Validate ports and get the edge's parent capsule (Top-level)
        if (!(sourceElement instanceof GPort) || !(targetElement instanceof GPort)) {
            return routingPoints;
        }
        GPort source = (GPort) sourceElement;
        GPort target = (GPort) targetElement;
        GNode edgeParent = resolveConnectorParent(source, target);
  
        if (edgeParent == null) return routingPoints;
        // When the edge already lives in the connector parent, its points are already relative to
        // that parent and need no change.
        if (edgeParent.getId().equals(gedge.getParent().getId())) {
        	return routingPoints;
        }
        	
        // 2. Coordinate Translation: Subtract the parent's absolute position
        // This converts the absolute screen coordinates of the routing point
        // to coordinates relative to the instance's own origin (0,0).
        double parentX = edgeParent.getPosition().getX();
        double parentY = edgeParent.getPosition().getY();

        // A connector parent at (200,100) turns the point (250,130) into (50,30). Null points are
        // dropped, so the result can be shorter than the input.
        List<GPoint> localPoints = new ArrayList<>(routingPoints.size());

        for (GPoint point : routingPoints) {
            if (point == null) continue;

            double localX = point.getX() - parentX;
            double localY = point.getY() - parentY;

            localPoints.add(GraphUtil.point(localX, localY));
        }

        return localPoints;
    }

	/**
	 * Chooses the node that owns a connector from its two ports. Two service ports on the same
	 * node are owned by that node's parent. A service source is owned by its own node when the
	 * target shares that node, and by the node's parent otherwise. A non-service source is owned
	 * by its node. Returns null for null ports or a source without a parent node.
	 */
	public static GNode resolveConnectorParent(GPort source, GPort target) {
		if (source == null || target == null) {
	        return null;
	    }
	    
	    GNode sourceParent = ArtDiagramUtils.getParentNodeOfPort(source);
	    GNode targetParent = ArtDiagramUtils.getParentNodeOfPort(target);
	    
	    if(sourceParent == null) {
	    	return null;
	    }
	    
	    boolean isSourceServicePort = source.getArgs() != null && Boolean.TRUE.equals(source.getArgs().get("service"));
        boolean isTargetServicePort =  target.getArgs() != null && Boolean.TRUE.equals(target.getArgs().get("service"));
        // Parents are compared by id; a target without a parent node is never the same parent.
        boolean areSameParent = sourceParent.getId() != null && targetParent != null && sourceParent.getId().equals(targetParent.getId());
        GNode parentOfSourceParent = (sourceParent.getParent()) instanceof GNode ? (GNode) sourceParent.getParent() : null;
        GNode edgeParent = null;
        
        if(isSourceServicePort && isTargetServicePort && areSameParent) {
        	edgeParent = parentOfSourceParent;
        } else if(isSourceServicePort ) {
        	edgeParent = areSameParent ? sourceParent : parentOfSourceParent ;
        } else {
        	// otherwise the connector belongs to the source port's capsule
        	edgeParent = sourceParent;
        }
        
      	return edgeParent;
	}
	
	/**
	 * Collects the edges under the same parent with the same source and target ids as currentEdge,
	 * including currentEdge itself. Edges in the opposite direction are not included. The order
	 * follows the parent's children, and deleteEdgeLayouts relies on that order for its indexes.
	 */
	public static List<GEdge> getParallelEdges(GEdge currentEdge) {
		List<GEdge> parallelEdges = new ArrayList<>();
		// safety check for no parent
	    if (currentEdge.getParent() == null) {
	    	return parallelEdges;
	    }
	    String sId = currentEdge.getSourceId();
	    String tId = currentEdge.getTargetId();
	    
	    for (GModelElement child : currentEdge.getParent().getChildren()) {
	    	if (child instanceof GEdge) {
	    		GEdge sibling = (GEdge) child;
	    		// Check for same endpoints (parallel edges)
	    		if (sibling.getSourceId().equals(sId) && sibling.getTargetId().equals(tId)) {
	    			parallelEdges.add(sibling);
	    		}
	    	}
	    }
	    return parallelEdges;
	}
	/*
	 * edges parent is not considered here
	 * level 0 calculates the full absolute position up to the graph,
	 * otherwise only the positions of the given number of levels are summed.
	 */
	public static double[] calculateAbsolutePosition(GModelElement element, int level) {
        // Only nodes and ports add their positions; any other element on the way still counts as a
        // level.
        double absoluteX = 0.0;
        double absoluteY = 0.0;
        
	GModelElement current = element;
        
        // Level 0 sums every node and port up to the graph. A port at (5,0) in a node at (100,50)
        // gives (105,50), while level 1 gives (5,0). A negative level returns (0,0).
        if ( level == 0) {
        	while (current != null && !current.getType().equals("graph")) {
            
                // Check for Node
                if (current instanceof GNode) {
                    GNode node = (GNode) current;
                    
                    if (node.getPosition() != null) {
                        absoluteX += node.getPosition().getX();
                        absoluteY += node.getPosition().getY();
                    }
                } 
                // Check for Port
                else if (current instanceof GPort) {
                    GPort port = (GPort) current;
                    
                    if (port.getPosition() != null) {
                        absoluteX += port.getPosition().getX();
                        absoluteY += port.getPosition().getY();
                    }
                }
                
                // Move up the hierarchy
                current = current.getParent();
            }
        } else {
        	int currentLevel = 0;
        	while (current != null && !current.getType().equals("graph") && currentLevel < level) {
            
                // Check for Node
                if (current instanceof GNode) {
                    GNode node = (GNode) current;
                    
                    if (node.getPosition() != null) {
                        absoluteX += node.getPosition().getX();
                        absoluteY += node.getPosition().getY();
                    }
                } 
                // Check for Port
                else if (current instanceof GPort) {
                    GPort port = (GPort) current;
                    
                    if (port.getPosition() != null) {
                        absoluteX += port.getPosition().getX();
                        absoluteY += port.getPosition().getY();
                    }
                }
                
                // Move up the hierarchy
                current = current.getParent();
                currentLevel++;
            }
        }
        
        return new double[]{absoluteX, absoluteY};
        
    }
	
	/**
	 * Sums positions over up to level elements, starting with the element itself. A port inside a
	 * port-node adds the port-node's offset too, and the pair counts as one level. Port (3,4) in
	 * port-node (100,0) in part node (20,30), with level 2, gives (123,34).
	 */
	public static double[] calculateRelativePositionStructureNestedEdge(GModelElement element, int level) {
        double relativeX = 0.0;
        double relativeY = 0.0;
        
        int currentLevel = 0;
        
        GModelElement current = element;
        
        while (current != null && !current.getType().equals("graph") && currentLevel < level) {
            
            
            if (current instanceof GNode) {
            	relativeX += ((GNode) current).getPosition().getX();
            	relativeY += ((GNode) current).getPosition().getY();
            	
            } 
            // Check for Port
            else if (current instanceof GPort) {
                relativeX += ((GPort) current).getPosition().getX();
            	relativeY += ((GPort) current).getPosition().getY();
            	
            	// The port-node is skipped as a separate step; the walk moves straight to its
            	// parent, so port and wrapper use up a single level.
            	if (current.getParent().getType().equals("port-node")) {
                    GModelElement portParent = current.getParent();
                    relativeX += ((GNode)portParent).getPosition().getX();
                	relativeY += ((GNode)portParent).getPosition().getY();
                	currentLevel++;
                    current = portParent.getParent();
                    continue;
                }
                
            }
            
            current = current.getParent();
            currentLevel++;
        }
        
        
        return new double[]{relativeX, relativeY};
        
    }
	
	
	/**
	 * Deletes the manual layout of each id that resolves to an edge, keyed by the edge's endpoint
	 * names and its index among parallel edges. Ids that do not resolve or are not edges are
	 * skipped. The edges must still be in the model index and under their parent for the lookup
	 * and the index to work.
	 */
	public static void deleteEdgeLayouts(List<String> nodeIds, ArtModelState modelState, ArtLanguageServer artLanguageServer) {
		LayoutSettings settings = modelState.getLayoutSettings();
		if (settings == null) return;
		
		ArtDiagramType diagramType  = modelState.getDiagramType();
	    for (String nodeId : nodeIds) {
	    	Optional<GModelElement> elementOpt = modelState.getIndex().get(nodeId);
	    	
	    	if (elementOpt.isPresent() && elementOpt.get() instanceof GEdge) {
	            GEdge edgeToDelete = (GEdge)elementOpt.get();
	            
	            // Get Identifier (QN)
	            Object edgeIdentifier = getEdgeIdentifier(edgeToDelete, diagramType, artLanguageServer);
		            
	            if (edgeIdentifier != null) {
	            	// Get Peers to calculate index
	                List<GEdge> parallelEdges = getParallelEdges(edgeToDelete);
	                // The index tells apart several edges that join the same two endpoints; an
	                // edge missing from its parent's children has no index and is skipped.
	                int myIndex = getEdgeIndex(parallelEdges, edgeToDelete);
	                
	                if (myIndex != -1) {
	                    settings.deleteManualEdgeLayout(edgeIdentifier, myIndex);
	                }
	            }
	        }
	    }
	}
	
	/**
	 * A missing new position or size counts as zero. Old bounds (10,10,50,50) against a change
	 * with no size therefore report a change.
	 */
	public static boolean isChangeRequired(double oldX, double oldY, double oldW, double oldH, ElementAndBounds change) {
		
		double newX = change.getNewPosition() != null ? change.getNewPosition().getX() : 0;
	    double newY = change.getNewPosition() != null ? change.getNewPosition().getY() : 0;
	    double newW = change.getNewSize() != null ? change.getNewSize().getWidth() : 0;
	    double newH = change.getNewSize() != null ? change.getNewSize().getHeight() : 0;
	    // Exact double comparison: 10.0 against 10.0000001 counts as a change.
	    if (oldX == newX && oldY == newY && oldW == newW && oldH == newH) {
	    	return false;
	    }
	    return true;
	}
	
	/**
	 * Initial-state, junction, port and history nodes count as fixed size; any other type does
	 * not.
	 */
	public static boolean isNodeFixedSize(GNode node) {
	    if (node.getType().equals(ArtModelTypes.INITIAL_STATE_NODE) || 
	    		node.getType().equals(ArtModelTypes.JUNCTION_NODE) ||
	    			node.getType().equals(ArtModelTypes.PORT_NODE) ||
	    				node.getType().equals(ArtModelTypes.HISTORY_NODE)) {
	      return true;
	    }
	    return false;
	  }
}
