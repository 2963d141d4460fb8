package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * The edited work handed to the export flow. [videoResolution] is the resolution the editor
 * previewed at, [coverFrameSize] the size of a cover frame rendered when no cover was chosen.
 */
class ExportTaskParams(
    val videoRanges: VideoRangeList,
    val effects: Effects,
    val musicEffects: List<MusicEffect>,
    val videoVolume: Float,
    val coverFrameSize: Size,
    val aspect: AspectRatio,
    val videoResolution: VideoResolution.Exact?,
) {
    /** The chosen cover, Uri.EMPTY to render one from the first video. */
    var coverUri: Uri = Uri.EMPTY

    /** Runs once when the export starts. */
    var doOnStart: (() -> Unit)? = null

    /** Data of the calling app, returned in the export bundle. */
    var additionalExportData: Parcelable? = null
}
