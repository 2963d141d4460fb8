package b5

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

/**
 * The track a music effect plays, for a picker to show as the last choice: its source with the
 * played range, [EditorMusicEffect.startOnSourceMs] to the end of
 * [EditorMusicEffect.normalSpeedEffectDurationMs].
 */
fun EditorMusicEffect.toTrackData(): TrackData = TrackData(
    id = uuid.uuid,
    title = sourceTitle,
    localUri = sourceUri,
    artist = sourceArtist,
    fromMs = startOnSourceMs,
    toMs = startOnSourceMs + normalSpeedEffectDurationMs,
    durationMs = sourceDurationMs,
    imageUrl = coverUrl,
    trackUrl = sourceTrackUrl,
    subtitle = subtitle
)
