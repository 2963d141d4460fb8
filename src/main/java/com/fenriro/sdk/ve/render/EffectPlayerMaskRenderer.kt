/*
 * Configures the player once in init: consistency mode, external camera texture, surface and
 * effect size, then playback. render starts an asynchronous load the first time it sees a new
 * effect URI, tells the listener when activation starts and ends, and returns false until the
 * player's callback marks that path active. From then on each call passes the input texture to the
 * player and draws, returning true when draw returns a non-negative value.
 */
package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * [IMaskRenderer] over one [EditorEffectPlayer]: the frame goes in as the player's camera texture,
 * the player draws it with the loaded mask into the bound framebuffer.
 */
internal class EffectPlayerMaskRenderer(
    private val player: EditorEffectPlayer,
    width: Int,
    height: Int,
    mode: ConsistencyMode,
) : IMaskRenderer {

    private var listener: IMaskRenderer.Listener? = null
    /**
     * loadedPath is the last path requested, and activatedPath the last one confirmed.
     * activatedPath is volatile because the activation callback writes it.
     */
    private var loadedPath: String? = null

    @Volatile
    private var activatedPath: String? = null

    init {
        player.setRenderConsistencyMode(mode)
        player.setUseExtCamTex(true)
        player.surfaceCreated(width, height)
        player.setEffectSize(width, height)
        player.playbackPlay()
    }

    override fun setListener(listener: IMaskRenderer.Listener?) {
        this.listener = listener
    }

    override fun setIntensity(intensity: Float) {
        player.setIntensity(intensity)
    }

    override fun render(
        effect: VisualMaskEffectDrawable,
        inputTexture: Int,
        width: Int,
        height: Int,
        timeSec: Float
    ): Boolean {
        val path = effect.effectUri.toString()
        if (loadedPath != path) {
            loadedPath = path
            // Cleared so that a new effect is not drawn until it activates. A late callback for an
            // older path sets that path, which still fails the check below.
            activatedPath = null
            listener?.onEffectInitialActivationStart(path)
            player.loadEffectAsync(path, object : OnEffectActivatedListener {
                override fun onEffectActivated(effectName: String) {
                    activatedPath = path
                    listener?.onEffectInitialActivationDone(path)
                }
            })
        }
        if (activatedPath != path) return false
        player.setExternalCameraTexture(inputTexture, width, height)
        return player.draw() >= 0
    }

    override fun release() {
        // Teardown order: unload the effect, destroy the surface, then destroy the player.
        player.unloadEffect()
        player.surfaceDestroyed()
        player.destroy()
    }
}
