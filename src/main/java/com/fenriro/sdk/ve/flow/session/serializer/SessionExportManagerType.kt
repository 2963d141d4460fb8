package com.fenriro.sdk.ve.flow.session.serializer

/**
 * How a draft's session is exported and imported: as one zip archive or as a folder of files.
 */
enum class SessionExportManagerType {
    ZIP,
    FOLDER
}
