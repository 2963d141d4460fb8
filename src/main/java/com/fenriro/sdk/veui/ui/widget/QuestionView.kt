/*
 * A question sticker bound to its own layout, whose role decides which of its two fields can be
 * edited. The text watcher is added on attach and removed on detach. Every question edit and every
 * params set tells the ready listener whether the question has text. setAppearanceParams shrinks
 * the view, recolours the question field, stores the appearance for the params getter and grows
 * the view back. validate checks only the question field.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionQuestionBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

/**
 * The question sticker: the author writes a question, and a watcher types an answer below it.
 */
internal class QuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), InteractionOnVideoCallback {

    // This view is the root of view_interaction_question, whose children it binds.
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionQuestionBinding.bind(this) }

    /**
     * Null until applyParams first runs, and the params getter reports it as it is.
     */
    private var appearanceParams: InteractionOnVideoAppearanceParams? = null
    private var interactionReadyListener: OnInteractionReadyListener? = null

    /**
     * Built lazily because it needs binding; the lines limit comes from resources.
     */
    private val questionWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : LimitTextWatcher(
            binding.questionEditView,
            context.resources.getInteger(R.integer.interaction_question_lines_limit)
        ) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // super keeps the limit behaviour first, and readiness is reported on every
                // change.
                super.onTextChanged(s, start, before, count)
                sendViewReadyCallback()
            }
        }
    }

    override var userRole: InteractionRole = InteractionRole.AUTHOR

    /**
     * The getter builds a new Question from the last applied appearance. The setter ignores params
     * of another kind, and a Question without appearance changes no colours but still reports
     * readiness.
     */
    override var params: InteractionParams
        get() = InteractionParams.Question(appearanceParams)
        set(value) {
            if (value is InteractionParams.Question) {
                value.appearanceParams?.let(::applyParams)
                sendViewReadyCallback()
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pairing add here with remove on detach keeps one registration across reattachments;
        // adding twice would report every change twice.
        binding.questionEditView.addTextChangedListener(questionWatcher)
    }

    override fun onDetachedFromWindow() {
        binding.questionEditView.removeTextChangedListener(questionWatcher)
        super.onDetachedFromWindow()
        // The listener is dropped on detach, so it must be set again after the view is reattached.
        interactionReadyListener = null
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        // Colours and the stored appearance change only in onAnimationEnd, so until the shrink
        // ends the params getter still returns the previous appearance.
        clearAnimation()
        // Shrinks, applies the colours, and grows back, as QuizView does.
        arrayOf(scaleAnimator(0.9f)).animate(
            duration = 150L,
            onAnimationEnd = {
                applyParams(params)
                arrayOf(scaleAnimator(1f)).animate(duration = 150L)
            }
        )
    }

    override fun startEdit() {
        // Each branch disables the field of the other role, so only one field takes input.
        when (userRole) {
            InteractionRole.AUTHOR -> {
                // The author writes the question; the answer field belongs to the watcher.
                binding.answerEditView.isEnabled = false
                binding.questionEditView.startEdit()
            }
            InteractionRole.WATCHER -> {
                binding.questionEditView.isEnabled = false
                binding.answerEditView.startEdit()
            }
        }
    }

    override fun finishEdit() {
        // Both fields finish editing whatever the role.
        binding.questionEditView.finishEdit()
        binding.answerEditView.finishEdit()
    }

    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        // Null or empty question text fails with the no-question message; the answer field is
        // never checked.
        if (binding.questionEditView.text.isNullOrEmpty()) {
            doOnFailure(context.getString(R.string.interaction_err_no_question))
        } else {
            doOnSuccess()
        }
    }

    private fun applyParams(appearanceParams: InteractionOnVideoAppearanceParams) {
        // A solid background gives the same colour twice, so the two-colour gradient draws a flat
        // fill. mutate keeps the change off the drawable shared with other views of the same
        // resource, and a background that is not a GradientDrawable keeps its colours.
        val (startColor, endColor) = when (val bgType = appearanceParams.bgType) {
            is Background.Gradient -> bgType.startColorResId to bgType.endColorResId
            is Background.Solid -> bgType.colorResId to bgType.colorResId
        }
        (binding.questionEditView.background?.mutate() as? GradientDrawable)?.colors = intArrayOf(
            ContextCompat.getColor(context, startColor),
            ContextCompat.getColor(context, endColor)
        )
        binding.questionEditView.setTextColor(ContextCompat.getColor(context, appearanceParams.textColor))
        binding.questionEditView.setHintTextColor(ContextCompat.getColor(context, appearanceParams.hintTextColor))
        // Stored only after the colours are applied, so the getter reflects what is shown.
        this.appearanceParams = appearanceParams
    }

    private fun sendViewReadyCallback() {
        // Ready means the question has text; the answer does not count.
        interactionReadyListener?.onInteractionReady(!binding.questionEditView.text.isNullOrEmpty())
    }
}
