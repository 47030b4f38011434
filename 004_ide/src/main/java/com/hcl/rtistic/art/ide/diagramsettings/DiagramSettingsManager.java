/*
 * Keeps the JSON diagram settings files in step with renames of capsules, classes, states and
 * parts. When a rename is reported, isRenameInteresting works out which settings files and entries
 * it touches, before anything is written, and wraps that in a NameChangeData or one of its
 * subclasses. combineChanges merges successive renames at the same file and offset into one
 * change. processChange then rewrites the files through the diagram server and asks it to refresh
 * its model state. Settings are read with Gson as a list of DiagramSettings entries, matched by
 * their file name and element FQN.
 */
package com.hcl.rtistic.art.ide.diagramsettings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.ArtLanguageAccess;
import com.hcl.rtistic.art.EcoreUtil3;
import com.hcl.rtistic.art.artlang.ArtlangPackage;
import com.hcl.rtistic.art.artlang.Capsule;
import com.hcl.rtistic.art.artlang.InheritableElement;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.ArtNameChangeListener;
import com.hcl.rtistic.art.ide.IArtFileChangeListener.InterestingElementChange;
import com.hcl.rtistic.art.ide.IArtFileChangeListener.InterestingGeneralChange;
import com.hcl.rtistic.art.ide.IDiagramServer;
import com.hcl.rtistic.art.ide.command.StringResultCommand;
import com.hcl.rtistic.art.message.LogFileManager;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.ide.server.ProjectManager;
import org.eclipse.xtext.resource.IEObjectDescription;

/**
 * Name-change listener whose three overrides form the evaluate, merge and apply steps of a rename.
 */
public class DiagramSettingsManager extends ArtNameChangeListener {
	
	// Embedded classes
	private static class NameChangeData {
		/**
		 * Target name of the rename; combineChanges overwrites it in place for the per-file
		 * entries of a capsule-state rename.
		 */
		String newName;
		/**
		 * Element being renamed; its name is read as the old name when an entry is changed, and
		 * its EClass must match for two changes to combine.
		 */
		NamedElement renamedElement;
		/**
		 * Settings file to rewrite; null for part and capsule-state data, whose files are held in
		 * their own collections.
		 */
		Path diagramPreferenceFilePath;
		/**
		 * URI of the entry's owner, parsed as a file URI and an FQN split at the last '#'; stays
		 * null when no context is given and no Capsule or Class container is found.
		 */
		String contextElementURI;
		
		public NameChangeData(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath,
			String contextElementURI
		) {
			this.newName = newName;
			this.renamedElement = renamedElement;
			this.diagramPreferenceFilePath = diagramPreferenceFilePath;
			
			// An explicit context wins; otherwise the nearest Capsule or Class container found by
			// EcoreUtil3 supplies it.
			if (contextElementURI != null)
				this.contextElementURI = contextElementURI;
			else {
				EObject contextElement =
					EcoreUtil3.getContainerOfTypes(
						renamedElement, Arrays.asList(Capsule.class, com.hcl.rtistic.art.artlang.Class.class)
					);
				
				if (contextElement != null)
					this.contextElementURI = AllRTMiscUtils.getElementURI(contextElement);
			}
		}
		
		/**
		 * Instance factory that subclasses override, so combineChanges can build combined data of
		 * the same subclass as the newer change.
		 */
		public NameChangeData create(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath
		) {
			return new NameChangeData(newName, renamedElement, diagramPreferenceFilePath, null);
		}
		
		/**
		 * Static overload taking an explicit context URI, used for the per-file entries of a
		 * capsule-state rename.
		 */
		public static NameChangeData create(
			String newName, NamedElement element, Path settingsFile, String contextElementURI
		) {
			NameChangeData ncd = new NameChangeData(newName, element, settingsFile, contextElementURI);
			return ncd;
		}
	}
	
	
	
	/**
	 * Data for renaming a state inside a capsule: one NameChangeData per existing settings file of
	 * the owner capsule and of each capsule inheriting from it; its own file path is null.
	 */
	private static class CapsuleStateNameChangeData extends NameChangeData {
		List<NameChangeData> potentiallyAffected = new ArrayList<>();

		public CapsuleStateNameChangeData(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath
		) {
			super(newName, renamedElement, diagramPreferenceFilePath, null);
		}
		
		@Override
		public CapsuleStateNameChangeData create(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath
		) {
			return new CapsuleStateNameChangeData(newName, renamedElement, diagramPreferenceFilePath);
		}
	}
	
	/**
	 * Data for renaming a part: expanded-part path replacements grouped by settings file and by
	 * capsule.
	 */
	private static class PartNameChangeData extends NameChangeData {
		// Map<diagram setting file path, Map<CapsuleElement URI and FQN, Map<Old expanded path, new expanded path>>>
		Map<Path, Map<
			AllRTMiscUtils.ElementURIandFQN, Map<String, String>>> affectedDiagramSettings =
				new HashMap<>();
		
		public PartNameChangeData(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath
		) {
			super(newName, renamedElement, diagramPreferenceFilePath, null);
		}
		
		@Override
		public NameChangeData create(
			String newName, NamedElement renamedElement, Path diagramPreferenceFilePath
		) {
			return new PartNameChangeData(newName, renamedElement, diagramPreferenceFilePath);
		}
	}
	

	// Fields
	private ArtLanguageAccess artLanguageAccess;
	/**
	 * Writes settings files and refreshes diagram model state after each update.
	 */
	private IDiagramServer diagramServer;
	/**
	 * Supplies the workspace projects, element lookup by URI and the settings file path for an
	 * element URI.
	 */
	private ArtLanguageServer languageServer;

	// Methods
	public void setArtLanguageAccess(ArtLanguageAccess artLanguageAccess) {
		// Must be set before a part rename is evaluated, since
		// computeRequiredDiagramSettingsUpdatesForPart dereferences it.
		this.artLanguageAccess = artLanguageAccess;
	}
	
	public DiagramSettingsManager(IDiagramServer diagramServer, ArtLanguageServer languageServer) {
		this.diagramServer = diagramServer;
		this.languageServer = languageServer;
	}
	
	/**
	 * Rewrites the one entry whose file name and FQN match contextElementURI; when none matches,
	 * index stays -1 and nothing is written. elementURI is not read here.
	 */
	private void updateDiagramSettingsForStates(
		String newElementName, NamedElement oldElement, Path diagramPreferenceFilePath,
		String elementURI, String contextElementURI
	) {
		// Used as an out-parameter that receives the matching entry's position.
		AtomicInteger index = new AtomicInteger(-1);
		List<DiagramSettings> allDiagramSettings =
			getDiagramSettingsFromFile(index, contextElementURI, diagramPreferenceFilePath.toString());
		
		DiagramSettings diagramSettings = null;
		if (index.get() != -1) {
			diagramSettings = allDiagramSettings.get(index.get());
			
			String elementOldName = oldElement.getName();
			// Edits the entry object in place, using the element's current name as the old name.
			changeDiagramSetting(diagramSettings, elementOldName, newElementName, oldElement);
			
			// The whole list is written back so the file's other entries are kept.
			allDiagramSettings.set(index.get(), diagramSettings);
			diagramServer.updateDiagramSettingsInFile(diagramPreferenceFilePath, allDiagramSettings);
			
			String fileURI = AllRTMiscUtils.getFileURIFromElementURI(contextElementURI);
			
			// The diagram server then refreshes expanded states for a state, or the settings of
			// the owner element for a capsule or class.
			if (diagramServer != null && fileURI != null) {
				
				if (oldElement instanceof State)
					diagramServer.updateModelStateForExpandedStates(
						fileURI, (State)oldElement, newElementName
					);
				else if (oldElement instanceof Capsule || oldElement instanceof com.hcl.rtistic.art.artlang.Class)
					diagramServer.updateModelStateDiagramSettingsForRenamedOwnerElement(
						contextElementURI, newElementName
					);
			}
		}
	}
	
	/**
	 * Applies precomputed part-path replacements: each affected file is read again, entries whose
	 * element equals a changed capsule's FQN swap old expanded paths for new ones, and the file is
	 * written back. Unreadable files are skipped.
	 */
	private void updateDiagramSettingsForParts(
		PartNameChangeData nameChangeData, String elementURI
	) {
		// Map<diagram setting file path, Map<CapsuleElement URI and FQN, Map<Old expanded path, new expanded path>>>
		Map<Path, Map<
			AllRTMiscUtils.ElementURIandFQN, Map<String, String>>> affectedDiagramSettings =
				nameChangeData.affectedDiagramSettings;
		
		for (Map.Entry<Path, Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>>> affected
			: affectedDiagramSettings.entrySet()
		) {
			Path diagramSettingFilePath = affected.getKey();
			Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> changes = affected.getValue();
			
			List<DiagramSettings> allDiagramSettings =
				getAllDiagramSettingsFromFile(diagramSettingFilePath.toString());

			if (allDiagramSettings == null)
				continue;
			
			for (DiagramSettings ds : allDiagramSettings) {
				// Entries without an element or without expanded parts cannot hold a part path.
				if (ds.element == null || ds.element.isEmpty() || ds.expandedParts.isEmpty())
					continue;
				
				for (Map.Entry<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> c : changes.entrySet()) {
					AllRTMiscUtils.ElementURIandFQN capsuleId = c.getKey();
					
					// Matched by FQN, the same key used when the replacements were computed.
					if (!capsuleId.fqn.equals(ds.element))
						continue;
					
					Map<String, String> replacements = c.getValue();
					
					// Remove then add swaps each old path for its new one; a key absent from the
					// entry still has its new path added.
					for (Map.Entry<String, String> replacement : replacements.entrySet()) {
						ds.expandedParts.remove(replacement.getKey());
						ds.expandedParts.add(replacement.getValue());
					}
				}
				
				// Writes the whole list, including entries already updated.
				diagramServer.updateDiagramSettingsInFile(diagramSettingFilePath, allDiagramSettings);
			}
			
			// After each file, the server's model state receives that file's replacements for
			// every capsule.
			if (diagramServer != null)
				diagramServer.updateModelStateForExpandedParts(changes);
		}
	}
	
	/**
	 * Runs the state update once per settings file found when the rename was evaluated, each with
	 * its own context URI.
	 */
	private void updateDiagramSettingsForCapsuleState(
		CapsuleStateNameChangeData nameChangeData, String elementURI
	) {
		for (NameChangeData ncd : nameChangeData.potentiallyAffected)
			updateDiagramSettingsForStates(
				ncd.newName, ncd.renamedElement, ncd.diagramPreferenceFilePath, elementURI,
				ncd.contextElementURI
			);
	}
	
	/**
	 * Scans every visible capsule in all workspace projects, then every existing settings file, to
	 * find expanded-part paths running through the renamed part and what they become.
	 */
	private PartNameChangeData computeRequiredDiagramSettingsUpdatesForPart(
		String newName, Part part, String elementURI
	) {
		
		// Compute all diagram settings file paths
		Set<Path> diagramSettingFilePaths = new HashSet<>();
		
		Map<String, Capsule> allCapsules = new HashMap<>();
		// First pass: map each capsule's FQN to the capsule and gather settings files that exist
		// on disk; the set drops duplicates.
		for (ProjectManager projectManager : languageServer.getArtWorkspaceManager().getProjectManagers()) {
			Resource res = StringResultCommand.getProjectResource(projectManager);
			if (res == null)
				continue;
			List<IEObjectDescription> capsuleDescs =
				artLanguageAccess.getAllVisibleTypes(res, ArtlangPackage.eINSTANCE.getCapsule());
			
			for (IEObjectDescription capsuleDesc : capsuleDescs) {
				
				// Compute capsule's FQN
				EObject eObj = languageServer.getElementEObject(capsuleDesc.getEObjectURI().toString());
				
				if (eObj instanceof Capsule) {
					String fqn = AllRTMiscUtils.getFullyQualifiedName(eObj);
					allCapsules.put(fqn, (Capsule)eObj);

					String eObjURI = AllRTMiscUtils.getElementURI(eObj);
					Path diagramPreferenceFilePath = languageServer.getDiagramPreferenceFilePath(eObjURI);
					
					if (diagramPreferenceFilePath != null) {
						File diagramPreferenceFile = new File(diagramPreferenceFilePath.toString());
					
						if (diagramPreferenceFile.exists())
							diagramSettingFilePaths.add(diagramPreferenceFilePath);
					}
				}
			}
		}
		
		// No single file path: the files are keys of affectedDiagramSettings.
		PartNameChangeData result = new PartNameChangeData( newName, part, null );
		// This one map is put for every affected file, so each file's value holds the replacements
		// gathered from all files.
		Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> updatedDiagramSettings = new HashMap<>();
		
		for (Path diagramSettingFilePath : diagramSettingFilePaths) {
			List<DiagramSettings> allDiagramSettings = getAllDiagramSettingsFromFile(diagramSettingFilePath.toString());
			
			if (allDiagramSettings == null)
				continue;
			
			for (DiagramSettings ds : allDiagramSettings) {
				if (ds.element == null || ds.element.isEmpty() || ds.expandedParts.isEmpty())
					continue;
				
				// Entries whose element is not a known capsule FQN are skipped.
				Capsule elementCapsule = allCapsules.get(ds.element);
				if (elementCapsule == null)
					continue;
				
				// Each inner list is a chain of parts down the capsule's composite structure;
				// joined with dots it is compared with an expanded-part path.
				List<List<Part>> compositeStructureParts =
					AllRTModelUtils._Capsule.getPartsInCompositeStructure(elementCapsule, false);
				
				Map<String, String> replacements = new HashMap<>();
				
				for (String partPath : ds.expandedParts) {
					// Substring test that only narrows the candidates before the exact chain
					// comparison.
					if (!partPath.contains(part.getName()))
						continue;
					
					for (List<Part> compositeStructurePart : compositeStructureParts) {
						String path = compositeStructurePart.stream().map(NamedElement::getName).collect(Collectors.joining("."));
						
						if (!path.equals(partPath))
							continue;
						
						// Tracks the position of p within the chain, which is the path segment to
						// replace.
						int index = -1;
						for (Part p : compositeStructurePart) {
							++index;
							
							String pURI = AllRTMiscUtils.getElementURI(p);
							// Parts are matched by URI, not by name, so another part with the same
							// name is left alone.
							if (!pURI.equals(elementURI))
								continue;
							
							// Example: path "a.b.c" with the renamed part at index 1 and newName
							// "x" gives "a.x.c"; the regex [.] splits on a literal dot.
							String[] split = path.split("[.]");
							split[index] = newName;
							String newPartPath = String.join(".", split);
							
							// Remember the new expanded path
							replacements.put(partPath, newPartPath);
						}
					}
				}
				
				// Capsules with nothing to replace are not recorded.
				if (!replacements.isEmpty()) {
					AllRTMiscUtils.ElementURIandFQN capsuleId = new AllRTMiscUtils.ElementURIandFQN(elementCapsule);
					updatedDiagramSettings.put(capsuleId, replacements);
					result.affectedDiagramSettings.put(diagramSettingFilePath, updatedDiagramSettings);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Gathers the existing settings files of the state's owner capsule and of each capsule
	 * inheriting from it, with the inheriting capsule's URI as context so the right entry in its
	 * file is matched.
	 */
	private CapsuleStateNameChangeData computeRequiredDiagramSettingsUpdatesForState(
		String newName, State state, String elementURI
	) {
		Capsule ownerCapsule = EcoreUtil2.getContainerOfType( state, Capsule.class );
		List<NameChangeData> potentiallyAffected = new ArrayList<>();
		Path diagramPreferenceFilePath = languageServer.getDiagramPreferenceFilePath( elementURI );
		// The owner's entry passes a null context, so the constructor derives it from the state's
		// Capsule or Class container.
		if ( diagramPreferenceFilePath != null && new File(diagramPreferenceFilePath.toString()).exists() )
			potentiallyAffected.add( NameChangeData.create( newName, state, diagramPreferenceFilePath, null ) );
		
		for ( InheritableElement ie : AllRTModelUtils._InheritableElement.getInheritingElements(ownerCapsule, false) ) {
			// Only capsules are taken from the inheriting elements.
			if ( !( ie instanceof Capsule ) )
				continue;
			
			String ieUri = AllRTMiscUtils.getElementURI(ie);
			diagramPreferenceFilePath = languageServer.getDiagramPreferenceFilePath( ieUri );
			if ( diagramPreferenceFilePath != null && new File(diagramPreferenceFilePath.toString()).exists() )
				potentiallyAffected.add( NameChangeData.create( newName, state, diagramPreferenceFilePath, ieUri ) );			
		}
		
		CapsuleStateNameChangeData result = new CapsuleStateNameChangeData(newName, state, null);
		result.potentiallyAffected = potentiallyAffected;
		return result;
	}
	
	/**
	 * Parses the whole file as a JSON array of DiagramSettings; any exception is logged and null
	 * is returned.
	 */
	private List<DiagramSettings> getAllDiagramSettingsFromFile(String diagramPreferenceFilePath) {
		List<DiagramSettings> diagramSettings = null;
		try {
			FileReader fileReader = new FileReader( diagramPreferenceFilePath );

			Gson g = new Gson();
			JsonReader jsonReader = new JsonReader( fileReader );
			Type listType = new TypeToken<ArrayList<DiagramSettings>>(){}.getType();
			diagramSettings = g.fromJson( jsonReader, listType);
			fileReader.close();
		} catch ( Exception e ) {LogFileManager.getInstance().printError(e);}
		return diagramSettings;
	}
	
	/**
	 * Loads the list and, when index and a context URI containing '#' are both given, sets index
	 * to the first entry whose file and element match. The list is never null: an unreadable file
	 * gives an empty list.
	 */
	private List<DiagramSettings> getDiagramSettingsFromFile(
		AtomicInteger index, String contextElementURI, String diagramPreferenceFilePath
	) {
		List<DiagramSettings> diagramSettings = getAllDiagramSettingsFromFile( diagramPreferenceFilePath );
		if (diagramSettings == null)
			diagramSettings = new ArrayList<>();
		
		if (index == null)
			return diagramSettings;
		
		if (contextElementURI == null)
			return diagramSettings;
		
		// Split at the last '#': for "a/b/m.art#Top" the FQN is "Top" and the file name compared
		// with d.file is "m.art".
		int k = contextElementURI.lastIndexOf("#");
		
		if (k == -1)
			return diagramSettings;
		
		String fqn = contextElementURI.substring(k + 1);
		String fileURI = contextElementURI.substring(0, k);
		
		String fileName = URI.createFileURI(fileURI).lastSegment();

		int i = 0;
		for (DiagramSettings d : diagramSettings) {
			if (d.file != null && d.file.equals(fileName) && d.element != null && d.element.equals(fqn)) {
				index.set(i);
				break;
			}
			++i;
		}
		
		return diagramSettings;
	}
	
	/**
	 * Renames a state within expandedStates, whose entries are '::'-separated names inside the
	 * state machine, carrying along the entries of its substates.
	 */
	public static void updateExpandedStateName(
		DiagramSettings diagramSettings, State state, String oldName, String newName
	) {
		LinkedHashSet<String> expandedStates = diagramSettings.expandedStates;
		
		if (expandedStates == null)
			return;
		
		String hiererachyName = AllRTModelUtils._StateMachine.getQualifiedNameWithinStateMachine(state);
		Comparator<String> lengthComparator = (str1, str2) -> str1.length() - str2.length();
		
		// Collected into a list first, so the set is not changed while it is streamed; sorted
		// shortest first, so the state's own entry leads when present.
		List<String> stringsToModify = expandedStates.stream()
			.filter(stateName -> stateName.equals(hiererachyName) || stateName.startsWith(hiererachyName+"::"))
			.sorted(lengthComparator)
			.collect(Collectors.toList());
		
		if ( stringsToModify.size() > 0) {
			String prefix = stringsToModify.get(0);
			// The last occurrence of oldName in the shortest entry marks where the renamed segment
			// starts.
			int index = prefix.lastIndexOf(oldName);

			if (index == -1)
				return;

			// Example: entries "S1::S2" and "S1::S2::X", oldName "S2", newName "T": prefix
			// "S1::S2", index 4, modifiedPrefix "S1::T", giving "S1::T" and "S1::T::X".
			String modifiedPrefix = prefix.substring(0, index) + newName;
			for (String string: stringsToModify) {
				// Removing and re-adding moves each rewritten entry to the end of the set's
				// insertion order.
				expandedStates.remove(string);
				String replaced = modifiedPrefix + string.substring(prefix.length());
				expandedStates.add(replaced);
			}
		}
	}
	
	/**
	 * For a capsule or class, every occurrence of oldName in the entry's element FQN is replaced;
	 * for a state, expanded states are renamed; other elements leave the entry unchanged.
	 */
	private void changeDiagramSetting(
		DiagramSettings diagramSettings, String oldName, String newName, EObject element
	) {
		if ( element instanceof Capsule || element instanceof com.hcl.rtistic.art.artlang.Class ) {
			if ( diagramSettings.element != null && diagramSettings.element.contains(oldName) )
				diagramSettings.element = diagramSettings.element.replace(oldName, newName);

		} else if ( element instanceof State ) {
			updateExpandedStateName( diagramSettings, (State)element, oldName, newName );
		}
	}

	/**
	 * Evaluates a rename before it is applied. Returns null for other element kinds, and for
	 * capsules, classes or non-capsule states whose settings file is missing. Part and
	 * capsule-state renames always yield a change, even when nothing is affected.
	 */
	@Override
	public InterestingElementChange isRenameInteresting(
		URI fileURI, String elementURI, NamedElement element, String newName, int docOffset
	) {
		if (!( element instanceof Capsule || element instanceof com.hcl.rtistic.art.artlang.Class ||
			element instanceof State || element instanceof Part )
		)
			return null;
		
		NameChangeData nameChangeData;
		
		if (element instanceof Part)
			nameChangeData = computeRequiredDiagramSettingsUpdatesForPart(
				newName, (Part)element, elementURI
			);
		else if (element instanceof State && EcoreUtil2.getContainerOfType(element, Capsule.class ) != null)
			nameChangeData = computeRequiredDiagramSettingsUpdatesForState(
				newName, (State)element, elementURI
			);
		else {
			// Capsules, classes and states outside a capsule use the settings file of the renamed
			// element itself.
			Path diagramPreferenceFilePath = languageServer.getDiagramPreferenceFilePath( elementURI );	
			
			if (diagramPreferenceFilePath == null)
				return null;
			
			File diagramPreferenceFileObj = new File(diagramPreferenceFilePath.toString());
			
			if ( !diagramPreferenceFileObj.exists() )
				return null;
			
			nameChangeData = new NameChangeData(newName, element, diagramPreferenceFilePath, null);
		}
		
		return new InterestingElementChange(this, nameChangeData, elementURI, fileURI, docOffset);
	}
	
	/**
	 * Merges two successive renames at the same file and offset into one change from the older
	 * change's element and element URI to the newer name; returns null when they cannot be merged.
	 */
	@Override
	public InterestingElementChange combineChanges(
		InterestingGeneralChange olderChange, InterestingGeneralChange newerChange
	) {
		if (!( olderChange instanceof InterestingElementChange && newerChange instanceof InterestingElementChange &&
			olderChange.data instanceof NameChangeData && newerChange.data instanceof NameChangeData )
		)
			return null;
		
		NameChangeData olderData = (NameChangeData)olderChange.data;
		NameChangeData newerData = (NameChangeData)newerChange.data;
		
		InterestingElementChange older = (InterestingElementChange)olderChange;
		InterestingElementChange newer = (InterestingElementChange)newerChange;
		
		if (!newer.fileURI.equals(older.fileURI) || newer.nodeOffset != older.nodeOffset)
			return null;
		
		// A null file path on the newer data, as with part and capsule-state data, is accepted;
		// otherwise the paths must match, and both elements must share an EClass.
		if (!( newerData.diagramPreferenceFilePath == null ||
			newerData.diagramPreferenceFilePath.equals(olderData.diagramPreferenceFilePath)) ||
			!newerData.renamedElement.eClass().equals(olderData.renamedElement.eClass())
		)
			return null;
		
		// Built by the newer data's create, so it has the newer data's subclass.
		NameChangeData combinedData =
			newerData.create(newerData.newName, olderData.renamedElement, newerData.diagramPreferenceFilePath);
		InterestingElementChange combinedChange =
			new InterestingElementChange(this, combinedData, older.elementURI, newer.fileURI, newer.nodeOffset);
		
		if (olderData instanceof PartNameChangeData &&
			newerData instanceof PartNameChangeData &&
			combinedData instanceof PartNameChangeData
		) {
			// Remap old diagram settings to new ones
			PartNameChangeData olderPartNameChangeData = (PartNameChangeData)olderData;
			PartNameChangeData newerPartNameChangeData = (PartNameChangeData)newerData;
			PartNameChangeData combinedPartNameChangeData = (PartNameChangeData)combinedData;
			
			// we remap the current expanded path part names to the new ones
			
			for (Map.Entry<
				Path, Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>>> affected
				: olderPartNameChangeData.affectedDiagramSettings.entrySet()
			) {
				Path diagramSettingFilePath = affected.getKey();
				Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> changes = affected.getValue();
				// The combined data shares the older change's inner maps, and the loop below edits
				// their values in place.
				combinedPartNameChangeData.affectedDiagramSettings.put(diagramSettingFilePath, changes);
				
				for (Map.Entry<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> c : changes.entrySet()) {
					AllRTMiscUtils.ElementURIandFQN key = c.getKey();
					Map<String, String> replacements = c.getValue();
					
					for (Map.Entry<String, String> replacement : replacements.entrySet()) {
						String from = replacement.getKey();
						String to = replacement.getValue();
						
						String[] fromSplit = from.split("\\.");
						String[] toSplit = to.split("\\.");
						
						if (fromSplit.length != toSplit.length)
							// Skip paths whose depth does not match
							continue;
						
						// Segments equal in from and to are kept, and the differing one takes the
						// newer name: from "a.b.c", to "a.x.c" and newer name "y" give "a.y.c".
						String newPartPath = "";
						for (int i = 0; i < fromSplit.length; ++i) {
							if (!newPartPath.isEmpty())
								newPartPath += ".";
							if (fromSplit[i].equals(toSplit[i]))
								newPartPath += fromSplit[i];
							else
								newPartPath += newerPartNameChangeData.newName;
						}
						
						replacement.setValue(newPartPath);
					}
				}
			}
			
			return combinedChange;
		} else if (olderData instanceof CapsuleStateNameChangeData &&
			newerData instanceof CapsuleStateNameChangeData &&
			combinedData instanceof CapsuleStateNameChangeData
		) {
			CapsuleStateNameChangeData olderCapsuleStateNameChangeData
				= (CapsuleStateNameChangeData)olderData;
			CapsuleStateNameChangeData combinedCapsuleStateNameChangeData
				= (CapsuleStateNameChangeData)combinedData;
			
			// Entries are updated in place and the list is handed to the combined data, so the
			// files found for the first rename are reused.
			for (NameChangeData ncd : olderCapsuleStateNameChangeData.potentiallyAffected)
				ncd.newName = newerData.newName;
			
			combinedCapsuleStateNameChangeData.potentiallyAffected =
				olderCapsuleStateNameChangeData.potentiallyAffected;
			
			return combinedChange;
		} else
			return combinedChange;
	}
	
	/**
	 * Dispatches on the data subclass and element kind: part and capsule-state data get their own
	 * updates, and everything else goes through the single-entry update.
	 */
	@Override
	public void processChange(InterestingGeneralChange ic) {
		// Expects a change built by this listener, so data is a NameChangeData and the change is
		// an InterestingElementChange.
		NameChangeData data = (NameChangeData)ic.data;
		
		String elementURI = ((InterestingElementChange)ic).elementURI;
		
		if (data.renamedElement instanceof Part && data instanceof PartNameChangeData)
			updateDiagramSettingsForParts((PartNameChangeData)data, elementURI);
		else if (data.renamedElement instanceof State && data instanceof CapsuleStateNameChangeData)
			updateDiagramSettingsForCapsuleState((CapsuleStateNameChangeData)data, elementURI);
		else
			updateDiagramSettingsForStates(
				data.newName, data.renamedElement, data.diagramPreferenceFilePath, elementURI, data.contextElementURI
			);
	}
}
