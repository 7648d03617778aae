package com.teltatia.crickettrivia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
