package com.hcl.rtistic.art.ide.codegen;

/**
 * Root of the generated properties
 *
 */
@SuppressWarnings("nls")
public class ArtGeneratedProperties
{
    /**
     * No initializers, so both stay null unless assigned.
     */
    public String timeStamp;

    public String tc;
}
