package com.torteren.dock.model;

/**
 * How the minimized strip opens the dock: touch and hold, or slide.
 */
public enum DockActivation {
    TOUCH, SLIDE;

    /**
     * Maps a settings list value, counted from 1 in declaration order; an unknown one gives
     * TOUCH.
     */
    public static DockActivation getValue(int value) {
        return value >= 1 && value <= values().length ? values()[value - 1] : TOUCH;
    }
}
