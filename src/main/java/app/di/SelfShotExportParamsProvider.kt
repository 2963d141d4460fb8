/*
 * Builds the one export configuration the export flow asks for. Each call empties and recreates
 * the export directory, then describes an export at the given resolution with a watermark, the
 * music effects, the video volume and a GIF preview written next to the video.
 */
package app.di

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.withWatermark
import com.fenriro.sdk.ve.processing.GifMaker
import java.io.File

internal class SelfShotExportParamsProvider(
    private val exportDir: Uri,
    private val videoResolution: VideoResolution,
    private val watermarkBuilder: WatermarkBuilder,
) : ExportParamsProvider {
    override fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams> {
        val outputFolderPath = exportDir.toFile()
        // Deleting first removes the files from earlier exports, so only this export's output is
        // left in the folder.
        outputFolderPath.deleteRecursively()
        outputFolderPath.mkdirs()
        val exportedFileSlowMo = "SelfShot_exported.gif"
        val interactiveParamsSlowMo = GifMaker.Params(
            File(outputFolderPath, exportedFileSlowMo),
        )
        val exportParams = ExportParams.Builder(videoResolution)
            .effects(
                effects.withWatermark(
                    watermarkBuilder,
                    WatermarkAlignment.BottomRight(6.toPx, 6.toPx)
                )
            )
            .fileName("SelfShot_exported")
            .videoRangeList(videoRangeList)
            .destDir(outputFolderPath)
            .musicEffects(musicEffects)
            .volumeVideo(videoVolume)
            .interactivePreview(interactiveParamsSlowMo)
            .build()
        // The list always holds exactly one entry.
        return arrayListOf(exportParams);

    }
}
