/*
 * Declares what an effect renderer offers the editor. That covers loading and unloading effects by
 * path, pushing frames with or without a position, controlling playback and intensity, drawing,
 * reading back and processing pixels, and following the surface through created, changed and
 * destroyed. Touches reach it through the returned OnTouchListener or the EditorInputManager.
 * readPixels may return null, while processImage always returns a ByteBuffer.
 */
package com.fenriro.sdk.core

import android.view.View
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import java.nio.ByteBuffer

interface EditorEffectPlayer {
    fun invokeAction(action: String)
    fun getOnTouchListener(): View.OnTouchListener
    fun getInputManager(): EditorInputManager
    fun pushFrame(currentFrame: FullImageDataParams)
    fun pushFrameWithNumber(currentFrame: FullImageDataParams, position: Long)
    fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo)
    fun setRenderConsistencyMode(mode: ConsistencyMode)
    fun setExternalCameraTexture(textureId: Int, width: Int, height: Int)
    fun setUseExtCamTex(withMask: Boolean)
    fun playbackPlay()
    fun playbackPause()
    fun playbackStop()
    fun setIntensity(input: Float)

    fun getArEffectInfo(path: String): ArEffectInfo?

    fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?)
    fun loadEffect(path: String)

    fun unloadEffect()
    fun unloadEffectAsync()

    fun draw(): Long
    fun readPixels(w: Int, h: Int) : ByteBuffer?

    fun processImage(fullImageData: FullImageDataParams, pixelFormat: PixelFormatType, params: ProcessImageParams) : ByteBuffer

    fun enableBlur()
    fun captureBlit(width: Int, height: Int)

    fun setEffectSize(width: Int, height: Int)

    fun surfaceChanged(width: Int, height: Int)
    fun surfaceCreated(width: Int, height: Int)
    fun surfaceDestroyed()

    fun destroy()
}
