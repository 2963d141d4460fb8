package com.fenriro.sdk.ve.domain

/**
 * How the video editor was opened. Stored in the session by [toString] (the name) and read back
 * with [fromString].
 */
enum class EntryPoint {
    CAMERA,
    PIP,
    TRIMMER,
    EDITOR,
    GALLERY,
    DRAFTS,
    DEFAULT;

    companion object {
        /**
         * The entry point of that name, ignoring case; null or an unknown name gives [DEFAULT].
         */
        fun fromString(value: String?): EntryPoint =
            values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: DEFAULT
    }
}

/**
 * Whether the editor works on a saved draft.
 */
fun EntryPoint.isDrafts(): Boolean = this == EntryPoint.DRAFTS

/**
 * Same as [EntryPoint.isDrafts], for the callers that pass the entry point.
 */
@JvmName("isDraftsEntryPoint")
fun isDrafts(entryPoint: EntryPoint): Boolean = entryPoint.isDrafts()
