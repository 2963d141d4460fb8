/*
 * Presents a row of caption text-style buttons whose icons come from styled attributes and whose
 * clicks are reported through ActionCallback. The init block reads every icon id, falling back to
 * a default drawable, recycles the attributes and then calls initView. The fill and alignment
 * buttons keep their own state: a click updates the property, notifies the callback, and the
 * matching icon is chosen. Setting those properties from outside refreshes the icons without
 * calling the callback.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.resource.StyleableResources
import app.ui.binding.CaptionsStyleActionBinding
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class CaptionsStyleActionView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    interface ActionCallback {
        fun onTypefaceClicked()
        fun onColorClicked()
        fun onStyleClicked()
        fun onAlignmentChanged()
        fun onFillTypeChanged(isTextFillBackground: Boolean)
    }

    var actionCallback: ActionCallback? = null
    /**
     * Inflating with this as the parent places the buttons directly inside this layout, and it
     * runs before init, so binding is ready there.
     */
    val binding = CaptionsStyleActionBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The setter redraws the fill icon; the initial value bypasses it, which is why initView ends
     * with invalidateState.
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

    /**
     * Two icons, off then on, picked by the fill flag's intValue() in invalidateState.
     */
    private val fillIconIds: IntArray

    /**
     * Three icons picked by the alignment's index, so that index must stay within 0 to 2.
     */
    private val alignIconIds: IntArray

    private val colorIconRes: Int

    private val typefaceIconRes: Int

    private val styleIconRes: Int

    /**
     * The icon fields are vals assigned only here, and initView must run after them because
     * invalidateState reads these arrays.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(attr, StyleableResources.CaptionsStyleActionView)
        fillIconIds = typedArray.let {
            val defaultIcon = com.fenriro.sdk.core.ui.R.drawable.ic_default
            intArrayOf(
                it.getResourceId(StyleableResources.CaptionsStyleActionView_fillOffIcon, defaultIcon),
                it.getResourceId(StyleableResources.CaptionsStyleActionView_fillOnIcon, defaultIcon)
            )
        }
        alignIconIds = typedArray.let {
            val defaultIcon = com.fenriro.sdk.core.ui.R.drawable.ic_default
            intArrayOf(
                it.getResourceId(StyleableResources.CaptionsStyleActionView_alignIconFirst, defaultIcon),
                it.getResourceId(StyleableResources.CaptionsStyleActionView_alignIconSecond, defaultIcon),
                it.getResourceId(StyleableResources.CaptionsStyleActionView_alignIconThird, defaultIcon)
            )
        }
        colorIconRes = typedArray.getResourceId(
            StyleableResources.CaptionsStyleActionView_colorIcon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        typefaceIconRes = typedArray.getResourceId(
            StyleableResources.CaptionsStyleActionView_typefaceIcon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )
        styleIconRes = typedArray.getResourceId(
            StyleableResources.CaptionsStyleActionView_styleIcon,
            com.fenriro.sdk.core.ui.R.drawable.ic_default
        )

        // Recycled after the last read; the typed array must not be touched afterwards.
        typedArray.recycle()
        initView()
    }

    private fun initView() {
        binding.editorTextTypefaceBtn.apply {
            setImageResource(typefaceIconRes)
            setOneFirePerIntervalClickListener { actionCallback?.onTypefaceClicked() }
        }
        binding.editorTextColorBtn.apply {
            setImageResource(colorIconRes)
            setOneFirePerIntervalClickListener { actionCallback?.onColorClicked() }
        }
        binding.editorTextAlignBtn.apply {
            setOneFirePerIntervalClickListener {
                // Advancing through the setter already refreshes the icon before the callback
                // hears of the change.
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged()
                invalidateState()
            }
        }
        binding.editorTextFillBtn.apply {
            setOneFirePerIntervalClickListener {
                // The new flag value is passed to the callback, so listeners don't need to read it
                // back.
                isTextFillBackground = !isTextFillBackground
                actionCallback?.onFillTypeChanged(isTextFillBackground)
                invalidateState()
            }
        }
        binding.editorTextStyleBtn.apply {
            setImageResource(styleIconRes)
            setOneFirePerIntervalClickListener { actionCallback?.onStyleClicked() }
        }

        // Sets the fill and alignment icons for the starting values, since property initializers
        // skip the setters.
        invalidateState()
    }

    private fun invalidateState() {
        binding.editorTextFillBtn.setImageResource(fillIconIds[isTextFillBackground.intValue()])
        binding.editorTextAlignBtn.setImageResource(alignIconIds[currentTextAlignment.index])
    }

    fun hideStyleButton() {
        binding.editorTextStyleBtn.isVisible = false
    }

    fun setSupportsAppearanceParams(supports: Boolean) {
        // Shows or hides the whole group of appearance buttons at once.
        binding.editorTextAppearanceParamsGroup.isVisible = supports
    }
}
