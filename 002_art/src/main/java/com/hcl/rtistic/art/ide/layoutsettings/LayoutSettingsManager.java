/*
 * Rewrites the JSON layout settings files of diagrams when a model element is renamed, so that
 * layouts keep pointing at the element under its new name. isRenameInteresting classifies the
 * renamed element and, while the model still has the old names, works out which files and which
 * strings must change, packing the result into one of the NameChangeData holders. combineChanges
 * folds two successive renames of the same element into one pending change. processChange later
 * dispatches on the holder type, applies each edit through the diagram server, and then records
 * the rename on the model command stack. Every file is parsed by getLayoutSettingsFromFile.
 */
package com.hcl.rtistic.art.ide.layoutsettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTMiscUtils.ElementURIandFQN;
import com.hcl.rtistic.art.AllRTModelUtils._Capsule;
import com.hcl.rtistic.art.AllRTModelUtils._InheritableElement;
import com.hcl.rtistic.art.AllRTModelUtils._StateMachine;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.Choice;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.ExitPoint;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.Junction;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Protocol;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.Vertex;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.diagrams.Layout;
import com.hcl.rtistic.art.diagrams.Layout.ElementIdentifier;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.diagrams.LayoutSettingsJsonDeserializer;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.ArtNameChangeListener;
import com.hcl.rtistic.art.ide.IArtFileChangeListener.InterestingElementChange;
import com.hcl.rtistic.art.ide.IArtFileChangeListener.InterestingGeneralChange;
import com.hcl.rtistic.art.ide.IDiagramServer;
import com.hcl.rtistic.art.ide.IDiagramServer.LayoutSettingsUpdater;
import com.hcl.rtistic.art.ide.command.StringResultCommand;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Layout settings manager locates layout settings referencing to an element and updates
 * them if the element is renamed
 *
 */
public class LayoutSettingsManager extends ArtNameChangeListener {
	/**
	 * Used to list the workspace projects, to resolve element URIs to EObjects, and to find the
	 * layout preference file of an element for a given diagram type.
	 */
	private ArtLanguageServer languageServer; 
	/**
	 * Receives every layout edit and diagram reopen; the update methods skip writing when it is
	 * null.
	 */
	private IDiagramServer diagramServer;	
	/**
	 * Only set through the setter, not the constructor, but the part/port and capsule computations
	 * call it, so it must be set before those renames are checked.
	 */
	private ArtLanguageAccess artLanguageAccess;
	
	public void setArtLanguageAccess(ArtLanguageAccess artLanguageAccess) {
		this.artLanguageAccess = artLanguageAccess;
	}
	
	// Data holder classes for potential candidates for change processing.
	
	/**
	 *  A data holder class for a renamed element and its layout settings file
	 */
	private static class NameChangeData {
		/**
		 * Name the element will have after the rename; combineChanges may overwrite it on existing
		 * holders.
		 */
		String newName;
		/**
		 * Element being renamed; its getName() is read as the old name when updates are applied.
		 */
		NamedElement renamedElement;
		/**
		 * The single file to update for a plain rename; the subclasses are built with null here
		 * and keep their file sets in their own fields.
		 */
		Path layoutSettingsFilePath;
		
		public NameChangeData(String newName, NamedElement renamedElement, Path layoutSettingsFilePath) {
			this.newName = newName;
			this.renamedElement = renamedElement;
			this.layoutSettingsFilePath = layoutSettingsFilePath;
		}
		
		/**
		 * Factory that combineChanges calls on the newer data, so the merged holder keeps the
		 * newer holder's runtime subclass; subclass collections start empty and are filled by the
		 * caller.
		 */
		public NameChangeData create(String newName, NamedElement renamedElement, Path layoutSettingsFilePath) {
			return new NameChangeData(newName, renamedElement, layoutSettingsFilePath);
		}
	}
	
	/**
	 *  A data holder class for Port and Part.
	 */
	private static class PartOrPortNameChangeData extends NameChangeData {
		
		/**
		 * Per layout file, per context capsule (URI and fully qualified name), a map from an old
		 * dot-separated part/port path as written in the file to its renamed path.
		 */
		Map<Path, Map<ElementURIandFQN, Map<String, String>>> affectedLayoutSettings = new HashMap<>();

		public PartOrPortNameChangeData(String newName, NamedElement renamedElement,
				Path layoutSettingsFilePath) {
			super(newName, renamedElement, layoutSettingsFilePath);
		}
		
		@Override
		public NameChangeData create(String newName, NamedElement renamedElement, Path layoutSettingsFilePath) {
			return new PartOrPortNameChangeData(newName, renamedElement, layoutSettingsFilePath);

		}
	}
	
	/**
	 *  A data holder class for Class, Capsule and Protocol.
	 */
	private static class MultiLayoutSettingsNameChangeData extends NameChangeData {
		
		/**
		 * Files whose layouts or context may name the class, capsule or protocol: its own diagrams
		 * plus class diagrams of related elements.
		 */
		List<Path> layoutSettingFilesToUpdate = new ArrayList<>();

		public MultiLayoutSettingsNameChangeData(String newName, NamedElement renamedElement,
				Path layoutSettingsFilePath) {
			super(newName, renamedElement, layoutSettingsFilePath);
		}
		
		@Override
		public NameChangeData create(String newName, NamedElement renamedElement, Path layoutSettingsFilePath) {
			return new MultiLayoutSettingsNameChangeData(newName, renamedElement, layoutSettingsFilePath);

		}
	}
	
	/**
	 *  A data holder class for Vertex and Transition.
	 */
	private static class CapsuleVertexOrTransitionNameChangeData extends NameChangeData {
		
		/**
		 * One plain entry per state diagram file to rewrite: the owner capsule's own file and
		 * those of inheriting capsules.
		 */
		List<NameChangeData> potentiallyAffected = new ArrayList<>();

		public CapsuleVertexOrTransitionNameChangeData(String newName, NamedElement renamedElement,
				Path layoutSettingsFilePath) {
			super(newName, renamedElement, layoutSettingsFilePath);
		}
		
		@Override
		public CapsuleVertexOrTransitionNameChangeData create(String newName, NamedElement renamedElement, Path layoutSettingsFilePath) {
					return new CapsuleVertexOrTransitionNameChangeData(newName, renamedElement, layoutSettingsFilePath);
		}
	}
	
	public LayoutSettingsManager(IDiagramServer diagramServer, ArtLanguageServer languageServer) {
		this.diagramServer = diagramServer;
		this.languageServer = languageServer;
	}
	
	/**
	 * Update the layout settings file with the renamed element
	 * @param newElementName
	 * @param oldElement
	 * @param layoutSettingsFilePath
	 * @param elementURI
	 * @param fileURI
	 */
	private void updateLayoutSettingsForElement(String newElementName, NamedElement oldElement, Path layoutSettingsFilePath, String elementURI, URI fileURI) {
		// Null means no layout file was located for the element, so there is nothing to rewrite.
		if (layoutSettingsFilePath == null) {
			return;
		}
		
		// A null context element makes the reader return the first settings entry in the file.
		LayoutSettings layoutSettingsFromFile = getLayoutSettingsFromFile(null, layoutSettingsFilePath.toString());

		if(layoutSettingsFromFile == null) {
			return;
		}
		
		
		// The element's current name is taken as the old name that layouts still hold.
		String elementOldName = oldElement.getName();
		
		// Matches only layouts whose element string equals the old name as a whole, so longer
		// paths that merely contain the name are left unchanged.
		LayoutSettingsUpdater layoutSettingsUpdater = ls -> {
			for (Layout layout : ls.layouts) {
				if (layout.element != null && layout.element.equals(elementOldName)) {
					layout.element = newElementName;
				}
			}
		};

		if (diagramServer != null) {
			diagramServer.updateLayoutSettingsInModelStateAndFile(layoutSettingsFromFile, 
					layoutSettingsFilePath, layoutSettingsUpdater, null);
		}
		
	}
	
	/**
	 * Update the layout settings file with the renamed element
	 * @param newElementName
	 * @param oldElement
	 * @param layoutSettingsFilePath
	 * @param elementURI
	 * @param fileURI
	 */
	private void updateLayoutSettingsForVertexOrTransition(String newElementName, NamedElement oldElement, Path layoutSettingsFilePath, String elementURI, URI fileURI) {
		if (layoutSettingsFilePath == null) {
			return;
		}
		
		LayoutSettings layoutSettingsFromFile = getLayoutSettingsFromFile(null, layoutSettingsFilePath.toString());

		if(layoutSettingsFromFile == null) {
			return;
		}
		
		// The "::"-separated path of the element inside its state machine, which is the prefix
		// that state diagram layouts use for it and for anything nested in it.
		String hierarchyName = _StateMachine.getQualifiedNameWithinStateMachine(oldElement);
		
		// Plain string entries name vertices; identifier entries carry a source and a target path,
		// and both are rewritten because either end may lie under the renamed element.
		LayoutSettingsUpdater layoutSettingsUpdater = ls -> {
			for (Layout layout : ls.layouts) {
				if (layout.element instanceof String) {
					layout.element = getRenamedPath((String) layout.element, hierarchyName, newElementName);
				} else if (layout.element instanceof ElementIdentifier) {
					ElementIdentifier id = (ElementIdentifier) layout.element;
					id.source = getRenamedPath(id.source, hierarchyName, newElementName);
					id.target = getRenamedPath(id.target, hierarchyName, newElementName);
				}
			}
		};
		
		if (diagramServer != null) {
			diagramServer.updateLayoutSettingsInModelStateAndFile(layoutSettingsFromFile, 
					layoutSettingsFilePath, layoutSettingsUpdater, null);
		}

	}


	/**
	 * Get the path starting with the hierarchy name and replace the component at which the
	 * hierarchy name ends with the new name
	 * @param currentPath
	 * @param hierarchyName
	 * @param newElementName
	 * @return
	 */
	private String getRenamedPath(String currentPath, String hierarchyName, String newElementName) {
		// A quick textual prefix test first; the loop below then requires the prefix to end
		// exactly at a "::" component boundary.
		if (currentPath == null || !currentPath.startsWith(hierarchyName)) {
			return currentPath;
		}
		
		// Example: path "Top::Idle::t1", hierarchy "Top::Idle", new name "Ready". At "Top" the
		// built prefix does not match; at "Top::Idle" it does, so component 1 becomes "Ready" and
		// "Top::Ready::t1" is returned.
		String [] elements = currentPath.split("::");
		String s = "";
		int i = 0;
		for (String e : elements) {
			if ((s + e).equals(hierarchyName)) {
				elements[i] = newElementName;
				return String.join("::", elements);
			}
			
			// The built prefix gains a trailing separator so it lines up with the next component;
			// a path like "Top::Idle2" passes the startsWith test but never matches here and is
			// returned unchanged.
			s += (e + "::");
			i++;
		}
		
		return currentPath;
	}
    /**
     * Resolve a dot-separated part/port path for a context capsule starting with a part or port with the specified elementURI.
     * Return the new path if the element is found in the path, otherwise return null.
     * @param layoutElement A dot-separated part/port path for a context capsule
     * @param contextCapsule A context capsule
     * @param partOrPort A part or port being renamed
     * @param elementURI The URI of the part or port being renamed
     * @param newName The new name of the part/port being renamed
     * @return
     */
	private String resolveRenamedPath(String layoutElement, Capsule contextCapsule, NamedElement partOrPort, String elementURI, String newName) {
		// Empty or missing paths cannot name the element.
		if (layoutElement == null || layoutElement.isEmpty()) {
			return null;
		}
		
        // Skip paths that do not contain the element name
        if (!layoutElement.contains(partOrPort.getName())) {
        	return null;
        }

        // Set only when the segment whose URI equals elementURI has been replaced.
        boolean matchFound = false;
		
		// Walk cursor: starts at the file's context capsule and moves to each matched part's type,
		// so each segment is resolved in the capsule the previous part is typed by.
		Capsule capsule = contextCapsule;
		
		// Example: "p1.p2.out" resolves p1 among the context capsule's parts, p2 among the parts
		// of p1's type, and the port out among the ports of p2's type.
		String []portPartRefs = layoutElement.split("[.]");
		
		int index = -1;
		for (String portPartRef : portPartRefs) {
			
			index++;
			
			// Ports only appear as the final segment, so a port rename is tested only there, by
			// URI rather than by name; the walk ends after this segment whether or not it matched.
			if (index == portPartRefs.length - 1 && partOrPort instanceof Port) {
				for (Port port : _Capsule.getAllPorts(capsule)) {
					String pURI = AllRTMiscUtils.getElementURI(port); 
					if (pURI != null && pURI.equals(elementURI)) {
						portPartRefs[index] = newName;
						matchFound = true;
						break;
					}
				}
				
				break;
			}
			
			boolean partFound = false;
			
			// Segments are resolved by name, but the segment is renamed only when the part's URI
			// is the renamed element's, so an equally named part elsewhere stays untouched.
			for (Part part : _Capsule.getAllParts(capsule)) {
				if (!part.getName().equals(portPartRef)) {
					continue;
				}

				partFound = true;
				
				capsule = part.getType();
				
    			String pURI = AllRTMiscUtils.getElementURI(part); 
    			if (pURI != null && pURI.equals(elementURI)) {
    				portPartRefs[index] = newName;
    				matchFound = true;
    			}
    				
				break;
			}
			
			// A segment that names no part of the current capsule cannot be followed further, so
			// the path is treated as unrelated.
			if (!partFound) {
				break;
			}
			
			// Once the renamed part is replaced, the remaining segments are kept as they are.
			if (matchFound) {
				break;
			}
		}
		
		// Only the matched segment differs from the input; for example "p1.p2.out" with p2 renamed
		// to "q" gives "p1.q.out".
		if (matchFound) {
			// Construct path with renamed element
			return String.join(".", portPartRefs);
		} else {
			return null;
		}
	}

	
	
	/**
	 * Update the layout settings files affected by the renaming of a part or port.
	 * @param nameChangeData Computed changes for the part or port being renamed
	 * @param elementURI
	 * @param fileURI
	 */
	private void updateLayoutSettingsForPartOrPort(PartOrPortNameChangeData nameChangeData, String elementURI, URI fileURI) {
				
		// Applies, one file at a time, the replacements that the matching compute method stored
		// while the model still had the old names.
		for (Map.Entry<Path, Map<ElementURIandFQN, Map<String, String>>> affected : nameChangeData.affectedLayoutSettings.entrySet()) {
			
			Path layoutSettingFilePath = affected.getKey();
			Map<ElementURIandFQN, Map<String, String>> changes = affected.getValue();
			
			String sourceFile = fileURI.toString();
			for (Map.Entry<ElementURIandFQN, Map<String, String>> entry : changes.entrySet()) {
				ElementURIandFQN key = entry.getKey();
				if (key == null || key.uri == null) {
					continue;
				}
				String []parts = key.uri.split("#", 2);
				if (parts.length > 0 && parts[0] != null && !parts[0].isEmpty()) {
					sourceFile = parts[0];
					break;
				}
			}
			
			// Files that no longer parse or have no context are skipped, because replacements are
			// selected by context.
			LayoutSettings layoutSettingsFromFile = getLayoutSettingsFromFile(null, layoutSettingFilePath.toString());
			
			if(layoutSettingsFromFile == null || layoutSettingsFromFile.context == null) {
				continue;
			}
			
			// For each layout, uses only the replacement maps whose capsule name equals the file's
			// context, and looks up the whole element string (or the source and target) as a key,
			// so only exact old paths change.
			LayoutSettingsUpdater layoutSettingsUpdater = ls -> {
				for (Layout layout : ls.layouts) {
					
					for (Map.Entry<ElementURIandFQN, Map<String, String>> c : changes.entrySet()) {
						ElementURIandFQN capsuleId = c.getKey();
						if (!capsuleId.fqn.equals(layoutSettingsFromFile.context)) {
							continue;
						}
						
						Map<String, String> replacements = c.getValue();
						
						if (layout.element instanceof String) {
							String replacement = replacements.get((String) layout.element);
							if (replacement != null) { 
								layout.element = replacement;
							}
						} else if (layout.element instanceof ElementIdentifier) {
								ElementIdentifier id = (ElementIdentifier) layout.element;

								if (id.source != null) {
									String newSource = replacements.get(id.source);
									if (newSource != null) {
										id.source = newSource;
									}
								}

								if (id.target != null) {
									String newTarget = replacements.get(id.target);
									if (newTarget != null) {
										id.target = newTarget;
									}
								}
						}
					}
				}
			};

			if (diagramServer != null) {
				diagramServer.updateLayoutSettingsInModelStateAndFile(layoutSettingsFromFile, 
						layoutSettingFilePath, layoutSettingsUpdater, null);
			}
		}
	}

	/**
	 * Check layout settings binding elements to class or capsule diagrams, and update them if needed. 
	 * @param nameChangeData Computed changes for the element being renamed
	 * @param elementURI
	 * @param fileURI 
	 */
	private void updateLayoutSettingsForDiagramContextElement(MultiLayoutSettingsNameChangeData nameChangeData, String elementURI, URI fileURI) {

		// Captured once, before any file is rewritten, and used both for matching layouts and for
		// the reopen request at the end.
		String elementOldName = nameChangeData.renamedElement.getName();
		
		// Each listed file is read, rewritten and possibly renamed independently; unreadable ones
		// and ones without a context are skipped.
		for (Path layoutSettingFilePath : nameChangeData.layoutSettingFilesToUpdate) {
			LayoutSettings layoutSettingsFromFile = getLayoutSettingsFromFile(null, layoutSettingFilePath.toString());

			if(layoutSettingsFromFile == null || layoutSettingsFromFile.context == null) {
				continue;
			}
			
			// True when the file's diagram belongs to the renamed top-level element itself: a
			// context of "::Pinger" for an element named Pinger becomes "::Ponger" after renaming
			// it to Ponger.
			boolean updateContext = layoutSettingsFromFile.context.equals("::" + elementOldName);
			
			LayoutSettingsUpdater layoutSettingsUpdater = ls -> {

				if (updateContext) {
					ls.context = "::" +  nameChangeData.newName;
				}
				
				// Class and structure diagrams name related elements directly in their layouts;
				// files of other diagram types only get the context change.
				if (ls.diagramType.equals("class") || ls.diagramType.equals("structure")) {
					for (Layout layout : ls.layouts) {
						if (layout.element instanceof String) {
							if (layout.element.equals(elementOldName)) {
								layout.element = nameChangeData.newName;
							}
						} else if (layout.element instanceof ElementIdentifier) {
							ElementIdentifier id = (ElementIdentifier) layout.element;
							if (id.source != null && id.source.equals(elementOldName)) {
								id.source = nameChangeData.newName;
							}
							if (id.target != null && id.target.equals(elementOldName)) {
								id.target = nameChangeData.newName;
							}
						}


					}
				}	
			};
			
			// Unlike the other update paths, this one passes the old name to the diagram server.
			if (diagramServer != null) {
				diagramServer.updateLayoutSettingsInModelStateAndFile(layoutSettingsFromFile, 
						layoutSettingFilePath, layoutSettingsUpdater, elementOldName);
			}
			
			// Runs after the update is written, moving the file to a name built from the new
			// element name. Example: model file "top.art", new name "Ponger", diagram type "class"
			// gives "top-Ponger-class.json" in the same folder.
			if (updateContext) {
				File currentLayoutSettingFile = layoutSettingFilePath.toFile();	
				String updatedFileName =  fileURI.lastSegment().substring(0,fileURI.lastSegment().indexOf("."))
						+ "-" + nameChangeData.newName + "-" + layoutSettingsFromFile.diagramType+".json";
				File updatedLayoutSettingFile = new File(currentLayoutSettingFile.getParent(), updatedFileName);
				currentLayoutSettingFile.renameTo(updatedLayoutSettingFile);
			}
		}
		// Called once after all files are handled, so open diagrams of the renamed owner are
		// reopened against the rewritten settings.
		if (diagramServer != null) {
			diagramServer.reopenDiagramsForRenamedOwnerElement(fileURI.toString(), elementOldName, nameChangeData.newName, nameChangeData.renamedElement, elementURI);
		}
	}
	
	/**
	 * Rewrites every state diagram file collected for the vertex or transition, each with its own
	 * path but the same URIs.
	 */
	private void updateLayoutSettingsForCapsuleVertexOrTransition(CapsuleVertexOrTransitionNameChangeData nameChangeData, String elementURI, URI fileURI) {
		
		for (NameChangeData ncd : nameChangeData.potentiallyAffected) {
			updateLayoutSettingsForVertexOrTransition(ncd.newName, ncd.renamedElement, ncd.layoutSettingsFilePath, elementURI, fileURI);
		}
	}
	
	/**
	 * Check layout settings binding all parts and ports to diagrams.
	 * This method is called when a part or port is being renamed.
	 * @param newName Port or part name after the renaming
	 * @param partOrPort Part or port being renamed
	 * @param elementURI
	 * @param diagramTypeList List of diagrams to check for
	 * 
	 */
	private PartOrPortNameChangeData computeRequiredLayoutSettingsUpdatesForPartOrPort(String newName, NamedElement partOrPort, String elementURI, List<ArtDiagramType> diagramTypeList) {

		// A set, so a file reached through several capsules or diagram types is examined only
		// once.
		Set<Path> layoutSettingFilePaths = new HashSet<>();
		
		// All visible capsules in the workspace by fully qualified name, used to resolve each
		// file's context back to a capsule.
		Map<String, Capsule> allCapsules = new HashMap<>();
		
		// Scans every project; for each capsule it gathers the layout file of each requested
		// diagram type, since any such diagram may reference the part or port through a path.
		for (ProjectManager projectManager : (languageServer.getArtWorkspaceManager().getProjectManagers())) {
			
			Resource res = StringResultCommand.getProjectResource(projectManager);
			if (res == null)
				continue;
			List<IEObjectDescription> capsuleDescs = artLanguageAccess.getAllVisibleTypes(res, ArtlangPackage.eINSTANCE.getCapsule());
			for (IEObjectDescription capsuleDesc : capsuleDescs) {
				EObject eObj = languageServer.getElementEObject(capsuleDesc.getEObjectURI().toString());
				if (eObj instanceof Capsule) {
					String fqn = AllRTMiscUtils.getFullyQualifiedName(eObj);
					allCapsules.put(fqn, (Capsule) eObj);

					String eObjURI = AllRTMiscUtils.getElementURI(eObj);
					
					for (ArtDiagramType diagramType : diagramTypeList) {
						Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(eObj, eObjURI, diagramType, true);
						if (layoutPreferenceFilePath != null) {
							layoutSettingFilePaths.add(layoutPreferenceFilePath);
						}
					}
				}

			}
		}

		// The file path is null because the affected files are held in the map instead.
		PartOrPortNameChangeData result = new PartOrPortNameChangeData(newName, partOrPort, null);
		
		for (Path layoutSettingFilePath : layoutSettingFilePaths) {
			Map<ElementURIandFQN, Map<String, String>> updatedLayoutSettings = new HashMap<>();
						
			LayoutSettings layoutSettings = getLayoutSettingsFromFile(null, layoutSettingFilePath.toString());

			if (layoutSettings == null) {
				continue;
			}

			// A file is only examined when its context names one of the capsules collected above;
			// otherwise its paths cannot be resolved.
			Capsule contextCapsule = allCapsules.get(layoutSettings.context);
			if (contextCapsule == null) {
				continue;
			}
			
			// Keyed by the full old path as it appears in the file, so the update step can replace
			// strings without resolving paths again.
			Map<String, String> replacements = new HashMap<>();
			
			for (Layout layout : layoutSettings.layouts) {
				if (layout.element instanceof String) {
					String layoutElement = (String) layout.element;
					String newPath = resolveRenamedPath(layoutElement, contextCapsule, partOrPort, elementURI, newName);
					if (newPath != null) {
						replacements.put(layoutElement, newPath);
					}
				} else if (layout.element instanceof ElementIdentifier) {
					ElementIdentifier id = (ElementIdentifier) layout.element;

					if (id.source != null) {
						String newSource = resolveRenamedPath(id.source, contextCapsule, partOrPort, elementURI, newName);
						if (newSource != null) {
							replacements.put(id.source, newSource);
						}
					}

					if (id.target != null) {
						String newTarget = resolveRenamedPath(id.target, contextCapsule, partOrPort, elementURI, newName);
						if (newTarget != null) {
							replacements.put(id.target, newTarget);
						}
					}
				}
			}
			
			// Only files with at least one replacement are recorded, each with a single entry for
			// its context capsule.
			if (!replacements.isEmpty()) {
				ElementURIandFQN capsuleId = new ElementURIandFQN(contextCapsule);
				updatedLayoutSettings.put(capsuleId, replacements);
				result.affectedLayoutSettings.put(layoutSettingFilePath, updatedLayoutSettings);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Check layout settings binding to class or capsule diagrams. Compute and return
	 * the layout settings files to update.
	 *  
	 * @param newName New element name
	 * @param classOrCapsule Class or capsule being renamed
	 * @param elementURI
	 */
	private MultiLayoutSettingsNameChangeData computeRequiredLayoutSettingsUpdatesForClassOrCapsule(String newName, NamedElement classOrCapsule, String elementURI) {
		
		List<Path> layoutSettingFiles = new ArrayList<>();
		
		// The element's own class, structure and state diagram files, whichever exist.
		Path classDiagramLayout = languageServer.getLayoutPreferenceFilePath(classOrCapsule, elementURI, 
				ArtDiagramType.CLASS_DIAGRAM, true);
		
		if (classDiagramLayout != null) {
			layoutSettingFiles.add(classDiagramLayout);
		}
		
		Path structureDiagramLayout = languageServer.getLayoutPreferenceFilePath(classOrCapsule, elementURI, 
				ArtDiagramType.STRUCTURE_DIAGRAM, true);
		
		if (structureDiagramLayout != null) {
			layoutSettingFiles.add(structureDiagramLayout);
		}

		Path stateDiagramLayout = languageServer.getLayoutPreferenceFilePath(classOrCapsule, elementURI, 
				ArtDiagramType.STATE_DIAGRAM, true);
		
		if (stateDiagramLayout != null) {
			layoutSettingFiles.add(stateDiagramLayout);
		}
		
		// Related class diagrams are added for bases and for inheriting elements, whose hierarchy
		// diagrams can also show this element.
		if (classOrCapsule instanceof InheritableElement) {
			// If class or capsule can inherit from another element or another element can inherit from it, we need to adjust references layoutSettings files for the other elements as well
			
			// Layout settings of bases can reference this element (if its class diagram is built with inheritance hierarchy)
			for (InheritableElement ie : _InheritableElement.getBases((InheritableElement) classOrCapsule)) {
				
				String ieURI = AllRTMiscUtils.getElementURI(ie);
				
				classDiagramLayout = languageServer.getLayoutPreferenceFilePath(ie, ieURI, ArtDiagramType.CLASS_DIAGRAM, true);
				if (classDiagramLayout != null) {
					layoutSettingFiles.add(classDiagramLayout);
				}
			}
			
			// Layout settings of inheriting elements can reference this element (if its class diagram is built with inheritance hierarchy)
			for (InheritableElement ie : _InheritableElement.getInheritingElements((InheritableElement) classOrCapsule, false)) {
				
				String ieURI = AllRTMiscUtils.getElementURI(ie);
				
				classDiagramLayout = languageServer.getLayoutPreferenceFilePath(ie, ieURI, ArtDiagramType.CLASS_DIAGRAM, true);
				if (classDiagramLayout != null) {
					layoutSettingFiles.add(classDiagramLayout);
				}
			}
		}
		
		// For a capsule, the class diagram files found for each part typed by it are added as
		// well.
		if (classOrCapsule instanceof Capsule) {
			// Layout settings of parts with capsule type can reference this element
			
			for (Part part : artLanguageAccess.<Part>getReferencerObjects(classOrCapsule, ArtlangPackage.eINSTANCE.getPart_Type())) {
				
				String partURI = AllRTMiscUtils.getElementURI(part);
				
				classDiagramLayout = languageServer.getLayoutPreferenceFilePath(part, partURI, ArtDiagramType.CLASS_DIAGRAM, true);
				if (classDiagramLayout != null) {
					layoutSettingFiles.add(classDiagramLayout);
				}
			}
		}
		

		// The file path stays null because the list below holds the files.
		MultiLayoutSettingsNameChangeData result = new MultiLayoutSettingsNameChangeData(newName, classOrCapsule, null);
		result.layoutSettingFilesToUpdate = layoutSettingFiles;
		
		return result;
	}

	/**
	 * Compute required layout settings updates for capsule VertexOrTransition and store in a data structure
	 * @param newName New element name
	 * @param vertexOrTransition vertex or transition being renamed
	 * @param elementURI
	 * @param affectedDiagram
	 */
	private CapsuleVertexOrTransitionNameChangeData computeRequiredLayoutSettingsUpdatesForVertexOrTransition(String newName, NamedElement vertexOrTransition, String elementURI, ArtDiagramType affectedDiagram) {
		// Only called when the element has a capsule container, which isRenameInteresting checks
		// first.
		Capsule ownerCapsule = EcoreUtil2.getContainerOfType(vertexOrTransition, Capsule.class);
		
		List<NameChangeData> potentiallyAffected = new ArrayList<>();
		// The state diagram file found for the element itself.
		Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(vertexOrTransition, elementURI, affectedDiagram, true);
		if (layoutPreferenceFilePath != null) {
			potentiallyAffected.add(new NameChangeData(newName, vertexOrTransition, layoutPreferenceFilePath));
		}
		
		// Inheriting capsules also get an entry, since their state diagrams can show the inherited
		// vertex under the same qualified path; non-capsule inheritors are skipped.
		for (InheritableElement ie : _InheritableElement.getInheritingElements(ownerCapsule, false)) {
			if (!(ie instanceof Capsule)) {
				continue;
			}
			
			String ieUri = AllRTMiscUtils.getElementURI(ie);
			layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(ie, ieUri, affectedDiagram, true);
			if (layoutPreferenceFilePath == null) {
				continue;
			}
			
			potentiallyAffected.add(new NameChangeData(newName, vertexOrTransition, layoutPreferenceFilePath));
		}
		
		CapsuleVertexOrTransitionNameChangeData result = new CapsuleVertexOrTransitionNameChangeData(newName, vertexOrTransition, null);
		result.potentiallyAffected = potentiallyAffected;
		
		return result;
	}
	
	/**
	 * Reads the file as a JSON array of LayoutSettings, using a custom deserializer for Layout
	 * entries. With a null context element the first entry is returned; otherwise the first whose
	 * context equals the element's fully qualified name. Any failure while reading or parsing is
	 * logged and yields null.
	 */
	public LayoutSettings getLayoutSettingsFromFile(EObject contextElement, String layoutSettingsFilePath) {		
		List<LayoutSettings> layoutSettings = null;
	
		try {
			FileReader fileReader = new FileReader(layoutSettingsFilePath);
		
		    Gson gson = new GsonBuilder()
		    		.registerTypeAdapter(Layout.class, new LayoutSettingsJsonDeserializer())
		    		.create();

			JsonReader jsonReader = new JsonReader(fileReader);

			
			// A TypeToken keeps the generic list type so Gson builds LayoutSettings objects
			// instead of plain maps.
			Type listType = new TypeToken<ArrayList<LayoutSettings>>(){}.getType();
			layoutSettings = gson.fromJson(jsonReader, listType);
			
			fileReader.close();
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
		}


		if (layoutSettings == null) {
			return null;
		} else if (contextElement == null && layoutSettings.size() > 0) {
			return layoutSettings.get(0);
		} else {
			String contextQualifiedName = AllRTMiscUtils.getFullyQualifiedName(contextElement);
			for (LayoutSettings match : layoutSettings) {
				if (match.context == null) {
					continue;
				}
				
				if (match.context.equals(contextQualifiedName)) {
					return match;
				}
			}
		}

		return null;
 	}	
	
	/**
	 * The element kinds that serve as the context of a diagram, whose renames may touch several
	 * files and a file name.
	 */
	private boolean isDiagramContextElement(NamedElement ne) {
		return (ne instanceof Capsule) || (ne instanceof com.hcl.rtistic.art.artlang.Class) || (ne instanceof Protocol);
	}
	
	@Override
	public void processChange(InterestingGeneralChange ic) {
		// The change must come from isRenameInteresting or combineChanges of this class, so its
		// data is a NameChangeData and the change an InterestingElementChange.
		NameChangeData data = (NameChangeData) ic.data;

		String elementURI = ((InterestingElementChange) ic).elementURI;
		URI fileURI = ((InterestingElementChange) ic).fileURI;
		
     	// Each branch needs both the element kind and the matching holder subclass; for example, a
     	// state outside any capsule carries a plain NameChangeData and falls to the generic
     	// exact-name update.
     	if ((data.renamedElement instanceof Part || data.renamedElement instanceof Port)
     			&& (data instanceof PartOrPortNameChangeData)) {
     		updateLayoutSettingsForPartOrPort((PartOrPortNameChangeData) data, elementURI, fileURI);
     		
     	} else if (isDiagramContextElement(data.renamedElement)
     			&& (data instanceof MultiLayoutSettingsNameChangeData)) {
     		updateLayoutSettingsForDiagramContextElement((MultiLayoutSettingsNameChangeData) data, elementURI, fileURI);
     		
     	} else if ((data.renamedElement instanceof Vertex || data.renamedElement instanceof Transition)
     			&& (data instanceof CapsuleVertexOrTransitionNameChangeData)) {
     		updateLayoutSettingsForCapsuleVertexOrTransition((CapsuleVertexOrTransitionNameChangeData) data, elementURI, fileURI);
     	} else {
     		updateLayoutSettingsForElement(data.newName, data.renamedElement, data.layoutSettingsFilePath, elementURI, fileURI);
     	}
     	

		// Runs after whichever layout update was chosen, passing the renamed element and new name
		// for the model file.
		diagramServer.updateModelCommandStack(fileURI.toString(), data.renamedElement, data.newName);
	}

	@Override
	public InterestingElementChange isRenameInteresting(URI fileURI, String elementURI, NamedElement element, String newName, int docOffset) {
		// State-machine elements and diagram context elements use a single diagram type; parts and
		// ports use a list because a part can appear in both structure and class diagrams.
		ArtDiagramType affectedDiagram = null;
		List<ArtDiagramType> affectedDiagramByPartOrPort = new ArrayList<>();
		// NOTE: affected diagram is not set for renaming of any element not belonging to the below
		//       conditions. Happens with the types that are out of interest for the diagrams.
		
		if ((element instanceof State) ||
				(element instanceof Choice) ||
				(element instanceof Junction) ||
				(element instanceof EntryPoint) ||
				(element instanceof ExitPoint) ||
				(element instanceof Transition)) {
			affectedDiagram = ArtDiagramType.STATE_DIAGRAM;
		} else if (element instanceof Port) {
			affectedDiagramByPartOrPort.add(ArtDiagramType.STRUCTURE_DIAGRAM);
		} else if (element instanceof Part) {
			affectedDiagramByPartOrPort.add(ArtDiagramType.STRUCTURE_DIAGRAM);
			affectedDiagramByPartOrPort.add(ArtDiagramType.CLASS_DIAGRAM); 
		} else if (element instanceof Capsule || element instanceof com.hcl.rtistic.art.artlang.Class || element instanceof Protocol) {
			affectedDiagram = ArtDiagramType.CLASS_DIAGRAM;
		}
		
		// Renames of any other element kind cannot touch diagram layouts, so no change is
		// reported.
		if (affectedDiagram == null && affectedDiagramByPartOrPort.isEmpty()) {
			return null;
		}
		
		NameChangeData nameChangeData = null;
		
		// Parts and ports are tested first; the later branches rely on this order, since only
		// state-machine elements and context elements have a single diagram type set.
		if (element instanceof Part || element instanceof Port) {
			nameChangeData = computeRequiredLayoutSettingsUpdatesForPartOrPort(newName, element, elementURI, affectedDiagramByPartOrPort);
		} else if (isDiagramContextElement(element)) {
			nameChangeData = computeRequiredLayoutSettingsUpdatesForClassOrCapsule(newName, element, elementURI);
		} else if ((element instanceof State ||
				element instanceof Choice ||
				element instanceof Junction ||
				element instanceof EntryPoint ||
				element instanceof ExitPoint ||
				element instanceof Transition)
				&& EcoreUtil2.getContainerOfType(element, Capsule.class) != null) {
			// The last branch is only reached by state-machine elements without a capsule
			// container, which use a single layout file looked up directly.
			nameChangeData = computeRequiredLayoutSettingsUpdatesForVertexOrTransition(newName, element, elementURI, affectedDiagram);
		} else {
			Path layoutPreferenceFilePath = languageServer.getLayoutPreferenceFilePath(element, elementURI, affectedDiagram, true);
			if (layoutPreferenceFilePath == null) {
				// With no layout file there is nothing to update, so the rename is not reported.
				return null;
			}
			nameChangeData = new NameChangeData(newName, element, layoutPreferenceFilePath);
		}
		
		return new InterestingElementChange(this, nameChangeData, elementURI, fileURI, docOffset);
	}
	

	@Override
	public InterestingElementChange combineChanges(InterestingGeneralChange olderChange,
			InterestingGeneralChange newerChange) {
		
		// A null result means the two changes cannot be merged and stay separate.
		if (!(olderChange instanceof InterestingElementChange) 
				|| !(newerChange instanceof InterestingElementChange)) {
			return null;
		}
		
		if (!(olderChange.data instanceof NameChangeData) || !(newerChange.data instanceof NameChangeData)) {
			return null;
		}
		
		NameChangeData olderData = ((NameChangeData) olderChange.data);
		NameChangeData newerData = ((NameChangeData) newerChange.data);
		
		InterestingElementChange older = (InterestingElementChange) olderChange;
		InterestingElementChange newer = (InterestingElementChange) newerChange;
		
		// Merging needs the same file, node offset and element kind, and a newer file path that is
		// null or equal; the holder subclasses always carry null here, so that test passes for
		// them.
		if (!newer.fileURI.equals(older.fileURI) 
				|| newer.nodeOffset != older.nodeOffset
				|| !(newerData.layoutSettingsFilePath == null
					|| newerData.layoutSettingsFilePath.equals(olderData.layoutSettingsFilePath))
				|| !newerData.renamedElement.eClass().equals(olderData.renamedElement.eClass())) {
			return null;
		}
		
		// Keeps the older element and URI, which refer to the name still stored in the layout
		// files, with the newer name and the newer holder's type.
		NameChangeData combinedData = newerData.create(newerData.newName, olderData.renamedElement, newerData.layoutSettingsFilePath);
		
		InterestingElementChange combinedChange = 
				new InterestingElementChange(this, combinedData, older.elementURI, newer.fileURI, newer.nodeOffset);

		if (olderData instanceof MultiLayoutSettingsNameChangeData 
				&& newerData instanceof MultiLayoutSettingsNameChangeData
				&& combinedData instanceof MultiLayoutSettingsNameChangeData) {
			MultiLayoutSettingsNameChangeData olderClassOrCapsuleNameChangeData = (MultiLayoutSettingsNameChangeData) olderData;
			MultiLayoutSettingsNameChangeData combinedClassOrCapsuleNameChangeData = (MultiLayoutSettingsNameChangeData) combinedData;

			// Reuses the older file list, which was computed when the files still held the
			// original name.
			combinedClassOrCapsuleNameChangeData.layoutSettingFilesToUpdate = olderClassOrCapsuleNameChangeData.layoutSettingFilesToUpdate;			
		} else if (olderData instanceof PartOrPortNameChangeData 
				&& newerData instanceof PartOrPortNameChangeData
				&& combinedData instanceof PartOrPortNameChangeData) {
			
			PartOrPortNameChangeData olderPartOrPortNameChangeData = (PartOrPortNameChangeData) olderData;
			PartOrPortNameChangeData newerPartOrPortNameChangeData = (PartOrPortNameChangeData) newerData;
			PartOrPortNameChangeData combinedPartOrPortNameChangeData = (PartOrPortNameChangeData) combinedData;

			// Older keys are the original paths found in the files, so they stay; each target is
			// rebuilt so that segments differing between old and new paths get the newest name.
			// Example: "p1.a" mapped to "p1.b", then renamed to "c", gives "p1.c". Pairs with
			// different segment counts are left as they were. The entries are changed in place
			// inside the older map, which the combined data now shares.
			for (Map.Entry<Path, Map<ElementURIandFQN, Map<String, String>>> affected : olderPartOrPortNameChangeData.affectedLayoutSettings.entrySet()) {
				Path layoutSettingFilePath = affected.getKey();
				Map<ElementURIandFQN, Map<String, String>> changes = affected.getValue();
				
				combinedPartOrPortNameChangeData.affectedLayoutSettings.put(layoutSettingFilePath, changes);
				
				for (Map.Entry<ElementURIandFQN, Map<String, String>> c : changes.entrySet()) {
					ElementURIandFQN key = c.getKey();
					
					Map<String, String> replacements = c.getValue();
					
					for ( Map.Entry<String, String> replacement : replacements.entrySet()) {
						
						String from = replacement.getKey();
						String to = replacement.getValue();
						String []fromSplit = from.split("\\.");
						String []toSplit = to.split("\\.");
						if (fromSplit.length != toSplit.length) {
							continue;
						}
						
						String newPath = "";
						
						for (int i = 0; i < fromSplit.length; i++) {
							if (!newPath.isEmpty()) {
								newPath += ".";
							}
							
							if (fromSplit[i].equals(toSplit[i])) {
								newPath += fromSplit[i];
							} else {
								newPath += newerPartOrPortNameChangeData.newName; // newer rename
							}
						}
						
						replacement.setValue(newPath);
					}
				}
			}
		} else if (olderData instanceof CapsuleVertexOrTransitionNameChangeData 
				&& newerData instanceof CapsuleVertexOrTransitionNameChangeData
				&& combinedData instanceof CapsuleVertexOrTransitionNameChangeData) {
			CapsuleVertexOrTransitionNameChangeData olderCapsuleVertexNameChangeData = (CapsuleVertexOrTransitionNameChangeData) olderData;
			CapsuleVertexOrTransitionNameChangeData combinedCapsuleVertexNameChangeData = (CapsuleVertexOrTransitionNameChangeData) combinedData;
			
			// The older entries, whose files were located for the original element, are reused
			// with only their target name changed in place.
			for (NameChangeData ncd : olderCapsuleVertexNameChangeData.potentiallyAffected) {
				ncd.newName = newerData.newName;
			}
			
			combinedCapsuleVertexNameChangeData.potentiallyAffected = olderCapsuleVertexNameChangeData.potentiallyAffected;
		}
		
		return combinedChange;
	}
}
