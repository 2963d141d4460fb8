/*
 * Shows a poll card with a question field and two answer fields, all bound from the
 * view_interaction_poll layout that this view is the root of. Attaching to a window registers
 * line-limit watchers on the fields and gives both answers a shared shadow background and a
 * diagonal gradient shader for their text. Detaching removes those same watcher instances. The
 * params property reads the three texts into InteractionParams.Poll and writes non-empty values
 * back, sizing each answer through applyTextSize, the function the answer watchers also call.
 * finishEdit puts hint strings into empty answers before it ends editing.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionPollBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.createInteractionShadowDrawable
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ext.withRotation
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

internal class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), InteractionOnVideoCallback {

    // This view is the root of view_interaction_poll, whose children it binds; inflating the layout
    // again inside it would never end.
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionPollBinding.bind(this) }

    override var userRole = InteractionRole.AUTHOR

    /**
     * Each watcher is created once, on first attach, and onDetachedFromWindow removes the same
     * instance; removeTextChangedListener matches by instance, so building a fresh watcher there
     * would leave the old one registered.
     */
    private val questionWatcher by lazy(LazyThreadSafetyMode.NONE) {
        LimitTextWatcher(
            binding.pollQuestionView,
            resources.getInteger(R.integer.interaction_question_lines_limit)
        )
    }
    private val positiveWatcher by lazy(LazyThreadSafetyMode.NONE) {
        PollAnswerTextWatcher(binding.pollPositiveEditView)
    }
    private val negativeWatcher by lazy(LazyThreadSafetyMode.NONE) {
        PollAnswerTextWatcher(binding.pollNegativeEditView)
    }

    /**
     * One drawable is built from the positive field and assigned as the background of both answer
     * fields.
     */
    private val answerBg by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollPositiveEditView.createInteractionShadowDrawable(
            R.color.white,
            R.dimen.interaction_poll_answer_corner_radius,
            R.color.shadow,
            R.dimen.interaction_poll_answer_elevation,
            Gravity.CENTER
        )
    }

    /**
     * The field is measured at the fixed answer width and height before layout, so measuredWidth
     * and measuredHeight already hold those sizes when the gradient is built on first attach. If
     * the dimens resolve to, say, 200 by 100 px, the gradient runs from (0,0) to (200,100).
     */
    private val positiveGradient by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollPositiveEditView.measure(
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width), View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                View.MeasureSpec.EXACTLY
            )
        )
        // The two stops at 0 and 1 blend from the start colour to the end colour along that
        // diagonal; CLAMP keeps the edge colours beyond it.
        LinearGradient(
            0f,
            0f,
            binding.pollPositiveEditView.measuredWidth.toFloat(),
            binding.pollPositiveEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_start),
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_end)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Built like positiveGradient, with the negative field and its colours.
     */
    private val negativeGradient by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollNegativeEditView.measure(
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width), View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                View.MeasureSpec.EXACTLY
            )
        )
        LinearGradient(
            0f,
            0f,
            binding.pollNegativeEditView.measuredWidth.toFloat(),
            binding.pollNegativeEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_negative_text_color_start),
                ContextCompat.getColor(context, R.color.interactions_poll_negative_text_color_end)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Only forwards to the inherited implementation.
     */
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        super.setAppearanceParams(params)
    }

    /**
     * Every attach adds the watchers again, which stays balanced only because each detach removes
     * them.
     */
    override fun onAttachedToWindow(): Unit = with(binding) {
        super.onAttachedToWindow()

        pollQuestionView.addTextChangedListener(questionWatcher)

        pollPositiveEditView.apply {
            addTextChangedListener(positiveWatcher)
            background = answerBg
            // The paint's shader is the gradient passed through withRotation with
            // TEXT_GRADIENT_ROTATION_DEGREE.
            paint.shader = positiveGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
        }

        pollNegativeEditView.apply {
            addTextChangedListener(negativeWatcher)
            background = answerBg
            paint.shader = negativeGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
        }
    }

    override fun onDetachedFromWindow() {
        val binding = binding
        super.onDetachedFromWindow()

        binding.pollQuestionView.removeTextChangedListener(questionWatcher)
        binding.pollPositiveEditView.removeTextChangedListener(positiveWatcher)
        binding.pollNegativeEditView.removeTextChangedListener(negativeWatcher)
    }


    /**
     * doOnSuccess runs at once and doOnFailure never does, so empty text passes too.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) =
        doOnSuccess()

    override fun startEdit() = with(binding) {
        pollPositiveEditView.startEdit()
        pollNegativeEditView.startEdit()
        pollQuestionView.startEdit()
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) = Unit

    /**
     * Empty strings leave a field's current text as it is rather than clearing it. For
     * Poll(question = "", positiveAnswer = "Yes", negativeAnswer = ""), only the positive field
     * changes, and it gets the larger size because "Yes" has 3 characters.
     */
    private fun setupViewWithParams(params: InteractionParams.Poll) = with(binding) {
        if (params.question.isNotEmpty()) pollQuestionView.setText(params.question)
        if (params.positiveAnswer.isNotEmpty()) {
            pollPositiveEditView.apply {
                setText(params.positiveAnswer)
                // The new answer is sized here too, as the watcher sizes each edit.
                applyTextSize(this, params.positiveAnswer)
            }
        }
        if (params.negativeAnswer.isNotEmpty()) {
            pollNegativeEditView.apply {
                setText(params.negativeAnswer)
                applyTextSize(this, params.negativeAnswer)
            }
        }
    }

    /**
     * Each read builds a new Poll from the fields' current text. A value of any other
     * InteractionParams type is ignored when set.
     */
    override var params: InteractionParams
        get() = InteractionParams.Poll(
            question = binding.pollQuestionView.text.toString(),
            positiveAnswer = binding.pollPositiveEditView.text.toString(),
            negativeAnswer = binding.pollNegativeEditView.text.toString(),
        )
        set(value) {
            if (value is InteractionParams.Poll) {
                setupViewWithParams(value)
            }
        }

    override fun finishEdit() = with(binding) {
        // An empty answer receives the hint string as real text, so params read after this returns
        // that hint as the answer.
        if (pollPositiveEditView.text.isNullOrEmpty()) context.getString(R.string.interaction_poll_positive_hint).run { pollPositiveEditView.setText(this) }
        if (pollNegativeEditView.text.isNullOrEmpty()) context.getString(R.string.interaction_poll_negative_hint).run { pollNegativeEditView.setText(this) }

        pollQuestionView.finishEdit()
        pollPositiveEditView.finishEdit()
        pollNegativeEditView.finishEdit()
    }

    companion object {
        /**
         * Degrees passed to withRotation for both answer gradients.
         */
        private const val TEXT_GRADIENT_ROTATION_DEGREE = 45f
    }
}
