/*
 * Produces the parameters for one export per request. It passes the editor's ranges, music and
 * video volume on unchanged, adds a bottom-right watermark to the effects, asks for the Optimal
 * resolution and names the file by timestamp. The file goes into the export directory, which is
 * created when missing. Size, aspect, extension, extra audio and HEVC keep the builder's defaults.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.withWatermark

/**
 * Default params: one watermarked video at the device's optimal resolution in [exportDir], named
 * after the time of the export.
 */
class SimpleExportParamsProvider(
    private val exportDir: Uri,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val watermarkBuilder: WatermarkBuilder,
) : ExportParamsProvider {

    /**
     * Only the effects are changed on the way through, gaining the watermark from withWatermark.
     */
    override fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams> {
        // exportDir must be a file Uri, or toFile throws.
        val destDir = exportDir.toFile().apply { mkdirs() }
        // The returned list always holds exactly one entry, so each request yields one output
        // file.
        return listOf(
            ExportParams.Builder(VideoResolution.Optimal)
                .effects(
                    effects.withWatermark(
                        watermarkBuilder,
                        WatermarkAlignment.BottomRight(WATERMARK_OFFSET_DP.toPx, WATERMARK_OFFSET_DP.toPx)
                    )
                )
                .fileName(mediaFileNameHelper.generateTimestampName())
                .videoRangeList(videoRangeList)
                .destDir(destDir)
                .musicEffects(musicEffects)
                .volumeVideo(videoVolume)
                .build()
        )
    }

    private companion object {
        /**
         * The same offset is used from the right and from the bottom edge, turned into pixels by
         * toPx.
         */
        const val WATERMARK_OFFSET_DP = 6
    }
}
