/*
 * Turns each call into a Glide request: the request manager lambda is invoked anew for every load,
 * the request gets its options, and it is sent into an ImageView, except in getImageBitmap, which
 * waits for the bitmap instead. loadImage and loadThumbnail share decorate for placeholder, error
 * image and shape. loadGif and loadThumbnail attach a ReadyListener so the caller hears when the
 * drawable is ready. The loader keeps no state of its own beyond the lambda.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenriro.sdk.core.domain.ImageLoader

/**
 * Loads images with Glide, tied to the lifecycle of the fragment, view or context it is made for:
 * loads stop when that fragment or view goes away.
 */
class GlideImageLoader private constructor(
    private val requestManager: () -> RequestManager
) : ImageLoader {

    /**
     * Each constructor stores a lambda, so Glide.with runs at every load rather than when the
     * loader is made.
     */
    constructor(fragment: Fragment) : this({ Glide.with(fragment) })

    constructor(anchorView: View) : this({ Glide.with(anchorView) })

    constructor(context: Context) : this({ Glide.with(context) })

    override fun loadImage(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        skipCache: Boolean,
        timeoutMs: Int
    ) {
        var request = requestManager().load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx)
        if (skipCache) {
            // Skipping both caches makes Glide read the uri's content again, so a file rewritten
            // under the same uri shows its new content.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // A zero or negative timeoutMs leaves the request's timeout as Glide sets it.
        if (timeoutMs > 0) {
            request = request.timeout(timeoutMs)
        }
        request.into(view)
    }

    /**
     * Blocks until the image is decoded, so it must not be called on the main thread.
     */
    override fun getImageBitmap(uri: Uri, skipCache: Boolean): Bitmap {
        var request = requestManager().asBitmap().load(uri)
        if (skipCache) {
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // get() waits for the decoded bitmap; a failed load comes out of it as an exception
        // instead of a bitmap.
        return request.submit().get()
    }

    override fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit) {
        // GIF failures go to an empty callback, so the caller hears only of success.
        requestManager().asGif()
            .load(uri)
            .listener(ReadyListener<GifDrawable>(onResourceReady, {}))
            .into(view)
    }

    /**
     * A sticker keeps its own look unless [allowTransformations]; it is decoded at [width] x
     * [height].
     */
    override fun loadSticker(
        view: ImageView,
        uri: Uri,
        allowTransformations: Boolean,
        width: Int,
        height: Int
    ) {
        var request = requestManager().load(uri).override(width, height)
        if (!allowTransformations) {
            // Without this, Glide may apply the transformation that the ImageView's scale type
            // implies.
            request = request.dontTransform()
        }
        request.into(view)
    }

    /**
     * With [allowSizeMultiplier] the image is decoded at half the view's size, enough for a
     * thumbnail.
     */
    override fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int,
        allowSizeMultiplier: Boolean,
        onResourceReady: (Drawable) -> Unit,
        onFailed: () -> Unit
    ) {
        var request = requestManager().load(uri)
            .decorate(placeholderRes, errorPlaceholderRes, isCircle, cornerRadiusPx)
        if (allowSizeMultiplier) {
            // With the multiplier 0.5, a 400 x 300 view gets a 200 x 150 image.
            request = request.sizeMultiplier(THUMBNAIL_SIZE_MULTIPLIER)
        }
        // The listener is attached before into, which starts the load.
        request.listener(ReadyListener(onResourceReady, onFailed)).into(view)
    }

    /**
     * A circle wins over rounded corners: isCircle with a radius of 16 gives a circle, and neither
     * gives no shape change at all. CenterCrop runs before RoundedCorners so the corners are cut
     * on the image as it fills the view.
     */
    private fun RequestBuilder<Drawable>.decorate(
        placeholderRes: Int?,
        errorPlaceholderRes: Int?,
        isCircle: Boolean,
        cornerRadiusPx: Int
    ): RequestBuilder<Drawable> {
        var request = this
        // A null resource leaves that placeholder unset.
        placeholderRes?.let { request = request.placeholder(it) }
        errorPlaceholderRes?.let { request = request.error(it) }
        if (isCircle) {
            request = request.circleCrop()
        } else if (cornerRadiusPx > 0) {
            request = request.transform(CenterCrop(), RoundedCorners(cornerRadiusPx))
        }
        return request
    }

    /**
     * Reports the outcome and lets Glide set the image (returns false).
     */
    private class ReadyListener<T : Drawable>(
        private val onReady: (Drawable) -> Unit,
        private val onFailed: () -> Unit
    ) : RequestListener<T> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>,
            isFirstResource: Boolean
        ): Boolean {
            onFailed()
            // False lets Glide go on and show the error placeholder, if one was set.
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any,
            target: Target<T>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // This runs before Glide puts the image into the view, since false hands the resource
            // on to the target afterwards.
            onReady(resource)
            return false
        }
    }

    private companion object {
        const val THUMBNAIL_SIZE_MULTIPLIER = 0.5f
    }
}
