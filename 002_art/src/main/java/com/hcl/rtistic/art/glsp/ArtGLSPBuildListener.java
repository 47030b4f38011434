/*
 * Delays and batches diagram refreshes after Xtext builds. afterBuild collects the URI of each
 * build delta, and scheduleDiagramGeneration adds them to a shared pending set and restarts a 1200
 * ms one-shot timer. When the timer fires, its task drains the set and calls refreshDiagrams once
 * per URI. The pending set is written from afterBuild and drained on the timer thread, and it is
 * only touched under lock. refreshDiagrams applies pending settings file changes, sends a
 * RefreshAction to each open diagram tied to the URI, and drops diagrams whose element no longer
 * resolves.
 */
package com.hcl.rtistic.art.glsp;

import com.hcl.rtistic.art.glsp.model.ArtModelState;
import com.hcl.rtistic.art.glsp.server.features.core.model.RefreshAction;
import com.hcl.rtistic.art.ide.ArtFileChangeManager;
import com.hcl.rtistic.art.ide.ArtLanguageServer;
import com.hcl.rtistic.art.ide.IArtFileChangeListener;
import com.hcl.rtistic.art.ide.diagramsettings.DiagramSettingsManager;
import com.hcl.rtistic.art.ide.layoutsettings.LayoutSettingsManager;
import com.hcl.rtistic.art.message.LogFileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.server.actions.ActionMessage;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.xtext.ide.server.ILanguageServerAccess;
import org.eclipse.xtext.resource.IResourceDescription;

public class ArtGLSPBuildListener implements ILanguageServerAccess.IBuildListener{

	/**
	 * Monitor for diagramRefreshFileURIs, shared by the build side and the timer thread.
	 */
	private Object lock = new Object();
	ArtGLSPServer glspServer;

	public ArtGLSPBuildListener(ArtGLSPServer diagramServer) {
		this.glspServer = diagramServer;
	}
	
	/**
	 * Runs on the timer thread. A state is dropped instead of refreshed only when it is an
	 * ArtModelState with a non-null element URI, the language server is available, the URI
	 * resolves to no element, and the state is not pending reopen. Every other state matching the
	 * URI gets a refresh.
	 */
	private void refreshDiagrams(URI diagramFileUri) {
		
		// we have to process changes to diagram layout and settings files before processing the change in the source file
		ArtFileChangeManager fileChangeManager = glspServer.getArtLanguageServer().getFileChangeManager();
		DiagramSettingsManager diagramSettingsManager = glspServer.getArtLanguageServer().getDiagramSettingsManager();
		List<IArtFileChangeListener.InterestingGeneralChange> diagramSettingChanges = fileChangeManager.getInterestingChanges(diagramSettingsManager);
		for(IArtFileChangeListener.InterestingGeneralChange ic : diagramSettingChanges) {
			diagramSettingsManager.processChange(ic);
		}

		LayoutSettingsManager layoutSettingsManager = glspServer.getArtLanguageServer().getLayoutSettingsManager();
		List<IArtFileChangeListener.InterestingGeneralChange> layoutSettingChanges = fileChangeManager.getInterestingChanges(layoutSettingsManager);
		for(IArtFileChangeListener.InterestingGeneralChange ic : layoutSettingChanges) {
			layoutSettingsManager.processChange(ic);
		}

		// send refresh action only if file changed has any corresponding open diagram.
		RefreshAction refreshAction = new RefreshAction(new HashMap<>());
		List<GModelState> modelStates = ArtModelState.findModelStateWithURI(diagramFileUri.toString(), null);

		ArrayList<GModelState> danglingModelStates = new ArrayList<GModelState>();
		for(GModelState gModelState : modelStates) {
			if (gModelState instanceof ArtModelState) {
				String elementURI = ((ArtModelState) gModelState).getElementURI(); 
				if (elementURI != null) {
					ArtLanguageServer artLanguageServer = this.glspServer.getArtLanguageServer();
					if (artLanguageServer != null) {
						EObject element = artLanguageServer.getElementEObject(elementURI);
						if (element == null && !(((ArtModelState) gModelState).isPendingForReopen()) ) {
							danglingModelStates.add(gModelState);
							continue;
						}
					}
				}
			}
			// Each open diagram is addressed by its client id, and the same RefreshAction
			// instance, built with an empty map, is reused for all of them.
			this.glspServer.process(new ActionMessage(gModelState.getClientId(), refreshAction));
		}
		
		if (danglingModelStates.size() > 0) {
			ArtModelState.removeDanglingModelStates(danglingModelStates);
		}
	}

	@Override
	public void afterBuild(List<IResourceDescription.Delta> deltas) {
		
        // An empty build schedules nothing, so any pending timer keeps its original deadline.
        if (deltas.isEmpty()) {
            return;
        }

        List<URI> changedURIs = new ArrayList<URI>();
        for (IResourceDescription.Delta delta : deltas) {
        	changedURIs.add(delta.getUri());	
        }

        // defer the diagram generation
        scheduleDiagramGeneration(changedURIs);
	}
	
	/* Register the files whose diagrams should be generated */
    private boolean setFilesToBeGenerated(List<URI> changedURIs) {
    	// Returns true only if at least one URI was not already pending. For example, with {a}
    	// pending, input [a, b] gives true and input [a] gives false.
    	boolean modified = false;
        synchronized (lock) {
        	for (URI uri : changedURIs) {
        		modified |= this.diagramRefreshFileURIs.add(uri);
        	}
        	return modified;
        }
    }
    
    /* Get the list of files whose diagrams should be regenerated */
    private List<URI> getFilesToBeGenerated() {
        List<URI> result = new ArrayList<URI>();
        synchronized (lock) {
        	for (URI uri : this.diagramRefreshFileURIs) {
        		result.add(uri);
        	}
        	return result;
        }
    }
    
    /* Clear the diagram generation state */
    private void clearFilesToBeGenerated() {
        synchronized (lock) {
        	this.diagramRefreshFileURIs.clear();
        }
    }
    
    private Set<URI> diagramRefreshFileURIs = new HashSet<URI>();
    private Timer diagramGenerationTimer;

    /* schedules a refresh of the diagrams for the given list of URIs */
    private void scheduleDiagramGeneration(List<URI> changedURIs) {
    	// Register the URIs to be generated
    	if (!setFilesToBeGenerated(changedURIs)) {
    		// Nothing new was added, so the already scheduled task covers these URIs and its
    		// deadline stays put. For example, a second build of a pending file 500 ms after the
    		// first still refreshes at 1200 ms, not 1700 ms.
    		return;
    	}
    	
        // Cancelling drops the pending task but not the pending URIs, which stay in the set for
        // the new task. Each build that adds a URI therefore pushes the refresh back to 1200 ms
        // after that build.
        if (diagramGenerationTimer != null) {
        	// Cancel any scheduled diagram generation
        	diagramGenerationTimer.cancel();
        }
        
        // Create a new timer for the diagram re-generation
        diagramGenerationTimer = new Timer("Diagram updater", true);
        // Exceptions are caught and logged because an exception escaping a TimerTask ends the
        // Timer's thread. The timer is a daemon, so a pending refresh does not keep the JVM
        // running.
        TimerTask timerTask = new TimerTask() {
            public void run() {
            	try {
                	List<URI> deltaURIs;
                	// The copy and the clear happen under one hold of the lock, so a URI added by
                	// another build between them cannot be cleared unrefreshed. The nested
                	// synchronized calls re-enter the same monitor.
                	synchronized (ArtGLSPBuildListener.this.lock) {
                		deltaURIs =  ArtGLSPBuildListener.this.getFilesToBeGenerated();
                		ArtGLSPBuildListener.this.clearFilesToBeGenerated();
                	}
                    // Iterating over delta URIs
                    for (URI deltaURi : deltaURIs) {
                    	ArtGLSPBuildListener.this.refreshDiagrams(deltaURi);
                    }
            	} catch (Exception e) {
            		LogFileManager.getInstance().printError(e);
            	}
            }
        };
        // The delay is in milliseconds, and the task runs once.
        diagramGenerationTimer.schedule(timerTask, 1200);		
	}
}
