/*
 * Builds a compound view of an image with a description and a subtitle, laid out from XML
 * attributes. The constructor inflates the child views into this LinearLayout, reads the styled
 * attributes and applies the image size, icon, description position, text styling, shadow and
 * marquee. The stored description position controls both orientation and child order, and
 * setDescription and setSubtitle read it to decide visibility, so the position must be set first.
 * Callers register state icons with initStateIcons, and setActive and disable then swap the image
 * and the description colour.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewControlBinding

/**
 * Custom View for displaying image along with its name.
 */
open class TitledImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    companion object {
        private const val TAG = "TitledImageView"
        /**
         * A marquee repeat limit of -1 makes the ticker scroll without end.
         */
        const val DEFAULT_TICKER_REPEAT_LIMIT = -1
        const val DEFAULT_SHADOW_RADIUS = 2.0F
        const val DEFAULT_SHADOW_DX = 1.0F
        const val DEFAULT_SHADOW_DY = 1.0F
        const val DEFAULT_SHADOW_COLOR = "#4c000000"
        const val DEFAULT_TICKER_FADE_PX = 16
    }

    /**
     * The ids match the integers read from the descriptionPosition attribute, for example 1 maps
     * to BOTTOM.
     */
    enum class DescriptionPosition(val id: Int) {
        START(0), BOTTOM(1), END(2), NONE(3);

        companion object {
            /**
             * first throws NoSuchElementException when no entry has the given id, for example 7.
             */
            fun getFromId(id: Int): DescriptionPosition {
                return values().first { it.id == id }
            }
        }
    }

    /**
     * Set from the subtitleAvailable attribute and exposed to callers; nothing in this class reads
     * it.
     */
    var subtitleAvailable: Boolean = false
    /**
     * NONE hides the description and subtitle in setDescription and setSubtitle until another
     * position is set.
     */
    private var descriptionPosition: DescriptionPosition = DescriptionPosition.NONE

    /**
     * Drawable resource ids for the state icons; they stay null until initStateIcons runs, and
     * setActive and disable skip the image change while they are null.
     */
    private var nonActiveStateIcon: Int? = null
    private var activeStateIcon: Int? = null
    private var disabledStateIcon: Int? = null

    /**
     * Read once in init; while it is true, setContentDescription(Int) leaves the content
     * description unchanged.
     */
    private var usePermanentIcon = false

    /**
     * Inflated with this view as parent, so the inflated children become this layout's children,
     * which reverseChildren later reorders.
     */
    val binding = ViewControlBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL

        val a = context.obtainStyledAttributes(attrs, R.styleable.TitledImageView)

        usePermanentIcon = a.getBoolean(R.styleable.TitledImageView_alwaysPermanentIcon, false)

        val imageDrawable = a.getDrawable(R.styleable.TitledImageView_permanentIcon)
        // A default of 0 gives the image zero width or height unless the attribute is set.
        val controlImageWidth = a.getDimensionPixelOffset(R.styleable.TitledImageView_iconWidth, 0)
        val controlImageHeight =
            a.getDimensionPixelOffset(R.styleable.TitledImageView_iconHeight, 0)
        binding.titledImageImage.updateLayoutParams {
            width = controlImageWidth
            height = controlImageHeight
        }
        imageDrawable?.let { binding.titledImageImage.setImageDrawable(it) }
        binding.titledImageImage.setPermanentState(usePermanentIcon)
        if (usePermanentIcon) {
            contentDescription = context.getString(R.string.titled_image_icon_cd_permanent)
        }

        val descriptionMarginStart =
            a.getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginStart, 0)
        val descriptionMarginEnd =
            a.getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginEnd, 0)
        // Runs before setDescription and setSubtitle, because both hide their text while the
        // position is still NONE.
        setDescriptionPosition(
            DescriptionPosition.getFromId(
                a.getInt(
                    R.styleable.TitledImageView_descriptionPosition,
                    descriptionPosition.id
                )
            ),
            descriptionMarginStart,
            descriptionMarginEnd
        )

        val description = a.getString(R.styleable.TitledImageView_description) ?: ""
        setDescription(description)
        val descriptionSize =
            a.getDimensionPixelSize(R.styleable.TitledImageView_descriptionSize, 0)
        // The text size changes only when the attribute is present; otherwise the inflated size is
        // kept.
        if (a.hasValue(R.styleable.TitledImageView_descriptionSize)) binding.titledImageText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            descriptionSize.toFloat()
        )
        // Falls back to opaque white when no colour is given.
        val descriptionColor =
            a.getColorStateList(R.styleable.TitledImageView_descriptionColor) ?: ColorStateList.valueOf(
                Color.WHITE
            )
        binding.titledImageText.setTextColor(descriptionColor)
        val descriptionFontResId =
            a.getResourceId(R.styleable.TitledImageView_descriptionTypeface, 0)
        if (descriptionFontResId != 0) {
            binding.titledImageText.typeface = ResourcesCompat.getFont(context, descriptionFontResId)
        }
        if (a.getBoolean(R.styleable.TitledImageView_descriptionApplyShadow, false)) {
            binding.titledImageText.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(DEFAULT_SHADOW_COLOR)
            )
        }
        // A marquee scrolls only while the TextView is selected, so isSelected is set to true
        // here.
        if (a.getBoolean(R.styleable.TitledImageView_descriptionApplyMarquee, false)) {
            binding.titledImageText.apply {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                isHorizontalFadingEdgeEnabled = true
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }
        val description_alignment =
            a.getInteger(R.styleable.TitledImageView_descriptionAlignment, View.TEXT_ALIGNMENT_INHERIT)
        binding.titledImageText.textAlignment = description_alignment
        var subtitle = a.getString(R.styleable.TitledImageView_subtitle) ?: ""
        setSubtitle(subtitle)
        subtitleAvailable = a.getBoolean(R.styleable.TitledImageView_subtitleAvailable, false)
        val subtitleSize =
            a.getDimensionPixelSize(R.styleable.TitledImageView_subtitleSize, 0)
        // Unlike the description size, this is applied even without the attribute, which sets the
        // size to 0 px.
        binding.titledImageTextSubtitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            subtitleSize.toFloat()
        )
        val subtitleColor =
            a.getColorStateList(R.styleable.TitledImageView_subtitleColor) ?: ColorStateList.valueOf(
                Color.WHITE
            )
        binding.titledImageTextSubtitle.setTextColor(subtitleColor)
        val subtitleFontResId =
            a.getResourceId(R.styleable.TitledImageView_subtitleTypeface, 0)
        if (subtitleFontResId != 0) {
            binding.titledImageTextSubtitle.typeface = ResourcesCompat.getFont(context, subtitleFontResId)
        }
        if (a.getBoolean(R.styleable.TitledImageView_subtitleApplyShadow, false)) {
            binding.titledImageTextSubtitle.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(DEFAULT_SHADOW_COLOR)
            )
        }
        if (a.getBoolean(R.styleable.TitledImageView_subtitleApplyMarquee, false)) {
            binding.titledImageTextSubtitle.apply {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                isHorizontalFadingEdgeEnabled = true
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }
        // Recycled after the last attribute read; the TypedArray must not be used after this.
        a.recycle()
    }

    /**
     * Reverses the order only when the text container's position does not match the request. Each
     * pass takes the child at index i and appends it, so [A, B, C] becomes [A, C, B] at i=1 and
     * then [C, B, A] at i=0.
     */
    private fun reverseChildren(reverse: Boolean) {
        if (reverse && getChildAt(0) != binding.titledImageTextContainer
            || !reverse && getChildAt(0) == binding.titledImageTextContainer
        ) {
            for (iView in (childCount - 1) downTo 0) {
                val curChild = getChildAt(iView)
                removeViewAt(iView)
                addView(curChild)
            }
        }
    }

    /**
     * Uses the disabled icon only if one was registered, then dims the description to white60;
     * setActive restores white.
     */
    fun disable() {
        disabledStateIcon?.let {
            setImageResource(it)
        }
        isEnabled = false
        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white60))
    }

    fun getDescription() = binding.titledImageText.text

    fun getImageView(): ImageView = binding.titledImageImage

    /**
     * Only stores the ids; the image does not change until setActive or disable is called.
     */
    fun initStateIcons(
        nonActiveStateIcon: Int, activeStateIcon: Int, disabledStateIcon: Int? = null
    ) {
        this.nonActiveStateIcon = nonActiveStateIcon
        this.activeStateIcon = activeStateIcon
        this.disabledStateIcon = disabledStateIcon
    }

    /**
     * Re-enables the view and sets the description to white before picking an icon, so both happen
     * even when no icon is registered and the method returns early.
     */
    fun setActive(isActive: Boolean) {
        isEnabled = true
        isActivated = isActive
        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white))
        val icon = if (isActive) activeStateIcon else nonActiveStateIcon
        icon ?: return
        setImageResource(icon)
    }

    /** Ignored while the permanent icon is in use. */
    fun setContentDescription(resId: Int) {
        if (!usePermanentIcon) {
            contentDescription = context.getString(resId)
        }
    }

    /**
     * Whether the text is visible depends on the current position, so calling this before
     * setDescriptionPosition with an empty string or while the position is NONE hides it.
     */
    fun setDescription(descriptionText: String) {
        binding.titledImageText.isVisible =
            descriptionPosition != DescriptionPosition.NONE && descriptionText.isNotEmpty()
        binding.titledImageText.text = descriptionText
    }

    fun setDescriptionGravity(gravity: Int) {
        binding.titledImageTextContainer.gravity = gravity
    }

    /**
     * start and end become the text container's padding: top and bottom for BOTTOM, and horizontal
     * padding for START and END.
     */
    fun setDescriptionPosition(
        descriptionPosition: DescriptionPosition,
        start: Int,
        end: Int
    ) {
        this.descriptionPosition = descriptionPosition
        when (descriptionPosition) {
            DescriptionPosition.BOTTOM -> {
                orientation = VERTICAL
                reverseChildren(false)
                binding.titledImageTextContainer.setPaddingRelative(0, start, 0, end)
            }
            DescriptionPosition.END -> {
                orientation = HORIZONTAL
                reverseChildren(false)
                binding.titledImageTextContainer.setPaddingRelative(start, 0, end, 0)
                // The cast holds because the image is a direct child of this LinearLayout, and
                // reassigning the params applies the centred gravity.
                val lp = (binding.titledImageImage.layoutParams as LayoutParams).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                binding.titledImageImage.layoutParams = lp
            }
            DescriptionPosition.START -> {
                orientation = HORIZONTAL
                reverseChildren(true)
                binding.titledImageTextContainer.setPadding(start, 0, end, 0)
                val lp = (binding.titledImageImage.layoutParams as LayoutParams).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                binding.titledImageImage.layoutParams = lp
            }
            // NONE only stores the position and logs; orientation, child order and padding stay as
            // they were.
            DescriptionPosition.NONE -> {
                Log.w(TAG, "Unhandled state - $descriptionPosition")
            }
        }
    }

    /**
     * Toggles the whole text container, separate from the visibility that setDescription and
     * setSubtitle give each text.
     */
    fun setDescriptionVisibility(isVisible: Boolean) {
        binding.titledImageTextContainer.visibility = if (isVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setImageBackgroundResource(resId: Int) {
        binding.titledImageImage.setBackgroundResource(resId)
    }

    fun setImageResource(resId: Int) {
        binding.titledImageImage.setImageResource(resId)
    }

    /**
     * Follows the same visibility rule as setDescription, so an empty subtitle or a NONE position
     * hides it.
     */
    fun setSubtitle(subtitleText: String) {
        binding.titledImageTextSubtitle.isVisible =
            descriptionPosition != DescriptionPosition.NONE && subtitleText.isNotEmpty()
        binding.titledImageTextSubtitle.text = subtitleText
    }
}
