package com.my.mcgc;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
