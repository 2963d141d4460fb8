package recording

import java.io.File

/**
 * A finished camera clip as the session stores it: its file and whether it contains audio.
 */
data class RecordedVideoInfo(
    val file: File,
    val details: Boolean
)
