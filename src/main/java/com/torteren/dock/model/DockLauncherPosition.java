package com.torteren.dock.model;

/**
 * Where the pinned launchers go: after the recent apps, or only there and never among them.
 */
public enum DockLauncherPosition {
    RIGHT, ALWAYS_RIGHT;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * RIGHT.
     */
    public static DockLauncherPosition getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : RIGHT;
    }
}
