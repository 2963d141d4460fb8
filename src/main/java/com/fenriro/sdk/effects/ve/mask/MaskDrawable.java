/*
 * Describes a mask effect by its URI and supplies no renderer of its own, since asking it for one
 * always throws. Every instance reports the same constant cache key but gets its own random UUID
 * when it is created.
 */
package com.fenriro.sdk.effects.ve.mask;

import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.effects.EffectRenderer;
import com.fenriro.sdk.core.effects.RenderParamsProvider;
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable;

import java.util.UUID;

public class MaskDrawable implements VisualMaskEffectDrawable {

    @NonNull private final Uri effectUri;
    private final UUID uuid = UUID.randomUUID();

    public MaskDrawable(@NonNull Uri effectUri) {
        this.effectUri = effectUri;
    }

    @Nullable
    @Override
    public EffectRenderer createEffectRenderer(@NonNull Size videoSize) {
        // Any caller that asks this drawable for a renderer fails at this point, so mask drawing
        // has to go through a separate renderer.
        throw new RuntimeException(" For Mask Drawable use External render !!!");
    }

    @Override
    public String getCacheKey() {
        return "MASK_SHADER_KEY";
    }

    @NonNull
    @Override
    public Uri getEffectUri() {
        return effectUri;
    }

    @NonNull
    @Override
    public String getName() {
        // An empty URI gives an empty name instead of a path segment. Any IllegalArgumentException
        // from the lookup below also falls back to an empty name.
        if (Uri.EMPTY.equals(effectUri)) {
            return "";
        }

        try {
            return effectUri.getLastPathSegment();
        } catch (IllegalArgumentException ignored) {
        }

        return "";
    }

    @NonNull
    @Override
    public RenderParamsProvider getRenderParamsProvider() {
        // The provider hands back null parameters on every call.
        return () -> null;
    }

    @Override
    public int getType() {
        return 4;
    }

    @NonNull
    @Override
    public UUID getUuid() {
        return uuid;
    }
}
