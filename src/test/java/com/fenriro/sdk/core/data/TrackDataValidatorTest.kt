/*
 * Builds a TrackDataValidator from the SDK's factory in a standalone Koin container, with an audio
 * duration extractor registered beside it. It then registers fake media files with Robolectric's
 * ShadowMediaExtractor. validateByUri is checked on a track exactly at and just past the minimum
 * length, on a video-only file, a zero-length track, an unregistered path and an empty URI.
 * Finally the description text of each validation result is checked.
 */
package com.fenriro.sdk.core.data

import android.app.Application
import android.media.MediaFormat
import android.net.Uri
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.ve.di.DurationExtractorFalseDefinition
import com.fenriro.sdk.veui.di.TrackDataValidatorFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** TrackDataValidator: audio tracks checked by the validator the SDK's factory builds on the audio duration extractor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackDataValidatorTest {

    private val validator = koinApplication {
        modules(module {
            // The extractor is registered under the qualifier audioDurationExtractor so the
            // validator factory can resolve it by that name.
            factory(named("audioDurationExtractor")) { DurationExtractorFalseDefinition(this, it) }
            factory<TrackDataValidator> { TrackDataValidatorFactory(this, it) }
        })
    }.koin.get<TrackDataValidator>()

    /**
     * Each path gets one track with empty sample data, and only its MIME type and duration are
     * set. The duration is in microseconds, as MediaFormat.KEY_DURATION expects.
     */
    private fun addFile(path: String, mime: String, durationUs: Long) {
        val format = MediaFormat().apply {
            setString(MediaFormat.KEY_MIME, mime)
            setLong(MediaFormat.KEY_DURATION, durationUs)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, ByteArray(0))
    }

    @Test
    fun trackIsAcceptedOnlyWhenItsAudioIsReadableAndLongEnough() {
        // 3_000_000 us is 3000 ms, which matches the minimum passed in the first check below.
        addFile("/music/song.m4a", "audio/mp4a-latm", 3_000_000)
        addFile("/music/clip.mp4", "video/avc", 9_000_000)
        addFile("/music/silent.m4a", "audio/mp4a-latm", 0)
        val song = Uri.fromFile(java.io.File("/music/song.m4a"))

        // A 3000 ms track passes a 3000 minimum but fails a 3001 minimum, so the bound is
        // inclusive.
        assertEquals(TrackDataValidationResult.ACCEPTABLE, validator.validateByUri(song, 3_000))
        assertEquals(TrackDataValidationResult.TOO_SHORT, validator.validateByUri(song, 3_001))
        // With a minimum of 0, length cannot be the reason. A video-only file, a zero-length audio
        // track, a path with no registered track and an empty URI all come back NOT_AVAILABLE.
        assertEquals(TrackDataValidationResult.NOT_AVAILABLE, validator.validateByUri(Uri.parse("/music/clip.mp4"), 0))
        assertEquals(TrackDataValidationResult.NOT_AVAILABLE, validator.validateByUri(Uri.parse("/music/silent.m4a"), 0))
        assertEquals(TrackDataValidationResult.NOT_AVAILABLE, validator.validateByUri(Uri.parse("/music/missing.m4a"), 0))
        assertEquals(TrackDataValidationResult.NOT_AVAILABLE, validator.validateByUri(Uri.EMPTY, 0))

        val context = RuntimeEnvironment.getApplication()
        // ACCEPTABLE has no description. The two failure results map to resource strings, whose
        // text under the test resources is shown here.
        assertNull(TrackDataValidationResult.ACCEPTABLE.getDescription(context))
        assertEquals("Track validation error min duration", TrackDataValidationResult.TOO_SHORT.getDescription(context))
        assertEquals("Track validation error broken", TrackDataValidationResult.NOT_AVAILABLE.getDescription(context))
    }
}
