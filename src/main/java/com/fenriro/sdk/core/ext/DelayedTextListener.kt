package com.fenriro.sdk.core.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/*
* This listener can be used to handle EditText input with delay to reduced main thread load. For
* example, if you use save as you type with a lot of EditText.
* */
class DelayedTextListener(
    private val delayMs: Long,
    private val callback: (String) -> Unit,
    private val textView: TextView
) : TextWatcher {

    /**
     * Reads the view's text when it runs, not the text at posting time.
     */
    private val inputFinishedCallback = Runnable {
        callback(textView.text.toString())
    }

    override fun afterTextChanged(s: Editable?) {
        textView.postDelayed(inputFinishedCallback, delayMs)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Each edit cancels the pending callback, so it fires once input pauses for delayMs.
        textView.removeCallbacks(inputFinishedCallback)
    }

    private val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {

        }

        override fun onViewDetachedFromWindow(view: View) {
            onDetachedFromWindow()
        }
    }

    init {
        textView.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    /**
     * After detach no queued callback runs, and this attach listener is removed so it fires only
     * once.
     */
    private fun onDetachedFromWindow() {
        textView.run {
            removeCallbacks(inputFinishedCallback)
            removeOnAttachStateChangeListener(onAttachStateChangeListener)
        }
    }
}
