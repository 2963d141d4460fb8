/*
 * Converts in-memory editor effects into serializable parameter objects for a saved session. Music
 * effects are narrowed to the editor subtype and copied field by field. Object effects are mapped
 * per subtype, and the text and blur bitmaps are first written through EditorSessionHelper so that
 * only their saved URIs are kept. Timed effects become a drawable class name, start, duration,
 * type and an optional mask URI. The object holds no state, but preparing object effects has the
 * side effect of saving bitmaps.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

object SessionJsonSerializerHelper {
    /**
     * Only EditorMusicEffect instances are kept; any other MusicEffect implementation is silently
     * dropped, so an input with none of them yields an empty list. The equalizer is reduced to its
     * filter graph, which is null when no equalizer effect is set.
     */
    fun prepareMusicEffectsForSerialization(sourceEffects: Iterable<MusicEffect>): List<SerializableMusicEffectParams> =
        sourceEffects.filterIsInstance<EditorMusicEffect>().map { musicEffect ->
            SerializableMusicEffectParams(
                uuid = musicEffect.uuid,
                sourceUri = musicEffect.sourceUri,
                playUri = musicEffect.playUri,
                equalizerEffectFilter = musicEffect.equalizerEffect?.filterGraph,
                effectDurationMs = musicEffect.effectDurationMs,
                startOnSourceMs = musicEffect.startOnSourceMs,
                startOnTimelineMs = musicEffect.startOnTimelineMs,
                volume = musicEffect.volume,
                timelineIndex = musicEffect.timelineIndex,
                sourceTitle = musicEffect.sourceTitle,
                sourceDurationMs = musicEffect.sourceDurationMs,
                type = musicEffect.type,
                normalSpeedEffectDurationMs = musicEffect.normalSpeedEffectDurationMs,
                initialUri = musicEffect.initialUri,
                sourceArtist = musicEffect.sourceArtist,
                fadeEffect = musicEffect.fadeEffect,
                coverUrl = musicEffect.coverUrl,
                sourceTrackUrl = musicEffect.sourceTrackUrl,
                subtitle = musicEffect.subtitle
            )
        }

    /**
     * Returns null for subtypes other than text, sticker and blur, and also when a required bitmap
     * cannot be saved. Stickers need no saving step because they reference their uri and hi-res
     * URL directly.
     */
    fun prepareObjectEffectForSerialization(
        effect: ObjectEffect,
        sessionHelper: EditorSessionHelper
    ): SerializableObjectEffectParams? = when (effect) {
        is ObjectEffect.TextEffect -> {
            // The bitmap must be saved before the params are built; a null URI returns null from
            // the whole function, so the text effect is skipped rather than serialized without its
            // image.
            val bitmapUri =
                sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, false) ?: return null
            SerializableObjectEffectParams.Text(
                uuid = effect.uuid,
                coordinatesParams = effect.coordinatesParams,
                startOnTimelineMs = effect.startOnTimelineMs,
                effectDurationMs = effect.effectDurationMs,
                timelineIndex = effect.timelineIndex,
                creationTimestampMs = effect.creationTimestampMs,
                bitmapUri = bitmapUri,
                appearanceParams = effect.appearanceParams
            )
        }

        is ObjectEffect.StickerEffect ->
            SerializableObjectEffectParams.Sticker(
                uuid = effect.uuid,
                coordinatesParams = effect.coordinatesParams,
                startOnTimelineMs = effect.startOnTimelineMs,
                effectDurationMs = effect.effectDurationMs,
                timelineIndex = effect.timelineIndex,
                creationTimestampMs = effect.creationTimestampMs,
                uri = effect.uri,
                title = effect.title,
                isHiRes = effect.isHiRes,
                hiResUrl = effect.hiResUrl
            )

        is ObjectEffect.BlurEffect -> {
            // The mask is saved with the flag set to true, unlike the text bitmap; a null URI
            // drops the blur effect in the same way.
            val bitmapUri =
                sessionHelper.saveBlurMaskBitmap(effect.uuid, effect.maskBitmap, true)
                    ?: return null
            // The blur type is stored as its toString() text, so whatever restores it must parse
            // that exact string form.
            SerializableObjectEffectParams.Blur(
                uuid = effect.uuid,
                coordinatesParams = effect.coordinatesParams,
                startOnTimelineMs = effect.startOnTimelineMs,
                effectDurationMs = effect.effectDurationMs,
                timelineIndex = effect.timelineIndex,
                creationTimestampMs = effect.creationTimestampMs,
                title = effect.title,
                titleIndex = effect.titleIndex,
                type = effect.type.toString(),
                bitmapUri = bitmapUri,
                squareSize = effect.squareSize,
            )
        }

        else -> null
    }


    /**
     * Keeps the input order and drops every effect for which the single-effect function returns
     * null, so one failed bitmap save loses only that effect, not the batch.
     */
    fun prepareObjectEffectsForSerialization(
        sourceEffects: Iterable<ObjectEffect>,
        sessionHelper: EditorSessionHelper
    ): List<SerializableObjectEffectParams> = sourceEffects
        .mapNotNull { prepareObjectEffectForSerialization(it, sessionHelper) }

    /**
     * Maps every timed effect without filtering. Duration is endTotal minus startTotal, converted
     * to Long; for example, start 1000 and end 3500 give 2500. The last field holds the mask's
     * effectUri string for VisualMaskEffectDrawable and an empty string for any other drawable.
     */
    fun prepareTimedEffectForSerialization(effects: List<TypedTimedEffect<*>>): List<SerializableTimedEffectParams> =
        effects.map { effect ->
            SerializableTimedEffectParams(
                effect.drawable.javaClass.simpleName,
                effect.startTotal.toLong(),
                (effect.endTotal - effect.startTotal).toLong(),
                effect.drawable.type,
                when (effect.drawable) {
                    is VisualMaskEffectDrawable -> {
                        (effect.drawable as VisualMaskEffectDrawable).effectUri.toString()
                    }
                    else -> {
                        ""
                    }
                }
            )
        }

    /**
     * Builds the same params as the list-based function, but from an Effects container. Visual
     * effects are filtered by drawable type first, and then speed effects are appended unfiltered,
     * so the output lists the kept visual entries in stack order followed by all speed entries.
     */
    fun prepareTimedEffectsForSerialization(effects: Effects): List<SerializableTimedEffectParams> {
        // Visual effects with drawable types 7, 2, 0 and 10 are left out; speed effects are appended.
        return effects.visualStack
            .toList()
            .filter {
                // For example, an effect whose drawable type is 7 is removed, while one with type
                // 5 is kept.
                val effectType = it.drawable.type
                effectType != 7 && effectType != 2 && effectType != 0 && effectType != 10
            }
            .plus(effects.speedStack)
            .map { effect ->
                SerializableTimedEffectParams(
                    effect.drawable.javaClass.simpleName,
                    effect.startTotal.toLong(),
                    (effect.endTotal - effect.startTotal).toLong(),
                    effect.drawable.type,
                    when (effect.drawable) {
                        is VisualMaskEffectDrawable -> {
                            (effect.drawable as VisualMaskEffectDrawable).effectUri.toString()
                        }

                        else -> {
                            ""
                        }
                    }
                )
            }
    }
}
