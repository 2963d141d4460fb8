/*
 * Checks that ExportBundleHelper reads effects back from the nested bundle stored under
 * "export_output". Music is stored there as an array of MusicEffectExportData under "audio". Blur
 * is stored as JSON text under ExportBlurSerializer.KEY_PIXELATE_EFFECTS, built here by the same
 * serializer the helper reads with. A bundle without the nested key gives an empty blur list.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Application
import android.net.Uri
import androidx.core.os.bundleOf
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job X6: the calling app reads the music and blur data back from the export bundle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportBundleHelperTest {

    @Test
    fun musicAndBlurComeBackFromTheExportOutput() {
        val music = MusicEffectExportData("Track", MusicEffectType.values().first(), Uri.parse("file:///music/track.mp3"))
        // Blur data is compared by equality after a JSON round trip, so every coordinate,
        // including the fractional 37.5, must come back unchanged.
        val blur = ExportBlurData("id-1", "circle", 1000L, 3000L, ExportBlurData.CoordinateParams(20f, 37.5f, 1000f, 800f, 10f))
        val bundle = bundleOf(
            "export_output" to bundleOf(
                "audio" to arrayOf(music),
                ExportBlurSerializer.KEY_PIXELATE_EFFECTS to
                        JSONArray().put(ExportBlurSerializer.createExportBlurDataJsonObject(blur)).toString()
            )
        )

        assertEquals(listOf(music), ExportBundleHelper.getExportedMusicEffect(bundle))
        assertEquals(listOf(blur), ExportBundleHelper.getExportedBlurEffectsData(bundle))
    }

    @Test
    fun bundleWithoutExportOutputHasNoEffects() {
        // A missing "export_output" key is not an error: the helper answers with an empty list.
        assertEquals(emptyList<ExportBlurData>(), ExportBundleHelper.getExportedBlurEffectsData(bundleOf()))
    }
}
