package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri

/**
 * A node of the remote catalogue: a category holds groups, a group holds track lists (TRACKS),
 * and only a TRACKS node holds tracks.
 */
data class TrackCategory(
    val id: String,
    val title: String,
    val type: Type,
    val imageUri: Uri,
    val parent: TrackCategory? = null
) {

    val hasParent: Boolean
        get() = parent != null

    val hasSubCategories: Boolean
        get() = type != Type.TRACKS

    /**
     * The nearest ancestor (or this node) of the given type.
     */
    fun getParentByType(type: Type): TrackCategory? {
        var node: TrackCategory? = this
        while (node != null && node.type != type) {
            node = node.parent
        }
        return node
    }

    enum class Type {
        CATEGORY,
        GROUPS,
        TRACKS
    }
}
