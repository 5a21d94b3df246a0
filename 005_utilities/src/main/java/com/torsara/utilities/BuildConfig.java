package com.torsara.utilities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
