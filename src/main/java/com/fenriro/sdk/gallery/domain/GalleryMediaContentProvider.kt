package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.ui.GalleryPagerArgs
import com.fenriro.sdk.gallery.ui.GalleryPagerFragment
import java.lang.ref.WeakReference

/**
 * Opens the gallery from a screen of the flow (camera, trimmer): the gallery replaces the screen
 * in the flow's container and delivers the picked media to the activity's gallery result handler.
 *
 * @param isVideoTrimmingEnabled whether the host lets picked videos be trimmed afterwards
 */
class GalleryMediaContentProvider(
    val isVideoTrimmingEnabled: Boolean
) : ContentFeatureProvider<List<Uri>, Fragment> {

    override fun requestContent(
        context: Context,
        input: Bundle
    ) = ContentFeatureProvider.Result.RequestUi<List<Uri>>(
        intent = Intent().also {
            it.putExtras(input)
        }
    )

    override fun handleResult(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        val params = intent.extras?.let { ProvideMediaContentContract.obtainParams(it) } ?: return
        val args = GalleryPagerArgs(
            isVideoAllowed = params.types.contains(MediaType.Video),
            isImageAllowed = params.types.contains(MediaType.Image),
            maxSelectAmount = params.maxCount,
            minSelectAmount = params.minCount,
            selectionMode = params.mode,
        )
        val fragmentManager = hostFragment.get()?.activity?.supportFragmentManager ?: return
        // Opened once: the same tag as the gallery opened from the activity. A gallery under the
        // host, kept on the back stack, is not open.
        if (fragmentManager.findFragmentByTag(GALLERY_TAG)?.isAdded != true) {
            fragmentManager.commit {
                replace(R.id.videoCreationFragmentContainer, GalleryPagerFragment.newInstance(args), GALLERY_TAG)
                addToBackStack(GALLERY_TAG)
            }
        }
    }

    private companion object {
        const val GALLERY_TAG = "GalleryContainer"
    }
}
