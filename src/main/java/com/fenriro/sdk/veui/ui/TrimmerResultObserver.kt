/*
 * Translates trimmer results delivered through an observable Event into three overridable
 * callbacks, so a screen subclasses this and overrides only the hooks it needs. onChanged takes
 * each event's content once and passes success and progress on as they are. It turns a failure's
 * exception into a Failure whose localized message is built from the min and max durations given
 * at construction.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerViewModel
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Observes and handles [VideoTrimmerViewModel.TrimmerResult]
 */
open class TrimmerResultObserver(
    context: Context,
    private val minVideoDurationMs: Long,
    private val maxVideoDurationMs: Long
) : Observer<Event<VideoTrimmerViewModel.TrimmerResult?>> {

    /**
     * Held weakly so the observer does not keep the Context alive; once it is collected, every
     * message built below becomes null.
     */
    private val contextWrapper = WeakReference(context)

    open fun doOnSuccess(success: VideoTrimmerViewModel.TrimmerResult.Success) {}
    open fun doOnProgress() {}
    open fun doOnFailure(failure: Failure) {}

    override fun onChanged(event: Event<VideoTrimmerViewModel.TrimmerResult?>) {
        // A null result reaches the null branch and is only logged; no callback runs.
        when (val result = event?.getContentIfNotHandled()) {
            is VideoTrimmerViewModel.TrimmerResult.Success -> {
                doOnSuccess(result)
            }
            is VideoTrimmerViewModel.TrimmerResult.Progress -> {
                doOnProgress()
            }
            is VideoTrimmerViewModel.TrimmerResult.Failure -> {
                doOnFailure(parseFailureException(result.reason))
            }
            null -> {
                Log.w(TAG, "Unhandled state - null")
            }
        }
    }

    /**
     * Checks the exception type in order and picks a message for the first match. Durations go
     * from milliseconds to whole seconds by truncation, so a minVideoDurationMs of 3500 shows as
     * 3. A stopped task yields a null message, as does any case without a live Context.
     */
    private fun parseFailureException(exception: Exception? = null): Failure =
        if (exception is NoSpaceLeftException) {
            Failure(contextWrapper.get()?.getString(R.string.err_no_space_left))
        } else if (exception is OutOfRangeDurationException) {
            Failure(
                contextWrapper.get()?.getString(
                    com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs),
                    TimeUnit.MILLISECONDS.toSeconds(maxVideoDurationMs)
                )
            )
        } else if (exception is NotEnoughDurationException) {
            Failure(
                contextWrapper.get()?.getString(
                    com.fenriro.sdk.veui.R.string.err_trimmer_invalid_duration_not_enough,
                    TimeUnit.MILLISECONDS.toSeconds(minVideoDurationMs)
                )
            )
        } else if (exception is StoppedTrimmerTaskException) {
            Failure(null)
        } else {
            Failure(contextWrapper.get()?.getString(com.fenriro.sdk.veui.R.string.err_trimmer_internal))
        }

    data class Failure(val message: String?)


    companion object {
        private const val TAG = "TrimmerResultObserver"
    }
}
