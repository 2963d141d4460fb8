/*
 * Supplies the timeline visuals for music effects: a background color chosen by effect kind, a
 * fixed outline drawable, and a SoundWaveView filled from the effect's wave data. provideView
 * builds a new view, and updateViewIfNeeded reuses an existing one. Both view methods derive the
 * view's block duration from the timeMsPerPixel passed on each call. Both throw
 * IllegalArgumentException unless they get EditorMusicEffect input, and for an existing view the
 * work is redone only when the wave data or effect duration differs.
 */
package editor.music

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.fenriro.android.sdk.ve.timeline.music.widget.SoundWaveView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.extendedName

/**
 * This class is responsible for creating and updating of [SoundWaveView] instances.
 */
class MusicTimelineViewProvider : TimelineViewProvider {

    @ColorInt
    override fun provideBackgroundColor(
        context: Context,
        timedEffect: TimedEffect,
        alpha: Int
    ): Int {
        // Voice music effects get effectVoice, other music effects get effectAudio, and any
        // non-music effect gets effectUnknown; the resolved color and alpha are then handed to
        // mutateColor.
        return mutateColor(
            ContextCompat.getColor(
                context, when (timedEffect) {
                    is EditorMusicEffect -> {
                        when (timedEffect.type) {
                            MusicEffectType.VOICE -> R.color.effectVoice
                            else -> R.color.effectAudio
                        }
                    }
                    else -> R.color.effectUnknown
                }
            ),
            alpha
        )
    }

    @DrawableRes
    override fun provideBackgroundOutlineResource(view: View): Int {
        // Every effect shares this outline, whatever the view passed in.
        return R.drawable.bg_unselected_video_timeline
    }

    /**
     * @param timeMsPerPixel - milliseconds in one pixel on timeline.
     */
    override fun provideView(
        context: Context,
        info: TimedEffect,
        timeMsPerPixel: Double
    ): View {
        // A non-music effect fails here with IllegalArgumentException, so callers must route only
        // EditorMusicEffect to this provider.
        require(info is EditorMusicEffect)
        // The wrapper applies the style that the current theme assigns to the sound wave
        // attribute, so the view is styled per theme rather than per call.
        return SoundWaveView(
            ContextThemeWrapper(
                context, context.getResIdFromAttr(R.attr.zenteToTimelineSoundWaveStyle)
            )
        ).apply {
            descriptionText = info.extendedName
            // Converts the block width from pixels to milliseconds; for example, a blockWidth of
            // 40 at 25 ms per pixel gives 1000 ms.
            blockDurationMs = blockWidth * timeMsPerPixel.toFloat()
            setWaveData(
                info.waveData,
                info.sourceDurationMs,
                info.effectDurationMs,
                info.startOnSourceMs
            )
        }
    }

    override fun updateViewIfNeeded(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    ) {
        require(view is SoundWaveView)
        require(newEffect is EditorMusicEffect && previousEffect is EditorMusicEffect)
        // The reset runs only when the wave data or effect duration changed; a change in
        // sourceDurationMs or startOnSourceMs alone leaves the view as it is.
        if (newEffect.waveData != previousEffect.waveData ||
            newEffect.effectDurationMs != previousEffect.effectDurationMs
        ) {
            with(view) {
                // Uses the same derivation as provideView, with the current scale.
                blockDurationMs = blockWidth * timeMsPerPixel.toFloat()
                setWaveData(
                    newEffect.waveData,
                    newEffect.sourceDurationMs,
                    newEffect.effectDurationMs,
                    newEffect.startOnSourceMs,
                )
            }
        }
    }
}
