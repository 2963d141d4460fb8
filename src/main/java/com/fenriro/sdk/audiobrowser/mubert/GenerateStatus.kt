package com.fenriro.sdk.audiobrowser.mubert

/**
 * Generation state of a requested track, by Mubert's task status code.
 */
enum class GenerateStatus(val code: Int) {
    IN_PROGRESS(1),
    DONE(2);

    companion object {
        /**
         * A code that is not DONE's leaves the task in progress, so its status is asked again.
         */
        fun getByCode(code: Int): GenerateStatus = values().firstOrNull { it.code == code } ?: IN_PROGRESS
    }
}
