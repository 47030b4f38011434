package com.hcl.rtistic.art.ide.actions;

/**
 * Internal outgoing message to notify of the build setting updates.
 *
 */
public class BuildSettingsChangedMessage {
    private String path;
    /**
     * Free-form string; this class enforces no set of change types.
     */
    private String changeType;

    /**
     * Constructor.
     */
    public BuildSettingsChangedMessage(String _path, String changeType) {
        super();
        path = _path;
        this.changeType = changeType;
    }
}
