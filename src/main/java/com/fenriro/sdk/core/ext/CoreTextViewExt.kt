package com.fenriro.sdk.core.ext

import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import java.util.WeakHashMap

/**
 * The watcher that [afterTextChangedByUser] set on each text view.
 */
private val userTextWatchers = WeakHashMap<TextView, TextWatcher>()

/**
 * Calls [block] with the new text after each change of the text, except those made with
 * [setTextWithoutTriggeringTextWatcher]. A second call replaces the block of the first, so a
 * recycled row reports to its latest binding only.
 */
fun TextView.afterTextChangedByUser(block: (String) -> Unit) {
    userTextWatchers.remove(this)?.let { removeTextChangedListener(it) }
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            block(s?.toString().orEmpty())
        }
    }
    addTextChangedListener(watcher)
    userTextWatchers[this] = watcher
}

/**
 * Sets the text without calling the block of [afterTextChangedByUser]; other text watchers still
 * see the change.
 */
fun TextView.setTextWithoutTriggeringTextWatcher(text: CharSequence) {
    val watcher = userTextWatchers[this]
    watcher?.let { removeTextChangedListener(it) }
    setText(text)
    watcher?.let { addTextChangedListener(it) }
}

/**
 * Removes Paste from the menus of text selection and of the cursor handle, so text can only be
 * typed in.
 */
fun TextView.disablePasteItem() {
    val callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean = true

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.removeItem(android.R.id.paste)
            menu.removeItem(android.R.id.pasteAsPlainText)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = false

        override fun onDestroyActionMode(mode: ActionMode) = Unit
    }
    customSelectionActionModeCallback = callback
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        customInsertionActionModeCallback = callback
    }
}
