/*
 * Parses theme JSON with AutoCutThemesJsonParser, using the fx and transition effects that
 * VideoEffectsHelper offers for auto cut. A DurationHelper holding two clips lets the parser map
 * each effect's whole-video times to a clip index and a time inside that clip. Effect times arrive
 * in seconds and come out in milliseconds. The tests check the lookup, the placement, a separate
 * drawable for each effect, and a JSONException when trackId, effects or an effect's end is
 * missing.
 */
package com.fenriro.sdk.ve.data.autocut

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A theme of the engine read into effects placed on the clips. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutoCutThemesJsonParserTest {

    /**
     * Robolectric's application context, which the effect lookups below need.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    // Clips of 3000 and 4000 ms: 4500 ms of the whole video is clip 1 at 1500 ms.
    private val durationHelper = DurationHelper().apply {
        setVideoRanges(listOf(clip(3000), clip(4000)))
    }

    /**
     * Each clip gets its own URI built from its length, so the two clips differ. At speed 1 its
     * timeline length equals durationMs.
     */
    private fun clip(durationMs: Long) = VideoRecordRange(
        durationMs = durationMs,
        speed = 1f,
        sourceUri = Uri.parse("file:///clips/$durationMs.mp4"),
        drawParams = VideoDrawParams(VideoScaleType.CenterCrop),
        type = VideoSourceType.GALLERY,
        containsAudio = false
    )

    /**
     * The available effect lists are fetched again on every parse, together with the shared
     * two-clip DurationHelper.
     */
    private fun parse(json: String) = AutoCutThemesJsonParser().parse(
        json = JSONObject(json),
        availableFxEffects = VideoEffectsHelper.takeAvailableFxEffectsAutoCut(context),
        availableTransitionEffects = VideoEffectsHelper.takeAvailableTransitionEffectsAutoCut(context),
        durationHelper = durationHelper
    )

    @Test
    fun effectsAreLookedUpAmongFxAndTransitionsAndPlacedOnTheClips() {
        val theme = parse(
            """{"trackId": "t-1", "effects": [
                {"id": "3", "start": 0.5, "end": 2.25},
                {"id": "301", "start": 2.8, "end": 3.2},
                {"id": "999", "start": 4, "end": 5},
                {"id": "201", "start": 5, "end": 6}
            ]}"""
        )

        // trackId is copied from the JSON unchanged.
        assertEquals("t-1", theme.trackId)
        // 999 is no catalogued effect, 201 (rapid) is a time effect the engine is not offered.
        assertEquals(
            listOf("VHSDrawable", "FadeTransitionDrawable"),
            theme.effects.map { it.drawable.javaClass.simpleName }
        )
        // Destructuring takes the first two effects; the assert above has already fixed the list
        // at two.
        val (vhs, fade) = theme.effects
        // 0.5 s and 2.25 s become 500 and 2250 ms.
        assertEquals(listOf(500, 2250), listOf(vhs.startTotal, vhs.endTotal))
        // 500 ms falls inside clip 0, which covers 0 to 3000, so the start is window 0 at 500.
        assertEquals(TimeBundle(0, 500), TimeBundle(vhs.startWindow, vhs.startTime))
        // The transition spans the cut between the clips: it ends 200 ms into the second clip.
        assertEquals(listOf(2800, 3200), listOf(fade.startTotal, fade.endTotal))
        // 2800 ms is still inside clip 0.
        assertEquals(TimeBundle(0, 2800), TimeBundle(fade.startWindow, fade.startTime))
        // 3200 minus clip 0's 3000 ms gives window 1 at 200.
        assertEquals(TimeBundle(1, 200), TimeBundle(fade.endWindow, fade.endTime))
    }

    @Test
    fun eachEffectGetsItsOwnDrawable() {
        val theme = parse(
            """{"trackId": "t-1", "effects": [
                {"id": "1", "start": 0, "end": 1}, {"id": "1", "start": 1, "end": 2}
            ]}"""
        )

        // Two effects with the same id must still carry two distinct UUIDs, so no drawable is
        // shared.
        assertEquals(2, theme.effects.map { it.provideUuid() }.toSet().size)
    }

    @Test(expected = JSONException::class)
    fun aThemeWithoutTrackIsRefused() {
        // Without trackId the parse throws instead of returning a theme.
        parse("""{"effects": []}""")
    }

    @Test(expected = JSONException::class)
    fun aThemeWithoutEffectsIsRefused() {
        // Without an effects array the parse throws as well.
        parse("""{"trackId": "t-1"}""")
    }

    @Test(expected = JSONException::class)
    fun anEffectWithoutEndIsRefused() {
        // An effect with a start but no end also throws.
        parse("""{"trackId": "t-1", "effects": [{"id": "1", "start": 0}]}""")
    }
}
