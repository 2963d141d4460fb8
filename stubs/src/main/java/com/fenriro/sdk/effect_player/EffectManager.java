package com.fenriro.sdk.effect_player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native AR effect player's effect manager (the native engine cannot be had
 * here). Loading an effect makes it current and reports it activated; an empty path unloads.
 * Nothing is rendered.
 */
public final class EffectManager {
    private final List<EffectActivatedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Effect current;

    EffectManager() {
    }

    public Effect current() {
        return current;
    }

    public Effect load(String path) {
        return activate(path);
    }

    public Effect loadAsync(String path) {
        return activate(path);
    }

    private Effect activate(String path) {
        if (path == null || path.isEmpty()) {
            current = null;
            return null;
        }
        Effect effect = new Effect();
        current = effect;
        for (EffectActivatedListener listener : listeners) {
            listener.onEffectActivated(path);
        }
        return effect;
    }

    public void addEffectActivatedListener(EffectActivatedListener listener) {
        listeners.add(listener);
    }

    public void removeEffectActivatedListener(EffectActivatedListener listener) {
        listeners.remove(listener);
    }

    public void setEffectVolume(float volume) {
        // Nothing is played by the stand-in.
    }

    public void setEffectSize(int width, int height) {
        // Nothing is rendered by the stand-in.
    }
}
