/*
 * Callback for recorder failures; the throwable may be null.
 */
package com.fenriro.sdk.veui.data

interface VoiceRecorderErrorListener {
    fun onError(throwable: Throwable?)
}
