/*
 * Provides an editable interest field for video interactions. params reads and writes its text.
 * Attaching captures the layout hint and registers an InterestTextWatcher, which calls back into
 * updateHint, the query listener and sendViewReadyCallback. Detaching removes that watcher and
 * drops both listeners. The top-level applySize picks text size and vertical padding from
 * InterestSize for the current text and scales compound drawables to match.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionInterestBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.setTextSizePx
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.interaction.InterestQueryListener
import com.fenriro.sdk.veui.ui.interaction.InterestSize
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import kotlin.LazyThreadSafetyMode

internal class InterestView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs), InteractionOnVideoCallback {
    /**
     * Set only in onAttachedToWindow, so calling updateHint before the first attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var initialHint: CharSequence

    internal var interestQueryListener: InterestQueryListener? = null

    private var interactionReadyListener: OnInteractionReadyListener? = null

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    fun setQueryListener(listener: InterestQueryListener) {
        interestQueryListener = listener
    }

    @VisibleForTesting
    internal val binding: ViewInteractionInterestBinding by lazy(LazyThreadSafetyMode.NONE) {
        // This view is the root of view_interaction_interest, whose children it binds; inflating
        // the layout again inside it would never end.
        ViewInteractionInterestBinding.bind(this)
    }

    override var userRole: InteractionRole = InteractionRole.AUTHOR

    private fun setupWithParams(interest: InteractionParams.Interest) {
        binding.interestEditView.apply {
            val interestText = interest.interestData.interest
            setText(interestText)
            applySize(
                this,
                interestText
            )
            invalidate()
        }
    }

    /**
     * Each read builds a new Interest from the current text; writes of any other InteractionParams
     * subtype are ignored.
     */
    override var params: InteractionParams
        get() = InteractionParams.Interest(
            InterestData(
                binding.interestEditView.text.toString()
            )
        )
        set(value) {
            if (value is InteractionParams.Interest)
                setupWithParams(value)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The hint is captured before updateHint runs, because updateHint blanks it whenever the
        // field holds text.
        initialHint = binding.interestEditView.hint
        updateHint()
        binding.interestEditView.addTextChangedListener(textWatcher)
    }

    /**
     * Lazy, so the one instance added on attach is the same one removed on detach.
     */
    private val textWatcher by lazy(LazyThreadSafetyMode.NONE) { InterestTextWatcher(this, binding.interestEditView) }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.interestEditView.removeTextChangedListener(textWatcher)
        // The listeners are cleared on detach, so after a reattach the owner must set them again
        // or queries and readiness go nowhere.
        interestQueryListener = null
        interactionReadyListener = null
    }

    @VisibleForTesting
    internal fun updateHint() {
        binding.interestEditView.apply {
            // The layout hint shows only while the field is empty; typing replaces it with an
            // empty hint.
            val s = if (text.isNullOrEmpty()) initialHint else ""
            hint = s
        }
    }

    override fun startEdit() {
        binding.interestEditView.startEdit()
    }

    override fun finishEdit() {
        binding.interestEditView.finishEdit()
    }

    /**
     * An empty field fails with the interaction_interest_err string; any text at all passes.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        if (binding.interestEditView.text.isNullOrEmpty()) {
            doOnFailure.invoke(context.getString(R.string.interaction_interest_err))
        } else {
            doOnSuccess.invoke()
        }
    }

    internal fun sendViewReadyCallback(visible: Boolean) {
        interactionReadyListener?.onInteractionReady(visible)
    }
}

/**
 * With no context both sizes fall back to 0. The sizes are looked up from resources each call, so
 * text size tracks every keystroke through the watcher.
 */
@SuppressLint("NewApi")
internal fun applySize(text: EditText, sequence: CharSequence?) {
    val size = InterestSize.findBestSize(sequence)
    val textSize = text.context?.resources?.getDimensionPixelSize(size.textSizeResId)?:0
    val padding = text.context?.resources?.getDimensionPixelOffset(size.paddingResId)?:0
    text.setTextSizePx(textSize.toFloat())
    // Horizontal padding is kept as is, and only top and bottom take the size's padding.
    text.setPadding(text.paddingLeft, padding, text.paddingRight, padding)
    // compoundDrawables gives start, top, end and bottom slots; each present drawable becomes a
    // textSize square, and bounds are set first because setCompoundDrawables uses them as given.
    text.compoundDrawables.map {
        it?.setBounds(0, 0, textSize, textSize)
        it
    }.let {
        text.setCompoundDrawables(it[0], it[1], it[2], it[3])
    }
}
