/*
 * Base fragment for a text-editing screen with a text input, an action toolbar and two horizontal
 * pickers, one for colors and one for typefaces. The toolbar callback and the color adapter write
 * a pair of color resource fields, then invalidateState pushes the alignment and both colors onto
 * the input and moves the color adapter's selection. Subclasses supply processText and onDone, and
 * both the done action and the back press route through processTextInternal, which sets a flag so
 * that a later back press skips processing. The binding is valid only from onCreateView to
 * onDestroyView. Keyboard layout hooks cap the input's height and size a spacer to the keyboard.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorTextBinding
import com.fenriro.sdk.veui.domain.jallalio.JallaLioTypeface
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.setTextBackgroundColor
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import org.koin.android.ext.android.get

abstract class AbstractTextFragment : AbstractEditEffectFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView so the fragment holds no views after they
     * are destroyed; read it through binding.
     */
    private var _binding: FragmentEditorTextBinding? = null

    /**
     * Set once processText has run, so the back callback does not run it a second time after the
     * done action.
     */
    private var isTextProcessed: Boolean = false

    /**
     * Runs before layout settles, capping the input so it fits between the toolbar and the bottom
     * barrier.
     */
    override val doBeforeOnGlobalLayout: () -> Unit = {
        binding.editorTextInputText.maxTextHeight = calculateMaxEditTextHeight()
    }

    /**
     * Receives the keyboard height and gives it to the spacer view, which pushes the bottom
     * content above the keyboard.
     */
    override val doAfterOnGlobalLayout: (Int) -> Unit = { keyboardHeight ->
        updateBottomSpaceHeight(keyboardHeight)
    }

    /**
     * Needs an attached context; when none is available the padding falls back to 0f.
     */
    protected val textBackgroundPadding by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding) ?: 0f
    }

    private val colorProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<JallaLioColorProvider>()
    }

    /**
     * The click lambda receives the picked color resource, and which field it sets depends on the
     * toolbar's fill mode. The other field is then derived from the picked one so the text and its
     * background always form a pair.
     */
    private val colorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorTextColorAdapter(calculateItemMargin(colorProvider.textColorResourcesList.size)) {
            if (binding.editorTextActionsView.isTextFillBackground) {
                currentBackgroundTextColorRes = it
                // Auto select text color (foreground color) if background is selected
                currentForegroundTextColorRes = colorProvider.findColorResource(it, false)
            } else {
                currentForegroundTextColorRes = it
                // Auto select background color if text color is selected
                currentBackgroundTextColorRes = colorProvider.findColorResource(it, true)
            }
            invalidateState()
        }.apply {
            submitList(colorProvider.textColorResourcesList)
        }
    }

    protected val typefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorTextTypefaceAdapter { applySelectedTypeface(it) }
    }

    /**
     * Opening one picker always closes the other, so at most one picker container is visible at a
     * time.
     */
    private val textActionsCallback = object : EditorTextActionsView.Callback {
        override fun onColorClicked() {
            toggleTypefaceContainer(false)
            toggleColorContainer(!binding.editorTextColorParentView.isVisible)
        }

        override fun onTypefaceClicked() {
            toggleColorContainer(false)
            toggleTypefaceContainer(!binding.editorTextTypefaceParentView.isVisible)
        }

        override fun onAlignmentChanged() {
            hideBottomEditorActions()
            invalidateState()
        }

        // On a fill mode switch the visible color is carried over to the field now in focus, and
        // its partner is derived again. Example: with foreground red and fill turned on,
        // background becomes red and foreground becomes the provider's match for red.
        override fun onFillTypeChanged(isTextFillBackground: Boolean) {
            hideBottomEditorActions()
            if (isTextFillBackground) {
                // Copy previous foreground text color then auto select appropriate foreground color
                currentBackgroundTextColorRes = currentForegroundTextColorRes
                currentForegroundTextColorRes =
                    colorProvider.findColorResource(currentForegroundTextColorRes, false)
            } else {
                // Copy previous background text color then auto select appropriate background color
                currentForegroundTextColorRes = currentBackgroundTextColorRes
                currentBackgroundTextColorRes =
                    colorProvider.findColorResource(currentBackgroundTextColorRes, true)
            }
            invalidateState()
        }

        override fun onDoneClicked() {
            onDoneClickInternal()
        }
    }

    /**
     * Both fields hold color resource ids, not resolved colors; ContextCompat resolves them in
     * invalidateState.
     */
    @ColorRes
    protected var currentForegroundTextColorRes: Int = 0

    @ColorRes
    protected var currentBackgroundTextColorRes: Int = 0

    /**
     * Returns an empty string when the input has no text; it throws if called while no view
     * exists.
     */
    protected val text: String
        get() = binding.editorTextInputText.text?.toString() ?: ""

    protected abstract val supportsAppearanceParams: Boolean

    protected val binding: FragmentEditorTextBinding
        get() = _binding!!

    /**
     * Enabled from the start, so while this fragment is attached it takes over the back press.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!isTextProcessed) {
                processTextInternal()
            }
            onDone()
        }
    }

    /**
     * Runs at construction and resolves colorProvider through Koin, so the provider must be
     * registered before the fragment is created.
     */
    init {
        currentForegroundTextColorRes =
            colorProvider.defaultForegroundColorResource
        currentBackgroundTextColorRes =
            colorProvider.findColorResource(currentForegroundTextColorRes, true)
    }

    protected abstract fun processText()
    protected abstract fun onDone()

    /**
     * Passing this as the lifecycle owner removes the callback automatically when the fragment is
     * destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentEditorTextBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // Show keyboard for the text input
        context?.inputMethodManager
            ?.showSoftInput(binding.editorTextInputText, 0)
    }

    override fun onStop() {
        super.onStop()
        context?.inputMethodManager
            ?.hideSoftInputFromWindow(binding.editorTextInputText.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDoneClickInternal() {
        processTextInternal()
        onDone()
    }

    /**
     * Only the action toolbar receives window insets.
     */
    override val viewsToApplyInsets: Sequence<View> get() = sequenceOf(binding.editorTextActionsView)

    /**
     * Calculate margin which should be applied between color item views. The calculation
     * is based on screen width and items count.
     */
    private fun calculateItemMargin(itemCount: Int): Int {
        val screenWidth = resources.displayMetrics.widthPixels
        val itemSize = resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size)
        var minItemMargin =
            resources.getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin)
        val minItemSize = itemSize + 2 * minItemMargin
        // Minimum width to display all items.
        val minAdapterWidth = itemCount * minItemSize
        // When the items do not fit at minimum size the margin is grown from the fractional item
        // count. Example: width 1080, item 100, margin 10, 10 items gives 1200 > 1080, a count of
        // 9.0 and fraction 0, so fixFraction is 0.5 and the margin becomes 10 +
        // (120*0.5/18).toInt() = 13. When they fit, 8 items give (135 - 100) / 2 = 17.
        return if (minAdapterWidth > screenWidth) {
            // Calculate adapted item margin which will fit to screen width.
            val horizontalMarginSize = minItemSize.toDouble()
            // Number of minimum-size items that fit across the screen, as a fraction.
            val widthWithoutMargins = screenWidth / horizontalMarginSize
            val fraction = widthWithoutMargins % 1
            val fixFraction = when {
                fraction > 0.5 -> fraction - 0.5
                fraction < 0.5 -> fraction + 0.5
                else -> return minItemMargin
            }
            // The extra space is spread over both sides of each item, hence the division by twice
            // the item count; an exact half fraction keeps the minimum margin.
            minItemMargin += (horizontalMarginSize * fixFraction / (2 * widthWithoutMargins)).toInt()
            minItemMargin
        } else {
            // Evenly distribute items on screen with same margins.
            (screenWidth / itemCount - itemSize) / 2
        }
    }

    /**
     * Max height of EditText between the actions view and the bottom barrier, minus its margins.
     */
    private fun calculateMaxEditTextHeight(): Int {
        val locationCoordinates = IntArray(2)
        binding.editorTextActionsView.getLocationOnScreen(locationCoordinates)
        // Top limit is the toolbar's bottom edge on screen plus the input's top margin; example: y
        // 200, height 100, margin 16 gives 316.
        val topView = locationCoordinates[1] + binding.editorTextActionsView.height +
                ((binding.editorTextInputText
                    .layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        // The same array is reused for the barrier's screen position; example: barrier at 1200
        // with a bottom margin of 16 gives 1184, so the result is 868.
        binding.bottomBarrier.getLocationOnScreen(locationCoordinates)
        val bottomView = locationCoordinates[1] - ((binding.editorTextInputText
            .layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        return bottomView - topView
    }

    private fun initView() {
        binding.editorTextActionsView.run {
            actionCallback = textActionsCallback
            setSupportsAppearanceParams(supportsAppearanceParams)
        }
        binding.editorTextColorRecyclerView.run {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = colorAdapter
            itemAnimator = null
        }
        binding.editorTextTypefaceRecyclerView.run {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = typefaceAdapter
            itemAnimator = null
        }

        binding.editorTextInputText.run {
            // Closing the keyboard is treated like a back press, so it processes the text and
            // finishes through onBackCallback.
            onKeyboardClose = { activity?.onBackPressed() }
            // The background radius depends on the text size, so the background is redrawn
            // whenever the size changes.
            onTextSizeChanged = {
                setTextBackgroundColor(
                    currentBackgroundTextColorRes,
                    textBackgroundPadding,
                    this.getTextBackgroundRadius()
                )
            }
        }
    }

    /**
     * Sets the flag before processText so the back callback sees it even if onDone leads straight
     * to another back press.
     */
    private fun processTextInternal() {
        isTextProcessed = true
        processText()
    }

    protected fun hideBottomEditorActions() {
        toggleColorContainer(false)
        toggleTypefaceContainer(false)
    }

    private fun toggleColorContainer(isVisible: Boolean) {
        binding.editorTextColorParentView.isVisible = isVisible
        if (isVisible) {
            // Brings the selected color into view each time the picker opens.
            binding.editorTextColorRecyclerView.scrollToPosition(colorAdapter.checkedColorIndex)
        }
    }

    protected fun toggleTypefaceContainer(isVisible: Boolean) {
        binding.editorTextTypefaceParentView.isVisible = isVisible
        if (isVisible) {
            scrollFontsToCurrentPosition()
        }
    }

    private fun updateBottomSpaceHeight(height: Int) {
        binding.editorTextKeyboardSpace.updateLayoutParams<ConstraintLayout.LayoutParams> {
            this.height = height
        }
    }

    /**
     * Selects the typeface in the adapter and applies it to the text input.
     */
    protected fun applySelectedTypeface(it: JallaLioTypeface) {
        typefaceAdapter.select(it)
        binding.editorTextInputText.typeface = it.typeface
    }

    protected fun closeTextFragment() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Applies current alignment and colors to the text input and the color adapter.
     */
    protected fun invalidateState() {
        binding.run {
            editorTextInputText.run {
                // The horizontal bias moves the whole input left, centre or right within its
                // constraints, while gravity aligns the lines inside it.
                layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                    horizontalBias = editorTextActionsView.currentTextAlignment.constraintBias
                }
                gravity = editorTextActionsView.currentTextAlignment.value
                setTextColor(ContextCompat.getColor(context, currentForegroundTextColorRes))
                setTextBackgroundColor(
                    currentBackgroundTextColorRes,
                    textBackgroundPadding,
                    this.getTextBackgroundRadius()
                )
            }

            // The adapter highlights whichever color the current fill mode edits, the background
            // in fill mode and the text color otherwise.
            colorAdapter.select(
                if (editorTextActionsView.isTextFillBackground) {
                    currentBackgroundTextColorRes
                } else {
                    currentForegroundTextColorRes
                }
            )
        }
    }

    /**
     * Radius scales with text size; example: textSize 48f divided by 4 gives 12f.
     */
    protected fun TextView.getTextBackgroundRadius(): Float {
        return textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT
    }

    protected fun scrollFontsToCurrentPosition() {
        binding.editorTextTypefaceRecyclerView.scrollToPosition(typefaceAdapter.checkedTypefaceIndex)
    }

    companion object {
        // Coefficient is used to calculate border radius of text background based on text size
        private const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4
    }
}
