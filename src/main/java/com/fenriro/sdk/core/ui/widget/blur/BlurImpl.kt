/*
 * Wraps RenderScript's intrinsic blur so that a caller runs prepare once per bitmap size, then
 * blur as often as needed, then release. The script is created once and kept across size changes.
 * The input and output allocations are rebuilt only when the bitmap's width or height differs from
 * the kept input's type. A RuntimeException during prepare tears everything down and reports
 * false. While the script or either allocation is missing, blur returns without doing anything.
 */
package com.fenriro.sdk.core.ui.widget.blur

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

/**
 * [IBlur] on RenderScript's intrinsic blur. The allocations are kept for bitmaps of the same
 * size, so a view that blurs every frame does not allocate each time.
 */
@Suppress("DEPRECATION")
class BlurImpl(private val renderScript: RenderScript) : IBlur {

    /**
     * Null until prepare first creates it, and null again after release or after a failed prepare.
     */
    private var blurScript: ScriptIntrinsicBlur? = null
    private var input: Allocation? = null
    private var output: Allocation? = null

    override fun prepare(buffer: Bitmap, radius: Float): Boolean {
        return try {
            val script = blurScript ?: ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                .also { blurScript = it }
            // RenderScript accepts radii in (0, 25].
            script.setRadius(radius.coerceIn(MIN_RADIUS, MAX_RADIUS))

            val currentInput = input
            // For example, a 100x50 buffer after an earlier 100x50 one keeps both allocations,
            // while 100x60 destroys them and makes new ones. The radius is set again on every call
            // either way.
            if (currentInput == null || currentInput.type.x != buffer.width || currentInput.type.y != buffer.height) {
                releaseAllocations()
                val newInput = Allocation.createFromBitmap(
                    renderScript,
                    buffer,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT
                )
                input = newInput
                // The output takes the input's type, so both share the buffer's dimensions and
                // element layout.
                output = Allocation.createTyped(renderScript, newInput.type)
            }
            true
        } catch (e: RuntimeException) {
            // RSRuntimeException and missing native support both mean no blur here.
            release()
            false
        }
    }

    override fun blur(input: Bitmap, output: Bitmap) {
        // If prepare has not succeeded, the output bitmap is left untouched and keeps whatever it
        // held.
        val inAllocation = this.input ?: return
        val outAllocation = this.output ?: return
        val script = blurScript ?: return
        // The bitmaps are expected to have the size given to prepare, because the allocations are
        // not resized here.
        inAllocation.copyFrom(input)
        script.setInput(inAllocation)
        script.forEach(outAllocation)
        outAllocation.copyTo(output)
    }

    override fun release() {
        releaseAllocations()
        blurScript?.destroy()
        blurScript = null
    }

    private fun releaseAllocations() {
        input?.destroy()
        input = null
        output?.destroy()
        output = null
    }

    private companion object {
        /**
         * Bounds for setRadius: a radius of 40 becomes 25, and 0 becomes 0.1.
         */
        const val MIN_RADIUS = 0.1F
        const val MAX_RADIUS = 25F
    }
}
