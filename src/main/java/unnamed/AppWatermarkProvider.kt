/*
 * Supplies the watermark image by decoding the app's watermark drawable on each call;
 * BitmapFactory returns null when the resource cannot be decoded.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import com.media.slideshowmaker.videomaker.photoslideshowwithmusic.MovieMaker.R

class AppWatermarkProvider(private val context: Context) : WatermarkProvider {
    override fun getWatermarkBitmap(): Bitmap? {
        return BitmapFactory.decodeResource(context.resources, R.drawable.watermark)
    }
}
