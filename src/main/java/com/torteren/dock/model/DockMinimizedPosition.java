package com.torteren.dock.model;

/**
 * Where the minimized strip sits along its edge.
 */
public enum DockMinimizedPosition {
    LEFT, CENTER, RIGHT;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * CENTER.
     */
    public static DockMinimizedPosition getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : CENTER;
    }
}
