/*
 * Converts a RemoteEffect into the stored ArEffect row.
 */
@file:JvmName("RemoteEffectsResponseKt")

package com.fenriro.sdk.arcloud.data.source.model

import com.fenriro.sdk.arcloud.ext.nameWithoutExtension

fun RemoteEffect.mapToArEffect(): ArEffect {
    val nameWithoutExtension = url.nameWithoutExtension

    // Equal names give equal ids, so such effects share one primary key; a null type or the
    // literal string "null" becomes an empty string.
    return ArEffect(
        id = nameWithoutExtension.hashCode(),
        name = nameWithoutExtension,
        uri = url,
        preview = preview,
        eTag = eTag,
        arType = arType.takeIf { it != "null" } ?: ""
    )
}
