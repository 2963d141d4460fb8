/*
 * Maps camera recording states onto one cached RecordButtonView, built on the first provideView
 * call with the recordButtonStyle theme attribute. setRecordingPhotoState and
 * setRecordingVideoState start the view's animations. The three stored callbacks are invoked from
 * the completion lambdas of those animations, so callers register them to learn when a photo or
 * recording animation ends or a recording starts. Every state change is ignored until provideView
 * has been called.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.PhotoState
import com.fenriro.sdk.cameraui.data.CameraRecordingAnimationProvider.VideoState
import com.fenriro.sdk.core.ext.getResIdFromThemeAttribute
import com.fenriro.sdk.ve.flow.widget.RecordButtonView

class RecordButtonAnimationProvider : CameraRecordingAnimationProvider {

    private var animationView: RecordButtonView? = null

    /**
     * The callbacks start as empty lambdas, so states may be set before any callback is
     * registered, and the later setters simply replace them.
     */
    private var onEndTakenPictureAnimationCallback: () -> Unit = {}
    private var onStartRecordingAnimationCallback: () -> Unit = {}
    private var onEndRecordingAnimationCallback: (isManualFinished: Boolean) -> Unit = {}

    private fun buildView(context: Context): RecordButtonView {
        val recordButtonView = RecordButtonView(
            ContextThemeWrapper(
                context,
                context.getResIdFromThemeAttribute(com.fenriro.sdk.core.ui.R.attr.recordButtonStyle)
            )
        )
        animationView = recordButtonView

        return recordButtonView
    }

    override fun provideView(context: Context): RecordButtonView {
        return animationView ?: buildView(context)
    }

    override fun setRecordingPhotoState(state: PhotoState) {

        when (state) {
            PhotoState.Idle -> {
                animationView?.setInnerViewState(false)
            }
            PhotoState.Capture -> {
                animationView?.animateTakePhoto {
                    onEndTakenPictureAnimationCallback.invoke()
                }
            }
            PhotoState.Countdown -> {
                animationView?.animateStartPhotoCapturing()
            }
            PhotoState.CountdownCapture -> {
                animationView?.animateStopPhotoCapturing {
                    onEndTakenPictureAnimationCallback.invoke()
                }
            }
            // Runs the same stop animation as CountdownCapture but without a completion lambda, so
            // onEndTakenPictureAnimationCallback is not invoked.
            PhotoState.StopCountdown -> {
                animationView?.animateStopPhotoCapturing()
            }
        }
    }

    override fun setRecordingVideoState(state: VideoState) {
        when (state) {
            is VideoState.Idle -> {
                animationView?.setInnerViewState(true)
            }

            is VideoState.StartRecord -> {
                // With no recording time left, for example an availableDurationMs of 0, the button
                // does not animate and onStartRecordingAnimationCallback never fires.
                if (state.availableDurationMs <= 0L) {
                    return
                }

                animationView?.animateStartVideoRecord {
                    onStartRecordingAnimationCallback.invoke()
                }
            }

            is VideoState.StopRecord -> {
                // The Boolean passed by the view's animation is forwarded as isManualFinished.
                animationView?.animateStopVideoRecord {
                    onEndRecordingAnimationCallback.invoke(it)
                }
            }

            else -> Unit
        }
    }

    /**
     * Pausing and resuming leave the button unchanged.
     */
    override fun animateResumeRecording() = Unit

    override fun animatePauseRecording() = Unit

    override fun setOnEndTakenPictureAnimationCallback(callback: () -> Unit) {
        onEndTakenPictureAnimationCallback = callback
    }

    override fun setOnStartRecordingAnimationCallback(callback: () -> Unit) {
        onStartRecordingAnimationCallback = callback
    }

    override fun setOnEndRecordingAnimationCallback(callback: (isFinishManually: Boolean) -> Unit) {
        onEndRecordingAnimationCallback = callback
    }
}
