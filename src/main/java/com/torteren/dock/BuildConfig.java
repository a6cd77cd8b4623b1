package com.torteren.dock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
