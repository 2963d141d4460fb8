/*
 * A tile that shows one effect and turns touches into calls on its ActionableViewCallback. The
 * init block reads styled attributes for the pressed and resting scales, the image corners and
 * border, the download icon and the title visibility, and then rests the image at the resting
 * scale. Setting effect puts its title on the tile. onTouchEvent reads the effect on each event: a
 * non-local one asks for a download on press, and a local one grows the image and starts on press,
 * then shrinks it and stops on release or cancel.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewActionableEffectBinding

/**
 * Effect tile of the editor's effect lists: the effect is applied for as long as the tile is held
 * down (the tile grows meanwhile); a remote mask has a download button, and is downloaded when held.
 */
class ActionableEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Inflating with this view as parent attaches the layout's children directly to this
     * ConstraintLayout.
     */
    val binding = ViewActionableEffectBinding.inflate(LayoutInflater.from(context), this)

    var callback: ActionableViewCallback? = null

    var effect: Effect? = null
        set(value) {
            field = value
            binding.effectTitleView.text = value?.title
        }

    private val scaleChecked: Float
    private val scaleUnchecked: Float

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ActionableEffectView)
        // The defaults are 1.1 pressed and 1 at rest, so without attributes the image grows by a
        // tenth while held.
        scaleChecked = attributes.getFloat(R.styleable.ActionableEffectView_actionable_effect_scale_checked, DEFAULT_CHECKED_SCALE)
        scaleUnchecked = attributes.getFloat(R.styleable.ActionableEffectView_actionable_effect_scale_unchecked, DEFAULT_UNCHECKED_SCALE)
        binding.effectImageView.setCornerRadius(
            attributes.getDimension(R.styleable.ActionableEffectView_actionable_effect_corner_radius, 0f)
        )
        binding.effectImageView.setBorderDrawable(
            attributes.getResourceId(R.styleable.ActionableEffectView_actionable_effect_border_drawable, 0)
        )
        // A resource id of 0 means the attribute is not set, so the layout's own icon stays.
        attributes.getResourceId(R.styleable.ActionableEffectView_actionable_effect_download_icon, 0)
            .takeIf { it != 0 }
            ?.let { binding.effectDownloadBtn.setImageResource(it) }
        binding.effectTitleView.isVisible =
            attributes.getBoolean(R.styleable.ActionableEffectView_actionable_effect_title_visible, true)
        // The TypedArray must not be read after recycle, so every attribute is read above this
        // line.
        attributes.recycle()

        binding.effectImageView.scaleX = scaleUnchecked
        binding.effectImageView.scaleY = scaleUnchecked
        // The effect is read when the tap happens, so the button acts on whatever effect is set
        // then; without an effect or callback a tap does nothing.
        binding.effectDownloadBtn.setOnClickListener {
            effect?.let { callback?.onDownloadEffect(it) }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false with no effect declines the gesture, so the later events of that gesture
        // are not delivered here.
        val current = effect ?: return false
        // A mask not on the device yet is downloaded, as its download button does; it is applied once local.
        if (!current.isLocal) {
            // Every event of a remote effect is consumed, but only ACTION_DOWN asks for the
            // download, and not while isDownloading is set, so holding or repeated moves do not
            // ask again.
            if (event.actionMasked == MotionEvent.ACTION_DOWN && !current.isDownloading) callback?.onDownloadEffect(current)
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animateScale(scaleChecked)
                callback?.onStartEffect(current)
            }
            // CANCEL is handled like UP so that every onStartEffect is matched by an onStopEffect
            // even when a parent takes the gesture away.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animateScale(scaleUnchecked)
                callback?.onStopEffect(current)
            }
        }
        return true
    }

    private fun animateScale(scale: Float) {
        // A new animate() call on the same properties replaces the running one, so a quick release
        // shrinks from whatever scale the image has reached.
        binding.effectImageView.animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION_MS).start()
    }

    private companion object {
        const val DEFAULT_CHECKED_SCALE = 1.1f
        const val DEFAULT_UNCHECKED_SCALE = 1f
        const val SCALE_DURATION_MS = 150L
    }
}
