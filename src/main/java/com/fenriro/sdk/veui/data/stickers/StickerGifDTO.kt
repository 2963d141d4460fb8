/*
 * Moshi model of one Giphy sticker entry: a required id, title and images object, where images
 * holds the fixed_height_small rendition as preview and the original rendition, each nullable with
 * a nullable url.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerGifDTO(
    @Json(name="id")
    val id: String,
    @Json(name="images")
    val images: Images,
    @Json(name="title")
    val title: String
) {
    @JsonClass(generateAdapter = true)
    data class GifData(
        @Json(name = "url")
        val url: String?
    )

    @JsonClass(generateAdapter = true)
    data class Images(
        @Json(name = "fixed_height_small")
        val preview: GifData?,
        @Json(name = "original")
        val original: GifData?
    )

}
