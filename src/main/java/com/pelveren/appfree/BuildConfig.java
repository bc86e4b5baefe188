package com.pelveren.appfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
