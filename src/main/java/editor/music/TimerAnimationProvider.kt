/*
 * Supplies a centred countdown timer view for voice recording and drives its animation.
 * provideView creates one view on first use and caches it. Before provideView is first called,
 * animate, cancel and setCallback do nothing because no view exists yet. The view takes its style
 * from a theme attribute and its square size from a dimension resource.
 */
package editor.music

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import app.resource.Dimens
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.ui.AnimatorCallback
import com.fenriro.sdk.core.ui.TimerCounterAnimationView
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

internal class TimerAnimationProvider : AnimationProvider {

    private var timerView : TimerCounterAnimationView? = null

    private fun createTimerView(context: Context): TimerCounterAnimationView {
        val layoutParams = FrameLayout.LayoutParams(
            context.resources.getDimensionPixelSize(Dimens.timerViewSize),
            context.resources.getDimensionPixelSize(Dimens.timerViewSize)
        )
        layoutParams.gravity = Gravity.CENTER

        // The view is created in a themed context whose style comes from the recording timer
        // attribute, so the style can change without changing this code.
        return TimerCounterAnimationView(
            ContextThemeWrapper(
                context,
                getResIdFromAttr(
                    context,
                    R.attr.zenteToVoiceRecordingTimerAnimationStyle
                )
            )
        ).also {
            it.layoutParams = layoutParams
            timerView = it
        }

    }

    override fun animate() {
        // Plays a 3000 ms animation on the cached view.
        timerView?.playAnimation(3_000L, true)
    }

    /**
     * The context is used only on the first call, and later calls return the cached view even when
     * a different context is passed.
     */
    override fun provideView(context: Context): TimerCounterAnimationView = timerView ?: createTimerView(context)

    override fun cancel() {
        // Cancelling happens only while the view is animating, and a missing view counts as not
        // animating.
        if (true == timerView?.isAnimating) {
            timerView?.cancelAnimation()
        }
    }

    override fun pause() {
        // do nothing
    }

    override fun setCallback(animatorCallback: AnimatorCallback?) {
        timerView?.setAnimatorListener(animatorCallback)
    }

}
