/*
 * Shows one CheckableEffect as an image with an optional title, laid out from XML attributes read
 * once in init. The constructor reads the scale factors, corner radius, border, margins, icon
 * size, label position and text appearances. It then rewrites the bottom constraints so the label
 * sits on the image, below it, or stays hidden. Assigning effect stores it and refreshes the title
 * text and appearance. The effect setter must run before animateScale or the effect getter, since
 * both read the lateinit field.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible

import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class CheckableEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Inflates into this layout, so the image and title views are children whose ids
     * updateConstraints can constrain.
     */
    private val binding =
        ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Target scale when checked; the default of 1.2 makes a checked item grow by 20% in
     * animateScale.
     */
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    private val labelPosition: LabelPosition
    private val normalAppearance: Int
    private val activeAppearance: Int

    /**
     * Assigned only through the effect setter; reading effect or calling animateScale before the
     * first assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var checkableEffect: CheckableEffect

    init {
        // Every attribute read happens before recycle at the end of init releases this TypedArray.
        val attributes = context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView)

        scaleFactorAnimationChecked = attributes.getFloat(
            R.styleable.CheckableEffectView_scale_checked,
            DEFAULT_CHECKED_SCALE
        )
        scaleFactorAnimationUnchecked = attributes.getFloat(
            R.styleable.CheckableEffectView_scale_unchecked,
            DEFAULT_UNCHECKED_SCALE
        )
        val radius = attributes.getDimension(
            R.styleable.CheckableEffectView_corner_radius,
            DEFAULT_RADIUS
        )
        binding.effectImageView.setCornerRadius(radius)
        // The value is 0 when no border_drawable attribute is given, and it is passed to
        // setBorderDrawable unchanged.
        val drawable = attributes.getResourceId(
            R.styleable.CheckableEffectView_border_drawable,
            0
        )
        binding.effectImageView.setBorderDrawable(drawable)
        val itemMargin = attributes.getDimensionPixelOffset(
            R.styleable.CheckableEffectView_item_margin,
            0
        )
        val labelMargin = attributes.getDimensionPixelOffset(
            R.styleable.CheckableEffectView_label_margin,
            0
        )
        binding.effectImageView.updateMargin(
            itemMargin,
            itemMargin,
            itemMargin
        )

        // Only a positive iconSize overrides the image's width and height; a missing or zero
        // attribute keeps the inflated size. Reassigning layoutParams makes the view apply the
        // change.
        attributes.getDimensionPixelSize(R.styleable.CheckableEffectView_iconSize, 0)
            .takeIf { it > 0 }
            ?.let { iconSize ->
                (binding.effectImageView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = iconSize
                    height = iconSize
                }.let { binding.effectImageView.layoutParams = it }
            }

        // Defaults to NONE's id, 2. Any id with no matching entry makes getFromId throw, so an
        // unknown attribute value fails construction.
        val labelPositionId =
            attributes.getInt(
                R.styleable.CheckableEffectView_label_position,
                LabelPosition.NONE.id
            )
        labelPosition = LabelPosition.getFromId(labelPositionId)

        // Runs only after labelPosition is known, because each position needs different bottom
        // connections.
        updateConstraints(labelPosition, itemMargin, labelMargin)

        // With NONE the title is hidden here, and isTitleVisible can never show it again.
        binding.effectTitleView.isVisible = labelPosition != LabelPosition.NONE

        normalAppearance = attributes.getResourceId(
            R.styleable.CheckableEffectView_normal_appearance,
            R.style.TextEffectItemNormal
        )
        activeAppearance = attributes.getResourceId(
            R.styleable.CheckableEffectView_active_appearance,
            R.style.TextEffectItemActive
        )
        attributes.recycle()
        // Children may draw past this layout's bounds instead of being clipped.
        clipChildren = false
    }

    var effect: CheckableEffect
        get() = checkableEffect
        set(value) {
            checkableEffect = value
            invalidateState()
        }

    val effectImage
        get() = binding.effectImageView

    var isTitleVisible: Boolean
        get() = binding.effectTitleView.isVisible
        set(value) {
            // The title shows only when it is requested and a label position other than NONE was
            // configured.
            binding.effectTitleView.isVisible = value && labelPosition != LabelPosition.NONE
        }

    /**
     * Copies the effect's title into the label and picks the active or normal text appearance from
     * checked. It then sets the view's scale to the unchecked factor at once, without animation.
     */
    private fun invalidateState() {
        with(binding.effectTitleView) {
            text = checkableEffect.effect.title
            val appearance = if (checkableEffect.checked) {
                activeAppearance
            } else {
                normalAppearance
            }
            withTextAppearance(appearance)
        }
        this.scaleX =
            scaleFactorAnimationUnchecked
        this.scaleY =
            scaleFactorAnimationUnchecked
    }

    private fun updateConstraints(labelPosition: LabelPosition, itemMargin: Int, labelMargin: Int) {
        with(ConstraintSet()) {
            // Starts from the inflated layout's current constraints, so only the bottom
            // connections set below change; applyTo writes them back.
            clone(this@CheckableEffectView)

            when (labelPosition) {
                // The image bottom is tied to the title top with labelMargin, and the title bottom
                // to the parent bottom, so the label sits beneath the image. itemMargin becomes
                // the title's bottom padding.
                LabelPosition.BELOW_PREVIEW -> {
                    connect(
                        binding.effectImageView.id,
                        ConstraintSet.BOTTOM,
                        binding.effectTitleView.id,
                        ConstraintSet.TOP,
                        labelMargin
                    )
                    connect(
                        binding.effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )

                    binding.effectTitleView.setPadding(
                        binding.effectTitleView.paddingLeft,
                        binding.effectTitleView.paddingTop,
                        binding.effectTitleView.paddingRight,
                        itemMargin
                    )
                    setMargin(binding.effectImageView.id, ConstraintSet.BOTTOM, itemMargin)
                }
                // The image stays anchored to the parent bottom. The title's bottom aligns with
                // the image bottom, raised by labelMargin, so the label overlays the image.
                LabelPosition.ON_PREVIEW -> {
                    connect(
                        binding.effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )

                    connect(
                        binding.effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        binding.effectImageView.id,
                        ConstraintSet.BOTTOM,
                        labelMargin
                    )
                }
                LabelPosition.NONE -> {
                    connect(
                        binding.effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                }
            }

            applyTo(this@CheckableEffectView)
        }
    }

    /**
     * Animates from the current scale over 200 ms, to 1.2 by default when checked or 1.0 when
     * unchecked. Call it after effect is set and its checked flag is updated.
     */
    fun animateScale() {
        animate().apply {
            if (checkableEffect.checked) {
                scaleX(scaleFactorAnimationChecked)
                scaleY(scaleFactorAnimationChecked)
            } else {
                scaleX(scaleFactorAnimationUnchecked)
                scaleY(scaleFactorAnimationUnchecked)
            }
            duration = ANIMATION_DURATION_MS
            start()
        }
    }

    /**
     * id is the integer read from the label_position attribute in init.
     */
    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Linear search over the entries; first throws NoSuchElementException when no entry
             * has this id.
             */
            fun getFromId(id: Int) = values().first { it.id == id }
        }
    }

    companion object {
        private const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_RADIUS = 0f
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1f
    }
}
