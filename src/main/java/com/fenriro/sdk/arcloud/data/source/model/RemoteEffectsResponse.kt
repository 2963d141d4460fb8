/*
 * Top-level server payload that holds the list of effect entries.
 */
package com.fenriro.sdk.arcloud.data.source.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteEffectsResponse(val effects: List<RemoteEffect>)
