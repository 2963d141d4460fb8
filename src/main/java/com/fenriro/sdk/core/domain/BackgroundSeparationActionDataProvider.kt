package com.fenriro.sdk.core.domain

import android.content.Context
import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.media.ReleasableObject
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import java.io.File
import java.io.IOException

/**
 * Provider of the background separation effect: the person stays, the background is replaced by
 * a picture or a video from the gallery.
 *
 * The chosen file is put into the effect folder under [storageEffectsDir], where the effect
 * script loads it by name. Pictures are first scaled down to the SDK size by [imageConverter].
 */
internal class BackgroundSeparationActionDataProvider(
    private val context: Context,
    override val effectInfo: ArEffectInfo,
    private val storageEffectsDir: String,
    private val imageConverter: ImageConverter
) : EffectPlayerActionDataProvider(), ReleasableObject {

    private val effectDir: File
        get() = File(storageEffectsDir, EFFECT_NAME)

    /**
     * Sets the background from [params]. Any other params give no action.
     */
    override fun doAction(params: ArEffectActionParams): List<String> {
        val resource = (params as? ArEffectActionParams.BackgroundFile)?.resource ?: return emptyList()
        // Only one background file is kept in the effect folder.
        release()
        return try {
            if (resource is Video) {
                val file = copyToEffect(resource.sourceUri, BACKGROUND_VIDEO)
                listOf("setBackgroundVideo('${file.name}')")
            } else {
                val file = copyPicture(resource)
                listOf("setBackgroundTexture('${file.name}')")
            }
        } catch (e: IOException) {
            Log.w(TAG, "Cannot set background ${resource.sourceUri}", e)
            emptyList()
        }
    }

    /**
     * Removes the background files from the effect folder.
     */
    override fun release() {
        File(effectDir, BACKGROUND_PICTURE).delete()
        File(effectDir, BACKGROUND_VIDEO).delete()
    }

    private fun copyPicture(resource: SimpleGalleryResource): File {
        val converted = imageConverter.convert(resource.sourceUri)
        if (converted == Uri.EMPTY) {
            throw IOException("Picture can not be read")
        }
        return try {
            copyToEffect(converted, BACKGROUND_PICTURE)
        } finally {
            // The converter writes a new file in the cache; the original source is never removed.
            if (converted != resource.sourceUri && converted.scheme == "file") {
                converted.path?.let { File(it).delete() }
            }
        }
    }

    private fun copyToEffect(source: Uri, name: String): File {
        val target = File(effectDir.apply { mkdirs() }, name)
        val input = context.contentResolver.openInputStream(source)
            ?: throw IOException("Can not open $source")
        input.use { stream ->
            target.outputStream().use { stream.copyTo(it) }
        }
        return target
    }

    private companion object {
        const val TAG = "BgSeparationProvider"
        const val EFFECT_NAME = "Background"
        const val BACKGROUND_PICTURE = "bg_picture.jpg"
        const val BACKGROUND_VIDEO = "bg_video.mp4"
    }
}
