package com.hcl.rtistic.art.ide;

import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.artlang.NamedElement;
import com.hcl.rtistic.art.artlang.State;
import com.hcl.rtistic.art.diagrams.LayoutSettings;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettings;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;

/**
 * The services a diagram server offers to the ART language server.
 */
public interface IDiagramServer {

	/**
	 * This callback is passed to updateLayoutSettingsInModelStateAndFile to apply changes to a
	 * LayoutSettings instance.
	 */
	public interface LayoutSettingsUpdater {
		public void update(LayoutSettings layoutSettings);
	}

	/**
	 * Returns the build listener of the diagram server.
	 *
	 * @return the build listener to keep track of the end of a build.
	 */
	public ILanguageServerAccess.IBuildListener getBuildListener();

	/**
	 * Called to indicate that the layout information of an element is to be updated in the model state and in the
	 * given layout settings file.
	 *
	 * @param layoutSettings the layout information to be updated.
	 * @param settingsSourceUri the file where the layout settings are to be stored.
	 * @param updater the updater to apply to the layout settings.
	 * @param buildElementUri the URI of the element the layout settings belong to.
	 */
	public void updateLayoutSettingsInModelStateAndFile(LayoutSettings layoutSettings, Path settingsSourceUri,
			LayoutSettingsUpdater updater, String buildElementUri);

	/**
	 * Called once the layout settings file for a given <code>fileSourceUri</code> has been updated.
	 *
	 * @param fileSourceUri the URI of the updated file.
	 * @param elementUri the URI of the element whose layout settings were updated.
	 * @param layoutSettings the updated layout settings.
	 */
	public void onLayoutSettingsFileUpdated(String fileSourceUri, String elementUri, LayoutSettings layoutSettings);

	/**
	 * Updates the model state for the expanded states of the given state.
	 *
	 * @param fileUri the URI of the file where the element is defined.
	 * @param state the state whose expanded states are to be stored.
	 * @param elementUri the element URI for which the given expanded states are to be stored.
	 */
	public void updateModelStateForExpandedStates(String fileUri, State state, String elementUri);

	/**
	 * Stores the expanded state of all provided parts.
	 *
	 * @param expandedParts the map of container elements to their parts and whether they have been expanded or not.
	 */
	public void updateModelStateForExpandedParts(
			Map<AllRTMiscUtils.ElementURIandFQN, Map<String, String>> expandedParts);

	/**
	 * Updates the diagram settings in the model state for new element URIs due to renaming the owner element.
	 *
	 * @param oldOwnerElementUri the old element URI.
	 * @param newOwnerElementUri the new element URI.
	 */
	public void updateModelStateDiagramSettingsForRenamedOwnerElement(String oldOwnerElementUri,
			String newOwnerElementUri);

	/**
	 * Reopens diagrams whose owner element has been renamed.
	 *
	 * @param oldOwnerElementUri the old element URI of the owner element.
	 * @param newOwnerElementUri the new element URI of the owner element.
	 * @param modelFileUri the URI of the model file.
	 * @param element the element that is changed.
	 * @param name the name of the element.
	 */
	public void reopenDiagramsForRenamedOwnerElement(String oldOwnerElementUri, String newOwnerElementUri,
			String modelFileUri, EObject element, String name);

	/**
	 * Updates the ART command stack in all the diagram servers (if any) for a specific ART namedElement.
	 *
	 * @param fileUri the URI of the model file.
	 * @param element the {@link NamedElement} element that is changed.
	 * @param elementUri the URI of the named element in the model.
	 */
	public void updateModelCommandStack(String fileUri, NamedElement element, String elementUri);

	/**
	 * Called once the diagram settings file has been updated.
	 *
	 * @param fileUri the URI of the updated file.
	 * @param elementUri the URI of the element whose diagram settings were updated.
	 * @param settings the updated diagram settings.
	 */
	public void onDiagramSettingsFileUpdated(String fileUri, String elementUri, DiagramSettings settings);

	/**
	 * Updates the diagram settings in the diagram settings file with the given <code>settingsSourceUri</code>.
	 *
	 * @param settingsSourceUri the file where the diagram settings are to be stored.
	 * @param diagramSettingsList the new diagram settings.
	 */
	void updateDiagramSettingsInFile(Path settingsSourceUri, List<DiagramSettings> diagramSettingsList);
}
