/*
 * A row of text-editing buttons whose icons are read once from styled attributes and whose clicks
 * go to an optional Callback. Only fill and alignment hold state here. Their setters and click
 * handlers change the property, and invalidateState then swaps the two button icons by indexing
 * the icon arrays. Typeface, color and done only notify the callback. Two button groups can be
 * shown or hidden by the host through the setSupports methods.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTextEditorActionsBinding

internal class EditorTextActionsView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attr, defStyleAttr) {

    /**
     * Index 0 holds the fill-off icon and index 1 the fill-on icon, looked up with
     * isTextFillBackground.intValue().
     */
    private val textFillIconsResourceArray: IntArray
    /**
     * Holds the start, center and end icons, indexed by currentTextAlignment.index, so that index
     * must stay in 0..2 or invalidateState throws.
     */
    private val textAlignIconsResourceArray: IntArray
    /**
     * Holds a resource id read with getResourceId and used as the color button's image, with
     * ic_default when the attribute is absent.
     */
    private val iconColor: Int
    private val iconTypeface: Int
    private val isDoneButtonVisible: Boolean

    /**
     * The setter repaints the icon immediately, so the host can set it from outside to mirror
     * existing text styling.
     */
    var isTextFillBackground: Boolean = false
        set(value) {
            field = value
            invalidateState()
        }
    var currentTextAlignment: JallaLioAlignment = JallaLioAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }
    var actionCallback: Callback? = null
    /**
     * Declared before the init block, so the layout is inflated into this view before initView
     * touches its buttons.
     */
    val binding: ViewTextEditorActionsBinding =
        ViewTextEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Every missing icon attribute falls back to ic_default, and the done button is visible
        // unless the attribute says false; recycle runs only after all reads.
        context.obtainStyledAttributes(attr, R.styleable.EditorTextActionsView).apply {
            val defaultIcon = com.fenriro.sdk.core.ui.R.drawable.ic_default
            textFillIconsResourceArray = intArrayOf(
                getResourceId(R.styleable.EditorTextActionsView_icon_fill_background_off, defaultIcon),
                getResourceId(R.styleable.EditorTextActionsView_icon_fill_background_on, defaultIcon),
            )
            textAlignIconsResourceArray = intArrayOf(
                getResourceId(R.styleable.EditorTextActionsView_text_align_start, defaultIcon),
                getResourceId(R.styleable.EditorTextActionsView_text_align_center, defaultIcon),
                getResourceId(R.styleable.EditorTextActionsView_text_align_end, defaultIcon),
            )
            iconColor = getResourceId(R.styleable.EditorTextActionsView_icon_edit_color, defaultIcon)
            iconTypeface = getResourceId(R.styleable.EditorTextActionsView_icon_edit_font, defaultIcon)
            isDoneButtonVisible = getBoolean(R.styleable.EditorTextActionsView_is_done_button_visible, true)
            recycle()
        }

        initView()
    }

    private fun initView() {
        binding.apply {
            editorTextDoneBtn.isVisible = isDoneButtonVisible
            editorTextTypefaceBtn.setImageResource(iconTypeface)
            editorTextTypefaceBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onTypefaceClicked()
            }
            editorTextColorBtn.setImageResource(iconColor)
            editorTextColorBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onColorClicked()
            }
            editorTextDoneBtn.setOneFirePerIntervalClickListener {
                actionCallback?.onDoneClicked()
            }
            // onAlignmentChanged passes no value, so the listener reads currentTextAlignment,
            // which is already advanced by next() at this point.
            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged()
                invalidateState()
            }
            // The callback receives the value after the toggle, for example true when fill was off
            // before the click.
            editorTextFillBtn.setOneFirePerIntervalClickListener {
                isTextFillBackground = !isTextFillBackground
                actionCallback?.onFillTypeChanged(isTextFillBackground)
                invalidateState()
            }
        }
        // Property initializers bypass the setters, so this first call paints the fill-off icon
        // and the DEFAULT alignment icon.
        invalidateState()
    }

    private fun invalidateState() {
        binding.editorTextFillBtn.setImageResource(textFillIconsResourceArray[isTextFillBackground.intValue()])
        binding.editorTextAlignBtn.setImageResource(textAlignIconsResourceArray[currentTextAlignment.index])
    }

    /**
     * Only changes the visibility of the group from the layout; click listeners stay attached
     * while hidden.
     */
    fun setSupportsAppearanceParams(supported: Boolean) {
        binding.editorTextAppearanceParamsGroup.isVisible = supported
    }

    fun setSupportsSettingParams(supported: Boolean) {
        binding.editorTextSettingParamsGroup.isVisible = supported
    }

    interface Callback {
        fun onDoneClicked()
        fun onFillTypeChanged(isTextFillBackground: Boolean)
        fun onAlignmentChanged()
        fun onColorClicked()
        fun onTypefaceClicked()
    }
}
