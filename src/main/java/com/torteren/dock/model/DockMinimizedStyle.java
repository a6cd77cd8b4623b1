package com.torteren.dock.model;

/**
 * How the minimized strip is drawn: an arrow, or a plain bar.
 */
public enum DockMinimizedStyle {
    ARROW, STRING;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * ARROW.
     */
    public static DockMinimizedStyle getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : ARROW;
    }
}
