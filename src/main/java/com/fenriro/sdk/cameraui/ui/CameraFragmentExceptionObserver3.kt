/*
 * Turns exceptions delivered through an Event into a user-facing Snackbar message on the camera
 * parent view. onChanged takes the event content, casts it to Exception, picks a string resource
 * by the first matching check, and shows it. The string resources come from the arcloud, core UI
 * and cameraui modules.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.arcloud.R
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar
import java.util.concurrent.TimeUnit

class CameraFragmentExceptionObserver3<T>(
    private val binding: FragmentCameraBinding,
    private val cameraFragment: CameraFragment
) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        // Nothing happens when contentIfNotHandled yields null.
        event?.contentIfNotHandled?.let {
            // The content must be an Exception; any other type throws ClassCastException here.
            val exception = it as Exception
            // Branches are tried top to bottom and the first match wins, so the network check
            // outranks every type check below it. An unmatched exception shows its own message, or
            // the unknown-error string when its message is null.
            val msg = when {
                exception.isNetworkUnavailableError() -> {
                    cameraFragment.getString(R.string.exception_msg_network_unavailable)
                }

                exception is UnpackFileException || exception is EffectNotFoundException -> {
                    cameraFragment.getString(R.string.exception_msg_mask_is_not_found)
                }

                exception is NotEnoughDiskSpaceException -> {
                    cameraFragment.getString(R.string.exception_msg_no_space_left)
                }

                exception is MaskNotFoundException -> {
                    cameraFragment.getString(R.string.exception_msg_mask_is_not_available)
                }

                exception is EffectsServerException -> {
                    cameraFragment.getString(R.string.exception_msg_server_is_not_available)
                }

                exception is TakePhotoNoSpaceException -> {
                    cameraFragment.getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left)
                }

                // The limit is truncated to whole seconds before formatting, e.g. 60500 ms becomes
                // 60 and then 60.0 as the Float argument.
                exception is TakePhotoNoTimeException -> {
                    cameraFragment.getString(
                        com.fenriro.sdk.cameraui.R.string.err_no_time_left,
                        cameraFragment.cameraViewModel.maxRecordedTotalVideoDurationsMs
                            .let(TimeUnit.MILLISECONDS::toSeconds).toFloat()
                    )
                }

                exception is BgEffectVideoException -> {
                    cameraFragment.getString(com.fenriro.sdk.cameraui.R.string.background_effect_unsupported_video)
                }

                else -> exception.message
                    ?: cameraFragment.getString(R.string.exception_msg_unknown_error)
            }
            // The message goes to binding.cameraParentView, so the binding must still be valid
            // when the event arrives.
            showSnackbar(binding.cameraParentView, msg)
        }
    }
}
