/*
 * Runs the full-screen editor for creating or editing one interaction overlay (quiz, question,
 * poll or interest) on a video. The type comes from the edited effect's params, or else from the
 * type the editor view model has just added. The matching layout is inflated, cast to
 * InteractionOnVideoCallback and given the pickers that fit it. Window insets are stored in
 * onViewCreated, and the later global-layout pass sets the bottom margins and plays the enter
 * animation once. Done validates, finishes editing, replaces any previous effect with a bitmap of
 * the view plus its params, then navigates back. Cancel only animates out and goes back, and
 * animationCloseInProgress stops a second close from starting.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.drawToBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.data.InterestLoadingException
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.plusIf
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.InteractionOnVideoAppearanceParamsProvider
import com.fenriro.sdk.veui.ui.SuggestedInterestsAdapter
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import com.fenriro.sdk.veui.ui.widget.InteractionOnVideoCallback
import com.fenriro.sdk.veui.ui.widget.InterestView
import com.fenriro.sdk.veui.ui.widget.PollView
import com.fenriro.sdk.veui.ui.widget.QuestionView
import com.fenriro.sdk.veui.ui.widget.QuizView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class InteractionOnVideoFragment : AbstractEditEffectFragment(), OnInteractionReadyListener, InterestQueryListener {

    private val editorViewModel: EditorViewModel by sharedViewModel()
    private val interactionViewModel: InteractionOnVideoViewModel by viewModel()

    /**
     * Null in create mode: when no UUID was passed, when no effect matches it, or when the match
     * is not an InteractionEffect.
     */
    private val previousEffect: ObjectEffect.InteractionEffect? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>("EXTRA_EFFECT_UUID")?.let { uuid ->
            editorViewModel.findObjectEffectByUuid(uuid)
        } as? ObjectEffect.InteractionEffect
    }

    /**
     * Assigned only in provideInteractionView; the lazy flags and doneBtnAlpha read it, so they
     * must not be touched before initView runs.
     */
    internal lateinit var interactionOnVideoCallback: InteractionOnVideoCallback

    /**
     * Read through translateYValue, so any animation started before the first insets arrive would
     * throw.
     */
    internal lateinit var lastWindowInsets: WindowInsets

    /**
     * No views get automatic inset padding here; the insets are used as animation offsets instead.
     */
    override val viewsToApplyInsets: Sequence<View> = emptySequence()

    /**
     * If insets are not known yet, the margin update and first enter animation wait for the insets
     * callback, so translateYValue is safe to read.
     */
    override val doAfterOnGlobalLayout: ((Int) -> Unit) = { keyboardHeight ->
        if (!::lastWindowInsets.isInitialized) {
            requireView().doOnApplyWindowInsets { insets ->
                lastWindowInsets = insets
                updateBottomMargins(keyboardHeight)
            }
        } else {
            updateBottomMargins(keyboardHeight)
        }
    }

    private val binding: FragmentEditorInteractionOnVideoBinding
        get() = _binding!!

    private var _binding: FragmentEditorInteractionOnVideoBinding? = null

    /**
     * Set before the Done or Cancel animation starts and cleared in closeScreen, so taps during
     * the exit animation are ignored.
     */
    internal var animationCloseInProgress = false

    /**
     * Lazy, so the view type is checked once and must already be assigned; true only for quiz and
     * question, which use the appearance pager.
     */
    internal val applyDrawableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is QuizView || interactionOnVideoCallback is QuestionView
    }

    internal val applyInterestAdapter by lazy(LazyThreadSafetyMode.NONE) {
        interactionOnVideoCallback is InterestView
    }

    private var shouldAnimateScreenOpen = true

    private val appearanceParamsProvider: InteractionOnVideoAppearanceParamsProvider by inject()

    /**
     * getDefaultParams uses index 0 for quiz and question, so an empty list would throw there.
     */
    private val appearanceParams: List<InteractionOnVideoAppearanceParams> by lazy(LazyThreadSafetyMode.NONE) {
        appearanceParamsProvider.provideAppearanceParams()
    }

    /**
     * Page size follows the screen width; a picked color is applied straight to the interaction
     * view.
     */
    private val drawableAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val colorCountOnPage = calculateColorCountOnPage()

        EditorInteractionAppearanceAdapter(appearanceParams, colorCountOnPage).apply {
            onColorPickerClicked = {
                interactionOnVideoCallback.setAppearanceParams(it)
            }
        }
    }

    /**
     * A tapped suggestion replaces the whole params with a new Interest built from it.
     */
    private val suggestedInterestsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SuggestedInterestsAdapter().apply {
            onInterestClick = {
                interactionOnVideoCallback.params = InteractionParams.Interest(it)
            }
        }
    }

    internal val topViewsToAnimate by lazy(LazyThreadSafetyMode.NONE) {
        listOf(binding.editorInteractionCancelBtn, binding.editorInteractionDoneBtn)
    }

    /**
     * Target alpha of Done at the end of the enter animation: fully opaque when editing an
     * existing effect or creating a poll, and half opaque for a new quiz, question or interest
     * until onInteractionReady reports it ready.
     */
    private val doneBtnAlpha by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy when {
            previousEffect == null -> {
                if (interactionOnVideoCallback is PollView) {
                    ALPHA_OPAQUE
                } else {
                    ALPHA_HALF_OPAQUE
                }
            }
            else -> ALPHA_OPAQUE
        }
    }

    /**
     * Integer division of usable width by slot width, for example width 1080, padding 24, item 96
     * and margin 12 give (1080 - 48) / (24 + 96) = 1032 / 120 = 8 colors per page.
     */
    private fun calculateColorCountOnPage(): Int {
        return with(resources) {
            val displayWidth = displayMetrics.widthPixels
            val viewpagerHorizontalPadding =
                getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.editor_text_viewpager_horizontal_padding)
            val itemSize = getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.editor_text_color_item_size)
            val itemsMargin = getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.editor_text_color_min_item_margin)

            (displayWidth - viewpagerHorizontalPadding * 2) / (itemsMargin * 2 + itemSize)
        }
    }

    /**
     * Hides the pickers and top buttons, then sends a back press through the activity, which
     * onBackCallback answers by resetting the editor and popping this fragment.
     */
    internal fun closeScreen() {
        if (applyDrawableAdapter) {
            binding.editorInteractionDrawableViewPager.visibility = View.GONE
        }

        if (applyInterestAdapter) {
            binding.interactionInterestRecyclerView.visibility = View.GONE
        }

        topViewsToAnimate.forEach { it.visibility = View.GONE }
        requireActivity().onBackPressed()
        animationCloseInProgress = false
    }

    /**
     * Quiz and question get the appearance pager with their current appearance pre-checked;
     * interest registers this fragment for typed queries and shows suggestions in a horizontal
     * list.
     */
    private fun configureView() {
        when (interactionOnVideoCallback) {
            is QuizView,
            is QuestionView -> {
                binding.editorInteractionDrawableViewPager.adapter = drawableAdapter
                interactionOnVideoCallback.params.appearanceParams?.let {
                    drawableAdapter.check(it)
                }
            }
            is InterestView -> {
                (interactionOnVideoCallback as InterestView).setQueryListener(this)
                observeInterestData()
                with(binding.interactionInterestRecyclerView) {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    stopScroll()
                    adapter = suggestedInterestsAdapter
                }
            }
        }
    }

    /**
     * Top buttons fade out and move up by the top inset, while the bottom picker, if present,
     * fades and moves down by the same amount; plusIf appends an array only when its flag is true.
     */
    private fun exitTopAndBottomViewsAnimation(): Array<ValueAnimator> {
        return (topViewsToAnimate.animateAlpha(0f) +
            topViewsToAnimate.map { it.translateYAnimator(-1 * translateYValue) }
                .toTypedArray())
            .plusIf(
                applyDrawableAdapter,
                arrayOf(
                    binding.editorInteractionDrawableViewPager.animateAlpha(1f, 0f),
                    binding.editorInteractionDrawableViewPager.translateYAnimator(translateYValue)
                )
            )
            .plusIf(
                applyInterestAdapter,
                arrayOf(
                    binding.interactionInterestRecyclerView.animateAlpha(1f, 0f),
                    binding.interactionInterestRecyclerView.translateYAnimator(translateYValue)
                )
            )
    }

    /**
     * The type is looked up the same way as in provideInteractionView; quiz and question start
     * with the first appearance, and interest starts with empty interest data.
     */
    private fun getDefaultParams(): InteractionParams {
        val actualType = previousEffect?.params?.type
            ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()

        return when (actualType) {
            InteractionOnVideoType.QUIZ -> InteractionParams.Quiz(appearanceParams = appearanceParams[0])
            InteractionOnVideoType.QUESTION -> InteractionParams.Question(appearanceParams = appearanceParams[0])
            InteractionOnVideoType.POLL -> InteractionParams.Poll()
            InteractionOnVideoType.INTEREST -> InteractionParams.Interest(InterestData(""))
            else -> error("Unknown interaction type")
        }
    }

    /**
     * The callback is the inflated root view, so the cast holds; the snapshot becomes the stored
     * effect image.
     */
    private fun getResultBitmap(): Bitmap {
        return with(interactionOnVideoCallback as View) {
            drawToBitmap(Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * While the enter animation is still pending, Done stays transparent so the enter animation
     * can fade it in to doneBtnAlpha.
     */
    private fun handleDoneBtnVisibility(ready: Boolean) {
        val alpha = when {
            shouldAnimateScreenOpen -> ALPHA_TRANSPARENT
            ready -> ALPHA_OPAQUE
            else -> ALPHA_HALF_OPAQUE
        }
        binding.editorInteractionDoneBtn.alpha = alpha
    }

    /**
     * Only InterestLoadingException shows a message; other failures are dropped, and the toast is
     * offset by the Done button height.
     */
    private fun handleInterestData(result: InterestResult) {
        when (result) {
            is InterestResult.Success -> suggestedInterestsAdapter.submitList(result.interests)
            is InterestResult.Failure -> {
                when (result.exception) {
                    is InterestLoadingException -> {
                        context?.showTopToast(
                            getString(com.fenriro.sdk.veui.R.string.interaction_interest_err_loading),
                            binding.editorInteractionDoneBtn.height
                        )
                    }
                }
            }
        }
    }

    /**
     * The interaction view is attached to its container before configureView runs. Done asks the
     * view to validate: success closes once under the flag, and failure shows the message and
     * shakes the view.
     */
    private fun initView() {
        with(binding) {
            provideInteractionView()?.let {
                editorInteractionViewContainer.addView(it)
                configureView()
            }
            editorInteractionDoneBtn.setOneFirePerIntervalClickListener {
                interactionOnVideoCallback.validate(
                    {
                        if (!animationCloseInProgress) {
                            animationCloseInProgress = true
                            onDoneClickInternal()
                        }
                    },
                    { message ->
                        context?.showTopToast(message, editorInteractionDoneBtn.height)
                        showInteractionViewInvalid()
                    }
                )
            }

            editorInteractionCancelBtn.setOneFirePerIntervalClickListener {
                if (!animationCloseInProgress) {
                    animationCloseInProgress = true
                    playCancelAnimation()
                }
            }
        }
    }

    private fun observeInterestData() {
        interactionViewModel.interestsData.nonNull().observe(viewLifecycleOwner) { result ->
            handleInterestData(result)
        }
    }

    /**
     * The container shrinks and fades along with the shared exit animation; on end the editor's
     * effects are left unchanged, so a previously edited effect stays as it was.
     */
    private fun playCancelAnimation() {
        with(binding) {
            (arrayOf<Animator>(
                editorInteractionViewContainer.scaleAnimator(0f),
                editorInteractionViewContainer.animateAlpha(1f, 0f)
            ) + exitTopAndBottomViewsAnimation()).animate(
                250L,
                {},
                {
                    editorInteractionViewContainer.visibility = View.GONE
                    closeScreen()
                }
            )
        }
    }

    /**
     * Views become visible in the start callback, before the first frame, and the overshoot
     * interpolator lets them settle past their targets. The top buttons and the bottom picker move
     * in directions opposite to the exit animation.
     */
    private fun playEnterAnimation() {
        with(binding) {
            (arrayOf<Animator>(
                editorInteractionViewContainer.scaleAnimator(1f),
                editorInteractionViewContainer.animateAlpha(0f, 1f)
            ) +
                editorInteractionCancelBtn.animateAlpha(0f, ALPHA_OPAQUE) +
                editorInteractionDoneBtn.animateAlpha(0f, doneBtnAlpha) +
                topViewsToAnimate.map { it.translateYAnimator(translateYValue) }
                    .toTypedArray())
                .plusIf(
                    applyDrawableAdapter,
                    arrayOf(
                        editorInteractionDrawableViewPager.animateAlpha(0f, ALPHA_OPAQUE),
                        editorInteractionDrawableViewPager.translateYAnimator(-translateYValue)
                    )
                )
                .plusIf(
                    applyInterestAdapter,
                    arrayOf(
                        interactionInterestRecyclerView.animateAlpha(0f, ALPHA_OPAQUE),
                        interactionInterestRecyclerView.translateYAnimator(-translateYValue)
                    )
                )
                .animate(
                    250L,
                    {
                        editorInteractionViewContainer.visibility = View.VISIBLE
                        if (applyDrawableAdapter) {
                            editorInteractionDrawableViewPager.visibility = View.VISIBLE
                        }
                        if (applyInterestAdapter) {
                            interactionInterestRecyclerView.visibility = View.VISIBLE
                        }
                        topViewsToAnimate.forEach { it.visibility = View.VISIBLE }
                    },
                    interpolator = OvershootInterpolator()
                )
        }
    }

    /**
     * The fade view clears and the container moves down by the top inset while the shared exit
     * animation runs. Only at the end is the editor model changed.
     */
    private fun playReadyAnimation() {
        with(binding) {
            (arrayOf<Animator>(
                editorInteractionFadeView.animateAlpha(0f),
                editorInteractionViewContainer.translateYAnimator(translateYValue)
            ) + exitTopAndBottomViewsAnimation()).animate(
                250L,
                {},
                {
                    // Remove the previous effect before adding the edited one
                    previousEffect?.let { editorViewModel.removeObjectEffect(it, true) }

                    // The container's x and y include its animated translation, so the stored
                    // position is taken after the downward move.
                    editorViewModel.putFullRangedInteractionEffect(
                        editorInteractionViewContainer.x,
                        editorInteractionViewContainer.y,
                        getResultBitmap(),
                        interactionOnVideoCallback.params
                    )
                    closeScreen()
                }
            )
        }
    }

    /**
     * Inflates with the container for layout params but does not attach; initView adds the view.
     * The root must implement InteractionOnVideoCallback, and it gets the author role, this
     * fragment as ready listener, and the previous or default params.
     */
    private fun provideInteractionView(): View? {
        val actualType = previousEffect?.params?.type
            ?: editorViewModel.interactionOnVideoJustAdded.value?.peekContent()

        val layoutId = when (actualType) {
            InteractionOnVideoType.QUIZ -> com.fenriro.sdk.veui.R.layout.view_interaction_quiz
            InteractionOnVideoType.QUESTION -> com.fenriro.sdk.veui.R.layout.view_interaction_question
            InteractionOnVideoType.POLL -> com.fenriro.sdk.veui.R.layout.view_interaction_poll
            InteractionOnVideoType.INTEREST -> com.fenriro.sdk.veui.R.layout.view_interaction_interest
            else -> error("Invalid Interaction view type")
        }

        return requireContext().layoutInflater.inflate(
            layoutId,
            binding.editorInteractionViewContainer,
            false
        ).also {
            interactionOnVideoCallback = (it as InteractionOnVideoCallback).also { callback ->
                callback.userRole = InteractionRole.AUTHOR
                callback.setOnInteractionReadyListener(this)
                callback.params = previousEffect?.params ?: getDefaultParams()
            }
        }
    }

    /**
     * Shakes the container by rotating 0, -10, 10 and back to 0 degrees.
     */
    internal fun showInteractionViewInvalid() {
        ObjectAnimator.ofFloat(binding.editorInteractionViewContainer, View.ROTATION, 0f, -10f, 10f, 0f).apply {
            interpolator = DecelerateInterpolator()
            duration = resources.getInteger(com.fenriro.sdk.veui.R.integer.interaction_invalid_animation_duration).toLong()
        }.start()
    }

    /**
     * For example, a 72 px top inset slides the top buttons 72 px, and the bottom picker moves the
     * same distance the other way.
     */
    private val translateYValue: Float
        get() = lastWindowInsets.systemWindowInsetTop.toFloat()

    /**
     * Keeps the pickers above the keyboard, for example an 800 px keyboard and a 16 px margin give
     * an 816 px bottom margin. The first call also plays the enter animation and then clears the
     * flag, so later keyboard changes only move margins.
     */
    internal fun updateBottomMargins(keyboardHeight: Int) {
        with(binding.editorInteractionDrawableViewPager) {
            updateMargin(bottom = keyboardHeight + resources.getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.interaction_bottom_margin))
        }
        with(binding.interactionInterestRecyclerView) {
            updateMargin(bottom = keyboardHeight + resources.getDimensionPixelSize(com.fenriro.sdk.veui.R.dimen.interaction_bottom_margin))
        }
        if (shouldAnimateScreenOpen) {
            playEnterAnimation()
            shouldAnimateScreenOpen = !shouldAnimateScreenOpen
        }
    }

    /**
     * Expects a fragment tagged EditorFragment in the same manager and resets its state before
     * popping this screen.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            (parentFragmentManager.findFragmentByTag(
                "EditorFragment"
            ) as SdkBaseFragment).resetState()
            parentFragmentManager.popBackStack()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the callback stops handling back presses once the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentEditorInteractionOnVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding getter throws after this, so view work must not run once the view is
        // destroyed.
        _binding = null
    }

    /**
     * The edit is finished before the snapshot, and the ready animation is posted so it starts
     * after the root view's pending work.
     */
    override fun onDoneClickInternal() {
        interactionOnVideoCallback.finishEdit()
        binding.editorRootView.post {
            playReadyAnimation()
        }
    }

    override fun onInteractionReady(ready: Boolean) {
        handleDoneBtnVisibility(ready)
    }

    override fun onStart() {
        super.onStart()
        // Shows the soft keyboard when the screen becomes visible; onStop hides it again.
        context?.inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    override fun onStop() {
        super.onStop()
        context?.inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * The insets listener is registered first, and initView must assign the interaction view
     * before startEdit is called on it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().doOnApplyWindowInsets { insets ->
            lastWindowInsets = insets
        }

        initView()

        interactionOnVideoCallback.startEdit()
    }

    override fun sendQuery(query: String) {
        interactionViewModel.processQuery(query)
    }

    companion object {
        const val TAG = "InteractionOnVideoFragment"

        /**
         * Done button alphas: transparent before the enter animation, half opaque while the input
         * is not ready, opaque when ready.
         */
        private const val ALPHA_TRANSPARENT = 0f
        private const val ALPHA_HALF_OPAQUE = 0.5f
        private const val ALPHA_OPAQUE = 1f

        /**
         * A null UUID opens the screen in create mode.
         */
        @JvmStatic
        fun newInstance(effectUuid: ParcelUuid?) =
            InteractionOnVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA_EFFECT_UUID", effectUuid)
                }
            }
    }
}
