package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.effects.ThemeParams
import com.fenriro.sdk.core.effects.ThemeProvider
import com.fenriro.sdk.effect_player.AutoCutThemeGenerator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Auto-cut themes made by the AR engine's generator from the clips, the music data and the
 * effects a theme may use.
 */
internal class FenriroAutoCutThemeProvider : ThemeProvider {

    override fun provide(params: ThemeParams, shouldContinueProcessing: () -> Boolean): List<String>? {
        val json = JSONObject()
            .put("videos", JSONArray(params.videos.map { video ->
                JSONObject()
                    .put("path", video.filePath)
                    .put("start", video.startSec.toDouble())
                    .put("duration", video.durationSec.toDouble())
            }))
            .put("audio", params.audioFilePath)
            .put("fx", JSONArray(params.fxEffectIds))
            .put("transitions", JSONArray(params.transitionEffectIds))
        return AutoCutThemeGenerator.generate(json.toString()) { shouldContinueProcessing() }?.toList()
    }
}
