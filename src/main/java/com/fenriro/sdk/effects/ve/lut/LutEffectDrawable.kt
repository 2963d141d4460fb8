package com.fenriro.sdk.effects.ve.lut

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.gl.draw.GLDrawerLUTOrDefault
import java.io.File
import java.nio.FloatBuffer
import java.util.UUID

/**
 * A colour filter: the frame's colours looked up in the LUT image file at [lutPath]. Its cache
 * key is the path, so filters of one file share a renderer.
 */
class LutEffectDrawable(private val lutPath: String) : VisualEffectDrawable {

    override val name: String = File(lutPath).nameWithoutExtension

    /**
     * 0, a colour filter.
     */
    override val type: Int = 0

    override val uuid: UUID = UUID.randomUUID()

    override val cacheKey: String = lutPath

    override val renderParamsProvider: RenderParamsProvider = object : RenderParamsProvider {
        override val renderParams: FloatBuffer? = null
    }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Renderer(lutPath)

    private class Renderer(lutPath: String) : EffectRenderer {
        private val drawer = GLDrawerLUTOrDefault().apply { loadFromPath(lutPath) }
        private val boundTexture = IntArray(1)

        override fun render(width: Int, height: Int, buffer: FloatBuffer?, progress: Float, time: Float) {
            // The frame is the texture the caller bound to unit 0; the drawer binds it again.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, boundTexture, 0)
            // Upright texture coordinates, as the frame buffers hold the frame.
            drawer.draw(true, boundTexture[0])
        }

        override fun release() {
            // The drawer keeps its GL objects for the context's lifetime.
        }
    }
}
