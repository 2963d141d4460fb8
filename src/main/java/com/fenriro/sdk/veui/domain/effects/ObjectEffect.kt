package com.fenriro.sdk.veui.domain.effects

import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams

/**
 * An effect placed over the video: text, a sticker (a GIF), an interactive sticker or a blurred
 * area. [coordinatesParams] place it in video pixels; [creationTimestampMs] is stamped again on
 * every change of place.
 *
 * An effect is known by its kind and [uuid] alone: a copy with other coordinates, timing or bitmap
 * is the same effect, so it replaces its older version in a set and finds its view on the board.
 */
sealed class ObjectEffect : TimedEffect {
    abstract val coordinatesParams: ObjectEffectCoordinatesParams
    abstract val creationTimestampMs: Long

    final override fun equals(other: Any?): Boolean =
        this === other || (other is ObjectEffect && other.javaClass == javaClass && other.uuid == uuid)

    final override fun hashCode(): Int = uuid.hashCode()

    /**
     * Text rendered into [bitmap] as [appearanceParams] describe it. A caption is a text effect
     * made from the recognised speech; [isCaptionType] follows the appearance unless given.
     */
    data class TextEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val appearanceParams: JallaLioAppearanceParams,
        val bitmap: Bitmap,
        val isCaptionType: Boolean = appearanceParams.isCaptionEffect
    ) : ObjectEffect()

    /**
     * A GIF sticker saved at [uri]. It starts from the small GIF; [isHiRes] turns true once the
     * GIF at [hiResUrl] has replaced it.
     */
    data class StickerEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val uri: Uri,
        val isHiRes: Boolean,
        val title: String,
        val hiResUrl: String
    ) : ObjectEffect()

    /**
     * A poll, quiz, question or interest sticker: [params] hold what the author entered and
     * [bitmap] how it looks.
     */
    data class InteractionEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        val params: InteractionParams,
        val bitmap: Bitmap
    ) : ObjectEffect()

    /**
     * An area of the video blurred (pixelated in squares of [squareSize]) within the [type] shape
     * drawn into [maskBitmap]. [title] is shown on its timeline block, numbered by [titleIndex];
     * [selected] marks the one being edited.
     */
    data class BlurEffect(
        override val uuid: ParcelUuid,
        override val startOnTimelineMs: Long,
        override val effectDurationMs: Long,
        override val timelineIndex: Int,
        override val coordinatesParams: ObjectEffectCoordinatesParams,
        override val creationTimestampMs: Long = System.currentTimeMillis(),
        var selected: Boolean,
        val title: String,
        val titleIndex: Int,
        val type: ShapeType,
        val maskBitmap: Bitmap,
        val squareSize: Int
    ) : ObjectEffect() {

        /**
         * The shape of the blurred area. Sessions store it by its name ("Circle", "Square").
         */
        sealed class ShapeType {
            data object Circle : ShapeType()
            data object Square : ShapeType()

            companion object {
                fun isCircle(type: String): Boolean = type == Circle.toString()

                fun isSquare(type: String): Boolean = type == Square.toString()
            }
        }
    }
}

/**
 * True for the text effects that are captions.
 */
val ObjectEffect.isCaptionEffect: Boolean
    get() = this is ObjectEffect.TextEffect && isCaptionType

/**
 * Whether both versions of the sticker show the GIF in the same resolution.
 */
fun ObjectEffect.StickerEffect.sameHiRes(other: ObjectEffect.StickerEffect): Boolean =
    isHiRes == other.isHiRes
