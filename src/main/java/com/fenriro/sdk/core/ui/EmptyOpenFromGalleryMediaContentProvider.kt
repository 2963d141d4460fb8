package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/**
 * [ContentFeatureProvider] for opening media from the gallery on an activity host, used when the
 * gallery is not plugged in: it offers no content and returns `null`.
 */
class EmptyOpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {

    /**
     * Null means no content is requested, so the host opens nothing.
     */
    override fun requestContent(context: Context, input: Bundle): ContentFeatureProvider.Result<List<Uri>>? = null

    /**
     * No gallery was opened, so there is no result to deliver and block is never called.
     */
    override fun handleResult(
        hostFragment: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) = Unit
}
