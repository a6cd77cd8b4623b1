package com.torteren.dock.model;

/**
 * The magnification curve: how many neighbours grow with the touched icon. The legacy drawing
 * raises the closeness to the touch to the power of getPower(), and getMax() is the floor of that
 * factor (0 for none).
 */
public enum DockShape {
    SHORT(8f, 0.1f), MEDIUM(4f, 0.1f), LONG(2f, 0.1f), INFINITE(2f, 0f), NONE(1f, 0f), LEGACY(2f, 0f);

    private final float power;
    private final float max;

    DockShape(float power, float max) {
        this.power = power;
        this.max = max;
    }

    /**
     * Maps a settings list value, counted from 0 in declaration order; an unknown one gives MEDIUM.
     */
    public static DockShape getValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : MEDIUM;
    }

    public float getPower() {
        return power;
    }

    public float getMax() {
        return max;
    }
}
