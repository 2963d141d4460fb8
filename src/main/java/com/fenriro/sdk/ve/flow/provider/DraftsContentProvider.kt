/*
 * Opens the drafts screen for a FragmentActivity host and keeps only a weak reference to that
 * activity. requestContent returns a RequestUi result whose Intent carries only the given extras,
 * and handleResult then shows DraftsFragment in the video-creation container.
 */
package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.ContentFeatureProvider.Result
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import java.lang.ref.WeakReference

class DraftsContentProvider : ContentFeatureProvider<Draft, FragmentActivity> {

    override fun init(hostComponent: WeakReference<FragmentActivity>) {}

    override fun requestContent(context: Context, extras: Bundle): Result<Draft> {
        return Result.RequestUi(Intent().apply {
            putExtras(extras)
        })
    }

    override fun handleResult(hostComponent: WeakReference<FragmentActivity>, intent: Intent, block: (Draft) -> Unit) {
        val activity = hostComponent.get()
        val supportFragmentManager = activity?.supportFragmentManager

        // Nothing happens if the activity is gone or a fragment tagged "DraftsFragment" is already
        // attached, so repeated calls never stack a second copy.
        if (supportFragmentManager != null
            && supportFragmentManager.findFragmentByTag("DraftsFragment") == null
        ) {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.anim_slide_in_right, 0, R.anim.anim_slide_in_left, 0)
                replace(R.id.videoCreationFragmentContainer, DraftsFragment.newInstance(), "DraftsFragment")
                // The back stack entry lets Back remove the drafts screen with the pop animation.
                addToBackStack("DraftsFragment")
            }.commit()
        }
    }
}
