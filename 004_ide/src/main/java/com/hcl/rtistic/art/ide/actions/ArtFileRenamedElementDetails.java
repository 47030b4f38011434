package com.hcl.rtistic.art.ide.actions;

/**
 * Used to represent/store a modified name of a renamed element in an ART file
 *
 */
public class ArtFileRenamedElementDetails {
    /**
     * Every field has a public setter, so an instance can change after construction; share it only
     * where that is expected.
     */
    private String uriString;
    /**
     * Free-form kind label such as file or state machine; no allowed set of values is enforced
     * here.
     */
    private String type;
    private String elementOldName;

    private String elementNewName;

    public String getUriString() {
        return uriString;
    }

    /**
     * This is the constructor for this class
     * @param uriString - String containing the uri of the updated element
     * @param type - String containing the type(file,statemachine, etc) of the update change
     * @param elementOldName - String that contains the original name of the element to be updated
     * @param elementNewName - String that contains the new name
     */
    public ArtFileRenamedElementDetails(String uriString, String type, String elementOldName, String elementNewName) {
        // Nothing is checked, so null or empty names are stored as given.
        this.uriString = uriString;
        this.type = type;
        this.elementOldName = elementOldName;
        this.elementNewName = elementNewName;
    }

    /**
     * 
     * @return String containing the type(file, state machine, capsule, port, etc)
     */
    public String getType() {
        return this.type;

    }

    /**
     * Sets the type
     * @param type - String containing the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 
     * @return String containing the old name
     */
    public String getElementOldName() {
        return this.elementOldName;
    }

    /**
     * Sets the old name
     * @param elementOldName - String containing the old name
     */
    public void setElementOldName(String elementOldName) {
        this.elementOldName = elementOldName;
    }

    /**
     * 
     * @return - String containing new name
     */
    public String getElementNewName() {
        return this.elementNewName;
    }

    /**
     * Sets the newName
     * @param elementNewName - String representing the new name
     */
    public void setElementNewName(String elementNewName) {
        this.elementNewName = elementNewName;
    }

    /**
     * Sets the URI
     * @param uri - String representing the URI 
     */
    public void setUriString(String uri) {
        this.uriString = uri;
    }
}
