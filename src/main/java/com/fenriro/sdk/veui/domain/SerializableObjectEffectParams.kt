package com.fenriro.sdk.veui.domain

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams

/**
 * An object effect (text, sticker or blur) as written to and read from the session params file.
 */
sealed class SerializableObjectEffectParams : SerializableEffectParams {
    abstract val uuid: ParcelUuid
    abstract val coordinatesParams: ObjectEffectCoordinatesParams
    abstract val startOnTimelineMs: Long
    abstract val effectDurationMs: Long
    abstract val timelineIndex: Int
    abstract val creationTimestampMs: Long

    /**
     * The rendered text is kept as a bitmap file at bitmapUri.
     */
    data class Text(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val bitmapUri: Uri,
        val appearanceParams: JallaLioAppearanceParams
    ) : SerializableObjectEffectParams()

    data class Sticker(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val uri: Uri,
        val title: String,
        val isHiRes: Boolean,
        val hiResUrl: String
    ) : SerializableObjectEffectParams()

    /**
     * type is the shape type's text form; the mask is kept as a bitmap file at bitmapUri.
     */
    data class Blur(
        override val uuid: ParcelUuid,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val creationTimestampMs: Long,
        val title: String,
        val titleIndex: Int,
        val type: String,
        val bitmapUri: Uri,
        val squareSize: Int
    ) : SerializableObjectEffectParams()
}
