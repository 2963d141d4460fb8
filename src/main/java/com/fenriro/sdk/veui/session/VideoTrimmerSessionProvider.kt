/*
 * Mirrors the trimmer's persisted session params into a VideoTrimmerSession. Reads fall back to
 * defaults when the file lacks data: the provider's default aspect when no aspect is stored, and
 * an empty list when no trimmer session is stored. Writes go to the file and the aspect flow is
 * then refreshed by reading it back.
 */
package com.fenriro.sdk.veui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.veui.data.SessionJsonSerializer

internal class VideoTrimmerSessionProvider(
    sessionParamsProvider: SessionParamsProvider,
    private val aspectsProvider: AspectsProvider
) :
    SessionProvider<VideoTrimmerSession>(sessionParamsProvider) {

    /**
     * Seeded with the default aspect; the init block below overwrites it from the file when an
     * aspect is stored there.
     */
    override val currentSession =
        VideoTrimmerSession(aspectsProvider.provide().default)

    init {
        updateCurrentSessionData()
    }

    /**
     * Clearing means writing null aspect settings; the read-back then falls back to the default
     * aspect. Transitions and drafts mode are not reloaded here.
     */
    override fun clearSession() = setAspectSettings(null)

    override fun updateCurrentSessionData() {
        currentSession.aspect.value = SessionJsonSerializer.deserializeAspect(sessionParamsFile)
            ?: aspectsProvider.provide().default

        // A missing trimmer session or missing transitions both yield an empty list.
        updateTransitions()
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    /**
     * Called when the flow brings the last session back: its data is read again from the file.
     */
    fun restoreSession() {
        updateCurrentSessionData()
    }

    /**
     * A null argument is passed to the serializer as is; after reading back, a missing aspect
     * becomes the provider default.
     */
    fun setAspectSettings(settings: AspectSettings?) {
        SessionJsonSerializer.serialize(sessionParamsFile, settings)
        currentSession.aspect.value = SessionJsonSerializer.deserializeAspect(sessionParamsFile)
            ?: aspectsProvider.provide().default
    }

    private fun updateAspectSettings() {
        currentSession.aspect.value = SessionJsonSerializer.deserializeAspect(sessionParamsFile)
            ?: aspectsProvider.provide().default
    }

    private fun updateTransitions() {
        currentSession.transitions.value =
            SessionJsonSerializer.deserializeTrimmerSession(sessionParamsFile)?.transitions
                ?: emptyList()
    }

    private fun updateMode() {
        currentSession.isDraftsMode.value = isDraftsMode()
    }

    private fun isDraftsMode(): Boolean =
        SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile)
            .let(EntryPoint.Companion::fromString)
            .isDrafts()
}
