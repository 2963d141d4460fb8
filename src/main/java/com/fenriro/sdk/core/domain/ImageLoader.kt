package com.fenriro.sdk.core.domain

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Loads images and GIFs into views or as bitmaps. skipCache lets a single request bypass any cache
 * the implementation keeps.
 */
interface ImageLoader {

    /**
     * Loads an image from the input [uri] into the specified [view].
     * Optionally accepts placeholder, error image, corner radius,
     * and other parameters.
     */
    fun loadImage(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        skipCache: Boolean = false,
        timeoutMs: Int = 0
    )

    /**
     * Loads an image and returns it as a [Bitmap].
     * Optionally allows skipping cache.
     */
    fun getImageBitmap(uri: Uri, skipCache: Boolean = false): Bitmap

    /**
     * Loads a GIF from the given [uri] into the specified [view].
     * The GIF is displayed as a [Drawable].
     */
    fun loadGif(view: ImageView, uri: Uri, onResourceReady: (Drawable) -> Unit)

    /**
     * Loads a sticker from uri into view at the given width and height, and allowTransformations
     * is passed through to the implementation.
     */
    fun loadSticker(view: ImageView, uri: Uri, allowTransformations: Boolean, width: Int, height: Int)

    /**
     * Loads a thumbnail image into the specified [view].
     * Optionally accepts placeholder, error placeholder,
     * corner radius, and multiplier settings.
     */
    fun loadThumbnail(
        view: ImageView,
        uri: Uri,
        @DrawableRes placeholderRes: Int? = null,
        @DrawableRes errorPlaceholderRes: Int? = null,
        isCircle: Boolean = false,
        cornerRadiusPx: Int = 0,
        allowSizeMultiplier: Boolean = true,
        onResourceReady: (Drawable) -> Unit = {},
        onFailed: () -> Unit = { }
    )
}
