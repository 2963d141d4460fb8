package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * [ContentFeatureProvider] for media on a Fragment host, used when no media picker is plugged in:
 * it offers no content and returns `null`.
 */
class EmptyMediaContentProvider : ContentFeatureProvider<List<Uri>, Fragment> {

    /**
     * Null means no content is requested, so the host opens nothing.
     */
    override fun requestContent(context: Context, input: Bundle): ContentFeatureProvider.Result<List<Uri>>? = null

    /**
     * No screen was opened, so there is no result to deliver and block is never called.
     */
    override fun handleResult(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) = Unit
}
