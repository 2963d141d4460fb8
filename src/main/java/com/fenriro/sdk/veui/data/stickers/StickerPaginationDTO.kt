/*
 * Holds paging data from a sticker response, with a generated Moshi adapter mapping the JSON
 * "count" key to returnedCount.
 */
package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StickerPaginationDTO(
    @field:Json(name = "offset") val offset: Int,
    @field:Json(name = "total_count") val totalCount: Int,
    @field:Json(name = "count") val returnedCount: Int
)
