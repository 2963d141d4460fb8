/*
 * STAND-IN for the SDK's FFmpeg-based GIF decoder, whose native FFmpeg library cannot be had. The
 * GIF is decoded here in plain Kotlin (LZW, colour tables, transparency, disposal) into RGBA frames.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.effects.ve.`object`.GifDecoder
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Opens GIFs for the GIF object effects; the decoded frames are kept in [framesCache].
 */
class FFmpegGifDecoderProvider(
    private val context: Context,
    private val framesCache: GifFramesCache,
) : GifDecoderProvider {

    override fun provide(uri: Uri): GifDecoder {
        val gif = decode(uri)
        gif.frames.forEachIndexed { index, frame -> framesCache.set(GifFramesCache.CacheKey(uri, index), frame) }
        return Decoder(uri, gif.size, gif.durationsMs)
    }

    private fun decode(uri: Uri): GifFile {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IOException("Cannot open $uri")
        return GifFile.parse(bytes)
    }

    private inner class Decoder(
        private val uri: Uri,
        override val size: Size,
        override val frameDurationsMs: List<Long>,
    ) : GifDecoder {

        override fun frameToTexture(index: Int) {
            val key = GifFramesCache.CacheKey(uri, index)
            // Evicted frames are decoded again.
            val frame = framesCache.get(key) ?: provide(uri).let { framesCache.get(key) } ?: return
            frame.rewind()
            GLES20.glTexSubImage2D(
                GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame
            )
        }

        override fun release() {
            framesCache.evict(uri)
        }
    }

    /** The frames of a GIF, each the full canvas in RGBA. */
    internal class GifFile(val size: Size, val frames: List<ByteBuffer>, val durationsMs: List<Long>) {

        companion object {
            private const val DEFAULT_DELAY_MS = 100L

            fun parse(data: ByteArray): GifFile {
                val reader = Reader(data)
                val signature = String(data, 0, 6, Charsets.US_ASCII)
                if (signature != "GIF87a" && signature != "GIF89a") throw IOException("Not a GIF")
                reader.skip(6)
                val width = reader.u16()
                val height = reader.u16()
                val packed = reader.u8()
                reader.skip(2)
                val globalTable = if (packed and 0x80 != 0) reader.colorTable(1 shl ((packed and 7) + 1)) else null

                val canvas = IntArray(width * height)
                val frames = mutableListOf<ByteBuffer>()
                val durations = mutableListOf<Long>()
                var delayMs = DEFAULT_DELAY_MS
                var transparentIndex = -1
                var disposal = 0
                loop@ while (reader.hasMore()) {
                    when (reader.u8()) {
                        0x21 -> {
                            val label = reader.u8()
                            if (label == 0xF9) {
                                reader.u8()
                                val flags = reader.u8()
                                val delay = reader.u16() * 10L
                                val transparent = reader.u8()
                                reader.u8()
                                disposal = (flags shr 2) and 7
                                transparentIndex = if (flags and 1 != 0) transparent else -1
                                delayMs = if (delay > 0) delay else DEFAULT_DELAY_MS
                            } else {
                                reader.skipSubBlocks()
                            }
                        }

                        0x2C -> {
                            val left = reader.u16()
                            val top = reader.u16()
                            val frameWidth = reader.u16()
                            val frameHeight = reader.u16()
                            val framePacked = reader.u8()
                            val table = if (framePacked and 0x80 != 0) {
                                reader.colorTable(1 shl ((framePacked and 7) + 1))
                            } else {
                                globalTable ?: throw IOException("No colour table")
                            }
                            val interlaced = framePacked and 0x40 != 0
                            val minCodeSize = reader.u8()
                            val indices = lzwDecode(reader.subBlocks(), minCodeSize, frameWidth * frameHeight)
                            val before = if (disposal == 3) canvas.copyOf() else null
                            val rows = rowOrder(frameHeight, interlaced)
                            for (row in 0 until frameHeight) {
                                val y = top + rows[row]
                                if (y >= height) continue
                                for (x in 0 until frameWidth) {
                                    val index = indices[row * frameWidth + x].toInt() and 0xFF
                                    if (index == transparentIndex || left + x >= width) continue
                                    canvas[y * width + left + x] = table.getOrElse(index) { 0 }
                                }
                            }
                            frames += toRgba(canvas)
                            durations += delayMs
                            when (disposal) {
                                2 -> for (y in top until minOf(height, top + frameHeight)) {
                                    for (x in left until minOf(width, left + frameWidth)) canvas[y * width + x] = 0
                                }
                                3 -> before?.copyInto(canvas)
                            }
                            delayMs = DEFAULT_DELAY_MS
                            transparentIndex = -1
                            disposal = 0
                        }

                        else -> break@loop
                    }
                }
                return GifFile(Size(width, height), frames, durations)
            }

            /** Row of the image for each row of data: interlaced GIFs store rows in four passes. */
            private fun rowOrder(height: Int, interlaced: Boolean): IntArray {
                if (!interlaced) return IntArray(height) { it }
                val order = mutableListOf<Int>()
                for ((start, step) in listOf(0 to 8, 4 to 8, 2 to 4, 1 to 2)) {
                    var row = start
                    while (row < height) {
                        order += row
                        row += step
                    }
                }
                return order.toIntArray()
            }

            private fun toRgba(canvas: IntArray): ByteBuffer {
                val buffer = ByteBuffer.allocateDirect(canvas.size * 4).order(ByteOrder.nativeOrder())
                canvas.forEach { argb ->
                    buffer.put((argb shr 16 and 0xFF).toByte())
                    buffer.put((argb shr 8 and 0xFF).toByte())
                    buffer.put((argb and 0xFF).toByte())
                    buffer.put((argb ushr 24).toByte())
                }
                buffer.rewind()
                return buffer
            }

            private fun lzwDecode(data: ByteArray, minCodeSize: Int, pixelCount: Int): ByteArray {
                val out = ByteArray(pixelCount)
                val clear = 1 shl minCodeSize
                val end = clear + 1
                val prefix = IntArray(4096)
                val suffix = ByteArray(4096)
                val stack = ByteArray(4097)
                var codeSize = minCodeSize + 1
                var next = clear + 2
                var old = -1
                var first = 0
                var bits = 0
                var bitCount = 0
                var pos = 0
                var written = 0
                for (i in 0 until clear) suffix[i] = i.toByte()
                while (written < pixelCount) {
                    while (bitCount < codeSize) {
                        if (pos >= data.size) return out
                        bits = bits or ((data[pos++].toInt() and 0xFF) shl bitCount)
                        bitCount += 8
                    }
                    val code = bits and ((1 shl codeSize) - 1)
                    bits = bits ushr codeSize
                    bitCount -= codeSize
                    if (code == clear) {
                        codeSize = minCodeSize + 1
                        next = clear + 2
                        old = -1
                        continue
                    }
                    if (code == end) break
                    if (old == -1) {
                        out[written++] = suffix[code]
                        old = code
                        first = code
                        continue
                    }
                    var top = 0
                    var current = code
                    if (code >= next) {
                        stack[top++] = first.toByte()
                        current = old
                    }
                    while (current >= clear) {
                        stack[top++] = suffix[current]
                        current = prefix[current]
                    }
                    first = suffix[current].toInt() and 0xFF
                    stack[top++] = first.toByte()
                    if (next < 4096) {
                        prefix[next] = old
                        suffix[next] = first.toByte()
                        next++
                        if (next == (1 shl codeSize) && codeSize < 12) codeSize++
                    }
                    old = code
                    while (top > 0 && written < pixelCount) out[written++] = stack[--top]
                }
                return out
            }
        }

        private class Reader(private val data: ByteArray) {
            private var pos = 0

            fun hasMore() = pos < data.size
            fun skip(count: Int) {
                pos += count
            }

            fun u8(): Int = if (pos < data.size) data[pos++].toInt() and 0xFF else throw IOException("Truncated GIF")
            fun u16(): Int = u8() or (u8() shl 8)

            fun colorTable(count: Int) = IntArray(count) { (0xFF shl 24) or (u8() shl 16) or (u8() shl 8) or u8() }

            fun subBlocks(): ByteArray {
                val out = java.io.ByteArrayOutputStream()
                while (true) {
                    val length = u8()
                    if (length == 0) break
                    if (pos + length > data.size) throw IOException("Truncated GIF")
                    out.write(data, pos, length)
                    pos += length
                }
                return out.toByteArray()
            }

            fun skipSubBlocks() {
                while (true) {
                    val length = u8()
                    if (length == 0) break
                    pos += length
                }
            }
        }
    }
}
