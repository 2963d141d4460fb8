package com.fenriro.sdk.export.data

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.processing.GifMaker
import java.io.File

/**
 * What one exported video is made of and where it goes: destDir/fileName + fileExt.
 * [size] and [aspect] are filled in by the export data provider from the resolution and the
 * aspect of the export task.
 */
data class ExportParams(
    val effects: Effects,
    val videoRangeList: VideoRangeList,
    val musicEffects: List<MusicEffect>,
    val volumeVideo: Float,
    val resolution: VideoResolution,
    val size: Size,
    val aspect: AspectRatio,
    val destDir: File,
    val fileName: String,
    val fileExt: String,
    /** File the mixed audio is also written to alone, Uri.EMPTY for none. */
    val extraAudioFile: Uri,
    val useHevcIfPossible: Boolean,
    /** GIF preview made from the exported video, null for none. */
    val interactivePreviewParams: GifMaker.Params?,
) {

    class Builder(private val videoResolution: VideoResolution) {
        private var effects: Effects? = null
        private var videoRangeList: VideoRangeList? = null
        private var musicEffects: List<MusicEffect> = emptyList()
        private var volumeVideo: Float = 1f
        private var destDir: File? = null
        private var fileName: String = ""
        private var interactivePreviewParams: GifMaker.Params? = null

        fun effects(effects: Effects) = apply { this.effects = effects }

        fun videoRangeList(videoRangeList: VideoRangeList) = apply { this.videoRangeList = videoRangeList }

        fun musicEffects(musicEffects: List<MusicEffect>) = apply { this.musicEffects = musicEffects }

        fun volumeVideo(volume: Float) = apply { this.volumeVideo = volume }

        fun destDir(destDir: File) = apply { this.destDir = destDir }

        fun fileName(fileName: String) = apply { this.fileName = fileName }

        fun interactivePreview(params: GifMaker.Params) = apply { this.interactivePreviewParams = params }

        fun build() = ExportParams(
            effects = requireNotNull(effects) { "Effects are required for export" },
            videoRangeList = requireNotNull(videoRangeList) { "Video ranges are required for export" },
            musicEffects = musicEffects,
            volumeVideo = volumeVideo,
            resolution = videoResolution,
            size = Size(0, 0),
            aspect = AspectRatio(DEFAULT_ASPECT),
            destDir = requireNotNull(destDir) { "Destination directory is required for export" },
            fileName = fileName,
            fileExt = VIDEO_FILE_EXT,
            extraAudioFile = Uri.EMPTY,
            useHevcIfPossible = false,
            interactivePreviewParams = interactivePreviewParams,
        )
    }

    private companion object {
        const val VIDEO_FILE_EXT = ".mp4"
        /** Vertical 9:16 until the task's aspect is applied. */
        const val DEFAULT_ASPECT = 9.0 / 16.0
    }
}
