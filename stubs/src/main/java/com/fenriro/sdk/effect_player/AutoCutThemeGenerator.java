package com.fenriro.sdk.effect_player;

/**
 * STAND-IN for the native AR engine's auto-cut theme generator (outside part that cannot be had).
 * Without the engine no theme can be generated: generate always yields null ("none").
 */
public final class AutoCutThemeGenerator {

    /** Polled while generating; false stops. */
    public interface Continuation {
        boolean shouldContinue();
    }

    private AutoCutThemeGenerator() {
    }

    /** @return one theme JSON text per generated theme, or null when none was generated */
    public static String[] generate(String paramsJson, Continuation continuation) {
        return null;
    }
}
