/*
 * Names the track status method and turns a TrackStatusResponse into a debug string, counted
 * against a set of requested task ids.
 */
package com.fenriro.sdk.audiobrowser.mubert

const val REQUEST_TRACK_STATUS = "TrackStatus"

fun TrackStatusResponse.debugInfo(requestedTaskIds: Set<String>): String {
    // An error hides the data; otherwise only requested ids are counted, and an empty list gets
    // its own message.
    return error?.let {
        "Error: $error"
    } ?: run {
        val tracks = data?.tasks ?: emptyList()
        val inProgress =
            tracks
                .count { it.taskId in requestedTaskIds && it.statusCode == GenerateStatus.IN_PROGRESS.code }
        val done = tracks.count { it.taskId in requestedTaskIds && it.statusCode == GenerateStatus.DONE.code }
        if (tracks.isEmpty()) {
            "List of tasks is empty"
        } else {
            "inProgress : $inProgress," +
                    " done : $done"
        }
    }
}
