package com.fenriro.sdk.ve.data.autocut

import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Reads one theme made by the theme engine ([com.fenriro.sdk.core.effects.ThemeProvider]): the id
 * of its music track and the effects it puts on the clips.
 *
 * ```
 * {
 *   "trackId": "<id of the track, as the tracks service knows it>",
 *   "effects": [ { "id": "3", "start": 1.5, "end": 3.0 }, ... ]
 * }
 * ```
 * An effect's id is one of the fx or transition ids the engine was given ([VideoEffectProvider.id]);
 * start and end are seconds on the whole video (all clips one after another), like the clip times
 * the engine gets. Ids are unique across the catalogue, so an id is looked up among the visual
 * effects, then among the transitions; an effect whose id is in neither is left out. A missing
 * track id, effects array or effect field throws [org.json.JSONException].
 */
class AutoCutThemesJsonParser {

    fun parse(
        json: JSONObject,
        availableFxEffects: List<VideoEffectProvider<VisualEffectDrawable>>,
        availableTransitionEffects: List<TransitionEffectProvider<VisualEffectDrawable>>,
        durationHelper: DurationHelper
    ): AutoCutThemeWithTrackId {
        val trackId = json.getString(KEY_TRACK_ID)
        val effectsJson = json.getJSONArray(KEY_EFFECTS)
        val effects = (0 until effectsJson.length()).mapNotNull { index ->
            val effectJson = effectsJson.getJSONObject(index)
            val id = effectJson.getString(KEY_ID)
            val startMs = toMs(effectJson.getDouble(KEY_START))
            val endMs = toMs(effectJson.getDouble(KEY_END))
            val provider = availableFxEffects.firstOrNull { it.id == id }
                ?: availableTransitionEffects.firstOrNull { it.id == id }
            provider?.let {
                VisualTimedEffect(
                    it.provide(),
                    durationHelper.getTimeBundleFromTotalPosition(startMs),
                    startMs,
                    durationHelper.getTimeBundleFromTotalPosition(endMs),
                    endMs
                )
            }
        }
        return AutoCutThemeWithTrackId(trackId, effects)
    }

    private fun toMs(seconds: Double): Int = (seconds * 1000).roundToInt()

    private companion object {
        const val KEY_TRACK_ID = "trackId"
        const val KEY_EFFECTS = "effects"
        const val KEY_ID = "id"
        const val KEY_START = "start"
        const val KEY_END = "end"
    }
}
