/*
 * Covers the clips of the edited video. It checks each clip's trimmed length and the summed length
 * of a list, and that one PiP clip marks a whole VideoRangeList. It converts a CameraVideoDetails
 * into clips, which needs a short-lived Koin context for the default draw params. It round-trips a
 * list through a Parcel. It parses EntryPoint names and checks that VideoEditorSizeResolver falls
 * back to the editor aspect.
 */
package com.fenriro.sdk.ve.domain

import android.app.Application
import android.net.Uri
import android.os.Parcel
import android.os.ParcelUuid
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.domain.DefaultAspectRatioProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The clips of the edited video: their lengths, PiP, copies made from camera videos and pictures. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoRecordRangeTest {

    /**
     * One shared draw-params object, given to each range and also served by Koin in the camera
     * test, so equality with it can be asserted.
     */
    private val drawParams = VideoDrawParams(VideoScaleType.CenterCrop)

    /**
     * Builds a clip of a 10 s source trimmed to fromMs until toMs at speed 1. The URI is built
     * from the bounds, so ranges with different bounds differ.
     */
    private fun range(fromMs: Long, toMs: Long, pip: Boolean = false, type: VideoSourceType = VideoSourceType.GALLERY) =
        VideoRecordRange(
            durationMs = 10_000,
            speed = 1f,
            sourceUri = Uri.parse("file:///videos/$fromMs-$toMs.mp4"),
            playFromMs = fromMs,
            playToMs = toMs,
            drawParams = drawParams,
            type = type,
            pipApplied = pip,
            containsAudio = true
        )

    @Test
    fun clipsPlayOnlyTheirTrimmedPartOneAfterAnother() {
        val clips = listOf(range(2000, 7000), range(0, 3000), range(9500, 10_000))

        // 7000 minus 2000 gives 5000.
        assertEquals(5000, clips[0].providePlaybackDurationMs())
        // 5000 + 3000 + 500 gives 8500, and an empty list gives 0.
        assertEquals(8500, clips.calculateDuration())
        assertEquals(0, emptyList<VideoRecordRange>().calculateDuration())
    }

    @Test
    fun anyClipRecordedWithPipMarksTheWholeVideo() {
        val plain = VideoRangeList(listOf(range(0, 1000), range(0, 2000)))
        // Only the second clip has PiP, and it is a camera clip.
        val withPip = VideoRangeList(listOf(range(0, 1000), range(0, 2000, pip = true, type = VideoSourceType.CAMERA)))

        assertFalse(plain.containsPipVideo())
        assertTrue(withPip.containsPipVideo())
        assertTrue(withPip.data.isPipApplied())
        // infoSourceType reports PIP for the PiP clip even though its type is CAMERA, while the
        // plain clip keeps GALLERY.
        assertEquals(VideoSourceType.PIP, withPip.data[1].infoSourceType())
        assertEquals(VideoSourceType.GALLERY, withPip.data[0].infoSourceType())
    }

    @Test
    fun aCameraVideoBecomesAClipWithItsOwnIdAndAPictureClipKeepsItsPicture() {
        // A 4000 ms camera video played from 500 ms at double speed, rotated 90 degrees.
        val camera = CameraVideoDetails(
            durationMs = 4000,
            speed = 2f,
            sourceUri = Uri.parse("file:///camera/1.mp4"),
            playFromMs = 500,
            rotation = Rotation.ROTATION_90,
            pipApplied = false,
            additionalAudioSourceUri = Uri.EMPTY,
            containsAudio = false
        )
        val picture = Uri.parse("content://media/images/7")
        // A new clip gets the editor's default draw params.
        startKoin { modules(module { single { drawParams } }) }
        // Declared before try so they can be assigned inside it and read after the finally block.
        val first: VideoRecordRange
        val second: VideoRecordRange
        val fromPicture: VideoRecordRange
        try {
            first = camera.toVideoRecordRange()
            second = camera.toVideoRecordRange()
            fromPicture = createVideoRecordRangeWithImageSource(camera, picture)
        } finally {
            stopKoin()
        }

        // 4000 minus 500 gives 3500; the speed of 2 is kept as a field and does not shrink this
        // value.
        assertEquals(3500, first.providePlaybackDurationMs())
        assertEquals(2f, first.speed)
        assertEquals(Rotation.ROTATION_90, first.rotation)
        assertEquals(VideoSourceType.CAMERA, first.type)
        assertEquals(drawParams, first.drawParams)
        // Converting the same camera video twice gives two clips with different mediaIds.
        assertNotEquals(first.mediaId, second.mediaId)
        assertEquals(picture, fromPicture.imageSourceUri)
        // The picture clip keeps the camera video's source and adds the image URI.
        assertEquals(first.sourceUri, fromPicture.sourceUri)
    }

    @Test
    fun aListOfClipsSurvivesTheBundleUnchanged() {
        // The list sets a fixed mediaId and the extra audio fields, so those values are compared
        // after the round trip too.
        val list = VideoRangeList(
            listOf(
                range(0, 1000).copy(mediaId = ParcelUuid.fromString("00000000-0000-0000-0000-000000000001")),
                range(300, 900, pip = true).copy(additionalAudioSourceUri = Uri.parse("file:///a.m4a"), additionalAudioSourceVolume = 0.4f)
            )
        )
        val parcel = Parcel.obtain()
        parcel.writeParcelable(list, 0)
        // Rewinds the parcel so the read starts at the list just written.
        parcel.setDataPosition(0)

        val restored = parcel.readParcelable<VideoRangeList>(VideoRangeList::class.java.classLoader)
        parcel.recycle()

        // Data-class equality compares every clip field by field.
        assertEquals(list, restored)
    }

    @Test
    fun entryPointIsStoredByNameAndUnknownNamesMeanDefault() {
        // Every value must map back from its own toString.
        EntryPoint.values().forEach { assertEquals(it, EntryPoint.fromString(it.toString())) }
        // The lower-case name is accepted too. Null and an unknown name such as SHARE both fall
        // back to DEFAULT.
        assertEquals(EntryPoint.DRAFTS, EntryPoint.fromString("drafts"))
        assertEquals(EntryPoint.DEFAULT, EntryPoint.fromString(null))
        assertEquals(EntryPoint.DEFAULT, EntryPoint.fromString("SHARE"))
        assertTrue(EntryPoint.DRAFTS.isDrafts())
        assertFalse(EntryPoint.EDITOR.isDrafts())
    }

    @Test
    fun sizeResolverUsesTheEditorAspectWhenTheGivenOneGivesNoFrame() {
        // DefaultAspectRatioProvider supplies the editor aspect used when the given one is
        // unusable.
        val resolver = VideoEditorSizeResolver(DefaultAspectRatioProvider())

        // A ratio of 0.0 gives no frame, so FHD resolves with the editor aspect to 1080 wide and
        // 1920 high, a 9:16 frame.
        assertEquals(1080, resolver.resolveSize(VideoResolution.Exact.FHD, AspectRatio(0.0)).width)
        assertEquals(1920, resolver.resolveSize(VideoResolution.Exact.FHD, AspectRatio(0.0)).height)
        // A usable 16:9 ratio is kept, so HD comes out 1280 wide.
        assertEquals(1280, resolver.resolveSize(VideoResolution.Exact.HD, AspectRatio(16.0 / 9.0)).width)
        // An exact resolution is returned as it is.
        assertEquals(VideoResolution.Exact.HD, resolver.resolveResolution(VideoResolution.Exact.HD))
    }
}
