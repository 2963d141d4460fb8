/*
 * Four right-angle rotations, stepped in 90-degree turns.
 */
package com.fenriro.sdk.core.render.common;

public enum Orientation {
    UP,
    LEFT,
    DOWN,
    RIGHT;

    public static Orientation fromDegrees(int degrees) {
        if (degrees == 0) {
            return UP;
        }
        else if (degrees == 90) {
            return LEFT;
        }
        else if (degrees == 180) {
            return DOWN;
        }
        else if (degrees == 270) {
            return RIGHT;
        }
        else {
            throw new RuntimeException("Unknown degrees value: " + degrees);
        }
    }

    public int degrees() {
        // The value relies on declaration order: RIGHT has ordinal 3, which gives 270. fromDegrees
        // accepts only those exact four values and throws on anything else.
        return ordinal() * 90;
    }
}
