/*
 * Builds a tile for one AR effect: a BorderedImageView preview, a download button and an optional
 * title label. Construction inflates the binding and reads styled attributes for scales, corner
 * radius, border, icon, margins, label position and text appearances. It then rewires constraints
 * for the chosen label position. Assigning effect refreshes the border, the title text and its
 * appearance, and resets this view's scale. animateScale then animates the preview image toward
 * the checked or unchecked scale. effect must be assigned before animateScale is called or effect
 * is read.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class CheckableArEffectView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding: ViewCheckableEffectBinding
    /**
     * Being lateinit, reading it before effect is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkableArEffect: CheckableArEffect
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    private val labelPosition: LabelPosition
    private val normalAppearance: Int
    private val activeAppearance: Int

    init {
        // Passing this as the parent attaches the inflated children here, so the ConstraintSet
        // clone later sees their constraints.
        binding = ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)
        context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView)
            .apply {
                // With the defaults, a checked effect scales the image to 1.2 and an unchecked one
                // to 1.0.
                scaleFactorAnimationChecked = getFloat(
                    R.styleable.CheckableEffectView_scale_checked,
                    DEFAULT_CHECKED_SCALE
                )

                scaleFactorAnimationUnchecked = getFloat(
                    R.styleable.CheckableEffectView_scale_unchecked,
                    DEFAULT_UNCHECKED_SCALE
                )

                val radius = getDimension(
                    R.styleable.CheckableEffectView_corner_radius,
                    DEFAULT_RADIUS
                )
                binding.effectImageView.setCornerRadius(radius)

                getResourceId(R.styleable.CheckableEffectView_border_drawable, 0).let {
                    binding.effectImageView.setBorderDrawable(it)
                }

                // Falls back to R.drawable.ic_default when the attribute is absent.
                getResourceId(
                    R.styleable.CheckableEffectView_download_icon,
                    R.drawable.ic_default
                ).also {
                    binding.effectDownloadBtn.setImageResource(it)
                }

                val itemMarginSize =
                    getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)

                val topMargin =
                    getDimensionPixelOffset(R.styleable.CheckableEffectView_item_top_margin, 0)

                val labelMarginSize =
                    getDimensionPixelOffset(R.styleable.CheckableEffectView_label_margin, 0)

                // No bottom margin is set here; updateConstraints supplies the bottom gap through
                // its connect margins.
                binding.effectImageView.updateMargin(
                    left = itemMarginSize, top = topMargin, right = itemMarginSize
                )

                // The default is NONE (id 2). An integer matching no entry makes getFromId throw.
                labelPosition = getInt(
                    R.styleable.CheckableEffectView_label_position, LabelPosition.NONE.id
                ).let {
                    LabelPosition.getFromId(it)
                }

                // Runs after inflation, so the cloned set already holds the layout's constraints.
                updateConstraints(
                    effectLabelPosition = labelPosition,
                    itemMarginSize = itemMarginSize,
                    labelMarginSize = labelMarginSize
                )

                binding.effectTitleView.visibility = if (labelPosition == LabelPosition.NONE) {
                    GONE
                } else VISIBLE

                normalAppearance = getResourceId(
                    R.styleable.CheckableEffectView_normal_appearance,
                    R.style.TextEffectItemNormal
                )

                activeAppearance = getResourceId(
                    R.styleable.CheckableEffectView_active_appearance,
                    R.style.TextEffectItemActive
                )
                recycle()
            }
        // Lets the image draw past this view's bounds when it is scaled above 1.
        clipChildren = false
    }

    private fun invalidateState() {
        // Border and active style appear only when the effect is checked and not downloading. A
        // checked effect that is still downloading looks unchecked.
        binding.effectImageView.drawBorder = checkableArEffect.checked && !checkableArEffect.isDownloading
        binding.effectTitleView.text = checkableArEffect.arEffect.name
        val textStyleRes = if (checkableArEffect.checked && !checkableArEffect.isDownloading) {
            activeAppearance
        } else normalAppearance
        binding.effectTitleView.withTextAppearance(textStyleRes)
        // Resets the scale of the whole tile to the unchecked factor. animateScale scales only the
        // image child.
        scaleX = scaleFactorAnimationUnchecked
        scaleY = scaleFactorAnimationUnchecked
    }

    private fun updateConstraints(
        effectLabelPosition: LabelPosition,
        itemMarginSize: Int,
        labelMarginSize: Int
    ) {
        ConstraintSet().apply {
            // Copies the current constraints so that only the connections below change.
            clone(this@CheckableArEffectView)

            when (effectLabelPosition) {
                // The image bottom is pinned to the parent with the item margin. The title bottom
                // aligns to the image bottom with the label margin, so the label overlays the
                // preview.
                LabelPosition.ON_PREVIEW -> {
                    connect(
                        binding.effectImageView.id, ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                        itemMarginSize
                    )
                    connect(
                        binding.effectTitleView.id, ConstraintSet.BOTTOM,
                        binding.effectImageView.id, ConstraintSet.BOTTOM,
                        labelMarginSize
                    )
                }
                // The title is placed between the image bottom, with the label margin, and the
                // parent bottom. A horizontal bias of 0 pushes it to the start side of its
                // horizontal constraints.
                LabelPosition.BELOW_PREVIEW -> {
                    connect(
                        binding.effectTitleView.id, ConstraintSet.TOP,
                        binding.effectImageView.id, ConstraintSet.BOTTOM,
                        labelMarginSize
                    )
                    connect(
                        binding.effectTitleView.id, ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM
                    )
                    setHorizontalBias(binding.effectTitleView.id, 0f)
                }
                // Only the image bottom is pinned. The title keeps its inflated constraints and is
                // hidden in init.
                LabelPosition.NONE -> {
                    connect(
                        binding.effectImageView.id, ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                        itemMarginSize
                    )
                }
            }
        }.applyTo(this@CheckableArEffectView)
    }

    var effect: CheckableArEffect
        get() = checkableArEffect
        set(value) {
            checkableArEffect = value
            invalidateState()
        }

    fun animateScale() {
        binding.effectImageView.animate()
            .apply {
                // Example with defaults: checked and not downloading animates the image to 1.2
                // over 200 ms; otherwise it goes back to 1.0.
                val scale = if (checkableArEffect.checked && !checkableArEffect.isDownloading) {
                    scaleFactorAnimationChecked
                } else scaleFactorAnimationUnchecked

                scaleX(scale)
                scaleY(scale)
                duration = ANIMATION_DURATION_MS
                start()
            }
    }

    var isTitleVisible: Boolean
        get() {
            // Reports the title's actual visibility, which can differ from the last value set.
            return binding.effectTitleView.visibility == VISIBLE
        }
        set(value) {
            // With NONE, the title stays hidden whatever value is passed.
            binding.effectTitleView.visibility =
                if (value && labelPosition != LabelPosition.NONE) VISIBLE else GONE
        }

    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Scans the entries in order. first throws NoSuchElementException when no id matches.
             */
            fun getFromId(id: Int): LabelPosition = LabelPosition.values()
                .first { it.id == id }
        }
    }

    companion object {
        /**
         * Defaults used when the scale and corner-radius attributes are absent.
         */
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1.0f
        private const val DEFAULT_RADIUS = 0f
        private const val ANIMATION_DURATION_MS = 200L
    }
}
