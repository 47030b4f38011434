/*
 * ArtModelState holds the state of one diagram client session on the GLSP server: element
 * counters, the current and loaded diagram and layout settings, the selection, point and
 * self-transition maps, and the context element URI. It also records itself in a static registry
 * shared by all instances, so static finders can locate open sessions by source URI or element URI
 * and remove them by list or by client ID. After injection, init installs an ArtCommandStack as
 * the command stack. The dirty state is derived only from comparing current settings with loaded
 * settings. URI lookups prefer a pending reopen URI over the stored element URI.
 */
package com.hcl.rtistic.art.glsp.model;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.glsp.features.directediting.GPointKey;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.server.actions.SetDirtyStateAction;
import org.eclipse.glsp.server.model.DefaultGModelState;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.utils.ClientOptionsUtil;

public class ArtModelState extends DefaultGModelState {
	
	/**
	 * Registry of sessions, keyed by the state object, with its sourceUri client option as the
	 * value; it is static, so every instance and every static finder sees the same map. Entries
	 * are added only in setClientOptions and removed only by removeDanglingModelStates and
	 * removeModelStates.
	 */
	private static final Map<ArtModelState, String> clientModelStates = new ConcurrentHashMap<>();
	
	/**
	 * Per-diagram counters that this class only stores through setters; nothing here increments or
	 * resets them.
	 */
	private int nodeCount = 0;
	private int edgeCount = 0;
	private int labelCount = 0;
	private int graphCount = 0;
	private int capsuleCount = 0;
	private int portnodecount = 0;
	private int protocolCount = 0;
	private int classCount = 0;
	private int structurediagramPortCount = 0;
	private int classdiagramPortCount = 0;
	private int classdiagramPartCount = 0;
	private int classdiagramPortCompartmentCount = 0;
	private int classdiagramTriggerCount = 0;
	private int classdiagramTriggerCompartmentCount = 0;
	private int classdiagramPartCompartmentCount = 0;
	private int classdiagramProtocolCompartmentCount = 0;
	private int classdiagramProtocolEventCount = 0;
	 
	private DiagramSettings diagramSettings = null;
	private DiagramSettings loadedDiagramSettings = null;
	private LayoutSettings layoutSettings = null;
	private boolean isDiagramReadOnly = false;
	private LayoutSettings loadedlayoutSettings = null;

	/**
	 * When non-null, this URI takes precedence over elementURI in getElementURI and therefore also
	 * in getResourceURI.
	 */
	private String pendingToReopenDueToContextElementRename = null;
	private String elementURI = null;
	private String elementUriAtCommandInvokedLocation = "";
	private boolean isGraphLoaded = false;
	private List<String> selectedElementIds = new ArrayList<>();
	/**
	 * The setter replaces this map as a whole, and the getter returns the live instance rather
	 * than a copy, so callers' changes show up here.
	 */
	private Map<GPointKey, Set<String>> positionEdgeMap = new HashMap<>();
	private Map<String, Set<String>> nodeExternalSelfTransitionMap =  new HashMap<>();

    /**
     * These sets are final and their getters return them directly, so an add or clear through this
     * class is visible to anyone holding a returned set.
     */
    private final Set<String> nodeIdsRevertedToDefaultLayoutDueToMinSize = new HashSet<>();
    private final Set<String> outOfBoundsDefaultLayoutElementIds = new HashSet<>();

    // Entry/exit point model elements mapped to diagram elements
	private HashMap<EObject, GModelElement> entryExitPointMap;
	
	@Override
	public void setClientOptions(Map<String, String> options) {
		// super runs first, so getClientOptions already returns these options when the static
		// finders later read sourceUri and diagramType from them.
		super.setClientOptions(options);
		if (!options.isEmpty()) {
			String sourceUri = options.get("sourceUri");
			// Only sessions whose options carry a sourceUri are registered; others are never
			// returned by the static finders.
			if (sourceUri != null) {
				clientModelStates.put(this, sourceUri);
			}
		}
	}

    public void addNodeIdsRevertedToDefaultLayoutDueToMinSize(String nodeId) {
        nodeIdsRevertedToDefaultLayoutDueToMinSize.add(nodeId);
    }

    public void clearNodeIdsRevertedToDefaultLayoutDueToMinSize() {
        nodeIdsRevertedToDefaultLayoutDueToMinSize.clear();
    }

    public Set<String> getNodeIdsRevertedToDefaultLayoutDueToMinSize() {
        return nodeIdsRevertedToDefaultLayoutDueToMinSize;
    }

    public void addOutOfBoundsDefaultLayoutElement(String nodeId) {
        outOfBoundsDefaultLayoutElementIds.add(nodeId);
    }

    public void clearOutOfBoundsDefaultLayoutElements() {
        outOfBoundsDefaultLayoutElementIds.clear();
    }

    public Set<String> getOutOfBoundsDefaultLayoutElements() {
        return outOfBoundsDefaultLayoutElementIds;
    }
	
	@com.google.inject.Inject
	public void init() {
		// Runs once the injector has built the object and replaces the default stack with
		// ArtCommandStack, so getCommandStack can be cast to reach its layout ID update methods.
		this.setCommandStack(new ArtCommandStack());
	}

    public CommandStack getCommandStack() {
        return this.commandStack;
    }

	public static List<GModelState> findModelStateWithURI(String URI, ArtDiagramType diagramType) {

		// Compares the sourceUri option of each registered state with URI; a null diagramType
		// skips the type check and matches every diagram type for that source.
		return clientModelStates.keySet().stream().filter(m -> {

			if (m.getClientOptions().get("sourceUri").equals(URI)) {
				if ((diagramType == null) || diagramType.equals(m.getClientOptions().get("diagramType"))) {
					return true;
				}
			}

			return false;
		}).collect(Collectors.toList());
	}
	
	public static List<GModelState> findModelStateWithElementURI(String elementURI, ArtDiagramType diagramType) {
		// Reads the raw elementURI field, not getElementURI, so a pending reopen URI is not
		// matched here; a null diagramType again matches any type.
		return clientModelStates.keySet().stream().filter(m -> {	
			
			if(elementURI.equals(m.elementURI)) {			
				if((diagramType == null ) || diagramType.equals(m.getClientOptions().get("diagramType"))) 
					return true; 
			}
			return false;
		}).collect(Collectors.toList());
		}

	public static void removeDanglingModelStates(List<GModelState> modelStatesToRemove) {
		// Drops every registry entry whose key is in the given list, matched with the list's
		// contains.
		clientModelStates.entrySet().removeIf(entry -> modelStatesToRemove.contains(entry.getKey()));
	}
	
	public static void removeModelStates(String clientId) { 
		// clientId is the inherited client identifier; every registered state opened by that
		// client is removed at once.
		clientModelStates.entrySet().removeIf(entry -> entry.getKey().clientId.equals(clientId));
	}	
	
	public void setNodeCount(int count) {
		nodeCount = count;
	} 
	
	public int getNodeCount() {
		return nodeCount;
	}
	
	public void setEdgeCount(int count) {
		edgeCount = count;
	}
	
	public int getEdgeCount() {
		return edgeCount;
	}
	
	public void setLabelCount(int count) {
		labelCount = count;
	}
	
	public int getLabelCount() {
		return labelCount;
	}
	
	public void setGraphCount(int count) {
		graphCount = count;
	}
	
	public int getGraphCount() {
		return graphCount;
	}
	
	public int getCapsuleCount() {
		return capsuleCount;
	}

	public void setCapsuleCount(int count) {
		capsuleCount = count;
	}
	
	public int getStructurediagramPortCount() {
		return structurediagramPortCount;
	}

	public void setStructurediagramPortCount(int count) {
		structurediagramPortCount = count;
	}
	
	public String getElementURI() {	
		// A pending rename URI wins; for example, after setPendingForReopen("b") with elementURI
		// "a", this returns "b".
		if(isPendingForReopen()) {
			return pendingToReopenDueToContextElementRename;
		}
		return elementURI;
	}
	
	public void setElementURI(String uriString) {
		elementURI = uriString;	
	}
	
	public void setEntryExitPointMap(HashMap<EObject, GModelElement> map) {
		entryExitPointMap = map;
	}

	public HashMap<EObject, GModelElement> getEntryExitPointMap() {
		return entryExitPointMap;
	}
	
	public String getElementUriAtCommandInvokedLocation() {
		return elementUriAtCommandInvokedLocation;	
	}
	
	public void setElementUriAtCommandInvokedLocation(String uri) {
		elementUriAtCommandInvokedLocation = uri;	
	}	
	
	public boolean getGraphLoadedFlag() {
		return isGraphLoaded;
	}
	
	public void setGraphLoadedFlag(boolean flag) {
		isGraphLoaded = flag;
	}
	
	public List<String> getSelectedElementIds() {
		return selectedElementIds;
	}
	
	public void setSelectedElementsIds(List<String> s) {
		selectedElementIds = s;
	}
	
	public int getClassdiagramPortCount() {
		return classdiagramPortCount;
	}
	
	public void setClassdiagramPortCount(int count) {
		classdiagramPortCount = count;
	}
	
	public int getClassdiagramPartCount() {
		return classdiagramPartCount;
	}
	
	public void setClassdiagramPartCount(int count) {
		classdiagramPartCount = count;
	}
	
	public int getClassdiagramPortCompartmentCount() {
		return classdiagramPortCompartmentCount;
	}
	
	public void setClassdiagramPortCompartmentCount(int count) {
		classdiagramPortCompartmentCount = count;
	}
	
	public int getClassdiagramTriggerCount() {
		return classdiagramTriggerCount;
	}
	
	public void setClassdiagramTriggerCount(int count) {
		classdiagramTriggerCount = count;
	}
	
	public int getClassdiagramTriggerCompartmentCount() {
		return classdiagramTriggerCompartmentCount;
	}
	
	public void setClassdiagramTriggerCompartmentCount(int count) {
		classdiagramTriggerCompartmentCount = count;
	}
	
	public int getClassdiagramPartCompartmentCount() {
		return classdiagramPartCompartmentCount;
	}
	
	public void setClassdiagramPartCompartmentCount(int count) {
		classdiagramPartCompartmentCount = count;
	}
	
	public int getClassCount() {
		return classCount;
	}

	public void setClassCount(int count) {
		classCount = count;
	}
	
	public int getPortNodeCount() {
		return portnodecount;
	}

	public void setPortNodeCount(int count) {
		portnodecount = count;
	}
	
	public int getProtocolCount() {
		return protocolCount;
	}

	public void setProtocolCount(int count) {
		protocolCount = count;
	}
	
	public int getClassdiagramProtocolCompartmentCount() {
		return classdiagramProtocolCompartmentCount;
	}
	
	public void setClassdiagramProtocolCompartmentCount(int count) {
		classdiagramProtocolCompartmentCount = count;
	}
	
	public int getClassdiagramProtocolEventCount() {
		return classdiagramProtocolEventCount;
	}
	
	public void setClassdiagramProtocolEventCount(int count) {
		classdiagramProtocolEventCount = count;
	}
	
	public DiagramSettings getDiagramSettings() {
		return diagramSettings;
	}
	
	public void setDiagramSettings(DiagramSettings diagramSettings) {
		this.diagramSettings = diagramSettings;
	}
	
	public DiagramSettings getLoadedDiagramSettings() {
		return loadedDiagramSettings;
	}
	
	public void setLoadedDiagramSettings(DiagramSettings diagramSettings) {
		this.loadedDiagramSettings = diagramSettings;
	}
	
	public boolean hasModifiedDiagramSettings() {
		// Three cases: both settings null gives false, both present gives the inverse of equals,
		// and exactly one present counts as modified, e.g. settings created in the session with no
		// loaded copy give true.
		var loadedSettings = getLoadedDiagramSettings();
		if (getDiagramSettings() == null && loadedSettings == null) {
			return false;
		}

		if (getDiagramSettings() != null && loadedSettings != null) {
			return !getDiagramSettings().equals(loadedSettings);
		} else
			return true;
	}
	
	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}
	
	public void setLayoutSettings(LayoutSettings layoutSettings) {
		this.layoutSettings = layoutSettings;
	}
	
	
	public LayoutSettings getLoadedLayoutSettings() {
		return loadedlayoutSettings;
	}
	
	public void setLoadedLayoutSettings(LayoutSettings layoutSettings) {
		this.loadedlayoutSettings = layoutSettings;
	}
	
	public boolean hasModifiedLayoutSettings() {
		// Same three-way comparison as hasModifiedDiagramSettings, applied to the current and
		// loaded layout settings.
		var currentSettings = getLayoutSettings();
		var loadedSettings = getLoadedLayoutSettings();
		if (currentSettings == null && loadedSettings == null) {
			return false;
		}

		if (currentSettings != null && loadedSettings != null) {
			return !currentSettings.equals(loadedSettings);
		} else
			return true;
	}
	
	public SetDirtyStateAction getSetDirtyStateAction() {
		// The reason string is "operation" when either kind of settings differs and "undo" when
		// neither does.
		boolean isDirty = hasModifiedDiagramSettings() || hasModifiedLayoutSettings();
		String dirtyReason = isDirty ? "operation" : "undo";
		return new SetDirtyStateAction(isDirty, dirtyReason);
	}
	
	public boolean isDirty() {
		if(hasModifiedDiagramSettings() || hasModifiedLayoutSettings()) {
			return true;
		}
		return false;
	}
	
	public ArtDiagramType getDiagramType() {
		// Parses the diagramType client option through ArtDiagramType.fromString each time it is
		// called; nothing is cached.
		return ArtDiagramType.fromString(this.getClientOptions().get("diagramType"));
	}
	
	public List<String> getElementIdsforUris(List<String> uris) {
		
		List<String> selectedElementsIDs = new ArrayList<>();
		GModelIndex gModelIndex = getIndex();
		
		// The root is looked up by the fixed index ID "graph0"; without it, the method returns an
		// empty list.
		Optional<GModelElement> rootNode = gModelIndex.get("graph0");
		
		if(rootNode.isPresent()) {
			GModelElement root = rootNode.get();
			// eAllContents walks every descendant in depth-first pre-order but not the root
			// itself, so the root's own trace is never matched.
			TreeIterator<EObject> eAllContents = root.eAllContents();
			while (eAllContents.hasNext()) {
				EObject next = eAllContents.next();
				if(next instanceof GModelElement) {
					GModelElement gModelElement = (GModelElement) next;
					String trace = gModelElement.getTrace();
					
					// Each element whose trace appears in uris contributes its ID, in traversal
					// order; several elements tracing to the same URI all match, and the contains
					// check scans the list for each element.
					if(trace != null && uris.contains(trace)) {
						selectedElementsIDs.add(gModelElement.getId());
					}
				}	
			}
			
			return selectedElementsIDs;
		}
		return selectedElementsIDs;
		
	}
	
	public GModelElement findFirstElementForUri(String uri) {
		GModelElement firstElement = null;
		
		GModelIndex gModelIndex = getIndex();
		
		// Same "graph0" root lookup as getElementIdsforUris; null is returned when it is absent or
		// when no descendant matches.
		Optional<GModelElement> rootNode = gModelIndex.get("graph0");
		
		if(rootNode.isPresent()) {
			GModelElement root = rootNode.get();
			TreeIterator<EObject> eAllContents = root.eAllContents();
			while (eAllContents.hasNext()) {
				EObject next = eAllContents.next();
				if(next instanceof GModelElement) {
					GModelElement gModelElement = (GModelElement) next;
					String trace = gModelElement.getTrace();
					if(trace != null && uri.equals(trace)) {
						// Stops at the first match in pre-order traversal, so only the earliest
						// element is returned when several trace to the same URI.
						firstElement = gModelElement;
						return  firstElement;
					}
				}
			}
		}
		return firstElement;
	}
	
	@Override
	protected void setRoot(GModelRoot newRoot) {
		super.setRoot(newRoot);
	}
	
	public URI getResourceURI() { 
		try { 
			// Uses getElementURI, so a pending reopen URI is resolved to a file URI before the
			// stored element URI.
			String elementURI = getElementURI();
			if (elementURI != null) {
				String fileUri = AllRTMiscUtils.getFileURIFromElementURI(elementURI);
				if(fileUri != null) {
					return URI.createURI(fileUri);
				}
			} 
			// Fallback when there is no element URI, or when no file URI can be derived from it:
			// the sourceUri client option, or null if that is missing.
			Optional<String> fileUriOptional = ClientOptionsUtil.getSourceUri(getClientOptions()); 
			String fileUri = fileUriOptional.orElse(null);
			
			if (fileUri == null) {
				return null;
			}
			return URI.createURI(fileUri);
		} catch (Exception e) {
			return null; 
		}
	}

	public boolean isManualLayout() {
		// Manual layout means only that layout settings exist; their contents are not checked.
		if (layoutSettings != null) {
			return true;
		}

		return false;
	}

	public boolean isDiagramReadOnly() {
		return isDiagramReadOnly;
	}

	public void setDiagramReadOnly(boolean isDiagramReadOnly) {
		this.isDiagramReadOnly = isDiagramReadOnly;
	}

	public void setManualLayout(String name, ArtDiagramType diagramType) {
		// Creates settings only when none exist, so a second call keeps the existing settings and
		// ignores the new name and diagram type.
		if (layoutSettings == null) {
			layoutSettings = new LayoutSettings(name, diagramType);
		}
	}
	
	public Map<GPointKey, Set<String>> getPositionEdgeMap() {
		return positionEdgeMap;
	}

	public void setPositionEdgeMap(Map<GPointKey, Set<String>> positionEdgeMap) {
		this.positionEdgeMap = positionEdgeMap;
	}

	// Records the new element URI of a renamed context element; getElementURI returns it from then on
	public synchronized void setPendingForReopen(String newElementURI) {
		pendingToReopenDueToContextElementRename = newElementURI;
	}

	/**
	 * Synchronized on this instance, the same monitor that setPendingForReopen uses to write the
	 * field.
	 */
	public synchronized boolean isPendingForReopen() {
		if(pendingToReopenDueToContextElementRename != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returned live, like positionEdgeMap; the setter swaps the whole map.
	 */
	public Map<String, Set<String>> getNodeExternalSelfTransitionMap() {
		return nodeExternalSelfTransitionMap;
	}

	public void setNodeExternalSelfTransitionMap(Map<String, Set<String>> nodeExternalSelfTransitionMap) {
		this.nodeExternalSelfTransitionMap = nodeExternalSelfTransitionMap;
	}
}
