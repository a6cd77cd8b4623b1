package com.torteren.dock.model;

/**
 * What closes the open dock and launches: the release, a single tap or a double tap.
 */
public enum DockLaunchMode {
    UP, SINGLE, DOUBLE;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * UP.
     */
    public static DockLaunchMode getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : UP;
    }
}
