package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.fenriro.sdk.veui.databinding.ViewVideoVolumeBinding

/**
 * The volume of the video's own sound, shown at the start of the timeline.
 */
class VideoVolumeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewVideoVolumeBinding.inflate(LayoutInflater.from(context), this)

    fun setVolumeText(text: String) {
        binding.videoVolumeTextView.text = text
    }
}
