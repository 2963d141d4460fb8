/*
 * Defines how an audio file is uploaded for captioning and how the returned location is then
 * transcribed.
 */
package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.captions.CaptionsLanguage
import java.io.File

interface CaptionsLoader {
    suspend fun upload(audioSource: File, language: CaptionsLanguage, key: String): CaptionsUploadResult
    suspend fun transcribe(location: String): LoadCaptionsResult
}
