package com.fenriro.sdk.ve.ext;

import androidx.annotation.NonNull;

import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;

import java.util.List;

/**
 * Converts between positions on the whole video (all clips played one after another) and
 * positions inside one clip ({@link TimeBundle}: clip index and milliseconds from the start of the
 * clip's played part). For clips of 3000 and 4000 ms, 4500 ms on the whole video is clip 1 at
 * 1500 ms.
 */
public class DurationHelper {

    /**
     * Start of each clip on the whole video, e.g. [0, 3000] for clips of 3000 and 4000 ms.
     */
    private long[] windowStartsMs = new long[0];
    private int totalDuration;

    public void setVideoRanges(@NonNull List<VideoRecordRange> videoRanges) {
        final long[] starts = new long[videoRanges.size()];
        long total = 0;
        for (int i = 0; i < starts.length; i++) {
            starts[i] = total;
            total += videoRanges.get(i).providePlaybackDurationMs();
        }
        windowStartsMs = starts;
        totalDuration = (int) total;
    }

    /**
     * Length of all clips together in ms, 0 before ranges are set.
     */
    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * The clip playing at [positionMs] of the whole video and the time inside it. A clip's end is
     * the next clip's start; positions at or after the last clip's start fall in the last clip, so
     * the end of the video is the last clip at its full length. Without ranges the whole video is
     * clip 0.
     */
    @NonNull
    public TimeBundle getTimeBundleFromTotalPosition(int positionMs) {
        final long[] starts = windowStartsMs;
        int window = 0;
        for (int i = starts.length - 1; i > 0; i--) {
            if (starts[i] <= positionMs) {
                window = i;
                break;
            }
        }
        final long windowStartMs = starts.length == 0 ? 0 : starts[window];
        return new TimeBundle(window, (int) (positionMs - windowStartMs));
    }

    /**
     * Position on the whole video of [positionMs] inside clip [window].
     */
    public int getTotalPositionFromWindowPosition(int window, int positionMs) {
        return (int) (calculateDurationTillWindow(window) + positionMs);
    }

    /**
     * Position on the whole video of the moment [timeBundle].
     */
    public long getPositionMsFromTimeBundle(@NonNull TimeBundle timeBundle) {
        return calculateDurationTillWindow(timeBundle.getWindow()) + timeBundle.getTime();
    }

    /**
     * Length of the clips before clip [window]; the total duration for an index past the last
     * clip.
     */
    public long calculateDurationTillWindow(int window) {
        final long[] starts = windowStartsMs;
        return window < starts.length ? starts[window] : totalDuration;
    }
}
