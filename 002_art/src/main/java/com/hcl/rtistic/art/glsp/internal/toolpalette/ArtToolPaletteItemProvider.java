/*
 * Builds the tool palette content for diagrams of the art language, plus the selection-dependent
 * items sent with an `UpdateInternalTransitionAction`. `getItems` returns nothing for a read-only
 * diagram. Otherwise it adds an "Appearance" group of display toggles that depends on the diagram
 * type, followed by a "Layout" group. Each toggle keeps its current value as the id of one child
 * item: "true"/"false" strings, with "local" or "global" telling whether a per-diagram setting
 * overrides the saved configuration. `getUpdateInternalTransitionAction` looks at one selected
 * model element and builds groups for internal transitions, color, port flags or part kind. It
 * returns them together with the URIs of internal transitions that have an effect or a guard.
 */
package com.hcl.rtistic.art.glsp.internal.toolpalette;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTModelUtils;
import com.hcl.rtistic.art.AllRTProperties;
import com.hcl.rtistic.art.artlang.EntryPoint;
import com.hcl.rtistic.art.artlang.Event;
import com.hcl.rtistic.art.artlang.ExcludedState;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.NestedStateMachine;
import com.hcl.rtistic.art.artlang.Part;
import com.hcl.rtistic.art.artlang.PartKind;
import com.hcl.rtistic.art.artlang.Port;
import com.hcl.rtistic.art.artlang.Properties;
import com.hcl.rtistic.art.artlang.Property;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.artlang.Transition;
import com.hcl.rtistic.art.artlang.TriggeredTransition;
import com.hcl.rtistic.art.configuration.AllRTSettings;
import com.hcl.rtistic.art.configuration.ConfigurationSettingsManager;
import com.hcl.rtistic.art.diagrams.ArtDiagramType;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.UpdateInternalTransitionAction;
import com.hcl.rtistic.art.glsp.utills.ArtDiagramUtils;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.utils.PreferenceUtills;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.glsp.server.features.toolpalette.PaletteItem;
import org.eclipse.glsp.server.internal.toolpalette.DefaultToolPaletteItemProvider;

public class ArtToolPaletteItemProvider extends DefaultToolPaletteItemProvider{
	@Inject
	ArtLanguageServer languageServer;

	/**
	 * Source of the read-only flag, the diagram type, the per-diagram settings, the manual-layout
	 * flag and the loaded layout settings used throughout.
	 */
	@Inject
	protected ArtModelState modelState;

	@Override
	public List<PaletteItem> getItems(Map<String, String> args) {
		List<PaletteItem> result = new ArrayList<>();
		// A read-only diagram gets no palette at all, not even the layout group.
		if (modelState.isDiagramReadOnly()) {
			return result;
		}

		if (isStateDiagram()) {
			List<PaletteItem> nodes = new ArrayList<>();
			
			// Falls back to default settings when none are saved, so the toggles still show a
			// global value.
			AllRTSettings currentConfSettings = ConfigurationSettingsManager.getSavedSettings();
			if (currentConfSettings == null) {
				currentConfSettings = new AllRTSettings();
			}
			// Without a `diagram` section, no appearance group is added, but the layout group
			// still follows.
			if(currentConfSettings.diagram!=null) {
				PaletteItem appearanceGroup = PaletteItem.createPaletteGroup(
						"group-appearance", "Appearance", nodes, "symbol-property", "A");
				// Each toggle pairs the per-diagram value, which may be null, with the saved
				// global value; the sort strings order the items inside the group.
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_JUNCTION_NAME, modelState.getDiagramSettings().showJunctionNames, "B", "Show junction names", currentConfSettings.diagram.showJunctionNames));
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_CHOICE_NAME, modelState.getDiagramSettings().showChoiceNames, "C", "Show choice names", currentConfSettings.diagram.showChoiceNames));
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_TRANSITION_NAME, modelState.getDiagramSettings().showTransitionNames, "D", "Show transition names", currentConfSettings.diagram.showTransitionNames));
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_ENTRY_EXIT_POINT_NAME, modelState.getDiagramSettings().showEntryExitPointNames, "D", "Show entry/exit point names", currentConfSettings.diagram.showEntryExitPointNames));
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STATE, modelState.getDiagramSettings().showExcludedElementsInStateDiagram, "E", "Show excluded elements", currentConfSettings.diagram.showExcludedElementsInStateDiagram));
				
				result.add(appearanceGroup);
			}
		}else if(isStructureDiagram()) {
			List<PaletteItem> nodes = new ArrayList<>();
			
			AllRTSettings currentConfSettings = ConfigurationSettingsManager.getSavedSettings();
			if (currentConfSettings == null) {
				currentConfSettings = new AllRTSettings();
			}
			
			if(currentConfSettings.diagram!=null) {
				PaletteItem appearanceGroup = PaletteItem.createPaletteGroup(
						"group-appearance", "Appearance", nodes, "symbol-property", "A");
				// Structure diagrams offer only the excluded-elements toggle; diagram types other
				// than state and structure get no appearance group.
				nodes.add(createCustomPaletteItem(PreferenceUtills.PREFERENCE_SHOW_EXCLUDED_ELEMENTS_IN_STRUCTURE, modelState.getDiagramSettings().showExcludedElementsInStructureDiagram, "B", "Show excluded elements", currentConfSettings.diagram.showExcludedElementsInStructureDiagram));
				
				result.add(appearanceGroup);
			}
		}
		
		List<PaletteItem> paletteItems = new ArrayList<>();

		// The layout group is added for every diagram that is not read-only, after any appearance
		// group.
		PaletteItem layoutPaletteItem = createLayoutPaletteItem(modelState.isManualLayout(), "Manual");
		paletteItems.add(layoutPaletteItem);

		PaletteItem layoutGroup = PaletteItem.createPaletteGroup("group-layout", "Layout", paletteItems,
				"symbol-property", "L");
		result.add(layoutGroup);
		return result;
	}

	/**
	 * The child's id holds the current flag, and a second child labelled "revert" holds "true"
	 * only when loaded layout settings exist. For example, manual layout on with none loaded gives
	 * children ("true","Manual") and ("false","revert").
	 */
	protected PaletteItem createLayoutPaletteItem(boolean isPropertySet, String type) {
		PaletteItem paletteItem = new PaletteItem("useManualLayout", type);
		PaletteItem child = new PaletteItem((isPropertySet ? "true" : "false"), type);
		PaletteItem revertBtn = new PaletteItem(modelState.getLoadedLayoutSettings() != null ? "true" : "false", "revert");
		
		ArrayList<PaletteItem> list = new ArrayList<>();
		list.add(child);
		list.add(revertBtn);
		paletteItem.setChildren(list);
		return paletteItem;
	}
	
	/**
	 * A non-null `localValue` wins and is marked "local"; otherwise `globalValue` is used and
	 * marked "global", so `globalValue` must be non-null in that case. Example: local null and
	 * global true gives child ("true","global"); local false gives ("false","local").
	 */
	private PaletteItem createCustomPaletteItem(String id, Boolean localValue, String sortString, String name, Boolean globalValue) {
		PaletteItem item = new PaletteItem(id, name);
		item.setSortString(sortString);
		String settingType = "global";
		Boolean effectiveValue = globalValue;
		if (localValue != null) {
			settingType = "local";
			effectiveValue = localValue;
		} 
		PaletteItem child = new PaletteItem(effectiveValue.toString(), settingType);
		ArrayList<PaletteItem> list = new ArrayList<>();
		list.add(child);
		item.setChildren(list);
		return item;
	}

	public UpdateInternalTransitionAction getUpdateInternalTransitionAction(EObject selectedElement) {
		
		List<PaletteItem> itmes = new ArrayList<>();
		
		List<String> transitionIdsWithEffect = new ArrayList<>();
		List<String> transitionIdsWithGuard = new ArrayList<>();
		
		// Internal transitions are listed only on a state diagram, for a selected State that has a
		// nested state machine.
		if (isStateDiagram() && selectedElement instanceof State s) {
			NestedStateMachine stateMachine = s.getStateMachine();
			if (stateMachine != null) {

				List<PaletteItem> internal = new ArrayList<>();
				PaletteItem internalTransitionGroup = PaletteItem.createPaletteGroup(
						"group-internal-transitions", "Internal Transition", internal, "symbol-property", "B");

				List<Transition> allTransitions = new ArrayList<>();
				// Fills `allTransitions` from the nested state machine; only the transitions
				// marked internal are turned into items below.
				AllRTModelUtils._StateMachine.getAllStateMachineElements(stateMachine, null, allTransitions, null, null, null, null);
				int internalTransitionCount = 0;
				for (Transition transition : allTransitions) {
					if (!transition.isInternal()) {
						continue;
					}
					
					String internalTransitionURI = EcoreUtil.getURI(transition).toString();
					String internalTransitionName = transition.getName();
					if (internalTransitionName == null) {
						// A null name becomes a single space, so the label is never empty.
						internalTransitionName = " ";
					}
					
					// remember which internal transitions have an effect or a guard
					if (((TriggeredTransition) transition).getEffect() != null) {
						transitionIdsWithEffect.add(internalTransitionURI);
					}
					if (((TriggeredTransition) transition).getGuard() != null) {
						transitionIdsWithGuard.add(internalTransitionURI);
					}
					
					 TriggeredTransition internalTransition = (TriggeredTransition) transition; 
					 String triggerString =  AllRTModelUtils._TriggeredTransition.getTriggerString(internalTransition);
					 // Example: name "t1" with trigger string "p.e" gives the label "t1:p.e"; with
					 // no triggers the label is just "t1".
					 String internalTransitionText = internalTransitionName;
					 if(!triggerString.isEmpty()) 
						 internalTransitionText+= ":" + triggerString;
					
					PaletteItem paletteItem = new PaletteItem(internalTransitionURI, internalTransitionText);
					// Sort strings "0", "1", … keep the items in the order the transitions were
					// collected.
					paletteItem.setSortString(String.valueOf(internalTransitionCount++));
					internal.add(paletteItem);
				}
				if (!allTransitions.isEmpty()) {
					itmes.add(internalTransitionGroup);
				}
			}
		}
		
		
		// Color handling. If a color property exists with a valid hex value, its value is shown
		// and "Set Color" is omitted. An invalid value offers "Set Color" on that property, and a
		// null value offers nothing. Without a color property, "Set Color" depends on the element
		// kind and its properties block.
		if (selectedElement instanceof NamedElement) {
			Optional<Property> colorProperty = 
					Optional.ofNullable(AllRTModelUtils._NamedElement.getProperty((NamedElement) selectedElement,
					AllRTProperties.COLOR));
			boolean setColorOptionNeeded = true;
			boolean isColorPropertyPresent = false;
			if (colorProperty.isPresent()) {
				isColorPropertyPresent = true;
				Optional<String> value = Optional.ofNullable(colorProperty.get().getValue());
				if (value.isPresent()) {
					String colorValue = value.get();
					if (ArtDiagramUtils.isValidHexaColorCode(colorValue)) {
						// if the property value is not null and a valid color value then don't show the "Set Color"
						// ColorProperty option
						setColorOptionNeeded = false;
						List<PaletteItem> colors = new ArrayList<>();
						PaletteItem colorGroup = PaletteItem.createPaletteGroup("group-color", "Appearance", colors, "symbol-property", "B");
						// The item id is the color property's URI, and its label is the value with
						// double quotes removed.
						PaletteItem paletteItem = new PaletteItem(EcoreUtil.getURI(colorProperty.get()).toString(), value.get().replaceAll("\"", ""));
						colors.add(paletteItem);
						itmes.add(colorGroup);
					}
				} else {
					// don't set the color if color property value is not defined
					setColorOptionNeeded = false;
				}
			} else
			
			{
				// don't add "Set Color" for history entry points, events and excluded states
				if ((selectedElement instanceof EntryPoint
						&& AllRTModelUtils._EntryPoint.isHistoryEntryPoint((EntryPoint) selectedElement))
						|| selectedElement instanceof Event || selectedElement instanceof ExcludedState) { 
					setColorOptionNeeded = false;
				}
				
				// When a properties block exists, "Set Color" needs a first property with a
				// non-null name, and an empty block disables it; with no block, the earlier
				// decision stands.
				Properties props = ((NamedElement) selectedElement).getProperties();
				if (props != null) {
					EList<Property> properties = props.getProperty();
					if (!properties.isEmpty()) {
						// check if the first property's name is null
						setColorOptionNeeded = setColorOptionNeeded && properties.get(0).getName() != null;
					} else {
						setColorOptionNeeded = false;
					}
				}
			}
			if (setColorOptionNeeded) {
				
				List<PaletteItem> paletteItems = new ArrayList<>();
				String elementUri = null;
				// The target is the existing color property when there is one, which here means
				// its value was not a valid hex code; otherwise it is the element itself.
				if (isColorPropertyPresent) {
					elementUri = EcoreUtil.getURI(colorProperty.get()).toString();
				} else {
					elementUri = EcoreUtil.getURI(selectedElement).toString();
				}
				PaletteItem paletteItem = new PaletteItem(elementUri, "Set Color");
				paletteItems.add(paletteItem);
				PaletteItem noPropertyGroup = PaletteItem.createPaletteGroup("group-no-property", "Appearance",
						paletteItems, "symbol-property", "B");
				itmes.add(noPropertyGroup);
			}
			
			// Service and Behavior toggles are always shown for a port; the other five are shown
			// only when the port's protocol is not predefined.
			if(selectedElement instanceof Port) {
				Port port = (Port) selectedElement;
				// create toggle items for the port's boolean properties
				List<PaletteItem> paletteItems = new ArrayList<>();
				String elementUri = EcoreUtil.getURI(selectedElement).toString();
				
				PaletteItem servicePaletteItem = createPortOrPartPaletteItem(port.isService(), elementUri, "Service");
				paletteItems.add(servicePaletteItem);
				
				PaletteItem behaviorPaletteItem = createPortOrPartPaletteItem(port.isBehavior(), elementUri, "Behavior");
				paletteItems.add(behaviorPaletteItem);
				
				if(!AllRTModelUtils._Protocol.isPredefined(port.getType())) {
					
					PaletteItem conjugatedPaletteItem = createPortOrPartPaletteItem(port.isConjugated(), elementUri, "Conjugated");
					paletteItems.add(conjugatedPaletteItem);
					
					PaletteItem wiredPaletteItem = createPortOrPartPaletteItem(port.isWired(), elementUri, "Wired");
					paletteItems.add(wiredPaletteItem);
					
					PaletteItem notifyPaletteItem = createPortOrPartPaletteItem(port.isNotify(), elementUri, "Notify");
					paletteItems.add(notifyPaletteItem);
					
					PaletteItem publishPaletteItem = createPortOrPartPaletteItem(port.isPublish(), elementUri, "Publish");
					paletteItems.add(publishPaletteItem);
					
					PaletteItem subscribePaletteItem = createPortOrPartPaletteItem(port.isSubscribe(), elementUri, "Subscribe");
					subscribePaletteItem.setSortString("s");
					paletteItems.add(subscribePaletteItem);
				}
				
				PaletteItem portGroup = PaletteItem.createPaletteGroup("group-port", "Port",
						paletteItems, "symbol-property", "B");
				itmes.add(portGroup);
			}else if(selectedElement instanceof Part) {
				Part part = (Part) selectedElement;
				// create toggle items for the part kinds
				List<PaletteItem> paletteItems = new ArrayList<>();
				String elementUri = EcoreUtil.getURI(selectedElement).toString();
				
				// Each toggle carries the element URI and is "true" only for the part's current
				// kind, so at most one of the three is set.
				PaletteItem fixedPaletteItem = createPortOrPartPaletteItem(part.getKind()==PartKind.FIXED, elementUri, "Fixed");
				paletteItems.add(fixedPaletteItem);
				
				PaletteItem optionalPaletteItem = createPortOrPartPaletteItem(part.getKind()==PartKind.OPTIONAL, elementUri, "Optional");
				paletteItems.add(optionalPaletteItem);
				
				PaletteItem pluginPaletteItem = createPortOrPartPaletteItem(part.getKind()==PartKind.PLUGIN, elementUri, "Plugin");
				paletteItems.add(pluginPaletteItem);
				
				
				PaletteItem partGroup = PaletteItem.createPaletteGroup("group-part", "Part",
						paletteItems, "symbol-property", "B");
				itmes.add(partGroup);
			}
		}
		
		// Groups that do not apply are simply missing, and both URI lists stay empty unless
		// internal transitions were processed.
		return new UpdateInternalTransitionAction(itmes, transitionIdsWithEffect, transitionIdsWithGuard);
	}

	/**
	 * The parent item's id is the element URI, and the label names the flag; its only child holds
	 * the flag as "true"/"false" under the same label.
	 */
	protected PaletteItem createPortOrPartPaletteItem(boolean isPropertySet, String elementUri, String type) {
		PaletteItem paletteItem = new PaletteItem(elementUri, type);
		PaletteItem child = new PaletteItem(Boolean.toString(isPropertySet), type);
		ArrayList<PaletteItem> list = new ArrayList<>();
		list.add(child);
		paletteItem.setChildren(list);
		return paletteItem;
	}

	protected boolean isStateDiagram() {
		if (modelState.getDiagramType() == ArtDiagramType.STATE_DIAGRAM) {
			return true;
		}
		return false;
	}
	
	protected boolean isStructureDiagram() {
		if (modelState.getDiagramType() == ArtDiagramType.STRUCTURE_DIAGRAM) {
			return true;
		}
		return false;
	}
}
