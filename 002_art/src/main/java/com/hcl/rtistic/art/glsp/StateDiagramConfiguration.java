/*
 * Describes the state diagram to GLSP: which client type strings map to which graph classes, which
 * shapes may be moved, deleted, resized or reparented, and whether the server lays the diagram
 * out. The layout decision depends on an ArtModelState passed in through setArtModelState. It also
 * depends on the injected language server, which resolves the diagram's element and the path of
 * its layout preference file. Until a state is set, layout stays automatic.
 */
package com.hcl.rtistic.art.glsp;

import com.google.inject.Inject;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtModelTypes;
import com.hcl.rtistic.art.ide.ArtLanguageServer;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.DefaultTypes;
import org.eclipse.glsp.graph.GraphPackage;
import org.eclipse.glsp.server.diagram.BaseDiagramConfiguration;
import org.eclipse.glsp.server.layout.ServerLayoutKind;
import org.eclipse.glsp.server.types.EdgeTypeHint;
import org.eclipse.glsp.server.types.ShapeTypeHint;

public class StateDiagramConfiguration extends BaseDiagramConfiguration {
	
	@Inject
	ArtLanguageServer languageServer;
	
	/**
	 * Null until setArtModelState is called, and getLayoutKind treats null as automatic layout.
	 */
	protected ArtModelState artModelState;
	
	public void setArtModelState(ArtModelState artModelState) {
		this.artModelState = artModelState;
	}
	
	@Override
	public Map<String, EClass> getTypeMappings() {
		// Starts from the framework's default mappings; put overwrites any default entry with the
		// same key.
		Map<String, EClass> mappings = DefaultTypes.getDefaultTypeMappings();
		// Map client-types to their corresponding metamodel element (meta-types)
		mappings.put(ArtModelTypes.STATE_NODE, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.STATE_EXCLUDED_NODE, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.INITIAL_STATE_NODE, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.DECISION_NODE, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.JUNCTION_NODE, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE, GraphPackage.Literals.GBUTTON);
		mappings.put(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE, GraphPackage.Literals.GBUTTON);
		mappings.put(ArtModelTypes.INERNAL_TRASITION_ICON, GraphPackage.Literals.GNODE);
		mappings.put(ArtModelTypes.ENTRY_POINT_PORT, GraphPackage.Literals.GPORT);
		mappings.put(ArtModelTypes.EXIT_POINT_PORT, GraphPackage.Literals.GPORT);
		return mappings;
	}
	
	@Override
	public List<ShapeTypeHint> getShapeTypeHints() {
		
		List<ShapeTypeHint> nodeHints = new ArrayList<>();
		// After the type id the arguments follow the library's order: repositionable, deletable,
		// resizable, reparentable. So every shape here is non-deletable and reparentable. States,
		// decisions and the capsule, protocol and class nodes are also resizable. Both button
		// types and the internal transition icon cannot be repositioned.
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.STATE_NODE, true, false, true, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.STATE_EXCLUDED_NODE, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.INITIAL_STATE_NODE, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.DECISION_NODE, true, false, true, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.JUNCTION_NODE, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.CUSTOM_BUTTON_ON_TYPE, false, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.CUSTOM_BUTTON_OFF_TYPE, false, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.INERNAL_TRASITION_ICON, false, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.CAPSULE_NODE, true, false, true, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.PROTOCOL_NODE, true, false, true, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.CLASS_NODE, true, false, true, true));
		nodeHints.add(new ShapeTypeHint("port", true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.PORT_NODE, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.HISTORY_NODE, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.ENTRY_POINT_PORT, true, false, false, true));
		nodeHints.add(new ShapeTypeHint(ArtModelTypes.EXIT_POINT_PORT, true, false, false, true));
		nodeHints.add(new ShapeTypeHint("label", true, false, false, true));
		return nodeHints;
	}
	
	@Override
	public List<EdgeTypeHint> getEdgeTypeHints() {
		// No edge type hints are returned.
		List<EdgeTypeHint> edgeHints = new ArrayList<>();
		return edgeHints;
	}
	
	
	@Override
	public ServerLayoutKind getLayoutKind() {
		// Each early return below gives automatic layout: no state, no element URI, an element
		// that no longer resolves, or no layout preference path.
		String elementURI = null;
		
		if(artModelState == null ) {
			return ServerLayoutKind.AUTOMATIC;
		}
		
		if(artModelState instanceof ArtModelState){
			elementURI = artModelState.getElementURI();
		}
		
		if (elementURI == null) {
			return ServerLayoutKind.AUTOMATIC;
		}
		EObject elementEObject = languageServer.getElementEObject(elementURI);
		if(elementEObject == null) {
			return ServerLayoutKind.AUTOMATIC;
		}

		Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(elementEObject,
				elementURI, artModelState.getDiagramType(), false);

		if (layoutPreferenceFilePath == null) {
			return ServerLayoutKind.AUTOMATIC;
		}

			
		File diagramPreferenceFileObj = new File(layoutPreferenceFilePath.toString());
		// Manual layout applies when no layout settings are loaded yet and the preference file
		// exists on disk, or when the state is flagged manual. For example, an existing file with
		// settings already loaded and the flag off gives automatic.
		if((artModelState.getLoadedLayoutSettings()==null && (diagramPreferenceFileObj.exists()))
				|| artModelState.isManualLayout()) {
			return ServerLayoutKind.MANUAL;
		}else {
			// Before automatic layout is returned, the command stack is flushed, which clears its
			// undo and redo history.
			artModelState.getCommandStack().flush();
			return ServerLayoutKind.AUTOMATIC;
		}
	}

	@Override
	public boolean animatedUpdate() {
		// The client applies updates without animation.
		return false;
	}
}
