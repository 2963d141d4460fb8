/*
 * Renders a string into an ARGB_8888 Android Bitmap through a TextRenderer that relies on an EGL
 * context. init must run first: it creates an EglCore, makes a 1x1 offscreen surface current and
 * only then builds the renderer. Until init runs, textRenderer stays null, so draw returns null
 * and renderBitmap falls back to a 1x1 bitmap.
 */
package com.fenriro.sdk.core.render

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.opengl.EGLSurface
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.render.common.CorePixelBuffer
import com.fenriro.sdk.core.render.text.TextRenderSettings
import com.fenriro.sdk.core.render.text.TextRenderer
import com.fenriro.sdk.core.ui.JallaLioAlignment
import java.nio.Buffer

class TextRenderManager(
    private val assetManager: AssetManager
) {

    private lateinit var eglCore: EglCore
    private lateinit var surface: EGLSurface

    private fun draw(
        text: String,
        font: Buffer?,
        width: Int,
        height: Int,
        alignment: JallaLioAlignment,
        settings: TextRenderSettings
    ): CorePixelBuffer? {
        // Yields null whenever textRenderer is unset, because only init assigns it.
        return textRenderer?.draw(text, font, width, height, alignment, settings, 0.6f)
    }

    private var textRenderer: TextRenderer? = null

    fun init() {
        val context = EglCore(null, 3)
        eglCore = context
        // The context is made current on a 1x1 offscreen surface.
        surface = context.createOffscreenSurface(1, 1)
        eglCore.makeCurrent(surface)
        textRenderer = TextRenderer(assetManager)
    }

    fun release() {
        try {
            // Calling this before init touches the uninitialized lateinit, and the resulting
            // exception is swallowed below.
            eglCore.release()
        } catch (e: Exception) {
            // Release errors are ignored
        }
    }

    companion object {
        private const val TAG = "TextRenderManager"
    }

    /**
     * Height comes before width in this signature, yet both are handed to draw as width, height.
     */
    fun renderBitmap(
        text: String,
        alignment: JallaLioAlignment,
        font: Buffer?,
        textRenderSettings: TextRenderSettings,
        height: Int,
        width: Int,
    ): Bitmap {
        return try {
            val pixelBuffer = draw(
                text,
                font,
                width,
                height,
                alignment,
                textRenderSettings
            )
            if (pixelBuffer != null) {
                // The size comes from the returned buffer, not from the request; a 256x64 result
                // needs at least 65536 bytes, or the copy throws and the catch returns 1x1.
                Bitmap.createBitmap(pixelBuffer.width, pixelBuffer.height, Bitmap.Config.ARGB_8888).also {
                    it.copyPixelsFromBuffer(pixelBuffer.buffer)
                }
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
        } catch (e: Exception) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
    }
}
