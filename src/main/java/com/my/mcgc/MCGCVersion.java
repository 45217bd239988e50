package com.my.mcgc;

/**
 * Provides information about MCGC library version.
 */
public class MCGCVersion
{
    /**
     * Full library version. Contains major, minor and patch number.
     */
    public static final String LIB_VERSION = "1.1.7";

    /**
     * Library build number.
     */
    public static final String LIB_BUILD = "7495";
}
