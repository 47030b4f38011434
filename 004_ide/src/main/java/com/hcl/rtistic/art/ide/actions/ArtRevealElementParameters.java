package com.hcl.rtistic.art.ide.actions;

/**
 * parameters given to reveal an element
 *
 */
public class ArtRevealElementParameters {
    private String ancestorName;

    private String elementUri;

    private String qualifiedName;

    private String displayName;

    /**
     * Constructor.
     * 
     * @param _ancestorName - name of the ancestor
     * @param _elementUri - uri of the element
     * @param _qualifiedName - full name (e.g. c1.ctla)
     * @param _displayName - name
     * 
     */
    public ArtRevealElementParameters(String _ancestorName, String _elementUri, String _qualifiedName,
        String _displayName) {
        // All four values are stored as given, with no null checks and no accessors, so they are
        // fixed after construction.
        super();
        ancestorName = _ancestorName;
        elementUri = _elementUri;
        qualifiedName = _qualifiedName;
        displayName = _displayName;
    }
}
