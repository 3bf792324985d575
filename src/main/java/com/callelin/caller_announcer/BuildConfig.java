package com.callelin.caller_announcer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
