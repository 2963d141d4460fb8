package com.fenriro.sdk.core.params;

/**
 * Clockwise rotation of camera frames. Declared in 0, 90, 180, 270 order, so
 * values()[degrees / 90] gives the orientation for a multiple of 90 degrees.
 */
public enum CameraOrientation {
    DEG_0(0),
    DEG_90(90),
    DEG_180(180),
    DEG_270(270);

    private final int degrees;

    CameraOrientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
