/*
 * Extends the timeline view model for object effects with a way to move caption effects into new
 * coordinates. applyCaptionCoordinates recalculates each caption from the origin coordinates to
 * the new ones and stamps it with the current time. It then hands the list to
 * replaceCaptionEffects, which drops all existing captions and appends the new ones after the
 * remaining effects.
 */
package app.resource

import android.content.Context
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect

abstract class ObjectEffectTimelineBase(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    sessionHelper: EditorSessionHelper,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    thumbCollectorsCache: ThumbCollectorsCache
) : TimelineBaseViewModel<ObjectEffect>(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache
) {
    /**
     * Both parameters go to recalculateEffectCoordinates as origin and new coordinates. With no
     * captions present, the replacement still runs, but it removes none and adds none.
     */
    protected fun applyCaptionCoordinates(
        originScaleCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        // A null effects value leaves everything unchanged. The cast below assumes every caption
        // effect is a TextEffect and throws ClassCastException otherwise.
        effectsMutable.value?.let { objectEffects ->
            val recalculatedCaptionEffects = objectEffects
                .filter { it.isCaptionEffect }
                .map { captionEffect ->
                    val captionCoordinates = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                        effect = captionEffect,
                        originCoordinates = originScaleCoordinatesParams,
                        newCoordinates = coordinatesParams
                    )
                    (captionEffect as ObjectEffect.TextEffect).copy(coordinatesParams = captionCoordinates, creationTimestampMs = System.currentTimeMillis())
                }
            replaceCaptionEffects(recalculatedCaptionEffects)
        }
    }

    private fun replaceCaptionEffects(textEffects: List<ObjectEffect.TextEffect>) {
        // Captions end up after the other effects: for [caption A, non-caption B], the result is
        // [B, recalculated A].
        val currentObjectEffects = getEffects().filterNot { it.isCaptionEffect }
        setEffectListInternal(currentObjectEffects + textEffects)
    }
}
