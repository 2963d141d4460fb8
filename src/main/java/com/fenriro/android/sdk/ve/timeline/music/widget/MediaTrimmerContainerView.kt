/*
 * Wraps a music trim control in a FrameLayout. It inflates a layout holding a waveform view, a
 * trimmer view and a floating time label, and mostly passes calls straight through to those
 * children. Trim events from the trimmer pass through an inner listener first: while a left or
 * right pointer is dragged, the label is moved above that pointer, and it is hidden when the
 * pointer is released. Only then is the event forwarded to the outside listener. Range and
 * minimum-length settings are held back until the container has been laid out.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView.OnTrimmerChangeListener
import com.fenriro.android.sdk.ve.timeline.music.widget.MediaTrimmerView.OnTrimmerCursorChangeListener
import com.fenriro.sdk.core.domain.SoundRawData
import app.ui.binding.SoundWaveBinding
import editor.music.MusicTrimmerData

class MediaTrimmerContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: SoundWaveBinding
    /**
     * Becomes true only once the minimum ratio and trim positions have been pushed to the trimmer,
     * either at once or after a deferred layout pass; nothing resets it.
     */
    private var rangeApplied = false
    private var trimmerChangeListener: OnTrimmerChangeListener? = null

    /**
     * Sits between the trimmer and the outside listener, so label placement and hiding always
     * happen before the outside listener sees the event.
     */
    private val innerTrimmerListener = object : OnTrimmerChangeListener {

        override fun onRangeChanged(contentRange: Range<Float>, isFinal: Boolean) {
            positionPointer(contentRange)
            trimmerChangeListener?.onRangeChanged(contentRange, isFinal)
        }

        override fun onRightPointerDown() {
            trimmerChangeListener?.onRightPointerDown()
        }

        override fun onLeftPointerUp() {
            binding.timeText.visibility = View.GONE
            trimmerChangeListener?.onLeftPointerUp()
        }

        override fun onLeftPointerDown() {
            trimmerChangeListener?.onLeftPointerDown()
        }

        override fun onRightPointerUp() {
            binding.timeText.visibility = View.GONE
            trimmerChangeListener?.onRightPointerUp()
        }
    }

    init {
        // Passing this view as the parent attaches the inflated children directly to this
        // FrameLayout, so trimmerView, soundWaveView and timeText are laid out inside it.
        binding = SoundWaveBinding.inflate(LayoutInflater.from(context), this)
        binding.trimmerView.setOnTrimmerChangeListener(innerTrimmerListener)
    }

    private fun positionPointer(range: Range<Float>) {
        // The trimmer reports the range as 0..100 progress; the edge being dragged decides which
        // bound the label follows, and a cursor drag or no drag leaves the label where it is.
        val progress = when (binding.trimmerView.mode) {
            MediaTrimmerView.LEFT_POINTER -> range.lower
            MediaTrimmerView.RIGHT_POINTER -> range.upper
            // Pointer position wasn't changed
            else -> return
        }

        val trimmerLayoutParams = binding.trimmerView.layoutParams
        // Turns progress into an x coordinate in this container. For example, progress 25, content
        // width 800, margin start 16 and content start 24 give 200 + 16 + 24 = 240.
        val pointerX = progress / 100 * binding.trimmerView.getContentAreaWidth() +
                (if (trimmerLayoutParams is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(trimmerLayoutParams) else 0) +
                binding.trimmerView.getContentAreaStart()

        // Shifts the label left by half its width so it is centred on the pointer; with a 60 px
        // wide label, 240 becomes 210.
        val shiftToCenterPointer = binding.timeText.width / 2
        val finalPointerPosition = pointerX - shiftToCenterPointer
        binding.timeText.x = finalPointerPosition;
    }

    fun getMode(): Int = binding.trimmerView.mode
    fun getPlayerPositionProgress(): Float = binding.trimmerView.getPlayerPositionProgress()
    fun getRangePositionsProgress(): Range<Float> = binding.trimmerView.getRangePositionsProgress()

    fun setTrimmerData(trimmerData: MusicTrimmerData) {
        binding.trimmerView.setTrimmerData(trimmerData)
    }

    fun setTrimProgress(minRangeRatio: Float, progressRange: Range<Float>) {
        // Apply right away when laid out, otherwise wait for the next layout pass
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            binding.trimmerView.setMinRangeRatio(minRangeRatio)
            binding.trimmerView.setTrimPositionsRatio(progressRange)
            rangeApplied = true
        } else {
            // One-shot listener that removes itself on the first layout, so the values are applied
            // exactly once. isRangeApplied stays false until it runs. The trimmer's own setters
            // repeat the same laid-out check.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    binding.trimmerView.setMinRangeRatio(minRangeRatio)
                    binding.trimmerView.setTrimPositionsRatio(progressRange)
                    rangeApplied = true
                }
            })
        }
    }

    fun isRangeApplied(): Boolean = rangeApplied

    /**
     * Passes the track duration both as the total duration and as the visible window duration,
     * with 0 as the last argument.
     */
    fun setSoundData(data: SoundRawData?, trackDuration: Long) {
        val durationMs = trackDuration
        val visibleWindowDuration = durationMs
        binding.soundWaveView.setWaveData(data, durationMs, visibleWindowDuration, 0)
    }

    fun setCustomBackground(resId: Int) {
        binding.soundWaveView.setBackgroundResource(resId)
    }

    fun setOnTrimmerChangeListener(listener: OnTrimmerChangeListener) {
        trimmerChangeListener = listener
    }

    fun setOnTrimmerCursorChangeListener(listener: OnTrimmerCursorChangeListener) {
        binding.trimmerView.setOnTrimmerCursorChangeListener(listener)
    }

    fun setPlayerPositionRatio(progress: Float) {
        binding.trimmerView.setPlayerPosition(progress)
    }

    fun setTrimPointersVisible(visible: Boolean) {
        binding.trimmerView.setTrimPointersVisible(visible)
    }

    fun setTrimmerPositionCoordinates(y: Float) {
        binding.timeText.y = y;
    }

    fun setTrimmerPositionText(text: String?) {
        binding.timeText.text = text

        // Any non-null text shows the label; null hides it.
        binding.timeText.visibility = text?.let { View.VISIBLE } ?: View.GONE
    }
}
