/*
 * Builds the ordered list of track actions shown for a music track, and adds the effects action
 * only when equalizer providers exist.
 */
package editor.music

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class EqualizerEffectProvider(
    private val effects: List<VideoEffectProvider<EqualizerEffect>>,
) : MusicEffectsSource {

    override fun provide(supportsExternalMusic: Boolean): List<TrackAction> {
        return arrayListOf<TrackAction>().apply {
            add(TrackAction.AddVoiceRecording())
            add(TrackAction.Volume())

            // With external music, AddTrack goes to the front, which gives AddTrack,
            // AddVoiceRecording, Volume, then optionally Effects2, Edit and Delete.
            if (supportsExternalMusic) add(
                index = 0,
                element = TrackAction.AddTrack()
            )

            if (effects.isNotEmpty()) {
                add(TrackAction.Effects2())
            }

            add(TrackAction.Edit())
            add(TrackAction.Delete())

        }
    }

}
