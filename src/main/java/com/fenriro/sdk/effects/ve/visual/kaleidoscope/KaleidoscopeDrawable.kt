/*
 * Supplies the four-way mirror kaleidoscope effect by returning a KaleidoscopeRenderer built for
 * the given draw size.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

class KaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return KaleidoscopeRenderer(drawSize)
    }
}
