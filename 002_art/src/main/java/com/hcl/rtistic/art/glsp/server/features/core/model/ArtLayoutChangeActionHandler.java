package com.hcl.rtistic.art.glsp.server.features.core.model;

import com.google.inject.Inject;
import com.hcl.rtistic.art.AllRTMiscUtils;
import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.actions.ArtLayoutChangeProviderAction;
import com.hcl.rtistic.art.glsp.server.actions.CustomSelectElementAction;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.actions.AbstractActionHandler;
import org.eclipse.glsp.server.actions.Action;

/**
 *This class handles when the user click any layout changes are made
 */
public class ArtLayoutChangeActionHandler extends AbstractActionHandler<ArtLayoutChangeProviderAction> {	
	/**
	 * An instance of the ArtLanguageServer class.
	 *
	 */
	@Inject
	private ArtLanguageServer languageServer;
	/**
	 * An instance of the ArtModelState class, which provides access to the 
	 * state of the current ART model, including the types of existing parts, ports, links, and more.
	 */
	@Inject
	protected ArtModelState modelState;
	
	/**
	 * Turns manual layout on or off for the diagram's element. Returns an empty list when the
	 * model state, its element URI or the resolved EObject is missing. An exception is logged, and
	 * any actions added before it are still returned.
	 */
	@Override
	protected List<Action> executeAction(ArtLayoutChangeProviderAction actualAction) {
		List<Action> actions= new ArrayList<>();
		if (modelState == null) {
			return actions;
		}
		String elementURI = modelState.getElementURI();
		if (elementURI == null) {
			return actions;
		}	
		EObject elementEObject = languageServer.getElementEObject(elementURI);
		if (elementEObject == null) {
			return actions;
		}
		
		boolean isSet = actualAction.getIsSet();
		
		try {
			// Only a real change of state is applied: switching to manual layout records the
			// element's fully qualified name and diagram type and marks the model dirty.
			if (isSet && !modelState.isManualLayout()) {
				String name = AllRTMiscUtils.getFullyQualifiedName(elementEObject);
				modelState.setManualLayout(name, modelState.getDiagramType());
				actions.add(modelState.getSetDirtyStateAction());
			}
			else if (!isSet && modelState.isManualLayout()) {
				// Dropping the layout settings and the stored edge positions discards manual
				// placement. The refresh is only sent after this method returns, so clearing the
				// map after queuing it is still in time.
				modelState.setLayoutSettings(null);
				actions.add(new RefreshAction(new HashMap<String, String>()));
				modelState.getPositionEdgeMap().clear();
				actions.add(modelState.getSetDirtyStateAction());
			}
			else {
				// Asking for a layout that is already in effect changes nothing; the client only
				// gets a select action.
				actions.add(new CustomSelectElementAction());
			}
			
		} catch (Exception e) {
			LogFileManager.getInstance().printError(e);
		}
		
		return actions;
	}

}
