package widget

import android.widget.SeekBar

/**
 * A [SeekBar.OnSeekBarChangeListener] for callers that only follow the progress: the touch start and
 * stop need no handling.
 */
interface SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

    override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
}
