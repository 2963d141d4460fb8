/*
 * A search field widget that inflates its layout into itself and wires a search EditText, a delete
 * button and a cancel button. Styled attributes set the icon, background tint, cursor and cancel
 * text appearance once at construction. Typing shows or hides the delete button through a
 * TextWatcher. Delete and cancel clear the text and then call the callbacks stored through the
 * setter methods. Cancel also drops focus, hides itself and closes the soft keyboard. Focus
 * listeners, the text property and editor actions are all routed to the inner EditText, so callers
 * treat the container as the field.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibrarySearchBinding
import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class MusicLibrarySearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Declared before the init block, so the layout is already inflated when init reads the
     * binding.
     */
    private val binding: ViewMusicLibrarySearchBinding =
        ViewMusicLibrarySearchBinding.inflate(LayoutInflater.from(context), this)

    private var outerOnCancelClickListener: (() -> Unit)? = null
    private var outerOnDeleteClickListener: (() -> Unit)? = null

    val editText: EditText
        get() = binding.editorSearchTextView

    /**
     * Focus listeners go to the inner EditText, so a listener set on the container reports the
     * field's focus changes.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? =
        binding.editorSearchTextView.onFocusChangeListener

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = listener
    }

    /**
     * The getter returns an empty string when the field holds no text.
     */
    var text: String
        get() = binding.editorSearchTextView.text?.toString() ?: ""
        set(text) {
            with(binding) {
                editorSearchTextView.setText(text)
                // Puts the cursor after the new text: setting "abc" leaves the cursor at index 3.
                editorSearchTextView.setSelection(text.length)
            }
        }

    /**
     * Offers only a paste entry, and only when the clipboard's first item converts to non-empty
     * text. Picking it replaces the whole query through the text property rather than inserting at
     * the cursor.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        val clip = ((context.getSystemService(Context.CLIPBOARD_SERVICE)) as ClipboardManager)
            .primaryClip
            ?.getItemAt(0)
            ?.coerceToText(context)

        if (clip?.isNotEmpty() == true) {
            menu?.add(Menu.NONE, R.id.menuItemPaste, Menu.NONE, context.getString(R.string.menu_item_paste))?.setOnMenuItemClickListener {
                text = clip.toString()
                true
            }
        }
    }

    init {
        // Each attribute falls back when it is missing: no icon, a transparent background tint,
        // the default cursor, and the TextWhite17 cancel appearance.
        context.obtainStyledAttributes(attr, R.styleable.EditorSearchView).apply {

            // Apply search icon
            val iconId = getResourceId(R.styleable.EditorSearchView_editor_search_icon, Resources.ID_NULL)
            binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, Resources.ID_NULL, Resources.ID_NULL, Resources.ID_NULL)

            // Apply text view background tint
            val tint = getColor(R.styleable.EditorSearchView_editor_search_background_tint, Color.TRANSPARENT)
            binding.editorSearchTextView.backgroundTintList = ColorStateList.valueOf(tint)

            // Set cursor drawable for EditText
            val drawableId = getResourceId(R.styleable.EditorSearchView_editor_search_cursor, Resources.ID_NULL)
            if (drawableId != Resources.ID_NULL) {
                setCursorDrawable(drawableId)
            }

            // Setup cancel button
            val styleId = getResourceId(R.styleable.EditorSearchView_editor_search_cancel_text_appearance, R.style.TextWhite17)
            binding.editorSearchCancelButton.withTextAppearance(styleId)

            // Releases the TypedArray once every attribute has been read.
            recycle()
        }

        with(binding) {

            // Setup search delete button visibility
            editorSearchTextView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Runs for every edit, including programmatic ones, so clearing the text
                    // through the property also hides the delete button.
                    binding.searchDeleteButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

            // Setup delete button listener
            searchDeleteButton.setOnClickListener {
                // Setting the text to empty triggers the watcher above, which hides this button
                // before the outer callback runs.
                text = ""
                outerOnDeleteClickListener?.invoke()
            }

            // Setup cancel button listener
            editorSearchCancelButton.setOneFirePerIntervalClickListener { v ->
                // Clean edit text
                text = ""

                // Hide deleting button
                searchDeleteButton.visibility = View.GONE

                // Hide cancel button
                editorSearchTextView.clearFocus()
                // The cancel button hides itself and stays hidden until
                // setCancelButtonVisibility(true) is called.
                v.visibility = View.GONE

                // Hide soft keyboard
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Uses the cancel button's window token, so the keyboard is closed for the window
                // that holds this view.
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                // Invoke cancel button click listener
                outerOnCancelClickListener?.invoke()
            }
        }
    }

    /**
     * When deactivated, the container cannot take focus and the field's input type becomes
     * TYPE_NULL, so typing is blocked until it is activated again.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        binding.editorSearchTextView.inputType = if (activated) InputType.TYPE_CLASS_TEXT else InputType.TYPE_NULL
    }

    /**
     * From Android Q the public API sets the cursor drawable. On older versions it writes
     * TextView's private mCursorDrawableRes field by reflection, and runCatching discards any
     * failure, so the default cursor stays.
     */
    private fun setCursorDrawable(res: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(res)
        } else {
            kotlin.runCatching {
                val cursorRes = TextView::class.java.getDeclaredField("mCursorDrawableRes").apply {
                    isAccessible = true
                }
                cursorRes[binding.editorSearchTextView] = res
            }
        }
    }

    fun setCancelButtonClickListener(listener: () -> Unit) {
        outerOnCancelClickListener = listener
    }

    fun setDeleteButtonClickListener(listener: () -> Unit) {
        outerOnDeleteClickListener = listener
    }

    /**
     * IME_ACTION_DONE returns the listener's result. Every other action returns true, so it counts
     * as handled and gets no default handling.
     */
    fun setOnDoneActionListener(listener: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> listener.invoke()
                else -> true
            }
        }
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }

    /**
     * The debounce behaviour depends on setDelayedTextListener, which gets the delay and listener
     * unchanged.
     */
    fun setTextListener(delay: Long, listener: (String) -> Unit) {
        binding.editorSearchTextView.setDelayedTextListener(delay, listener)
    }

    fun setCancelButtonVisibility(visible: Boolean) {
        binding.editorSearchCancelButton.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
