/*
 * Puts an EffectPlayer behind the editor's EditorEffectPlayer interface. Rendering, playback,
 * surface and frame calls are forwarded, and editor parameter types are converted through
 * FenriroClassFactory on the way in. Effect control goes through the effect manager, which is
 * fetched and checked for null on each use, and script calls target whatever effect is current.
 * The adapter keeps two pieces of state: a blur flag that later async loads apply, and one
 * activation listener that each async load replaces and a synchronous unload removes. The effect
 * volume is muted once, at construction.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.net.Uri
import android.view.View
import com.fenriro.sdk.Recycler
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.getEffectPlayerMessage
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectManager
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.effect_player.a_2
import java.nio.ByteBuffer
import kotlin.LazyThreadSafetyMode.NONE

/**
 * Adapter for EffectPlayer to rely on Editor abstraction
 */
internal class FenriroEffectPlayer(
    private val effectPlayer: EffectPlayer,
    private val effectConfigParser: EffectConfigParser
) : EditorEffectPlayer {

    companion object {
        /**
         * Volume passed to the effect manager at construction, so effect audio starts muted.
         */
        private const val VOLUME_OFF = 0.0f
    }

    /**
     * Built once around the player's own input manager; getInputManager and the touch listener
     * share this same instance.
     */
    private val inputManager: FenriroInputManager = FenriroInputManager(effectPlayer.inputManager)
    /**
     * Built on the first getOnTouchListener call. NONE means there is no locking, so concurrent
     * first calls could each build one.
     */
    private val maskTouchListener: View.OnTouchListener by lazy(NONE) { FenriroSdkTouchListener(inputManager) }
    /**
     * Only loadEffectAsync reads this, so enabling it leaves an already loaded effect unchanged.
     * Nothing in this class sets it back to false.
     */
    private var enableBlur = false

    /**
     * The listener from the most recent async load that was given a callback, kept so it can be
     * unsubscribed later.
     */
    private var effectActivatedListener: EffectActivatedListener? = null

    init {
        effectPlayer.getEffectManager().setEffectVolume(VOLUME_OFF)
    }

    private fun EffectPlayer.getEffectManager(): EffectManager {
        // checkNotNull throws IllegalStateException with this message, so every effect-manager
        // operation fails at once if the player has no manager.
        return checkNotNull(effectManager()) { "Effect manager must not be null" }
    }

    private fun removeEffectActivatedListener() {
        val effectActivatedListener = effectActivatedListener ?: return
        effectPlayer.getEffectManager().removeEffectActivatedListener(effectActivatedListener)
    }

    override fun captureBlit(width: Int, height: Int) {
        effectPlayer.captureBlit(width, height)
    }

    override fun destroy() {
        Recycler.recycle(effectPlayer)
    }

    override fun draw(): Long {
        return effectPlayer.draw()
    }

    override fun enableBlur() {
        enableBlur = true
    }

    override fun getArEffectInfo(path: String): ArEffectInfo {
        // Matting and touch flags come from the returned info, while the duration comes separately
        // from the config parser reading the path as a Uri.
        val effectInfo = a_2.a(path)
        return ArEffectInfo(
            effectPath = path,
            usesBgMatting = effectInfo.usesBgSeparation,
            usesTouches = effectInfo.usesTouches,
            effectDuration = effectConfigParser.getEffectDuration(Uri.parse(path)),
        )
    }

    override fun getInputManager(): FenriroInputManager {
        return inputManager
    }

    override fun getOnTouchListener(): View.OnTouchListener {
        return maskTouchListener
    }

    override fun invokeAction(code: String) {
        // Runs the code as script on the current effect and does nothing when no effect is loaded.
        effectPlayer.getEffectManager().current()?.evalJs(code, null)
    }

    override fun loadEffect(path: String) {
        effectPlayer.getEffectManager().load(path)
    }

    override fun loadEffectAsync(path: String, onEffectActivatedListener: OnEffectActivatedListener?) {
        // Reset listener for previous effect
        removeEffectActivatedListener()

        // With a null callback the old listener has already been removed and none is added, so the
        // new effect's activation goes unreported.
        if (onEffectActivatedListener != null) {
            val listener = EffectActivatedListener { effectName ->
                onEffectActivatedListener.onEffectActivated(effectName)
            }
            effectActivatedListener = listener
            effectPlayer.getEffectManager().addEffectActivatedListener(listener)
        }

        val fenriroEffect = effectPlayer.getEffectManager().loadAsync(path)

        // Blur is applied only here, and only when the flag is set and loadAsync returned an
        // effect; loadEffect never applies it.
        if (enableBlur && fenriroEffect != null) {
            fenriroEffect.evalJs("enableBlur()", null)
        }
    }

    override fun playbackPause() {
        effectPlayer.playbackPause()
    }

    override fun playbackPlay() {
        effectPlayer.playbackPlay()
    }

    override fun playbackStop() {
        effectPlayer.playbackStop()
    }

    override fun processImage(
        editorFullImageData: FullImageDataParams,
        editorPixelFormat: PixelFormatType,
        editorProcessImageParams: ProcessImageParams
    ): ByteBuffer {
        // Converts the image data and pixel format, then returns the data buffer of the processed
        // result.
        return effectPlayer.processImage(
            FenriroClassFactory.createFullImageData(editorFullImageData),
            FenriroClassFactory.createPixelFormat(editorPixelFormat)
        ).getData()
    }

    override fun pushFrame(editorFullImageData: FullImageDataParams) {
        effectPlayer.pushFrame(FenriroClassFactory.createFullImageData(editorFullImageData))
    }

    override fun pushFrameWithNumber(editorFullImageData: FullImageDataParams, frameNumber: Long) {
        effectPlayer.pushFrameWithNumber(FenriroClassFactory.createFullImageData(editorFullImageData), frameNumber)
    }

    override fun readPixels(x: Int, y: Int): ByteBuffer? {
        return null
    }

    override fun setEffectSize(width: Int, height: Int) {
        effectPlayer.getEffectManager().setEffectSize(width, height)
    }

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) {
        effectPlayer.setExternalCameraTexture(textureId, width, height)
    }

    override fun setIntensity(intensity: Float) {
        // The Float is placed into the script as text, so 0.5f becomes setAll(0.5); nothing
        // happens without a current effect.
        effectPlayer.getEffectManager().current()?.evalJs("setAll($intensity)", null)
    }

    override fun setRenderConsistencyMode(consistencyMode: ConsistencyMode) {
        effectPlayer.setRenderConsistencyMode(FenriroClassFactory.createConsistencyMode(consistencyMode))
    }

    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) {
        // Turns the text info into an effect message and passes it to the effect's setTextOnMask
        // script method.
        effectPlayer.getEffectManager().current()?.callJsMethod(
            /*method=*/"setTextOnMask",
            /*arg=*/textOnMaskInfo.getEffectPlayerMessage()
        )
    }

    override fun setUseExtCamTex(enabled: Boolean) {
        effectPlayer.setUseExtCamTex(enabled)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        effectPlayer.surfaceChanged(width, height)
    }

    override fun surfaceCreated(width: Int, height: Int) {
        effectPlayer.surfaceCreated(width, height)
    }

    override fun surfaceDestroyed() {
        effectPlayer.surfaceDestroyed()
    }

    override fun unloadEffect() {
        // Remove subscription from the loaded effect's events
        removeEffectActivatedListener()

        // Loading an empty path unloads the current effect
        effectPlayer.getEffectManager().load("")
    }

    /**
     * Unlike unloadEffect, this keeps the activation listener subscribed until the next async load
     * or synchronous unload.
     */
    override fun unloadEffectAsync() {
        effectPlayer.getEffectManager().loadAsync("")
    }
}
