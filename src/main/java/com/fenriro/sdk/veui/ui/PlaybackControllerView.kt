/*
 * Shows a playback bar with play, cancel and done buttons, inflated through a view binding into
 * this RelativeLayout. Button clicks are only forwarded to Callback. The host drives how the bar
 * looks by calling play and the show methods. The play button's activated state stands for
 * "playing" and starts false. Hidden buttons use INVISIBLE, so they keep their place in the
 * layout.
 */
package com.fenriro.sdk.veui.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewPlaybackControllerBinding

@SuppressLint("CustomViewStyleable")
internal class PlaybackControllerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val binding =
        ViewPlaybackControllerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * While null, button clicks do nothing.
     */
    var callback: Callback? = null

    init {
        // The styled attributes are obtained and recycled at once; no value is read from them.
        context.obtainStyledAttributes(attrs, R.styleable.PlaybackControllerView).recycle()
        binding.playbackControllerPlayButton.isActivated = false
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Forwarding does not toggle the activated state; the host must call play with the new
        // state.
        binding.playbackControllerPlayButton.setOneFirePerIntervalClickListener {
            callback?.switchPlayback()
        }

        binding.playbackControllerCancelButton.setOneFirePerIntervalClickListener {
            callback?.cancel()
        }

        binding.playbackControllerDoneButton.setOneFirePerIntervalClickListener {
            callback?.done()
        }
    }

    /**
     * Sets the play button's activated state so its drawable can show playing versus paused.
     */
    fun play(playing: Boolean) {
        binding.playbackControllerPlayButton.isActivated = playing
    }

    fun showCloseIcon(show: Boolean) {
        binding.playbackControllerCancelButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    fun showDoneIcon(show: Boolean) {
        binding.playbackControllerDoneButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows or hides cancel and done together.
     */
    fun showEditIcons(show: Boolean) {
        showCloseIcon(show)
        showDoneIcon(show)
    }

    fun showPlayIcon(show: Boolean) {
        binding.playbackControllerPlayButton.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    interface Callback {
        fun cancel()
        fun done()
        fun switchPlayback()
    }

}
