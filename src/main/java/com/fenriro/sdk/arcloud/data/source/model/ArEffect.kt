/*
 * Room entity for one AR effect, keyed by id; every field has a default, so an instance can be
 * built with no arguments.
 */
package com.fenriro.sdk.arcloud.data.source.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class ArEffect(
    @PrimaryKey var id: Int = 0,
    var name: String = "",
    var uri: String = "",
    var preview: String? = null,
    var eTag: String? = null,
    var isDefault: Boolean = false,
    var typeId: Int = 1001,
    var arType: String = ""
)
