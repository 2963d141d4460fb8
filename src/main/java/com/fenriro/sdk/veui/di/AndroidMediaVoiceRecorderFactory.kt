/*
 * Builds the VoiceRecorder binding from the scope's file name helper and draft manager.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.ui.voicerecording.AndroidMediaVoiceRecorder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The parameters holder is ignored, and if either dependency is missing from the scope, resolution
 * fails.
 */
internal val AndroidMediaVoiceRecorderFactory: (Scope, ParametersHolder) -> VoiceRecorder = { scope: Scope, _: ParametersHolder ->
    AndroidMediaVoiceRecorder(
        mediaFileNameHelper = scope.get<MediaFileNameHelper>(),
        draftManager = scope.get<DraftManager>()
    )
}
