package com.hcl.rtistic.art.ide.codegen;

/**
 * Root of the build settings
 *
 */
@SuppressWarnings("nls")
public class AllRTBuildSettings
{
    /** currently active TC */
    public String activeTC;
}
