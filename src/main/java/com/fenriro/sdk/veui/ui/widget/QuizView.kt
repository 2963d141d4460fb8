/*
 * Hosts an editable quiz card, with a question field above a list of answers, and converts it to
 * and from InteractionParams.Quiz. Setting params applies colours and fills the answer list,
 * falling back to placeholder answers from resources when the list is empty. Reading params
 * rebuilds a Quiz from the current question text and the adapter's valid answers. Question edits,
 * answer input and list changes all funnel into sendViewReadyCallback, which tells the listener
 * whether the quiz is ready. When placeholders were used, the item animator opens a hint popup
 * above the first answer, and a posted runnable closes it after a delay.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.getLayoutInflater
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionQuizBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.IdProvider
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import com.fenriro.sdk.veui.ui.interaction.QuizAdapter
import com.fenriro.sdk.veui.ui.interaction.QuizParams
import com.fenriro.sdk.veui.ui.interaction.toQuizData
import java.util.concurrent.atomic.AtomicLong

internal class QuizView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context, attrs, defStyleAttr
), InteractionOnVideoCallback {

    /**
     * Stays null until applyParams runs. The params getter copies whatever is here, so during
     * setAppearanceParams the old value is reported until the shrink animation ends.
     */
    private var appearanceParams: InteractionOnVideoAppearanceParams? = null
    private var interactionReadyListener: OnInteractionReadyListener? = null

    private val limitedTextWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : LimitTextWatcher(
            binding.quizQuestionEditView,
            context.resources.getInteger(R.integer.interaction_question_lines_limit)
        ) {
            /**
             * Besides the line limit kept by the base watcher, every question edit rechecks
             * readiness, so clearing the question reports not ready at once.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                sendViewReadyCallback()
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val quizIdProvider: IdProvider by lazy(LazyThreadSafetyMode.NONE) {
        // The counter is seeded once, on first use, from the largest id in the list, or
        // -1 when the list is empty. If defaults are created before any list is submitted, they
        // get ids 0, 1, 2 and so on.
        val maxAnswerId = quizAdapter.currentList.maxOfOrNull { it.id } ?: -1L
        QuizIdProvider(maxAnswerId)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val quizAdapter: QuizAdapter by lazy(LazyThreadSafetyMode.NONE) {

        // Adds one blank placeholder row to type into, but only while no empty answer is present
        // and the list is below the maximum. If the list holds ids 3 and 7 when the counter is
        // first used, the new row gets id 8.
        fun addNewAnswer() {
            if (quizAdapter.hasNoEmptyAnswers()) {
                if (quizAdapter.itemCount < resources.getInteger(R.integer.interaction_quiz_max_answers)) {
                    quizAdapter.addEmptyAnswer(
                        emptyAnswer = QuizParams(
                            id = quizIdProvider.provideId(),
                            text = context.getString(R.string.interaction_quiz_empty_answer),
                            isPlaceholder = true
                        )
                    )
                }
            }
        }

        // Starting input grows the list and rechecks readiness. Selecting an answer closes the
        // hint popup, and any list change rechecks readiness.
        QuizAdapter(
            maxSize = resources.getInteger(R.integer.interaction_quiz_max_answers),
            onInputStarted = {
                addNewAnswer()
                sendViewReadyCallback()
            },
            onSelectItem = { popup.dismiss(); },
            onListChanged = { sendViewReadyCallback() }
        )
    }

    private val binding: ViewInteractionQuizBinding by lazy(LazyThreadSafetyMode.NONE) {
        // This view is the root of view_interaction_quiz, so its children come from that layout;
        // inflating the layout again inside it would never end.
        ViewInteractionQuizBinding.bind(this)
    }
    /**
     * Set only when placeholder answers are generated, and cleared as soon as the popup is shown,
     * so the hint appears at most once per default fill.
     */
    private var shouldShowPopUp = false


    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal val popup by lazy(LazyThreadSafetyMode.NONE) {
        PopupWindow(context).apply {
            contentView = context.getLayoutInflater().inflate(R.layout.layout_quiz_popup, null, false)
            width = resources.getDimensionPixelSize(R.dimen.interaction_quiz_popup_width)
            height = WindowManager.LayoutParams.WRAP_CONTENT

            // It is required to inform the window of its size because its measured height
            // is used to compute the dropdown offset
            contentView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )

            setAnimationStyle(R.style.QuizPopupAnimationStyle)

            // A transparent background leaves all visible drawing to the popup layout itself.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override var userRole: InteractionRole = InteractionRole.AUTHOR
    /**
     * Reading builds a new Quiz each time from live view state: the question text as typed, only
     * the adapter's valid answers, and the last applied appearance. Writing anything other than a
     * Quiz is ignored.
     */
    override var params: InteractionParams
        get() = with(binding) {
            val changedQuestion = quizQuestionEditView.text.toString()
            val answers = quizAdapter.getValidAnswers().map { it.toQuizData() }

            InteractionParams.Quiz(changedQuestion, answers, appearanceParams)
        }
        set(value) {
            if (value is InteractionParams.Quiz) {
                setupViewWithParams(value)
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The watcher is added on attach and removed on detach, so repeated attach cycles never
        // stack duplicate watchers.
        binding.quizQuestionEditView.addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        // The pending auto-dismiss is removed and the popup closed before super detaches the view,
        // so neither outlives the anchor.
        handler.removeCallbacks(closePopupRunnable)
        popup.dismiss()
        binding.quizQuestionEditView.removeTextChangedListener(limitedTextWatcher)
        super.onDetachedFromWindow()
        // Dropped on detach, so a re-attached view reports readiness to no one until
        // setOnInteractionReadyListener is called again.
        interactionReadyListener = null
    }

    override fun finishEdit() {
        binding.quizQuestionEditView.finishEdit()
        quizAdapter.finishEdit(binding.answersRecyclerView)
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    /**
     * Shrinks the card to 90% over 150 ms, swaps colours while it is small, then grows it back
     * over another 150 ms, 300 ms in total.
     */
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        clearAnimation()

        val animatorOut = scaleAnimator(0.9f)
        arrayOf(animatorOut).animate(
            duration = 150L,
            onAnimationStart = {},
            onAnimationEnd = {
                applyParams(params)
                val animatorIn = scaleAnimator(1f)
                arrayOf(animatorIn).animate(
                    duration = 150L,
                    onAnimationStart = {},
                    onAnimationEnd = {},
                    startDelay = 0L,
                    animationInProgressCallback = {}
                )
            },
            startDelay = 0L,
            animationInProgressCallback = {}
        )
    }

    override fun startEdit() {
        // Authors get an editable question field. Watchers get the question field disabled, while
        // the answer list stays as bound.
        when (userRole) {
            InteractionRole.AUTHOR -> prepareViewToEdit()
            InteractionRole.WATCHER -> prepareViewToQuiz()
        }
    }

    /**
     * The checks run in order, so an empty question is reported even when there are also too few
     * answers. Success comes synchronously, or through post when blank rows must be pruned first.
     */
    override fun validate(
        doOnSuccess: () -> Unit,
        doOnFailure: (errMsg: String) -> Unit
    ) {
        // Only null or zero length counts as missing, so a question made of spaces passes.
        val needQuestion = binding.quizQuestionEditView.text.isNullOrEmpty()
        val errRes: Int

        // Check that question is not empty
        if (needQuestion) {
            errRes = R.string.interaction_err_no_question
        } else {
            // Check that minimal restrictions of the number of non-empty answers were met
            if (!quizAdapter.hasSmallCount()) {
                // The item animator is cleared for good in this branch, so later additions skip
                // QuizItemAnimator and its popup trigger.
                if (quizAdapter.hasEmptyAnswer()) {
                    // Hide remove animation, because view state will be retrieved from
                    // non-empty answers immediately
                    binding.answersRecyclerView.itemAnimator = null

                    // In case when some empty answers were added to the list to make a user click
                    // on each one of them and ensure that he has completed the changes we should
                    // hide them here.
                    quizAdapter.submitList(quizAdapter.getValidAnswers()) {
                        // Post doOnSuccess in order to make it executed after view state update
                        post { doOnSuccess() }
                    }
                } else {
                    doOnSuccess.invoke()
                }
                // Returning skips the shared failure call below, which is reached only after
                // errRes is set.
                return
            } else {
                errRes = R.string.interaction_quiz_err_small_count
            }
        }
        doOnFailure(context.getString(errRes))
    }

    /**
     * A solid background uses one colour for both gradient stops, giving a flat fill. mutate keeps
     * the colour change from reaching other views that share the drawable's state. The background
     * must be a GradientDrawable, or the cast throws.
     */
    private fun applyParams(appearanceParams: InteractionOnVideoAppearanceParams) {
        with(binding) {
            val (textBgStartColor, textBgEndColor) = when (val bgType = appearanceParams.bgType) {
                is Background.Gradient -> bgType.startColorResId to bgType.endColorResId
                is Background.Solid -> bgType.colorResId to bgType.colorResId
            }

            val background = quizQuestionEditView.background.mutate() as GradientDrawable

            background.colors = intArrayOf(
                ContextCompat.getColor(context, textBgStartColor),
                ContextCompat.getColor(context, textBgEndColor)
            )
            quizQuestionEditView.setTextColor(ContextCompat.getColor(context, appearanceParams.textColor))
            quizQuestionEditView.setHintTextColor(ContextCompat.getColor(context, appearanceParams.hintTextColor))

            // Stored only after the view is recoloured, so params reports only colours that are
            // already shown.
            this@QuizView.appearanceParams = appearanceParams
        }
    }

    private fun prepareViewToEdit() {
        binding.quizQuestionEditView.startEdit()
    }

    private fun prepareViewToQuiz() {
        binding.quizQuestionEditView.isEnabled = false
    }

    /**
     * Ready means the adapter does not report a small answer count and the question is non-empty.
     * Without a listener this does nothing.
     */
    private fun sendViewReadyCallback() {
        interactionReadyListener?.onInteractionReady(
            !quizAdapter.hasSmallCount() && !binding.quizQuestionEditView.text.isNullOrEmpty()
        )
    }

    /**
     * The number of defaults comes from the string array. Each call takes fresh ids, so calling it
     * twice never reuses an id.
     */
    private fun setupDefaultAnswers(): List<QuizParams> {
        val defaultAnswers = resources.getStringArray(R.array.interaction_quiz_default_answers)

        return defaultAnswers
            .map { newAnswer ->
                QuizParams(
                    id = quizIdProvider.provideId(),
                    text = newAnswer,
                    isPlaceholder = true
                )

            }
    }

    /**
     * Colours are applied first, then the list is submitted and the recycler wired. Readiness is
     * reported last, once the question text is in place.
     */
    private fun setupViewWithParams(quiz: InteractionParams.Quiz) {
        with(binding) {
            quiz.appearanceParams?.let(::applyParams)
            val answers = if (quiz.answers.isEmpty()) {
                // Only this branch arms the hint popup.
                shouldShowPopUp = true
                setupDefaultAnswers()
            } else {
                quiz.answers.map { QuizParams(it.id, it.text, it.isSelected) }
            }

            quizAdapter.submitList(answers)
            answersRecyclerView.layoutManager = LinearLayoutManager(context)
            answersRecyclerView.overScrollMode = OVER_SCROLL_NEVER
            answersRecyclerView.adapter = quizAdapter
            answersRecyclerView.itemAnimator = QuizItemAnimator()
            // Keeps no spare holders of view type 0 in the pool, so rows are not rebound from
            // recycled holders.
            answersRecyclerView.recycledViewPool.setMaxRecycledViews(0, 0)

            if (quiz.question.isEmpty()) {
                // With no question, only a hint is shown and the field stays empty, so readiness
                // stays false until the user types.
                quizQuestionEditView.hint = context.getString(R.string.interaction_quiz_hint)
            } else {
                quizQuestionEditView.setText(quiz.question)
            }

            sendViewReadyCallback()
        }
    }

    /**
     * The vertical margin plus padding of an answer row, added back to the popup's y offset.
     */
    private val additionalVerticalOffset by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_margin_vertical) +
                resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_padding_vertical)
    }
    /**
     * Twice the gap between the check icon size and the small padding. For example, a 24 px icon
     * and 8 px padding give a 32 px shift to the right.
     */
    private val additionalHorizontalOffset by lazy(LazyThreadSafetyMode.NONE) {
        (resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_check_icon_size) -
                resources.getDimensionPixelSize(R.dimen.interaction_small_padding)) * 2
    }

    /**
     * showAsDropDown places the popup below its anchor, so subtracting the anchor and popup
     * heights lifts it above the first answer, and the row offset lowers it again. An anchor of
     * 100 px, a popup of 60 px and an offset of 20 px give -140, which puts the popup's bottom 20
     * px below the anchor's top. The recycler needs at least one child here.
     */
    private fun showPopup() {
        shouldShowPopUp = false
        popup.showAsDropDown(
            binding.answersRecyclerView[0],
            additionalHorizontalOffset,
            -binding.answersRecyclerView[0].height - popup.contentView.measuredHeight + additionalVerticalOffset
        )
        // Closes the popup after five seconds unless a selection or detach closes it first.
        handler.postDelayed(closePopupRunnable, POPUP_DURATION)
    }

    private val closePopupRunnable = Runnable { popup.dismiss() }

    /**
     * incrementAndGet returns one more than the seed, so a seed of -1 yields 0 first.
     */
    private class QuizIdProvider(initialValue: Long = -1L) : IdProvider {
        private val id = AtomicLong(initialValue)

        override fun provideId(): Long = id.incrementAndGet()
    }

    inner class QuizItemAnimator : DefaultItemAnimator() {
        /**
         * Each added row starts faded out and lifted by the translate dimension, then fades in and
         * slides over 250 ms. dispatchAddFinished at the end lets RecyclerView complete the add.
         * Returning false tells RecyclerView that no runPendingAnimations pass is needed, since
         * the animation has already started.
         */
        override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
            val translationY = holder.itemView.resources
                .getDimension(R.dimen.interaction_animation_vertical_translate)
            holder.itemView.apply {
                alpha = 0f
                this.translationY = -1 * translationY
            }
            arrayOf(
                    holder.itemView.translateYAnimator(translationY),
                    holder.itemView.animateAlpha(1f)
                ).animate(
                duration = 250L,
                onAnimationEnd = { dispatchAddFinished(holder) }
            )
            return false
        }

        override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
            // Runs for every kind of animation, but only the row at adapter position 2, the third,
            // can open the popup, and only while shouldShowPopUp is still set.
            if (viewHolder.adapterPosition == 2 && shouldShowPopUp)
                showPopup()
        }
    }

    companion object {
        private const val POPUP_DURATION = 5_000L
    }
}
