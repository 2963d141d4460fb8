/*
 * Turns a plain lambda into a LiveData Observer by passing each changed value to it.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.lifecycle.Observer

internal class EditorViewModelObserver(private val f: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = f.invoke(value)
}
