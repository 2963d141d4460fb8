/*
 * Keeps typed text inside a fixed height by choosing a text size from a configured list and, when
 * even the smallest listed size overflows, undoing the last edit. Sizes come from an integer-array
 * resource in sp. They are converted to pixels and kept in an ascending sorted map whose values
 * are the line counts each size allows. Those counts are filled in only once maxTextHeight is set,
 * and again when the typeface changes. A TextWatcher snapshots the text before each change and
 * calls recalculateText after it, which either resizes through findBestSize or restores the
 * snapshot; pasting is turned off and a released back key is reported through onKeyboardClose.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent

import androidx.annotation.FloatRange
import androidx.appcompat.widget.AppCompatEditText

import com.fenriro.sdk.core.ext.disablePasteItem
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.getLayoutAlignment
import com.fenriro.sdk.veui.ext.setTextSizePx

import java.util.SortedMap

import kotlin.math.roundToInt

class AutoSizeEditText @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attr, defStyle) {

    var onKeyboardClose: () -> Unit = {}
    var onTextSizeChanged: () -> Unit = {}
    /**
     * Available text height in pixels. Setting HEIGHT_NOT_DEFINED or the current value is ignored;
     * any other value recomputes the allowed line count per size and re-fits the text. Until it is
     * set, resizeText does nothing.
     */
    var maxTextHeight: Int = HEIGHT_NOT_DEFINED
        set(value) {
            if (field != value && value != HEIGHT_NOT_DEFINED) {
                field = value
                textSizeToAvailableLines = calculateLinesForTextSizes(value)
                recalculateText()
            }
        }
    /**
     * Maps text size in pixels to the most lines that size can show in maxTextHeight, in ascending
     * order, so firstKey is the smallest size and lastKey the largest. Values stay
     * HEIGHT_NOT_DEFINED until a height is known.
     */
    private var textSizeToAvailableLines = sortedMapOf<Float, Int>()
    private val transformationPaint = TextPaint()
    /**
     * Set just before deleteLastChanges restores text, so the watcher neither overwrites
     * previousText nor re-runs the fitting for that restore.
     */
    private var ignoreChanging = false
    private var previousText: String = ""

    init {
        val typedArray =
            context.obtainStyledAttributes(attr, R.styleable.AutoSizeEditText)
        val textSizeId = typedArray.getResourceId(
            R.styleable.AutoSizeEditText_text_size_range,
            HEIGHT_NOT_DEFINED
        )
        // Each sp value becomes a pixel size; for example 20 sp with a scaled density of 2 gives
        // 40 px. A missing resource ends in the catch and leaves the widget with no sizes.
        textSizeToAvailableLines = try {
            typedArray.resources.getIntArray(textSizeId)
                .map { textSize ->
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(),
                        typedArray.resources.displayMetrics
                    ) to HEIGHT_NOT_DEFINED
                }
                .toMap().toSortedMap()
        } catch (e: Resources.NotFoundException) {
            Log.w("AutoSizeText", e)
            sortedMapOf()
        }
        typedArray.recycle()

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                if (!ignoreChanging) previousText = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fitting is skipped once for the restore done by deleteLastChanges, and the flag
                // is cleared either way so the next real edit is handled.
                if (!ignoreChanging) recalculateText()
                ignoreChanging = false
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        disablePasteItem()
    }

    /**
     * Measures how many lines text would take at a trial size without changing the view. The
     * view's paint is copied into a scratch TextPaint with the trial size, and a StaticLayout is
     * built with the view's own spacing, alignment, break, hyphenation, padding and ellipsize
     * settings.
     */
    private fun calculateLineCount(
        text: CharSequence,
        @FloatRange(from = SMALLEST_SIZE_TEXT_FONT.toDouble()) suggestedTextSize: Float
    ): Int {
        with(transformationPaint) {
            set(paint)
            textSize = suggestedTextSize
        }

        // Padding is subtracted only when the view is exactly as wide as the screen; otherwise the
        // whole view width is used.
        val availableWidth = if (width == resources.displayMetrics.widthPixels) {
            width - paddingStart - paddingEnd
        } else {
            width
        }
        val textLayout = StaticLayout.Builder
            .obtain(text, 0, text.length, transformationPaint, availableWidth)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setAlignment(getLayoutAlignment())
            .setBreakStrategy(breakStrategy)
            .setHyphenationFrequency(hyphenationFrequency)
            .setIncludePad(includeFontPadding)
            .setEllipsize(ellipsize)
            .build()
        return textLayout.lineCount
    }

    /**
     * Keeps the same size keys and replaces each value with the line count calculateMaxLines gives
     * for that size at availableHeight.
     */
    private fun calculateLinesForTextSizes(availableHeight: Int): SortedMap<Float, Int> {
        return textSizeToAvailableLines.mapValues { textSizeAndLines ->
            calculateMaxLines(availableHeight, textSizeAndLines.key)
        }.toSortedMap()
    }

    /**
     * The paint's recommended line spacing, scaled by lineSpacingMultiplier plus lineSpacingExtra,
     * divides the height, and the quotient is rounded to the nearest whole number. For example,
     * 300 px with a 40 px line, multiplier 1 and extra 5 gives 300 / 45 = 6.67, so 7 lines.
     */
    private fun calculateMaxLines(
        availableHeight: Int,
        @FloatRange(from = SMALLEST_SIZE_TEXT_FONT.toDouble()) textSize: Float
    ): Int {
        val lineHeight: Int
        with(transformationPaint) {
            set(paint)
            this.textSize = textSize
            lineHeight = getFontMetricsInt(fontMetricsInt)
        }
        return (availableHeight / (lineHeight * lineSpacingMultiplier + lineSpacingExtra).toDouble()).roundToInt()
    }

    private fun deleteExtraLines() {
        val editable = text ?: return
        val firstBigTextSizeLine = textSizeToAvailableLines.getValue(
            textSizeToAvailableLines.firstKey()
        )
        val lastLine = lineCount - 1
        val start = layout.getLineStart(firstBigTextSizeLine)
        val previousCharIndex = start - 1
        val previousChar = editable.getOrNull(previousCharIndex)
        val realStart = if (previousChar == '\n') previousCharIndex else start
        val end = layout.getLineEnd(lastLine)

        editable.delete(realStart, end)
    }

    /**
     * Reverts the text to the snapshot taken before the last edit and puts the cursor one
     * character before where it ended, never below 0.
     */
    private fun deleteLastChanges() {
        // setText moves the cursor, so remember its position first
        val selectionEnd = selectionEnd
        // Must be set before setText so the watcher callbacks triggered by the restore are
        // skipped.
        ignoreChanging = true
        setText(previousText)
        setSelection((selectionEnd - 1).coerceAtLeast(0))
    }

    /**
     * Tries the listed sizes from largest to smallest and returns the first whose line count does
     * not exceed its allowed lines. If none fits, it steps down from the largest listed size by
     * TEXT_FONT_STEP_FOR_SMALL_SIZE, requiring strictly fewer lines than calculateMaxLines allows,
     * and falls back to SMALLEST_SIZE_TEXT_FONT.
     */
    private fun findBestSize(text: CharSequence): Float? {
        textSizeToAvailableLines.entries.reversed().forEach {
            val lineCount = calculateLineCount(text, it.key)
            if (lineCount <= it.value) {
                return it.key
            }
        }
        var testSize = textSizeToAvailableLines.lastKey()
        while (testSize >= SMALLEST_SIZE_TEXT_FONT) {
            val lineCount = calculateLineCount(text, testSize)
            if (lineCount < calculateMaxLines(maxTextHeight, testSize)) {
                return testSize
            }
            testSize -= TEXT_FONT_STEP_FOR_SMALL_SIZE
        }

        return SMALLEST_SIZE_TEXT_FONT
    }

    /**
     * Any current size other than the smallest listed one goes to resizeText, so the later checks
     * apply only at the smallest size. There, fewer lines than allowed resizes, possibly to a
     * bigger size; more lines reverts the edit; exactly the allowed count changes nothing.
     */
    private fun recalculateText() {
        val currentText = text ?: return

        if (textSize != textSizeToAvailableLines.firstKey() && textSizeToAvailableLines != null) {
            resizeText(currentText)
            return
        }
        if (textSizeToAvailableLines.containsKey(textSize) &&
            lineCount < textSizeToAvailableLines.getValue(textSize)
        ) {
            resizeText(currentText)
            return
        }
        if (textSizeToAvailableLines.containsKey(textSize) &&
            lineCount > textSizeToAvailableLines.getValue(textSize)
        ) {
            deleteLastChanges()
            return
        }
    }

    private fun resizeText(newText: CharSequence) {
        // Nothing happens until both a height and at least one size are known.
        if (maxTextHeight == HEIGHT_NOT_DEFINED || textSizeToAvailableLines.isEmpty()) return

        val newSize = findBestSize(newText)
        newSize?.let {
            setTextSizePx(it)
        } ?: run {
            setTextSizePx(textSizeToAvailableLines.firstKey())
            post { recalculateText() }
        }
    }

    /**
     * Largest configured size in pixels, or 0 when no sizes were loaded.
     */
    fun getBiggestTextSize(): Float {
        return textSizeToAvailableLines.keys.sortedDescending().firstOrNull() ?: 0f
    }

    /**
     * Only the release of the back key is consumed and reported; its press and every other key go
     * to the default handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose.invoke()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Every size change through this overload notifies onTextSizeChanged after the new size is
     * applied.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        onTextSizeChanged()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)

        // The null check covers calls made from TextView's constructor before this class's
        // properties are initialized. A new typeface changes font metrics, so allowed line counts
        // are recomputed before re-fitting.
        if (textSizeToAvailableLines != null && maxTextHeight != HEIGHT_NOT_DEFINED) {
            textSizeToAvailableLines = calculateLinesForTextSizes(maxTextHeight)
            recalculateText()
        }
    }

    companion object {
        private const val HEIGHT_NOT_DEFINED = -1

        /**
         * Both values are in pixels: the floor for the fallback search and its step.
         */
        private const val SMALLEST_SIZE_TEXT_FONT = 0.1f
        private const val TEXT_FONT_STEP_FOR_SMALL_SIZE = 0.05f
    }

}
