/*
 * Checks what SimpleExportParamsProvider builds from effects, clips, music and a volume. For one
 * clip it must return a single set of params: the export folder, a time-based name, the mp4
 * extension, Optimal resolution, the volume and clips as given, and effects holding only a
 * watermark. Robolectric supplies the application context that the watermark provider needs.
 */
package com.fenriro.sdk.export.data

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.watermark.BitmapWatermarkBuilder
import com.fenriro.sdk.ve.effects.watermark.ExpiredTokenWatermarkProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkDrawable
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job X1, the program's own parameters: one watermarked video at the optimal resolution, named
 * after the time of the export, in the export folder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimpleExportParamsProviderTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun oneWatermarkedTimestampNamedVideoGoesToTheExportFolder() {
        // The export folder does not exist yet, and the isDirectory check below shows that the
        // provider creates it.
        val exportDir = File(Files.createTempDirectory("files").toFile(), "export")
        // This is one 3 s gallery clip at normal speed, and it must reach the params unchanged.
        val clip = VideoRecordRange(
            durationMs = 3000L,
            speed = 1f,
            sourceUri = Uri.parse("file:///clips/a.mp4"),
            drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
            type = VideoSourceType.GALLERY,
            containsAudio = true
        )

        // single() fails unless exactly one params entry comes back.
        val params = SimpleExportParamsProvider(
            exportDir = Uri.fromFile(exportDir),
            mediaFileNameHelper = MediaFileNameHelper(),
            watermarkBuilder = BitmapWatermarkBuilder(ExpiredTokenWatermarkProvider(context))
        ).provideExportParams(Effects(), VideoRangeList(listOf(clip)), emptyList(), 0.5f).single()

        assertTrue(exportDir.isDirectory)
        assertEquals(exportDir, params.destDir)
        // The name must be eight digits, then six, then three, joined by underscores; the failure
        // message shows the actual name.
        assertTrue(params.fileName, params.fileName.matches(Regex("\\d{8}_\\d{6}_\\d{3}")))
        assertEquals(".mp4", params.fileExt)
        assertEquals(VideoResolution.Optimal, params.resolution)
        // The volume passed in, 0.5, is kept as it is.
        assertEquals(0.5f, params.volumeVideo)
        assertEquals(listOf(clip), params.videoRangeList.data)
        // The input Effects are empty, so the one visual item in the output is the watermark the
        // provider adds.
        assertTrue(params.effects.visualStack.single().drawable is WatermarkDrawable)
    }
}
