package com.torteren.dock.model;

/**
 * Where the dock sits: an edge, or the longer or shorter side of the screen.
 */
public enum DockOrientation {
    BOTTOM, TOP, LEFT, RIGHT, LONGER_SIDE, SHORTER_SIDE;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * BOTTOM.
     */
    public static DockOrientation getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : BOTTOM;
    }
}
