package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import android.os.Parcel
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import kotlin.math.abs

/**
 * The aspects of the editor: the fixed ones, [Original] (the aspect of the first clip) and
 * [Free].
 */
sealed class EditorAspectSettings : AspectSettings {

    @Parcelize
    @TypeParceler<AspectRatio, AspectRatioParceler>
    data class Original(override val aspectRatio: AspectRatio) : EditorAspectSettings()

    @Parcelize
    @TypeParceler<AspectRatio, AspectRatioParceler>
    data class Free(override val aspectRatio: AspectRatio) : EditorAspectSettings()

    @Parcelize
    object _16_9 : EditorAspectSettings() {
        override val aspectRatio: AspectRatio
            get() = AspectRatio(16.0 / 9.0)
    }

    @Parcelize
    object _4_3 : EditorAspectSettings() {
        override val aspectRatio: AspectRatio
            get() = AspectRatio(4.0 / 3.0)
    }

    @Parcelize
    object _4_5 : EditorAspectSettings() {
        override val aspectRatio: AspectRatio
            get() = AspectRatio(4.0 / 5.0)
    }

    @Parcelize
    object _9_16 : EditorAspectSettings() {
        override val aspectRatio: AspectRatio
            get() = AspectRatio(9.0 / 16.0)
    }

    /**
     * Writes an [AspectRatio] as its aspect value.
     */
    internal object AspectRatioParceler : Parceler<AspectRatio> {
        override fun create(parcel: Parcel): AspectRatio = AspectRatio(parcel.readDouble())

        override fun AspectRatio.write(parcel: Parcel, flags: Int) {
            parcel.writeDouble(aspect)
        }
    }

    companion object {
        private const val ASPECT_EPS = 1.0e-3

        /**
         * The fixed aspect closest to [aspect] within 0.001, e.g. 0.5625 gives [_9_16]; any other
         * value gives [Original] with that aspect.
         */
        fun detectAspectSettings(aspect: Double): EditorAspectSettings =
            listOf(_16_9, _4_3, _4_5, _9_16)
                .firstOrNull { abs(it.aspectRatio.aspect - aspect) < ASPECT_EPS }
                ?: Original(AspectRatio(aspect))
    }
}
