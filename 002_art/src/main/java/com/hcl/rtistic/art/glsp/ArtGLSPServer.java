/*
 * Keeps the diagram model states of open GLSP sessions in step with the ART model and with the
 * settings files kept beside it, as a Guice singleton that also serves as the language server's
 * diagram server. When an element is renamed, it rewrites expanded-state and expanded-part names,
 * owner element names and the element IDs held in each diagram's command stack. It can also mark
 * diagrams as pending reopen and tell the client about the rename. It writes layout and diagram
 * settings JSON and handles change events for those files. An entry in
 * internallyUpdatedLayoutSettingFiles, or the diagram-settings flag, makes it skip the event
 * caused by its own write. External edits are loaded into matching model states, and the client is
 * asked to reopen those diagrams.
 */
package com.hcl.rtistic.art.glsp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.InitialTransition;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Parts;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Ports;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.diagrams.LayoutSettingsJsonSerializer;
import com.hcl.rtistic.art.glsp.model.ArtCommandStack;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageClient;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.IDiagramServer;
import com.hcl.rtistic.art.ide.actions.ArtFileRenamedElementDetails;
import com.hcl.rtistic.art.ide.actions.ArtOpenDiagramParameters;
import com.hcl.rtistic.art.ide.actions.DiagramElementAtLocation;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsJsonSerializer;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsManager;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.protocol.DefaultGLSPServer;
import org.eclipse.glsp.server.protocol.DisposeClientSessionParameters;
import org.eclipse.glsp.server.protocol.InitializeParameters;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

@com.google.inject.Singleton
public class ArtGLSPServer extends DefaultGLSPServer implements IDiagramServer {

	/**
	 * Built with a reference to this server and handed out by getBuildListener, so that the
	 * language server can report builds to it.
	 */
	ArtGLSPBuildListener glspBuildListener = new ArtGLSPBuildListener(this);

	/**
	 * Several methods return early or skip a model state when this is still null.
	 */
	@Inject
	ArtLanguageServer languageServer;
	
	/**
	 * Holds code URI strings of layout files this server has just written.
	 * onLayoutSettingsFileUpdated removes one entry per event to ignore the echo of its own write.
	 * Every access synchronizes on the set itself.
	 */
	Set<String> internallyUpdatedLayoutSettingFiles = new HashSet<>();
	
	//When this flag is set means diagram preferences have been updated internally and we don't need to re-open opened diagrams
	private volatile boolean internallyUpdatedDiagramSettingFiles = false;
	
	@Override
	public ILanguageServerAccess.IBuildListener getBuildListener() {
		return glspBuildListener;
	}
	
	public ArtLanguageServer getArtLanguageServer() {
		return languageServer;
	}
	
	 @Override
	 protected void validateProtocolVersion(InitializeParameters params) {
	    if(params == null){
	    	String errorMsg="Invalid initialize parameters: %s".formatted(params);
	        throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidParams, errorMsg, params));
	      }
	      if (params.getProtocolVersion() == null) {
	         String errorMsg="Protocol version mismatch! The client protocol version '%s' is not compatible with the server protocol version '%s'!"
	        	      .formatted(params.getProtocolVersion(), "1.0.0");
	         throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidParams, errorMsg, params));
	      }
	      super.validateProtocolVersion(params);
	 }

	// GLSP 2.3.0 reads ResponseErrorCode.serverNotInitialized, which LSP4J 1.0 renamed to ServerNotInitialized
	@Override
	protected void validateServerInitialized() {
		if (!isInitialized()) {
			// Adds no data to the error; the check itself is just isInitialized().
			throw new ResponseErrorException(new ResponseError(ResponseErrorCode.ServerNotInitialized, "The GLSP server has not been initialized.", null));
		}
	}

	@Override
	public void updateModelStateForExpandedStates(String fileURI, State oldState, String stateNewName) {
		if(fileURI==null || languageServer==null) {
			return;
		}
		List<GModelState> modelStates = ArtModelState.findModelStateWithURI(fileURI, ArtDiagramType.STATE_DIAGRAM);
		if (modelStates == null || modelStates.isEmpty()) {
			return;
		}
		for (GModelState gModelState : modelStates) {
			if (!(gModelState instanceof ArtModelState)) {
				continue;
			}
			ArtModelState foundState = (ArtModelState) gModelState;
			String elementURI = foundState.getElementURI();
			if (elementURI == null) {
				continue;
			}
			EObject element = languageServer.getElementEObject(elementURI);
			if (!(element instanceof Capsule) && !(element instanceof com.hcl.rtistic.art.artlang.Class)) {
				continue;
			}
			if(foundState.getDiagramSettings()==null) {
				continue;
			}
			
			DiagramSettingsManager.updateExpandedStateName(foundState.getDiagramSettings(), oldState, 
					oldState.getName(), stateNewName);
		}
	}

	@Override
	public void updateModelStateForExpandedParts(Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> updatedDiagramSettings) {
		for (Map.Entry<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> dsEntry : updatedDiagramSettings.entrySet()) {
			AllRTMiscUtils.ElementURIandFQN capsuleId = dsEntry.getKey();
			Map<String, String> replacements = dsEntry.getValue();
			List<GModelState> modelStates = ArtModelState.findModelStateWithElementURI(capsuleId.uri, ArtDiagramType.STRUCTURE_DIAGRAM);
			for (GModelState gModelState : modelStates) {
				if (!(gModelState instanceof ArtModelState)) {
					continue;
				}
				ArtModelState modelState = (ArtModelState) gModelState;

				if (modelState.getDiagramSettings() != null) {
					for (Map.Entry<String, String> entry : replacements.entrySet()) {
						modelState.getDiagramSettings().expandedParts.remove(entry.getKey());
						modelState.getDiagramSettings().expandedParts.add(entry.getValue());
					}
				}
			}
		} 
	}
	
	@Override
	public void updateModelStateDiagramSettingsForRenamedOwnerElement(String oldOwnerElementUri, String newName) {
		// Matches a state when its settings element, appended to the file URI after '#', equals
		// the old owner URI. For example, old URI "f.art#::A" matches element "::A", which then
		// becomes "::B" for newName "B".
		String fileURI = oldOwnerElementUri != null ? AllRTMiscUtils.getFileURIFromElementURI(oldOwnerElementUri) : null;
		if(fileURI==null) {
			return;
		}
		List<GModelState> modelStates = ArtModelState.findModelStateWithURI(fileURI, null);
		if(modelStates==null || modelStates.isEmpty()) {
			return;
		}
		for (GModelState gModelState : modelStates) {
			if (!(gModelState instanceof ArtModelState)) {
				continue;
			}
			ArtModelState foundState = (ArtModelState) gModelState;
			DiagramSettings diagramSettings = foundState.getDiagramSettings();
			if(diagramSettings==null || !oldOwnerElementUri.equals(fileURI + "#" + diagramSettings.element)) {
				continue;
			}
			diagramSettings.element = "::" + newName;
		}
	}

	@Override
	public void reopenDiagramsForRenamedOwnerElement(String fileURI, String oldElementName, String newElementName,
			EObject ownerElement, String ownerElementURI) {
		List<GModelState> modelStates = ArtModelState.findModelStateWithElementURI(ownerElementURI, null);
		for (GModelState gModelState : modelStates) {
			if(!(gModelState instanceof ArtModelState)) {
				continue;
			}
			ArtModelState modelState = (ArtModelState) gModelState;
			int i = ownerElementURI.lastIndexOf(oldElementName);
			if(i==-1) {
				continue;
			}
			String renamedOwnerElementURI = ownerElementURI.substring(0, i) + newElementName;
			modelState.setPendingForReopen(renamedOwnerElementURI);
		}
		ILanguageServerAccess access = languageServer.getArtLanguageServerAccess();
		LanguageClient client = access.getLanguageClient();
		if(!(client instanceof ArtLanguageClient)) {
			return;
		}
		ArtLanguageClient lc = (ArtLanguageClient)client;
		ArtFileRenamedElementDetails renameDetails = new ArtFileRenamedElementDetails(fileURI, ownerElement.eClass().getName(), oldElementName, newElementName);
		lc.sendRenamedElementDetails(renameDetails);
	}
	
	@Override
	 public CompletableFuture<Void> disposeClientSession(DisposeClientSessionParameters params) {
		 // Removes this session's states from ArtModelState's static lookup first, so later URI
		 // searches stop returning them.
		 ArtModelState.removeModelStates(params.getClientSessionId());
		 return super.disposeClientSession(params);
	 }
	
	/**
	 * A state matches in one of two ways. The first is when its element URI equals fileURI + "#::"
	 * + contextRenamedFrom, in which case it is taken without resolving the element or checking
	 * its layout settings. The second is when its element resolves to a Capsule, Class or Protocol
	 * that has layout settings whose context equals context. The list returned may be empty but is
	 * never null.
	 */
	private List<ArtModelState> getModelStatesWithLayoutSettings(String fileURI, String context, String contextRenamedFrom) {
		List<GModelState> modelStates = ArtModelState.findModelStateWithURI(fileURI, null);
		List<ArtModelState> foundStates = new ArrayList<>();
		if (modelStates != null) {
			for (GModelState gModelState : modelStates) {
				if (!(gModelState instanceof ArtModelState)) {
					continue;
				}

				ArtModelState artModelState = (ArtModelState) gModelState;
				String elementURI = artModelState.getElementURI();
				if (elementURI == null) {
					continue;
				}

				if(contextRenamedFrom!=null && elementURI.equals(fileURI+"#::"+contextRenamedFrom)) {
					foundStates.add(artModelState);
				}
				else {
					if (languageServer == null) {
						continue;
					}
					EObject element = languageServer.getElementEObject(elementURI);
					if ((!(element instanceof Capsule) && !(element instanceof com.hcl.rtistic.art.artlang.Class) && !(element instanceof Protocol))
							|| artModelState.getLayoutSettings() == null) {
						continue;
					}
					if (artModelState.getLayoutSettings().context.equals(context)) {
						foundStates.add(artModelState);
					}
				}
			}
		}

		return foundStates;

	}
	
	@Override
	public void updateModelCommandStack(String ownerElementURI, NamedElement oldElement, String elementNewName) {
		List<GModelState> modelStates = ArtModelState.findModelStateWithURI(ownerElementURI, null);
		if (modelStates.isEmpty()) {
			return;
		}
		
		for (GModelState modelState : modelStates) {
			ArtDiagramType dt = ((ArtModelState) modelState).getDiagramType();
			String diagramType = dt != null ? dt.getShortDiagramName() : "";
			
			if (diagramType.isEmpty()) {
				continue;
			}

			// A new map is made for each model state, because the IDs are built differently for
			// each diagram type.
			Map<String, String> updatedElementIdMap = new HashMap<>();
			if ("state".equals(diagramType)) {
				handleStateDiagramUpdate(oldElement, elementNewName, updatedElementIdMap);
			} else if ("structure".equals(diagramType)) {
				handleStructureDiagramUpdate(oldElement, elementNewName, updatedElementIdMap);
			} else {
				handleClassDiagramUpdate(oldElement, updatedElementIdMap, elementNewName);
			}

			if (updatedElementIdMap.isEmpty()) {
				continue;
			}
			CommandStack commandStack = ((ArtModelState) modelState).getCommandStack();
			if (commandStack instanceof ArtCommandStack) {
				((ArtCommandStack) commandStack).updateCompoundCommand(updatedElementIdMap);
			}
		}
	}
	
	/**
	 * State-diagram IDs are qualified names joined by "::", and only the last segment is replaced.
	 * For example, "S1::S2" renamed to "X" gives "S1::S2"→"S1::X" and
	 * "S1::S2.label"→"S1::X.label". A transition only gets the label entry, and a state also gets
	 * entries for everything nested inside it.
	 */
	private void handleStateDiagramUpdate(NamedElement oldElement, String elementNewName, Map<String, String> updatedElementIdMap) {
		String oldElementName = AllRTMiscUtils.getQualifiedNameWithinRootContainer(oldElement);
		String newElementName = elementNewName;

		int pos = oldElementName.lastIndexOf("::");
		// With no "::" the element sits at the top level, so the new ID is just elementNewName.
		if (pos != -1) {
			newElementName = oldElementName.substring(0, pos + 2) + elementNewName;
		}
		
		if (!(oldElement instanceof Transition)) {
			updatedElementIdMap.put(oldElementName, newElementName);
		}
		updatedElementIdMap.put(oldElementName + ".label", newElementName + ".label");

		if (oldElement instanceof State) {
			effectedChildrenIdInState((State) oldElement, updatedElementIdMap,
					oldElementName, newElementName);
		}
	}
	
	private void handleStructureDiagramUpdate(NamedElement oldElement, String elementNewName, Map<String, String> updatedElementIdMap) {
		// Structure IDs are joined by ".", for example "c1.p1" renamed to "q" becomes "c1.q". A
		// port's path is rebuilt from the element two containment levels up plus the port's name.
		// When that path is empty, the port's bare name is used.
		String oldElementName = ArtDiagramUtils.getPathInStructure(oldElement);
		if (oldElement instanceof Port) {
			String containerPath = ArtDiagramUtils.getPathInStructure((NamedElement) oldElement.eContainer().eContainer());
			oldElementName = containerPath.isEmpty() ? oldElement.getName() : containerPath + "." + oldElement.getName();
		}
		String newElementName = elementNewName;

		int pos = oldElementName.lastIndexOf(".");
		if (pos != -1) {
			newElementName = oldElementName.substring(0, pos + 1) + elementNewName;
		}
		
		updatedElementIdMap.put(oldElementName, newElementName);
		updatedElementIdMap.put(oldElementName + ".label", newElementName + ".label");
		// Renaming a part changes the prefix of every port and nested part shown inside it, so
		// those IDs are remapped too.
		if (oldElement instanceof Part) {
			effectedChildrenIdInStructure((Part) oldElement, updatedElementIdMap,
					oldElementName, newElementName);
		}
	}

	/**
	 * Uses the structure path of the element, but with "::" as the separator, and has no recursion
	 * into children.
	 */
	public static void handleClassDiagramUpdate(NamedElement oldPart, Map<String, String> updatedElementIdMap, String elementNewName) {
		String oldElementName = ArtDiagramUtils.getPathInStructure(oldPart);
		String newElementName = elementNewName;

		int pos = oldElementName.lastIndexOf("::");
		if (pos != -1) {
			newElementName = oldElementName.substring(0, pos + 2) + elementNewName;
		}

		updatedElementIdMap.put(oldElementName, newElementName);
		updatedElementIdMap.put(oldElementName + ".label", newElementName + ".label");
	}
	
	/**
	 * Walks the nested state machine and remaps each ID under the parent prefix. With parent
	 * "A"→"B" and child vertex "C", it adds "A::C"→"B::C" and "A::C.label"→"B::C.label", then
	 * recurses with "A::C"/"B::C". Vertices without a name are skipped along with everything
	 * nested in them. Transitions without a name give no label entry.
	 */
	public void effectedChildrenIdInState(State state, Map<String, String> updatedElementIdMap,
			String parentOldName, String parentNewName) {

		NestedStateMachine stateMachine = state.getStateMachine();
		if (stateMachine == null) {
			return;
		}

		List<Transition> transitions = stateMachine.getTransition();
		if (transitions != null) {
			for (Transition tr : transitions) {
				if (tr instanceof InitialTransition) {
					// Every initial transition maps "A::initial-state"; repeating the put for the
					// same key has no further effect.
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, "::", "initial-state");
				}
				String name = tr.getName();
				if (name != null && !name.isEmpty()) {
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, "::", name + ".label");
				}
			}
		}

		List<Vertex> vertices = stateMachine.getSubvertex();
		if (vertices != null) {
			for (Vertex vertex : vertices) {
				String name = vertex.getName();
				if (name != null && !name.isEmpty()) {
					String oldName = parentOldName + "::" + name;
					String newName = parentNewName + "::" + name;
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, "::", name);
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, "::", name + ".label");
 
					if (vertex instanceof State) {
						effectedChildrenIdInState((State) vertex, updatedElementIdMap, oldName, newName);
					}
				}

			}
		}

	}

	/**
	 * Draws on the ports and parts of the part's type, so a part with no type adds nothing. Each
	 * named port gets an ID and a label entry, and each named child part does too, after which it
	 * recurses with the dotted prefixes, for example "a.b"→"a.c" under parent "a.b"/"a.c".
	 */
	public void effectedChildrenIdInStructure(Part part, Map<String, String> updatedElementIdMap,
			String parentOldName, String parentNewName) {

		List<Ports> portsList;

		if (part.getType() == null) {
			return;
		}

		portsList = part.getType().getPorts();
		if (portsList != null) {
			for (Ports ports : portsList) {
				List<Port> portList = ports.getPort();
				if (portList == null) {
					continue;
				}

				for (Port port : portList) {
					String name = port.getName();
					if (name == null || name.isEmpty()) {
						continue;
					}

					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, ".", name);
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, ".", name + ".label");
				}
			}
		}

		List<Parts> partsList = part.getType().getParts();
		if (partsList != null) {
			for (Parts parts : partsList) {
				List<Part> partList = parts.getPart();
				if (partList == null) {
					continue;
				}

				for (Part childPart : partList) {
					String name = childPart.getName();
					if (name == null || name.isEmpty()) {
						continue;
					}

					String oldName = parentOldName + "." + name;
					String newName = parentNewName + "." + name;

					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, ".", name);
					addToUpdatedElementIdMap(updatedElementIdMap, parentOldName, parentNewName, ".", name + ".label");

					effectedChildrenIdInStructure(childPart, updatedElementIdMap, oldName, newName);
				}
			}
		}
	}

	private void addToUpdatedElementIdMap(Map<String, String> updatedElementIdMap, String oldPrefix, String newPrefix,
			String delimiter, String name) {
		// Keys are built with the same separator on both sides, and a later put for the same key
		// overwrites the earlier one.
		String oldName = oldPrefix + delimiter + name;
		String newName = newPrefix + delimiter + name;
		updatedElementIdMap.put(oldName, newName);
	}
	
	 @Override
	 public void updateLayoutSettingsInModelStateAndFile(LayoutSettings layoutSettingsFromFile, Path layoutSettingsFile, IDiagramServer.LayoutSettingsUpdater layoutSettingsUpdater, String contextRenamedFrom) {
		 List<ArtModelState>  modelStates = getModelStatesWithLayoutSettings(getArtFileUri(layoutSettingsFile), layoutSettingsFromFile.context, contextRenamedFrom);
		 ArtModelState updatedState = null;
		 for (ArtModelState foundState : modelStates) {
			 if(!foundState.getLayoutSettings().diagramType.equals(layoutSettingsFromFile.diagramType)) {
				continue;
			 }
			 layoutSettingsUpdater.update(foundState.getLayoutSettings());
			 updatedState = foundState;
			 break;
		 }
		 layoutSettingsUpdater.update(layoutSettingsFromFile);
		
		 List<LayoutSettings> layoutSettingsList = new ArrayList<>();
		 layoutSettingsList.add(layoutSettingsFromFile);
		 // The entry is added before the write so that the change event caused by the write finds
		 // it. The key is the code URI string of the path, so the event must report the file in
		 // that same form.
		 synchronized(internallyUpdatedLayoutSettingFiles) {
			 String s = AllRTMiscUtils.toCodeURIString(layoutSettingsFile);
			 internallyUpdatedLayoutSettingFiles.add(s);
		 }
		 
		 try {			
			Gson gson =  new GsonBuilder().setPrettyPrinting().registerTypeHierarchyAdapter(Collection.class, new LayoutSettingsJsonSerializer()).create();
			Type listType = new TypeToken<ArrayList<LayoutSettings>>() {}.getType();
			String strJson = gson.toJson(layoutSettingsList, listType);
			// PrintWriter creates or truncates the file. If anything fails, the exception is only
			// logged and the file's entry stays in internallyUpdatedLayoutSettingFiles.
			PrintWriter out = new PrintWriter(layoutSettingsFile.toString());
			out.write(strJson);
			out.flush();
			out.close();
			if(updatedState != null) {
				layoutSettingsUpdater.update(updatedState.getLoadedLayoutSettings());
			}
		 }
		 catch(Exception e) {
			 LogFileManager.getInstance().printError(e);
		 }
	 }
	 
	 @Override
	 public void onLayoutSettingsFileUpdated(String layoutSettingsFile, String fileURI, LayoutSettings layoutSettingsFromFile) {
		 synchronized(internallyUpdatedLayoutSettingFiles) {
			if(internallyUpdatedLayoutSettingFiles.contains(layoutSettingsFile)) {
				internallyUpdatedLayoutSettingFiles.remove(layoutSettingsFile);
				return;
			} 
		 }
		 List<ArtModelState> modelStates = getModelStatesWithLayoutSettings(fileURI, layoutSettingsFromFile.context, null);
		 for (ArtModelState foundState : modelStates) {
			if(!foundState.getLayoutSettings().diagramType.equals(layoutSettingsFromFile.diagramType) ||
				foundState.hasModifiedLayoutSettings() || foundState.isPendingForReopen()) {
				continue;
			}
			
			try {
				// If the clone fails it is only logged, and the new settings are still applied and
				// the diagram reopened.
				LayoutSettings loadedlayoutSettings = (LayoutSettings) layoutSettingsFromFile.clone();
				foundState.setLoadedLayoutSettings(loadedlayoutSettings);
			} catch (Exception e) {
				LogFileManager.getInstance().printError(e);
			}
			foundState.setLayoutSettings(layoutSettingsFromFile);
			openArtDiagram(fileURI, layoutSettingsFromFile.diagramType, foundState);
			break;
		 }
	 }
	 
	 @Override
	 public void updateDiagramSettingsInFile(Path diagramPreferenceFilePath, List<DiagramSettings> allDiagramSettings) {
		 if(!internallyUpdatedDiagramSettingFiles) {
			 internallyUpdatedDiagramSettingFiles = true;
		 }
		 try {			
			Gson gson =  new GsonBuilder().setPrettyPrinting().registerTypeHierarchyAdapter(Collection.class, new DiagramSettingsJsonSerializer()).create();
			Type listType = new TypeToken<ArrayList<DiagramSettings>>() {}.getType();
			String strJson = gson.toJson(allDiagramSettings, listType);
			if(strJson != null) {
				PrintWriter out = new PrintWriter(diagramPreferenceFilePath.toString());
				out.write(strJson);
				out.flush();
				out.close();
			}
		 }
		 catch(Exception e) {
			 LogFileManager.getInstance().printError(e);
		 }
	 }
	 
	@Override
	public void onDiagramSettingsFileUpdated(String layoutSettingsFile, String fileURI, DiagramSettings diagramSettingsFromFile) {
		if(internallyUpdatedDiagramSettingFiles) {
			internallyUpdatedDiagramSettingFiles = false;
			 return;
		}
		List<ArtModelState> modelStates = getModelStatesWithDiagramSettings(fileURI, diagramSettingsFromFile.element);
		for (ArtModelState foundState : modelStates) {
			String diagramType = foundState.getDiagramType() != null ? foundState.getDiagramType().getShortDiagramName() : "";
			if (diagramType.equals("class") || foundState.hasModifiedDiagramSettings() ||foundState.isPendingForReopen() || foundState.getDiagramSettings().equals(diagramSettingsFromFile)) { 
				continue;
			}
			
			try {
				DiagramSettings loadedDiagramSettings = (DiagramSettings) diagramSettingsFromFile.clone();
				foundState.setLoadedDiagramSettings(loadedDiagramSettings);
			} catch (Exception e) {
				LogFileManager.getInstance().printError(e);
			}
			foundState.setDiagramSettings(diagramSettingsFromFile);
			openArtDiagram(fileURI, diagramType, foundState);
			
		}
	}
	 
	/**
	 * A state is kept when its element resolves to a Capsule, Class or Protocol with diagram
	 * settings whose element string equals context. That element string has the "::Name" form set
	 * by the owner-rename method.
	 */
	private List<ArtModelState> getModelStatesWithDiagramSettings(String fileURI, String context) {
	    List<GModelState> modelStates = ArtModelState.findModelStateWithURI(fileURI, null);
	    List<ArtModelState> foundStates = new ArrayList<>();

	    if (modelStates != null) {
	        for (GModelState gModelState : modelStates) {
	            if (!(gModelState instanceof ArtModelState)) {
	                continue;
	            }

	            ArtModelState artModelState = (ArtModelState) gModelState;
	            String elementURI = artModelState.getElementURI();
	            if (elementURI == null) {
	                continue;
	            }

	            if (languageServer == null) {
	                continue;
	            }

	            EObject element = languageServer.getElementEObject(elementURI);
	            if (!(element instanceof Capsule) && !(element instanceof com.hcl.rtistic.art.artlang.Class) && !(element instanceof Protocol)) {
	                continue;
	            }

	            if (artModelState.getDiagramSettings() == null) {
	                continue;
	            } else {
	                if (!artModelState.getDiagramSettings().element.equals(context)) {
	                    continue;
	                }
	            }

	            foundStates.add(artModelState);
	        }
	    }
	    return foundStates;
	}
	
	/**
	 * Maps the short name to an editor ID, where any name other than "state" or "structure" opens
	 * the class editor. The request goes to the client returned by the static
	 * ArtLanguageServer.getLangClient(). Nothing is sent when the element does not resolve to a
	 * NamedElement or the client is not an ArtLanguageClient.
	 */
	private void openArtDiagram(String fileURI, String diagram, ArtModelState foundState) {
		if(languageServer == null) {
			return;
		}
		String elementURI = foundState.getElementURI();
		EObject element = languageServer.getElementEObject(elementURI);
		if(element instanceof NamedElement) {
			DiagramElementAtLocation elementAtLocation = new DiagramElementAtLocation((NamedElement)element, elementURI);
			String editorID = null;
			if(diagram.equals("state")) {
				editorID = "art.state.diagram";
			}
			else if(diagram.equals("structure")) {
				editorID = "art.structure.diagram";
			}
			else {
				editorID = "art.class.diagram";
			}
			ArtOpenDiagramParameters artOpenDiagramParameters = new ArtOpenDiagramParameters (editorID, fileURI, elementAtLocation, true);
			LanguageClient client = ArtLanguageServer.getLangClient();
			if (client instanceof ArtLanguageClient) {
				ArtLanguageClient artLanguageClient = (ArtLanguageClient) client;
				artLanguageClient.sendOpenDiagramParameters(artOpenDiagramParameters);
			}
		}
	}
	
	/**
	 * Drops ".json" and the last two hyphen-separated segments of the name, then resolves the
	 * ".art" file two directories up. For example, "dir/sub/my-m-x-y.json" gives the URI of
	 * "dir/my-m.art", keeping hyphens that belong to the model name. A name without ".json" or
	 * with fewer than two hyphens in its base makes substring throw.
	 */
	private static String getArtFileUri(Path layoutFile) {
		String fileName = layoutFile.getFileName().toString();
		String baseName = fileName.substring(0, fileName.lastIndexOf(".json"));
		int lastHyphen = baseName.lastIndexOf('-');
		int secondToLastHyphen = baseName.lastIndexOf('-', lastHyphen - 1);
		String modelFileName = baseName.substring(0, secondToLastHyphen);
		String artFileName = modelFileName + ".art";
		Path artFile = layoutFile.getParent().getParent().resolve(artFileName);
		return artFile.toUri().toString();
	}
}
