/*
 * Turns a media-content request into an on-screen gallery. requestContent wraps the caller's
 * extras in an otherwise empty Intent. handleResult later reads the request parameters back from
 * that Intent's extras, maps them to GalleryPagerArgs and shows GalleryPagerFragment in the host
 * activity. The activity is held only weakly, so nothing is shown if it has already been
 * collected.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import java.lang.ref.WeakReference

class OpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {

    override fun init(hostComponent: WeakReference<FragmentActivity>) {}

    override fun requestContent(
        context: Context,
        extras: Bundle
    ) = ContentFeatureProvider.Result.RequestUi<List<Uri>>(
        intent = Intent().also {
            it.putExtras(extras)
        }
    )

    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (result: List<Uri>) -> Unit
    ) {
        // If the intent has no extras, or obtainParams returns null, the method returns without
        // opening anything.
        intent.extras?.also { bundle ->
            val params = ProvideMediaContentContract.obtainParams(bundle)
            params?.let {
                val args = it.run {
                    // The requested media types become two flags. For example, types holding only
                    // Image gives isImageAllowed true and isVideoAllowed false.
                    GalleryPagerArgs(
                        isVideoAllowed = types.contains(MediaType.Video),
                        isImageAllowed = types.contains(MediaType.Image),
                        maxSelectAmount = maxCount,
                        minSelectAmount = minCount,
                        selectionMode = mode,
                    )
                }

                hostComponent.get()?.also { activity ->
                    activity.supportFragmentManager?.also { fm ->
                        // Open the gallery only once
                        if (fm.findFragmentByTag("GalleryContainer") == null) {
                            // The fragment and its back-stack entry share the tag
                            // "GalleryContainer", so the lookup above finds the fragment while it
                            // is shown. Pressing back pops this transaction and brings back
                            // whatever the container held before.
                            fm.commit {
                                replace(
                                    R.id.videoCreationFragmentContainer,
                                    GalleryPagerFragment.newInstance(args),
                                    "GalleryContainer"
                                )
                                addToBackStack("GalleryContainer")
                            }
                        }
                    }
                }
            }
        }
    }
}
