/*
 * Wraps an editable search field with clear and cancel buttons, styled from XML attributes in
 * init. Typed and pasted text is capped at maxQueryLength characters. The clear button shows while
 * there is text, and the cancel button shows while the field has focus. Clear and cancel both
 * empty the field through the text setter, and cancel also drops focus. Focus, editor-action and
 * delayed text listeners set on this view go to the inner text field, so setOnFocusChangeListener
 * replaces the init listener that shows the cancel button.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewEditorSearchBinding
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class EditorSearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding =
        ViewEditorSearchBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Read from the attributes in init; it is used both for the input filter and to truncate
     * pasted text.
     */
    private var maxQueryLength = MAX_SEARCH_LIMIT

    init {
        // Each missing style value falls back: 0 for the icon, background and tint, an empty
        // string for the hint and cancel text, and TextWhite17 for the cancel appearance.
        context.obtainStyledAttributes(attr, R.styleable.EditorSearchView).let { typedArray ->
            binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0),
                0,
                0,
                0
            )
            binding.editorSearchTextView.hint =
                typedArray.getString(R.styleable.EditorSearchView_editor_search_hint) ?: ""
            binding.editorSearchTextView.setBackgroundResource(
                typedArray.getResourceId(
                    R.styleable.EditorSearchView_editor_search_background,
                    0
                )
            )
            // A missing tint attribute gives color 0, which is fully transparent, and it is still
            // applied as a tint list.
            binding.editorSearchTextView.backgroundTintList = ColorStateList.valueOf(
                typedArray.getColor(
                    R.styleable.EditorSearchView_editor_search_background_tint,
                    0
                )
            )
            binding.editorSearchTextView.setHintTextColor(
                typedArray.getColorStateList(R.styleable.EditorSearchView_editor_search_hint_color)
            )
            binding.editorSearchCancelButton.text =
                typedArray.getString(R.styleable.EditorSearchView_editor_search_cancel_text) ?: ""
            binding.editorSearchCancelButton.withTextAppearance(
                typedArray.getResourceId(
                    R.styleable.EditorSearchView_editor_search_cancel_text_appearance,
                    R.style.TextWhite17
                )
            )
            val cursorRes = typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0)
            // The cursor is replaced only when the attribute supplies a resource.
            if (cursorRes != 0) {
                setCursorDrawable(cursorRes)
            }
            maxQueryLength = typedArray.getInteger(R.styleable.EditorSearchView_editor_search_max_query_length, MAX_SEARCH_LIMIT)
            // LengthFilter rejects input past maxQueryLength; with the default limit of 50, a 51st
            // character is dropped.
            binding.editorSearchTextView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxQueryLength))
            typedArray.recycle()
        }

        binding.editorSearchTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null or empty text hides the clear button.
                binding.editorSearchClearButton.isVisible = s?.isNotEmpty() == true
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding.editorSearchTextView.setOnFocusChangeListener { _, isFocused ->
            binding.editorSearchCancelButton.isVisible =
                isFocused == true
        }

        binding.editorSearchClearButton.setOnClickListener {
            // Going through the text setter moves the cursor to the end and triggers
            // afterTextChanged, which hides the clear button.
            text = ""
        }

        binding.editorSearchCancelButton.setOnClickListener {
            text = ""
            binding.editorSearchTextView.clearFocus()
            // Hides the cancel button directly rather than relying on the focus listener, which
            // setOnFocusChangeListener can replace.
            it.isVisible = false
        }
    }

    /**
     * Returns the inner field's listener, so this getter and setOnFocusChangeListener refer to the
     * same listener.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return binding.editorSearchTextView.onFocusChangeListener
    }

    var text: String
        get() = binding.editorSearchTextView.text?.toString() ?: ""
        set(value) {
            binding.editorSearchTextView.setText(value)
            // Moves the cursor to the end after each assignment; setting "abc" puts the selection
            // at 3.
            binding.editorSearchTextView.setSelection(binding.editorSearchTextView.length())
        }

    @Suppress("SameParameterValue")
    private fun setCursorDrawable(@DrawableRes drawableId: Int) {
        // API 29 and up have a public setter. Older versions write TextView's private field by
        // reflection, and runCatching drops any failure, leaving the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(drawableId)
        } else {
            runCatching {
                TextView::class.java
                    .getDeclaredField("mCursorDrawableRes")
                    .apply { isAccessible = true }
                    .set(binding.editorSearchTextView, drawableId)
            }
        }
    }

    /**
     * Adds a paste item only when the first clipboard item converts to non-empty text. The
     * clipboard is read once, when the menu is built.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        var clipContent: CharSequence?
        with(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
            clipContent =
                primaryClip?.getItemAt(0)?.coerceToText(getContext())
        }

        if (clipContent != null && clipContent!!.isNotEmpty() && menu != null) {
            menu.add(0, R.id.menuItemPaste, 0, getContext().getString(R.string.menu_item_paste))?.setOnMenuItemClickListener {
                val clipText = clipContent.toString()
                // Pasted text is cut to maxQueryLength; with the default limit, an 80-character
                // clip becomes its first 50 characters.
                text = if (clipText.length > maxQueryLength) {
                    clipText.substring(0 until maxQueryLength)
                } else {
                    clipText
                }
                true
            }
        }
    }

    /**
     * Enables or disables focus and text input together with the activated state
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        // TYPE_NULL stops the keyboard from editing the field while the view is inactive.
        binding.editorSearchTextView.inputType = if (activated) {
            InputType.TYPE_CLASS_TEXT
        } else {
            InputType.TYPE_NULL
        }
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }

    fun setOnDoneActionListener(block: () -> Boolean) {
        // Only IME_ACTION_DONE reaches block, and its result decides whether the action counts as
        // consumed; every other action is reported as handled.
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                block()
            } else {
                true
            }
        }
    }

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        // Replaces the listener from init, so the cancel button no longer appears on focus unless
        // the new listener shows it.
        binding.editorSearchTextView.onFocusChangeListener = listener
    }

    /**
     * Sets a listener for text changes delivered with the given delay
     */
    fun setTextListener(delay: Long, block: (String) -> Unit) {
        // Delay and delivery are handled by setDelayedTextListener; block receives the text as a
        // String.
        binding.editorSearchTextView.setDelayedTextListener(delay) {
            block.invoke(it)
        }
    }

    companion object {
        /**
         * Default cap used when editor_search_max_query_length is not set.
         */
        private const val MAX_SEARCH_LIMIT = 50
    }
}
