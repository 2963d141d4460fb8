/*
 * Edits a text overlay for the video editor and turns it into a bitmap effect that is reported to
 * a handler. onAttach picks the handler from the parent fragment, or else the host context.
 * onViewCreated applies the length limit, requests fonts and restores the edited effect's
 * settings. onActivityCreated starts observing fonts to pick a typeface. processText builds
 * appearance params, renders the bitmap at four times the input size, and then adds a new effect,
 * changes the existing one while keeping its center, or removes it when the text is empty.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ui.JallaLioAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.calculateBitmapSize
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class JallaLioFragment : AbstractTextFragment() {

    companion object {
        internal const val TAG = "JallaLioFragment"

        @JvmStatic
        fun newInstance() = JallaLioFragment()
    }

    /**
     * Shared with the host activity through Koin's sharedViewModel, so video size, editor config,
     * fonts and styled rendering come from the same instance the rest of the editor uses.
     */
    private val editorViewModel by sharedViewModel<EditorViewModel>()

    /**
     * Ratio of the requested render size to the paint size capped at 256, written by
     * getResultBitmap and read afterwards in processText; for example, a 400px request gives
     * 1.5625.
     */
    private var textScale = 1f
    /**
     * The effect being edited, or null when creating new text; it must be set before onViewCreated
     * for its settings and font to be restored.
     */
    var previousEffect: ObjectEffect.TextEffect? = null
    private var textChangeHandler: OnTextEffectChangeHandler? = null

    override val supportsAppearanceParams = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // observeData needs viewLifecycleOwner, which is available only after the view exists, so
        // observation starts here rather than in onAttach.
        observeData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the host; if neither implements the handler, it
        // stays null and every later safe call silently drops the event.
        textChangeHandler = when {
            parentFragment != null && parentFragment is OnTextEffectChangeHandler -> parentFragment as OnTextEffectChangeHandler
            this.context != null && this.context is OnTextEffectChangeHandler -> this.context as OnTextEffectChangeHandler
            else -> {
                // A non-null context here means the fragment is attached but the host lacks the
                // interface; otherwise the fragment is not attached at all.
                val errorMessage = this.context?.let { "Can not get ${OnTextEffectChangeHandler::class.java.simpleName} callback" }
                    ?: "Fragment not attached to host"

                Log.wtf(
                    javaClass.simpleName,
                    errorMessage
                )
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        textChangeHandler = null
    }

    override fun onDone() {
        closeTextFragment()
        // The editor is closed before the handler is told editing finished.
        textChangeHandler?.onTextEditorDone()
    }

    /**
     * With a link in the input, the extracted value goes into text and the whole input into link;
     * otherwise text is the input and link is null. textFontSize and textSegments are placeholders
     * that getResultBitmap overwrites, and textStyleId is carried over from the edited effect,
     * defaulting to None.
     */
    private fun createNewTextAppearanceParams() =
        text.extractTextLink()?.let { link ->
            JallaLioAppearanceParams(
                text = link,
                link = text,
                textFontSize = 0f,
                textSegments = IntArray(0),
                isCaptionEffect = false,
                alignmentType = binding.editorTextActionsView.currentTextAlignment.index,
                foregroundColorRes = currentForegroundTextColorRes,
                backgroundColorRes = currentBackgroundTextColorRes,
                textFontName = typefaceAdapter.currentFontName,
                typefaceIndex = typefaceAdapter.checkedTypefaceIndex,
                isTextFillBackground = binding.editorTextActionsView.isTextFillBackground,
                textStyleId = previousEffect?.appearanceParams?.textStyleId ?: TextStyleType.None.id,
            )
        } ?: JallaLioAppearanceParams(
            text = text,
            link = null,
            textFontSize = 0f,
            textSegments = IntArray(0),
            isCaptionEffect = false,
            alignmentType = binding.editorTextActionsView.currentTextAlignment.index,
            foregroundColorRes = currentForegroundTextColorRes,
            backgroundColorRes = currentBackgroundTextColorRes,
            textFontName = typefaceAdapter.currentFontName,
            typefaceIndex = typefaceAdapter.checkedTypefaceIndex,
            isTextFillBackground = binding.editorTextActionsView.isTextFillBackground,
            textStyleId = previousEffect?.appearanceParams?.textStyleId ?: TextStyleType.None.id,
        )

    override fun processText() {
        // Local copy of the mutable property so the compiler can smart-cast it to non-null below.
        val previousEffect = previousEffect
        val params = createNewTextAppearanceParams()
        val containsText = params.text.isNotEmpty()

        // Empty text removes an edited effect, and creates nothing when no effect was being
        // edited.
        if (!containsText) {
            if (previousEffect != null) {
                textChangeHandler?.onTextEditorEffectRemoved(previousEffect)
            }
            return
        }

        // bitmap is calculated at four times the text size
        val textSizeInPx = binding.editorTextInputText.textSize

        // when the text contains a link, the biggest text size is used
        val justRemoved = binding.editorTextInputText.text.toString().extractTextLink() != null
        // With a link present, the largest span size is used instead of the input's base textSize.
        val lastTextSizeInPayload =
            if (justRemoved) {
                binding.editorTextInputText.getBiggestTextSize()
            } else {
                textSizeInPx
            }

        // The factor of four applies to size, padding and radius alike; for example, 20px text
        // with 5px padding renders at 80px with 20px padding.
        val bitmap = getResultBitmap(
            view = binding.editorTextInputText,
            textSize = lastTextSizeInPayload * 4,
            textBackgroundPadding = textBackgroundPadding * 4,
            textBackgroundRadius = binding.editorTextInputText.getTextBackgroundRadius() * 4,
            jallaLioAppearanceParams = params,
            textEffect = previousEffect
        )

        if (previousEffect != null) {
            val oldParamsCoords = previousEffect.coordinatesParams
            val newPayloadWidth = bitmap.width.toFloat()
            val newPayloadHeight = bitmap.height.toFloat()
            // Shifts the origin by half the size change so the center stays put; for example, old
            // x 100, width 200 and new width 300 give x 50.
            val x = oldParamsCoords.x - (newPayloadWidth - oldParamsCoords.width) / 2
            val y = oldParamsCoords.y - (newPayloadHeight - oldParamsCoords.height) / 2
            // Oversized text is fitted to 80% of the preferred video width.
            val containerWidth = editorViewModel.preferredVideoSize.width * 0.8f

            // if Text goes out of boundaries we need to scale it to save position of it
            // get max possible scale factor and scale payload by it
            val scale =
                if (x < 0 && newPayloadWidth != 0f && oldParamsCoords.scale != 0f && newPayloadWidth > containerWidth) {
                    val scaleWidth = containerWidth / (newPayloadWidth * oldParamsCoords.scale)
                    1f * scaleWidth
                } else {
                    1f
                }
            // The fit factor multiplies the user's existing scale, so earlier pinch scaling is
            // kept, and the rotation is copied unchanged.
            val newScale = oldParamsCoords.scale * scale
            textChangeHandler?.onTextEditorEffectChanged(
                previousEffect.copy(
                    coordinatesParams = ObjectEffectCoordinatesParams(
                        x = x,
                        y = y,
                        width = newPayloadWidth,
                        height = newPayloadHeight,
                        scale = newScale,
                        rotation = oldParamsCoords.rotation
                    ),
                    appearanceParams = params,
                    bitmap = bitmap
                )
            )

        } else {
            // New text gets a quarter of textScale as its area ratio; for example, textScale 1
            // gives 0.25 and 1.5625 gives about 0.39.
            textChangeHandler?.onTextEditorEffectAdded(bitmap, params, relativeAreaRatio = textScale * 0.25f)
        }
    }

    private fun initView() {
        // Set max symbols filter, -1 means no limit
        editorViewModel.editorConfig.jallaLioMaxSymbols.takeIf { it != -1 }
            ?.let { maxSymbols ->
                val filters = binding.editorTextInputText.filters + InputFilter.LengthFilter(maxSymbols)
                binding.editorTextInputText.filters = filters
            }
    }

    private fun initTextParams() = with(binding) {
        previousEffect?.appearanceParams?.let {
            // The link form is restored when present, so the user edits the full input; the cursor
            // goes to the end.
            val inputText = it.link ?: it.text
            editorTextInputText.setText(inputText)
            editorTextInputText.setSelection(inputText.length)
            // Alignment, colors and fill are restored only for unstyled text; styled text disables
            // those settings and shows the typeface picker instead.
            if (it.textStyleId == TextStyleType.None.id) {
                editorTextActionsView.currentTextAlignment = JallaLioAlignment.findByIndex(it.alignmentType)
                currentForegroundTextColorRes = it.foregroundColorRes
                currentBackgroundTextColorRes = it.backgroundColorRes
                editorTextActionsView.isTextFillBackground = it.isTextFillBackground
            } else {
                editorTextActionsView.setSupportsSettingParams(false)
                toggleTypefaceContainer(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Font loading is requested here, and its results arrive through textFontsData, which
        // observeData handles.
        editorViewModel.loadTextFonts(previousEffect)
        initTextParams()
        invalidateState()
    }

    /**
     * Splits the laid-out text into visual lines, stores the size and segments into the passed
     * params, and renders either through the view model's styled renderer or as plain multi-line
     * text.
     */
    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        jallaLioAppearanceParams: JallaLioAppearanceParams,
        textEffect: ObjectEffect.TextEffect?,
    ): Bitmap {
        val textSegments = ArrayList<String>()
        val layout = view.layout
        val textLink = view.text.toString().extractTextLink()
        // Each layout line, wrapped lines included, becomes one segment, so the bitmap keeps the
        // line breaks seen in the input.
        for (i in 0 until view.lineCount) {
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)
            // cut off broken lines of text
            val linebreakRegex = "\n"
            view.text?.subSequence(start, end)?.toString()?.let { line ->
                textSegments.add(line.replace(linebreakRegex, "", false))
            }
        }
        // text size is limited to 256, textScale keeps the ratio to the requested size
        val limitedTextSize = minOf(textSize, 256f)
        // For example, 80 gives textScale 1, while 400 is capped to 256 and gives 1.5625.
        textScale = textSize / limitedTextSize

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = limitedTextSize
            color = binding.editorTextInputText.currentTextColor
            typeface = binding.editorTextInputText.typeface
        }

        // fill data
        jallaLioAppearanceParams.apply {
            // Mutates the caller's params, so the object processText sends to the handler carries
            // the four-times size and the segments.
            this.textFontSize = textSize
            this.textSegments = textSegments.toTextSegments()
        }

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(requireContext(), currentBackgroundTextColorRes)
        }

        // Padding and radius are divided by textScale to stay proportional to the capped paint;
        // for example, padding 40 at scale 1.5625 becomes 25.6.
        val scaledTextBgPadding = textBackgroundPadding / textScale

        // Styled effects get a canvas sized from the plain segment layout, and the view model
        // draws the whole text with the current font name.
        return if (textEffect?.appearanceParams?.textStyleId != null && textEffect.appearanceParams.textStyleId != TextStyleType.None.id) {
            val size = calculateBitmapSize(textPaint, scaledTextBgPadding, 0, textSegments)
            editorViewModel.renderTextBitmapWithStyle(
                canvasWidth = size.first.toInt(),
                canvasHeight = size.second.toInt(),
                text = view.text.toString(),
                textFontName = typefaceAdapter.currentFontName,
                textEffect = textEffect
            )
        } else {
            multipleTextAsBitmap(
                requireContext(),
                texts = textSegments,
                textLink = textLink,
                textPaint = textPaint,
                backgroundPaint = backgroundPaint,
                isTextFillBackground = binding.editorTextActionsView.isTextFillBackground,
                alignment = binding.editorTextActionsView.currentTextAlignment.value,
                textBgPadding = scaledTextBgPadding,
                textRadius = textBackgroundRadius / textScale
            )
        }
    }

    /**
     * Runs on every font list emission for the view's lifetime, with null values filtered out by
     * nonNull.
     */
    private fun observeData() = editorViewModel.textFontsData.nonNull().observe(viewLifecycleOwner) {
        // The callback runs after the adapter has applied the list, so selection and scrolling see
        // the new items.
        typefaceAdapter.submitList(it) {
            if (it.isNotEmpty()) {
                val effects = previousEffect?.appearanceParams
                val textFontName = effects?.textFontName ?: ""
                if (textFontName.isNotEmpty()) {
                    // A saved font name is matched case-insensitively, falling back to the first
                    // font when none matches.
                    applySelectedTypeface(it.find { font -> font.name.equals(textFontName, ignoreCase = true) }
                        ?: it.first())
                } else {
                    val typefaceIndex = effects?.typefaceIndex ?: 0
                    // Without a name, the saved index is clamped into range; for example, index 7
                    // with five fonts selects index 4.
                    applySelectedTypeface(it[typefaceIndex.coerceIn(0, it.lastIndex)])
                }
            }
            // Scrolls even when the list is empty, in which case no typeface is applied.
            scrollFontsToCurrentPosition()
        }
    }
}
