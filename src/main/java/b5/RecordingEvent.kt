package b5

import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import java.util.UUID

/**
 * A voice recording started ([isStarted]) or stopped. [effect] is the span of the take on the
 * timeline, from [startMs] to [endMs] (the same while it is only starting), for the screen to
 * draw while and after it is recorded.
 */
class RecordingEvent(val isStarted: Boolean, startMs: Int, endMs: Int = startMs) {

    val effect: TimedEffect = Take(ParcelUuid(UUID.randomUUID()), startMs.toLong(), (endMs - startMs).toLong())

    private class Take(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long
    ) : TimedEffect {
        override val timelineIndex: Int = 0
    }
}
