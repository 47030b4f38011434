package com.hcl.rtistic.art.glsp.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.diagrams.LayoutSettingsJsonDeserializer;
import com.hcl.rtistic.art.diagrams.LayoutSettingsJsonSerializer;
import com.hcl.rtistic.art.glsp.StateDiagramConfiguration;
import com.hcl.rtistic.art.glsp.internal.toolpalette.ArtToolPaletteItemProvider;
import com.hcl.rtistic.art.glsp.server.actions.UpdateInternalTransitionAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.IDiagnosticPublishedListener;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsJsonSerializer;
import com.hcl.rtistic.art.message.LogFileManager;
import com.hcl.rtistic.cpp.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.graph.GGraph;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.graph.builder.impl.GGraphBuilder;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.actions.SaveModelAction;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;
import org.eclipse.glsp.server.features.toolpalette.PaletteItem;
import org.eclipse.glsp.server.features.validation.RequestMarkersAction;
import org.eclipse.glsp.server.layout.ServerLayoutKind;
import org.eclipse.glsp.server.types.GLSPServerException;
import org.eclipse.glsp.server.utils.ClientOptionsUtil;
import org.eclipse.glsp.server.utils.MapUtil;
import org.eclipse.xtext.resource.XtextResourceSet;

/**
 * This abstract class provides the implementation to load source model into graph 
 * starting from the scratch and creating diagram into client connect to the backend server
 * using graphical server protocol.
 *
 */
public abstract class ArtDiagramModelLoader implements SourceModelStorage, IDiagnosticPublishedListener {
	@Inject
	ArtLanguageServer languageServer;

	/**
	 * This diagramConfiguration object is used for overriding the ArtDiagramLoader
	 * class in toolPallete customization
	 */
	@Inject
	protected DiagramConfiguration diagramConfiguration;
	@Inject
	protected ArtModelState modelState;
	@Inject
	protected ActionDispatcher actionDispatcher;
	@Inject
	protected ArtLanguageAccess artLanguageAccess;
	@Inject
	protected ArtToolPaletteItemProvider toolPaletteItemProvider;
	protected AllRTSettings currentConfSettings; // it store the current configuration settings of folder like rts_generate_header_comment, language, type_free_messages & generated_source_directory etc
	
	//Counts for variables
	protected int nodeCount=0;
	protected int edgeCount=0;
	protected int graphCount=0;
	protected int labelCount=0;
	protected int capsuleCount=0;
	protected int protocolCount=0;
	protected int portnodeCount=0;
	protected int classCount=0;
	protected int structurediagramPortCount=0;
	protected int classdiagramPortCount=0;
	protected int classdiagramPartCount = 0;
	protected int classdiagramPortCompartmentCount=0;
	protected int classdiagramTriggerCount=0;
	protected int classdiagramTriggerCompartmentCount=0;
	protected int  classdiagramPartCompartmentCount=0;
	protected int classdiagramProtocolCompartmentCount=0;
	protected int classdiagramProtocolEventCount=0;
	
	protected ServerLayoutKind serverLayoutKind = ServerLayoutKind.AUTOMATIC;

	/**
	 * This method is used to update the modelstate with the new layout
	 * settings loaded from the file
	 * 
	 */
	protected void updateModelStateLayoutSettings(boolean isSettingReloadNeeded) {
		// need to update the diagtam configuration of layout kind in case of tool pallete customization.
		if(diagramConfiguration instanceof StateDiagramConfiguration) {
			((StateDiagramConfiguration)diagramConfiguration).setArtModelState(modelState);
			// Only a StateDiagramConfiguration changes the layout kind; with any other
			// configuration it stays at the AUTOMATIC default.
			serverLayoutKind = diagramConfiguration.getLayoutKind();
		}
		// The file is read only for manual layout, only when a reload is wanted, and only while no
		// layout settings have been loaded yet.
		if (serverLayoutKind == ServerLayoutKind.MANUAL && (isSettingReloadNeeded)
				&& modelState.getLoadedLayoutSettings() == null) {
			// layout settings are not available for this model
			// Load from file if available (set it to modelState)
			getUpdatedLayoutSettings(true);
		}
	}

	/**
	 * This method is overridden method of SourceModelStorage for loading source model into graph 
	 * starting from the scratch. The existing root element of source model
	 * will be updated and it will be created on client serer side.
	 * @param action
	 *        the container for a requested model
	 */
	public void loadSourceModel(RequestModelAction action) {
		try {
			File file = convertToFile(modelState);
			currentConfSettings = ConfigurationSettingsManager.getSavedSettings();
			// This must run before the graph is built, because setTrace reads it while the trace
			// of each element is set.
			modelState.setElementUriAtCommandInvokedLocation(getElementURIAtInvokedLocation());
			loadSourceModel(file,modelState,true).ifPresent(root -> {
				modelState.updateRoot(root);
				// A freshly loaded root always gets revision -1, whatever revision the previous
				// root had; the custom reload below instead adds one to the current revision.
				modelState.getRoot().setRevision(-1);
				// The flag is set only after the graph is fully built, so setTrace treats every
				// trace made during this build as part of the initial load and marks the element
				// at the invoked location as selected.
				modelState.setGraphLoadedFlag(true);
			});
			showValidationMarkers();
			// The listener is added on every call, each time the model is requested.
			languageServer.getClientMessageManager().addDiagnosticPublishedListener(this);
		} catch (Exception e) {
			// Gives an empty message when the exception carries none, so the log never shows ":
			// null".
			String msg = (e.getMessage()!=null?": "+e.getMessage():"");
			LogFileManager.getInstance().printToLog(System.Logger.Level.ERROR,msg,e);
		}
	}
	
	/**
	 * This method is used to load starting source model into new graph (New GModelRoot)which is to be synchronized on client side.
	 * 
	 * @param file
	 *        the class refers to the files and folders in the filesystem
	 * @param modelState
	 *        this store the state of opened model in Art editor.
	 * @param isSettingReloadNeeded 
	 *        this parameter specifies the boolean value set in case of setting of any elements need to be refresh/reload
	 * 
	 * @return  optionally specified model diagram root corresponding to the added elements in graphModel
	 */
	protected Optional<GModelRoot> loadSourceModel(File file, ArtModelState modelState, boolean isSettingReloadNeeded) {
	
		//Update all the element Counts to Zero
		nodeCount=0;
		edgeCount=0;
		graphCount=0;
		labelCount=0;
		structurediagramPortCount=0;
		capsuleCount=0;
		portnodeCount=0;
		classCount=0;
		protocolCount=0;
		classdiagramPortCount=0;
		classdiagramPartCount = 0;
		classdiagramPortCompartmentCount=0;
		classdiagramTriggerCount=0;
		classdiagramTriggerCompartmentCount=0;
		classdiagramPartCompartmentCount=0;
		classdiagramProtocolCompartmentCount=0;
		classdiagramProtocolEventCount=0;

		// create the graph root
		GGraph graph = createGraph();

		// Only Art files and C++ headers get content; any other file yields an empty graph, and
		// its counts are not copied to the model state.
		if (file.getAbsolutePath().endsWith(".art") || Utils.isHeaderFile(file.getAbsolutePath())) {
			Resource resource = null;
			XtextResourceSet resourceSet = null;
			URI resourceURI = modelState.getResourceURI();

			if (resourceURI != null) {
				resourceSet = languageServer.getXtextResourceSet(resourceURI);
				// getResource(uri, true) would try to load the header through a resource factory,
				// so headers go through getPlainResource instead.
				if (resourceSet != null && Utils.isHeaderFile(file.getAbsolutePath())) {
					// a C++ header is no Art file: a resource of its own holds the code snippets of its classes
					resource = getPlainResource(resourceSet, resourceURI);
				} else if (resourceSet != null) {
					resource = resourceSet.getResource(resourceURI, true);
				}

				// Without a resource set or resource the graph stays empty, but the reset counts
				// are still copied below.
				if (resource != null) {
					//populate/filter the graph with the required attributes
					buildGraphObject(graph,resource,resourceSet,isSettingReloadNeeded);
				}
			}

			updateModelStateCounts(modelState);
		}

		// The graph is never null here, so the returned Optional is always present.
		return Optional.ofNullable(graph);
	}

	/**
	 * This method is used for updating the model state 
	 * with the count of each element(like Capsule, Protocol etc) into graph.
	 */
	public void updateModelStateCounts(ArtModelState modelState) {
		modelState.setNodeCount(nodeCount);
		modelState.setEdgeCount(edgeCount);
		modelState.setLabelCount(labelCount);
		modelState.setGraphCount(graphCount);
		modelState.setCapsuleCount(capsuleCount);
		modelState.setClassCount(classCount);
		modelState.setPortNodeCount(portnodeCount);
		modelState.setProtocolCount(protocolCount);
		modelState.setStructurediagramPortCount(structurediagramPortCount);
		modelState.setClassdiagramPortCount(classdiagramPortCount);
		modelState.setClassdiagramPartCount(classdiagramPartCount);
		modelState.setClassdiagramPortCompartmentCount(classdiagramPortCompartmentCount);
		modelState.setClassdiagramTriggerCount(classdiagramTriggerCount);
		modelState.setClassdiagramTriggerCompartmentCount(classdiagramTriggerCompartmentCount);
		modelState.setClassdiagramPartCompartmentCount(classdiagramPartCompartmentCount);
		modelState.setClassdiagramProtocolCompartmentCount(classdiagramProtocolCompartmentCount);
		modelState.setClassdiagramProtocolEventCount(classdiagramProtocolEventCount);
	}

	/**
	 * Implementations fill the graph and raise the counters that updateModelStateCounts copies
	 * afterwards; the resource passed in is never null.
	 */
	protected abstract void buildGraphObject(GGraph diagram, Resource resource, XtextResourceSet resourceSet, boolean isSettingReloadNeeded);
	
	/**
	 * This method is used for getting updated diagram setting (Diagram preference) 
	 * from the stored file and setting it to the model state
	 * 
	 *
	 * @param isSettingsReloadNeeded 
	 *        whether the settings have to be reloaded even if the model state already has diagram settings
	 */
	protected void getUpdatedDiagramSettings(boolean isSettingsReloadNeeded) {
		// Existing settings are kept unless a reload is asked for.
		if (!isSettingsReloadNeeded && modelState.getDiagramSettings() != null) {
			return;
		}
		DiagramSettings diagramSettings = getDiagramSettingsFromFile();
		if (diagramSettings == null) {
			// Preference file is not available for this model 
			//creating a new DiagramSettings object and set it for the diagram state which will save it later.

			String elementURI = modelState.getElementURI();// root element of diagram, 
			//that can also be a capsule, class or protocol of state diagram
			if (elementURI == null) {
				// On this and the next early return the model state keeps whatever diagram
				// settings it had.
				return;
			}


			EObject element = languageServer.getElementEObject(elementURI);
			if (element == null) {
				return;
			}

			Resource resource = element.eResource();
			URI uri = resource.getURI();// get URI of any element of state diagram to get the absolute path of file
			String lastSegment = uri.lastSegment();//getting the last segment of URI(may be diretory,file etc)

			String elementName = AllRTMiscUtils.getFullyQualifiedName(element);
			// A new entry is matched later by the file name of the element's resource plus the
			// element's fully qualified name.
			diagramSettings = new DiagramSettings(lastSegment, elementName);
		}

		//set the updated diagramSettings to modelState
		modelState.setDiagramSettings(diagramSettings);
		
		try {
			// The loaded settings are a separate object from the editable ones, so later edits do
			// not change what was loaded.
			DiagramSettings loadedDiagramSettings = (DiagramSettings)diagramSettings.clone();
			modelState.setLoadedDiagramSettings(loadedDiagramSettings);
		} catch (CloneNotSupportedException e) {
			LogFileManager.getInstance().printError(e);
		}
	}

	/**
	 * This method is used for getting updated layout setting (Layout preference)
	 * from the given file and setting it to the modelState 
	 * and if not available then creating a new layout setting object for current element
	 * so we can write it to the preference file while saving the source model
	 * 
	 * @param isSettingsReloadNeeded 
	 *        whether the layout settings have to be reloaded; nothing is done otherwise
	 * */
	protected void getUpdatedLayoutSettings(boolean isSettingsReloadNeeded) {
		// Without a reload request nothing is read or changed.
		if (!isSettingsReloadNeeded) {
			return;
		}
		LayoutSettings layoutSettings = getLayoutSettingsFromFile();
		if (layoutSettings == null) {
			// Preference file is not available for this model 
			//creating a new Layout_Settings object and set that for diagram state 
			// which will save it later.
			String elementURI = modelState.getElementURI();// root element of layout diagram,
			if (elementURI == null) {
				return;
			}
			EObject element = languageServer.getElementEObject(elementURI);
			if (element == null) {
				return;
			}

			String elementName = AllRTMiscUtils.getFullyQualifiedName(element);
			// A new entry carries the fully qualified name as its context, which is what
			// getAllLayoutSettingsFromFile matches on.
			layoutSettings = new LayoutSettings(elementName, modelState.getDiagramType());
		}

		//set the updated layoutSettings to modelState
		modelState.setLayoutSettings(layoutSettings);
		try {
			// The loaded settings are a separate object from the editable ones.
			LayoutSettings loadedlayoutSettings = (LayoutSettings)layoutSettings.clone();
			modelState.setLoadedLayoutSettings(loadedlayoutSettings);
		} catch (CloneNotSupportedException e) {
			LogFileManager.getInstance().printError(e);
		}

	}
	
	/**
	 * This method is used for saving layout preference of source model(deafult and customized) 
	 * into the preference file of current diagram
	 * 
	 * This method  go through the modelstate before saving the 
	 * layout settings (Layout preference) and if any modification 
	 * then only save it otherwise no need to save it
	 * */
	private final void saveLayoutSettings() {
		// Both the write and the delete below are skipped unless the layout settings were
		// modified.
		if(!modelState.hasModifiedLayoutSettings()) {
			return; // nothing changed in diagram, so no need to save the layout preferences
		}
		
		String elementURI = modelState.getElementURI();// root element of state diagram, can also be a class of state diagram
		if (elementURI == null) {
			return;
		}
		EObject elementEObject = languageServer.getElementEObject(elementURI);
		if (elementEObject == null) {
			return;
		}
		// no layout settings in model state: remove the stored preference file
		// and its directory if that is left empty
		if (modelState.getLayoutSettings() == null) {
			
			Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(elementEObject, elementURI, modelState.getDiagramType(), false);
			// Delete the file at the path, if it is present
			if (layoutPreferenceFilePath != null) {
				File layoutPreferenceFileObj = new File(layoutPreferenceFilePath.toString());
				if (layoutPreferenceFileObj.exists()) {

					try {
						Files.delete(layoutPreferenceFilePath);
						modelState.setLoadedLayoutSettings(null);
						// After the file is removed, the current palette items are sent again to
						// the client.
						List<PaletteItem> items = toolPaletteItemProvider.getItems(new HashMap<String, String>());
						this.actionDispatcher
								.dispatch(new UpdateInternalTransitionAction(items, new ArrayList<>(), new ArrayList<>()));
					} catch (Exception e) {
						LogFileManager.getInstance().printError(e);
					}
				}
			}
			try {
				Path layoutPreferenceFileDirectory = languageServer.getLayoutPreferenceFileDirectory(elementURI);
				if (layoutPreferenceFileDirectory != null) {
					File layoutPreferenceFileDirectoryObj = new File(
							layoutPreferenceFileDirectory.toString());
					// The directory is removed only when it exists, the file is gone and nothing
					// else is left in it.
					if (layoutPreferenceFileDirectoryObj.exists() && !Files.exists(layoutPreferenceFilePath)
							&& !Files.list(layoutPreferenceFileDirectory).findAny().isPresent()) {
						Files.delete(layoutPreferenceFileDirectory);
					}
				}
			} catch (Exception e) {
				LogFileManager.getInstance().printError(e);
			}
			return;
		}
		
		
		// The file is written with a list holding only the current diagram's layout settings.
		List<LayoutSettings> allLayoutSettings = new ArrayList<>();
		allLayoutSettings.add(modelState.getLayoutSettings());
		 try {
			 Path layoutPreferenceFileDirectory = languageServer.getLayoutPreferenceFileDirectory(elementURI);
			 Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(elementEObject, elementURI, modelState.getDiagramType(), false);

				if (layoutPreferenceFileDirectory != null && layoutPreferenceFilePath != null) {
					boolean layoutPreferenceFileDirectoryExists = false;

					File layoutPreferenceFileDirectoryFileObj = new File(layoutPreferenceFileDirectory.toString());
					if (layoutPreferenceFileDirectoryFileObj.exists()) {
						layoutPreferenceFileDirectoryExists = true;
					} else {
						// mkdir creates only the last directory level; if it fails, nothing is
						// written and no error is logged.
						layoutPreferenceFileDirectoryExists = layoutPreferenceFileDirectoryFileObj.mkdir();
					}

					if (layoutPreferenceFileDirectoryExists) {

						Gson gson = new GsonBuilder().setPrettyPrinting().registerTypeHierarchyAdapter(Collection.class,
								new LayoutSettingsJsonSerializer()).create();
						Type listType = new TypeToken<ArrayList<LayoutSettings>>() {}.getType();
						String strJson = gson.toJson(allLayoutSettings, listType);
						// Existence is checked before the PrintWriter runs, because the
						// PrintWriter creates the file.
						boolean needToCreateFile = true;
						if(layoutPreferenceFilePath.toFile().exists())
							needToCreateFile = false;
						
						// The PrintWriter replaces any earlier content of the file.
						PrintWriter out = new PrintWriter(layoutPreferenceFilePath.toString());
						out.write(strJson);
						out.flush();
						out.close();
						// After a successful write the loaded settings are reset to a copy of what
						// was saved.
						LayoutSettings loadedlayoutSettings = (LayoutSettings)modelState.getLayoutSettings().clone();
						modelState.setLoadedLayoutSettings(loadedlayoutSettings);
						
						// The palette is sent to the client again only when this save created the
						// file.
						if(needToCreateFile) {
							List<PaletteItem> itmes = toolPaletteItemProvider.getItems(new HashMap<String, String>());
							this.actionDispatcher
								.dispatch(new UpdateInternalTransitionAction(itmes, new ArrayList<>(), new ArrayList<>()));
						}
					}
				}
		 } catch(Exception e){
			LogFileManager.getInstance().printError(e);
		}
	}

	/**
	 * 
	 * This method is used to get the all Layout settings (Layout preference)
	 * from the file and index of particular layoutsetting of given element,
	 * returns null if layout settings file not found
	 * 
	 * Return list of layout settings if file found; if layout setting
	 * is not available for given capsule/class the index is left unchanged
	 * 
	 * @param index
	 *        the index of particular layoutsetting of given element
	 *        
	 * @param elementEObject
	 *        current element of layout preference
	 * */
	public List<LayoutSettings> getAllLayoutSettingsFromFile(AtomicInteger index, EObject elementEObject) {
		ArtDiagramType diagramType = modelState.getDiagramType();

		// The path comes from the given element, not from the model state's element URI.
		Path layoutSettingsFile = languageServer.getLayoutPreferenceFilePath(elementEObject, AllRTMiscUtils.getElementURI(elementEObject), diagramType, false);
		if (layoutSettingsFile == null) {
			return null;
		}
		List<LayoutSettings> layoutSettings = null;
		try {
			FileReader fileReader = new FileReader(layoutSettingsFile.toString());
			Gson g = new GsonBuilder().registerTypeAdapter(Layout.class, new LayoutSettingsJsonDeserializer()).create();
			JsonReader jsonReader = new JsonReader(fileReader);
			Type listType = new TypeToken<ArrayList<LayoutSettings>>() {}.getType();
			layoutSettings = g.fromJson(jsonReader, listType);
			fileReader.close();
		} catch (Exception e) {
			// missing or unreadable file: no layout settings
		}

		if (layoutSettings != null && index != null) {
			EObject container = elementEObject;
			String name = null;
			// Only a capsule, class or protocol yields a name; for any other element the name
			// stays null and no entry can match.
			if (container instanceof Capsule || container instanceof com.hcl.rtistic.art.artlang.Class || container instanceof Protocol) {
				name = AllRTMiscUtils.getFullyQualifiedName(container);
			}

			// Get element context from state diagram and match it with the context of layout diagram to set the index of element which needed to be loaded
			// if the context is same, then load this one to diagram like we can have XYZ context for state diagram of capsule XYZ and 
			// we want its layout context too but we need to select exact same one for which we have created state diagram

			int i = 0;
			// The first entry whose context equals the name wins; without a match the index keeps
			// the caller's value.
			for (LayoutSettings d : layoutSettings) {
				if (d.context != null && d.context.equals(name)) {
					index.set(i);
					return layoutSettings;
				}
				++i;
			}
			return layoutSettings;
		}
		return layoutSettings;
	}

	/**
	 * This method is used to get the layout settings (Layout preference)
	 * from the stored file
	 * and returns null if layout settings file not found or if layout setting
	 * is not available for given capsule/class
	 * */
	public LayoutSettings getLayoutSettingsFromFile() {
		// -1 marks that no entry matched.
		AtomicInteger index = new AtomicInteger(-1);
		
		String elementURI = modelState.getElementURI();// root element of state diagram, can also be a class of state diagram
		if (elementURI == null) {
			return null;
		}
		EObject elementEObject = languageServer.getElementEObject(elementURI);
		if (elementEObject == null) {
			return null;
		}
		List<LayoutSettings> layoutSettings = getAllLayoutSettingsFromFile(index, elementEObject);
		if (layoutSettings == null) {
			return null;
		}

		// The list may exist without an entry for this element.
		if (index.get() == -1) {
			return null;
		}

		return layoutSettings.get(index.get());
	}
	
	/**
	 * This method is used for loading the graph for the given custom model state
	 * 
	 * @param customModelState
	 * 
	 * */
	public void loadSourceModelForCustomModelState(ArtModelState customModelState,boolean diagramValidationNeeded) {
		File file = convertToFile(customModelState);
		currentConfSettings = ConfigurationSettingsManager.getSavedSettings();
		//for custom model state, no need to update setting because setting is loaded from the file it self with the current visible model state
		boolean isSettingReloadNeeded = !customModelState.isDirty();
		loadSourceModel(file,customModelState,isSettingReloadNeeded).ifPresent(root -> {
			customModelState.updateRoot(root);
			// The revision goes up by one from the current root, e.g. 4 becomes 5.
			customModelState.getRoot().setRevision(customModelState.getRoot().getRevision()+1);
		});
		if(diagramValidationNeeded) {
			showValidationMarkers();
		}
	}
	
	private String getElementURIAtInvokedLocation() {
		Optional<String> option = MapUtil.getValue(modelState.getClientOptions(),ArtDiagramUtils.ELEMENT_URI_AT_LOCATION);
		if(option.isPresent()) {
			String uri = option.get();
			if(uri!=null) {
				return uri; // return the uri for element to be selected at its invoked location by context menu
			}
		}
		// With no option present an empty string is returned instead of null.
		return "";
	}
	
	private GGraph createGraph() {
		// Post-increment: the first graph gets the id "graph0" and graphCount becomes 1.
		GGraphBuilder gGraphBuilder = new GGraphBuilder().id("graph" + Integer.toString(graphCount++));
		GGraph graph = gGraphBuilder.type("graph").build();
		return graph;
	}

	protected GLabel createLabel(GModelElement parent, String name, String id, String suffix) {
		// labelCount goes up even when an id is given, so generated label numbers can skip, e.g.
		// label0 then label2.
		String defaultId = "label" + labelCount++;
		if (id != null) {
			defaultId = id;
		}
		GLabelBuilder gLabelBuilder = new GLabelBuilder().id(defaultId).text(name).type("label").addArgument("suffix", suffix);
		GLabel gLabel = gLabelBuilder.build();
		gLabel.setParent(parent);
		return gLabel;
	}
	
	/**
	 * A given URI takes precedence over the URI of the EObject.
	 */
	protected void setTrace(GModelElement modelElement, EObject p, String uri) {
		if (uri != null) {
			setTrace(modelElement, uri);
		} else {
			setTrace(modelElement, p);
		}

	}

	protected void setTrace(GModelElement modelElement, EObject p) {
		String uri = EcoreUtil.getURI(p).toString();
		setTrace(modelElement, uri);
	}

	protected void setTrace(GModelElement modelElement, String uri) {
		modelElement.setTrace(uri);
		// Selection marking happens only while the graph is first loading, not when the graph is
		// rebuilt later.
		if(!modelState.getGraphLoadedFlag()) {
			// graph is loading (not setting only changed by user)
			String invokedUri = modelState.getElementUriAtCommandInvokedLocation();
			if(invokedUri!=null) {
				if(invokedUri.equals(uri)) {
					// we need to mark it as select element
					modelElement.getCssClasses().add("selectedElement");
					// The ids are collected so the client can expand the selected elements after
					// the graph is created.
					modelState.getSelectedElementIds().add(modelElement.getId());// add to expand them too after the graph is created by client
				}
			}
		}
	}
	
	protected void assignColorProperty(NamedElement e,GModelElement element ) {
		
		// A missing property or a property without a value leaves the element's color argument
		// untouched.
		Optional<Property> colorProperty = Optional.ofNullable(AllRTModelUtils._NamedElement.getProperty(e,AllRTProperties.COLOR));
		if(colorProperty.isPresent()) {
			Optional<String> value = Optional.ofNullable(colorProperty.get().getValue()); // handling null error in case of hexa property
			if(value.isPresent()) {
				String colorValue = value.get();
				if(ArtDiagramUtils.isValidHexaColorCode(colorValue)) {
					// A valid color is stored with its quotes removed; an invalid one is stored as
					// an empty string.
					element.getArgs().put(AllRTProperties.COLOR,colorValue.replaceAll("\"",""));
				} else {
					element.getArgs().put(AllRTProperties.COLOR,"");
				}
			}
		}
	}
	
	protected String getPortLabelSuffix(Port p) {
		String protocolName = AllRTMiscUtils.getNameFromReference(p,p.getType());
		
		// check for multiplicity
		String portMultiplicity="";
		String codeMultiplicity = p.getCodeMultiplicity();
		if(codeMultiplicity!=null && !codeMultiplicity.trim().equals("")) {
			portMultiplicity = " [`"+codeMultiplicity+"`]";
		} else {
			portMultiplicity=p.getUpper() > 1 ? " [" + p.getUpper() + "]" : "";
		}
		
		String portLabelSuffix = null;
		// A conjugated port is marked with "~", e.g. a conjugated port typed by P with upper bound
		// 4 gives "~ : P [4]".
		if(p.isConjugated()) {
			portLabelSuffix = "~ : "+protocolName + portMultiplicity;
		} else {
			portLabelSuffix =" : "+protocolName + portMultiplicity;
		}
		return portLabelSuffix;
	}

	/**
	 * This method is used to get the diagram settings (diagram preference)
	 * from the stored file against current root element opened of diagram, 
	 * if capsule/protocol not available return null
	 */
	public DiagramSettings getDiagramSettingsFromFile() {
		AtomicInteger index = new AtomicInteger(-1);
		
		List<DiagramSettings> diagramSettings = getAllDiagramSettingsFromFile(index);
		// When the list is null the index stays -1, so get is never called on null.
		if (index.get() == -1) {
			return null;
		}
		return diagramSettings.get(index.get());
	}
	
	/**
	 * This method is used to get all diagram settings (Diagram preference) from the file 
	 * and index of particular diagramsetting of given element; returns null if the element
	 * or the preference file path is not available
	 * @param index
	 * 		particular diagramsetting of given element
	 */
	public List<DiagramSettings> getAllDiagramSettingsFromFile(AtomicInteger index) {
		String elementURI = modelState.getElementURI();// root element of state diagram, can also be a capsule/class/protocol of state diagram
		if (elementURI == null) {
			return null;
		}
		EObject element = languageServer.getElementEObject(elementURI);
		if (element == null) {
			return null;
		}
		Path dpfp = languageServer.getDiagramPreferenceFilePath(elementURI);
		if (dpfp == null) {
			return null;
		}
		String diagramPreferenceFilePath = dpfp.toString();

		List<DiagramSettings> diagramSettings = null;
		try {
			FileReader fileReader = new FileReader(diagramPreferenceFilePath);
			Gson g = new Gson();
			JsonReader jsonReader = new JsonReader(fileReader);
			Type listType = new TypeToken<ArrayList<DiagramSettings>>() {}.getType();
			diagramSettings = g.fromJson(jsonReader, listType);
			fileReader.close();
		} catch (Exception e) {
			// missing or unreadable file: start with an empty list
		}
		// An unreadable or missing file counts as an empty list, so a caller can append to it.
		if (diagramSettings == null) {
			diagramSettings = new ArrayList<>();
		}
		if (index != null) {
			Resource resource = element.eResource();
			URI uri = resource.getURI();// get URI of any element of state diagram to get the absolute path of file
			String lastSegment = uri.lastSegment();

			String elementName = AllRTMiscUtils.getFullyQualifiedName(element);

			int i = 0;
			for (DiagramSettings d : diagramSettings) {
				// An entry matches only when both the file name and the fully qualified element
				// name are equal; the first match wins.
				if (d.file != null && d.file.equals(lastSegment) && d.element != null && d.element.equals(elementName)) {
					index.set(i);
					return diagramSettings;
				}
				++i;
			}
			return diagramSettings;
		}
		return diagramSettings;
	}
	
	/**
	 * Send the request to client to show the validation markers for the graph.
	 */
	protected void showValidationMarkers() {
		// The client is asked to request markers; the markers themselves are not sent from here.
		actionDispatcher.dispatch(new RequestMarkersAction());
	}
	
	
	/**
	 * This method is to override the method of DiagnosticPublishedListener class
	 */
	@Override
	public void diagnosticsPublished() {
		// The markers are refreshed each time new diagnostics are published.
		showValidationMarkers();
	}
	
	protected File convertToFile(ArtModelState modelState) {
		// Throws a GLSPServerException when the source URI is not a file; the
		// loadSourceModel(action) caller catches it and logs it.
		return GLSPServerException.getOrThrow(ClientOptionsUtil.getSourceUriAsFile(modelState.getClientOptions()),
				"Invalid file URI:" + ClientOptionsUtil.getSourceUri(modelState.getClientOptions()));
	}
	
	/**
	 * This method is to override the saveSourceModel method of GLSP SourceModelStorage class for saving new changes to source model.
	 */
	public void saveSourceModel(SaveModelAction action) {
		// Save all diagram settings in the diagram preference file
		saveDiagramSettings();

		// Save all layout settings in the layout preference file
		saveLayoutSettings();
		
		//update the model state saveIsDone flag
		modelState.saveIsDone();
	}
	
	/**
	 * This method is used for saving diagram preference into the preference file of current diagram
	 * 
	 * This method  go through the modelstate before saving the diagram settings (diagram preference) 
	 * and if any modification then only save it otherwise no need to save it
	 * */
	private final void saveDiagramSettings() {
		// Without diagram settings in the model state nothing is saved and no file is removed.
		if (modelState.getDiagramSettings() == null) {
			return; // no diagram settings for this file
		}
		
		if(!modelState.hasModifiedDiagramSettings()) {
			return; // nothing changed in diagram, so no need to save the diagram preferences
		}

		String elementURI = modelState.getElementURI();
		if (elementURI == null) {
			return;
		}

		EObject element = languageServer.getElementEObject(elementURI);
		if (element == null) {
			return;
		}
		
		AtomicInteger index = new AtomicInteger(-1);
		List<DiagramSettings> allDiagramSettings = getAllDiagramSettingsFromFile(index);
		if (allDiagramSettings == null) {
			return;
		}

		DiagramSettings diagramSettings = null;
		// A missing entry is appended and the index points to it, e.g. a list of 2 entries gets
		// index 2.
		if (index.get() == -1) {
			Resource resource = element.eResource();
			URI uri = resource.getURI();// get URI of any element of state diagram to get the
										// absolute path of file
			String lastSegment = uri.lastSegment();
			String elementName = AllRTMiscUtils.getFullyQualifiedName(element);
			diagramSettings = new DiagramSettings(lastSegment, elementName);
			allDiagramSettings.add(diagramSettings);
			index.set(allDiagramSettings.size() - 1);
		} else {
			diagramSettings = allDiagramSettings.get(index.get());
		}
		
		//if no change no need to save the diagram setting again
		if(modelState.getDiagramSettings().equals(diagramSettings)) {
			return;
		}

		// The model state's settings replace the matched or appended entry in place.
		allDiagramSettings.set(index.get(), modelState.getDiagramSettings());

		// An empty settings list removes the preference file instead of writing it
		try {
			Path diagramPreferenceFileDirectory = languageServer.getDiagramPreferenceFileDirectory(elementURI);
			Path diagramPreferenceFilePath = languageServer.getDiagramPreferenceFilePath(elementURI);
			if (diagramPreferenceFileDirectory != null && diagramPreferenceFilePath != null) {
				boolean diagramPreferenceFileDirectoryExists = false;

				File diagramPreferenceFileDirectoryFileObj = new File(
						diagramPreferenceFileDirectory.toString());
				// mkdir creates only the last level of the directory.
				if (diagramPreferenceFileDirectoryFileObj.exists()) {
					diagramPreferenceFileDirectoryExists = true;
				} else {
					diagramPreferenceFileDirectoryExists = diagramPreferenceFileDirectoryFileObj.mkdir();
				}
				
				if (diagramPreferenceFileDirectoryExists) {
					GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting().registerTypeHierarchyAdapter(
							Collection.class, new DiagramSettingsJsonSerializer());
					Gson gson = gsonBuilder.create();
					Type listType = new TypeToken<ArrayList<DiagramSettings>>() {}.getType();
					String strJson = gson.toJson(allDiagramSettings, listType);
					// The file is deleted only when it exists as a regular entry (links are not
					// followed) and is writable; in any other case the JSON, even "[]", is
					// written.
					if ("[]".equals(strJson) && Files.exists(diagramPreferenceFilePath, LinkOption.NOFOLLOW_LINKS)
							&& Files.isWritable(diagramPreferenceFilePath)) {
						Files.delete(diagramPreferenceFilePath);
					} else {
						PrintWriter out = new PrintWriter(diagramPreferenceFilePath.toString());
						out.write(strJson);
						out.flush();
						out.close();
						
						final DiagramSettings modelStateDiagramSettings = modelState.getDiagramSettings();
						if (modelStateDiagramSettings != null) {
							// The loaded settings are refreshed only after a write, not after the
							// file is deleted.
							DiagramSettings loadedDiagramSettings = (DiagramSettings)modelStateDiagramSettings.clone();
							modelState.setLoadedDiagramSettings(loadedDiagramSettings);
						}
					}
				}
			}
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
		}
	}
	
	/**
	 * This method is to get state diagram preferences from the json object entity.
	 * @param obj
	 *        the object is used to include the diagram preferences related to state diagram.
	 * 
	 * @return optionally specified ConcurrentHashMap based on the object passed as method's parameter.
	 */
	public ConcurrentHashMap<String, ConcurrentHashMap<String, String>> getStateDiagramPreferenceMap(JsonObject obj){
		
		try {
			JsonElement jsonElements = obj.get("state_diagram_preferences");
			// A missing key gives null, just as any parse error below does.
			if(jsonElements == null)return null;
			Gson gson = new Gson();
			Type type = new TypeToken<ConcurrentHashMap<String, ConcurrentHashMap<String, String>>> () {}.getType();
			ConcurrentHashMap<String, ConcurrentHashMap<String, String>> map = gson.fromJson(jsonElements, type);
			return map;
		} catch (Exception e) {
			
			return null;
		}
		
	}
	
	/**
	 * This method is to get expand map from the json object entity w.r.t node's id which may be capsule or subsystem nodes, protocol node, base protocol node, etc.
	 * @param tagName
	 *        this store the tag stored in string format which is needed to identify the node id or types of nodes.
	 * @param obj
	 *        this json object used to get the specific details corresponding to node id for which the its expand status needs to be checked.

	 * @return optionally specified ConcurrentHashMap which is prepared by adding the expand status of the node whose id is given as method's param.
	 * 
	 */
	public ConcurrentHashMap<String, HashSet<String>>  getExpandMap(String tagName, JsonObject obj){
		
		try {
			JsonElement jsonNestedCapsules = obj.get(tagName);
			// A missing tag gives null, just as any parse error below does.
			if(jsonNestedCapsules == null)return null;
			Gson gson = new Gson();
			Type type = new TypeToken<ConcurrentHashMap<String, HashSet<String>>> () {}.getType();
			ConcurrentHashMap<String, HashSet<String>> nestedCapsuleSubsystemMapExp = gson.fromJson(jsonNestedCapsules, type);
			return nestedCapsuleSubsystemMapExp;
		} catch (Exception e) {
			
			return null;
		}
		
	}

	/**
	 * The resource of a C++ header (or of a class in it) in the resource set, added as a plain resource when missing:
	 * no resource factory serves headers.
	 */
	protected static Resource getPlainResource(ResourceSet resourceSet, URI uri) {
		// false means the resource is only looked up and never loaded.
		Resource resource = resourceSet.getResource(uri, false);
		if (resource == null) {
			// An empty plain resource is added to the set so later lookups return the same
			// resource.
			resource = new ResourceImpl(uri);
			resourceSet.getResources().add(resource);
		}
		return resource;
	}
}
