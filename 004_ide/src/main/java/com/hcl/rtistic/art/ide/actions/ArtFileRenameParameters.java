package com.hcl.rtistic.art.ide.actions;

/**
 * 
 * This class is used to hold parameters for updating ART file name
 *
 */
public class ArtFileRenameParameters {
    /**
     * Set only by the constructor. With no accessors, these values cannot change afterwards and
     * are readable only through reflection. Arguments are stored unchecked.
     */
    private int lineNumber;
    private int offSet;
    private String uriString;
    private String newName;

    /**
     * This is the constructor for this class
     * @param lineNum - int that contains the line number where the name update occurs
     * @param offSetNum - int that contains the offset number for the name update
     * @param uri - String that contains the uri for the renamed element
     * @param name - String that contains the renamed name
     */
    public ArtFileRenameParameters(int lineNum, int offSetNum, String uri, String name) {
        lineNumber = lineNum;
        offSet = offSetNum;
        uriString = uri;
        newName = name;
    }
}
