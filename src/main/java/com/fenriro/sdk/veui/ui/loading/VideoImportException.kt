package com.fenriro.sdk.veui.ui.loading

/**
 * None of the media picked for import could be turned into a clip: every file failed validation
 * or conversion.
 */
class VideoImportException : Exception()
