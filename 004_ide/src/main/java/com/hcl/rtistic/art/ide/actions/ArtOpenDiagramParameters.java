package com.hcl.rtistic.art.ide.actions;

/**
 * Parameters for opening the diagram of a diagram element
 * 
 *
 */
public class ArtOpenDiagramParameters {
    private String editorId;
    private String uriString;
    /*
     * diagram element - capsule, state, class, class info!
     */

    private DiagramElementAtLocation elementAtLocation;
    /**
     * Boxed Boolean, so it may be null as well as true or false. Readers must handle all three.
     */
    private Boolean shouldCheckActiveEditor;

    /**
     * Constructor.
     */
    public ArtOpenDiagramParameters(String _editorId, String _uri, DiagramElementAtLocation _elementAtLocation,
        Boolean _shouldCheckActiveEditor) {
        // Arguments are stored as given, unchecked.
        this.editorId = _editorId;
        this.uriString = _uri;
        this.elementAtLocation = _elementAtLocation;
        this.shouldCheckActiveEditor = _shouldCheckActiveEditor;
    }
}
