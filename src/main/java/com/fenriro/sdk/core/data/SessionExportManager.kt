package com.fenriro.sdk.core.data

import java.io.File

/**
 * Moves drafts out of and into the app.
 */
interface SessionExportManager {

    /**
     * Writes [draft] with all its media to [dest], or to a default place when [dest] is null.
     *
     * @return the written file
     */
    fun export(draft: Draft, dest: File?): Result<File>

    /**
     * Reads a draft written by [export] and adds it to the drafts.
     */
    fun import(file: File): Result<Draft>
}
