/*
 * Holds everything needed to draw one text item: the string, an optional link, alignment, font
 * size, a segment array, foreground and background color resources, the typeface choice and style
 * flags. It crosses Android component boundaries as a Parcelable generated by Parcelize. equals
 * and hashCode are written by hand so that textSegments is compared by its contents rather than by
 * array identity.
 */
package com.fenriro.sdk.veui.domain.jallalio

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import kotlinx.parcelize.Parcelize

/**
 * Stores information about text's typeface, alignment, size and colors.
 */
@Parcelize
data class JallaLioAppearanceParams(
    val text: String,
    val link: String?,
    val alignmentType: Int,
    var textFontSize: Float,
    var textSegments: IntArray,
    @ColorRes val foregroundColorRes: Int,
    @ColorRes val backgroundColorRes: Int,
    val typefaceIndex: Int,
    val isTextFillBackground: Boolean,
    val textFontName: String,
    val isCaptionEffect: Boolean,
    val textStyleId: Long
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as JallaLioAppearanceParams

        if (text != other.text) return false
        if (link != other.link) return false
        if (alignmentType != other.alignmentType) return false
        if (textFontSize != other.textFontSize) return false
        // contentEquals compares element by element, so two separate arrays holding [1, 2] match,
        // as a copy read back from a Parcel must.
        if (!textSegments.contentEquals(other.textSegments)) return false
        if (foregroundColorRes != other.foregroundColorRes) return false
        if (backgroundColorRes != other.backgroundColorRes) return false
        if (typefaceIndex != other.typefaceIndex) return false
        if (isTextFillBackground != other.isTextFillBackground) return false
        if (textFontName != other.textFontName) return false
        if (isCaptionEffect != other.isCaptionEffect) return false
        return textStyleId == other.textStyleId
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals with multiplier 31, using contentHashCode
        // for the array so equal instances hash equally.
        var result = text.hashCode()
        // A null link contributes 0.
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + alignmentType
        result = 31 * result + textFontSize.hashCode()
        result = 31 * result + textSegments.contentHashCode()
        result = 31 * result + foregroundColorRes
        result = 31 * result + backgroundColorRes
        result = 31 * result + typefaceIndex
        result = 31 * result + isTextFillBackground.hashCode()
        result = 31 * result + textFontName.hashCode()
        result = 31 * result + isCaptionEffect.hashCode()
        result = 31 * result + textStyleId.hashCode()
        return result
    }
}
