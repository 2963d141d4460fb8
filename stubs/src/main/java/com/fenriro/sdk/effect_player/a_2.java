package com.fenriro.sdk.effect_player;

/**
 * Stand-in for the native AR effect player's effect-info reader (obfuscated name kept). Without
 * the engine no effect declares background separation or touches.
 */
public final class a_2 {
    private final boolean usesBgSeparation;
    private final boolean usesTouches;

    private a_2(boolean usesBgSeparation, boolean usesTouches) {
        this.usesBgSeparation = usesBgSeparation;
        this.usesTouches = usesTouches;
    }

    public static a_2 a(String path) {
        return new a_2(false, false);
    }

    public boolean getUsesBgSeparation() {
        return usesBgSeparation;
    }

    public boolean getUsesTouches() {
        return usesTouches;
    }
}
