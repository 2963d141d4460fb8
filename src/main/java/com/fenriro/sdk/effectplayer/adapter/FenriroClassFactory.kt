/*
 * Maps the editor's parameter types one to one onto the effect player's types, so the adapters in
 * this package can pass them across. The enum mappings are exhaustive when expressions. Adding a
 * value to an editor enum therefore fails to compile until it is mapped here.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.effect_player.FullImageData
import com.fenriro.sdk.effect_player.PixelFormat
import com.fenriro.sdk.effect_player.UtilityManager
import java.nio.ByteBuffer
import com.fenriro.sdk.effect_player.ConsistencyMode as PlayerConsistencyMode

/**
 * Turns the editor's parameter types into the effect player's own.
 */
internal object FenriroClassFactory {

    /** A bitmap frame is copied into a buffer; a buffer frame hands its first plane over. */
    fun createFullImageData(params: FullImageDataParams): FullImageData {
        val image = params.image
        // A bitmap takes precedence over plane0. Its pixels go into a new direct buffer of
        // byteCount bytes, so every frame given as a bitmap costs one allocation and one full
        // copy.
        val pixels = if (image != null) {
            ByteBuffer.allocateDirect(image.byteCount).also {
                image.copyPixelsToBuffer(it)
                // copyPixelsToBuffer leaves the position at the end of the data, so the buffer is
                // rewound for the reader to start at the first pixel.
                it.rewind()
            }
        } else {
            // Without a bitmap, plane0 has to be a ByteBuffer or the cast throws. It is handed
            // over as the same buffer object, so its position and contents are shared with the
            // caller.
            params.plane0 as ByteBuffer
        }
        return FullImageData(params.width, params.height, pixels)
    }

    fun createPixelFormat(format: PixelFormatType): PixelFormat = when (format) {
        PixelFormatType.RGB -> PixelFormat.RGB
        PixelFormatType.RGBA -> PixelFormat.RGBA
        PixelFormatType.BGR -> PixelFormat.BGR
        PixelFormatType.BGRA -> PixelFormat.BGRA
        PixelFormatType.ARGB -> PixelFormat.ARGB
    }

    fun createConsistencyMode(mode: ConsistencyMode): PlayerConsistencyMode = when (mode) {
        ConsistencyMode.SYNCHRONOUS -> PlayerConsistencyMode.SYNCHRONOUS
        ConsistencyMode.ASYNCHRONOUS -> PlayerConsistencyMode.ASYNCHRONOUS
    }

    /**
     * The token goes as it is into the player's UtilityManager. The result is wrapped so the
     * editor sees only its own interface.
     */
    fun createUtilityManager(context: Context, token: String): EditorUtilityManager =
        FenriroUtilityManager(UtilityManager(context, token))
}

/** Holds the effect player's utility manager for the editor. */
internal class FenriroUtilityManager(val utilityManager: UtilityManager) : EditorUtilityManager
